/*
 * Creates one port, number 0, for the given device, opened as a CDC virtual COM device with DTR
 * and RTS raised, and that port points back to this driver. getSupportedDevices gives a single
 * product id under one vendor id. ProbeTable.addDriver reads it by reflection, so the prober
 * builds this class through the public (UsbDevice) constructor.
 */
package com.zenvavia.usb.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Driver for the Giant 100 printer when it enumerates as a virtual COM device. The device has one port, number 0.
 */
public class Giant100VirtualComDriver implements UsbPrinterDriver {

	private final String TAG = Giant100VirtualComDriver.class.getSimpleName();

	private final UsbDevice mDevice;
	private final UsbPrinterPort mPort;

	public Giant100VirtualComDriver(UsbDevice device) {
		mDevice = device;
		// Built once, so every getPorts call returns this same port object.
		mPort = new Giant100VirtualCom(mDevice, 0);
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

	private class Giant100VirtualCom extends CommonVirtualCom
	{
		public Giant100VirtualCom(UsbDevice device, int portNumber)
		{
			super(device, portNumber);
		}

		@Override
		public UsbPrinterDriver getDriver() {
			// The qualified this yields the enclosing driver rather than the port.
			return Giant100VirtualComDriver.this;
		}
	}

	/**
	 * Maps vendor id to product ids: the Giant 100 virtual COM products.
	 */
	public static Map<Integer, int[]> getSupportedDevices()
	{
		final Map<Integer, int[]> supportedDevices = new LinkedHashMap<Integer, int[]>();
		// The list has one id; adding another product only needs another element here.
		supportedDevices.put(UsbId.VENDOR_SAM4S, // vendor id
				new int[] { // product ids
				UsbId.SAM4S_GIANT100U,
		});
		return supportedDevices;
	}

}
