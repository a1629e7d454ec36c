/*
 * Creates one port, number 0, for the given device, opened as a CDC virtual COM device with DTR
 * and RTS raised, and that port points back to this driver. getSupportedDevices gives two product
 * ids under one vendor id. ProbeTable.addDriver reads them by reflection, so the prober builds
 * this class for those devices through the public (UsbDevice) constructor.
 */
package com.zenvavia.usb.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Driver for the Giant Pro printer when it enumerates as a virtual COM device. The device has one port, number 0.
 */
public class GiantProVirtualComDriver implements UsbPrinterDriver {

	private final String TAG = GiantProVirtualComDriver.class.getSimpleName();

	private final UsbDevice mDevice;
	private final UsbPrinterPort mPort;

	public GiantProVirtualComDriver(UsbDevice device) {
		mDevice = device;
		// Built once, so every getPorts call returns this same port object.
		mPort = new GiantProVirtualCom(mDevice, 0);
	}

	@Override
	public UsbDevice getDevice() {
		return mDevice;
	}

	@Override
	public List<UsbPrinterPort> getPorts() {
		// The returned list is immutable.
		return Collections.singletonList(mPort);
	}

	private class GiantProVirtualCom extends CommonVirtualCom
	{
		public GiantProVirtualCom(UsbDevice device, int portNumber)
		{
			super(device, portNumber);
		}

		@Override
		public UsbPrinterDriver getDriver() {
			// The qualified this yields the enclosing driver rather than the port.
			return GiantProVirtualComDriver.this;
		}
	}

	/**
	 * Maps vendor id to product ids: the Giant Pro virtual COM products.
	 */
	public static Map<Integer, int[]> getSupportedDevices()
	{
		final Map<Integer, int[]> supportedDevices = new LinkedHashMap<Integer, int[]>();
		// If another added driver lists one of these pairs, ProbeTable keeps the class added last.
		supportedDevices.put(UsbId.VENDOR_SAM4S, // vendor id
				new int[] { // product ids
				UsbId.SAM4S_GIANTPROU,
				UsbId.SAM4S_GIANTPROU_OEM,
		});
		return supportedDevices;
	}

}
