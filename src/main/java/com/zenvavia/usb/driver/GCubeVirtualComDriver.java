/*
 * Creates one port, number 0, for the given device, opened as a CDC virtual COM device with DTR
 * and RTS raised, and that port points back to this driver. getSupportedDevices gives four product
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
 * Driver for the GCube printer when it enumerates as a virtual COM device. The device has one port, number 0.
 */
public class GCubeVirtualComDriver implements UsbPrinterDriver {

	private final String TAG = GCubeVirtualComDriver.class.getSimpleName();

	private final UsbDevice mDevice;
	private final UsbPrinterPort mPort;

	public GCubeVirtualComDriver(UsbDevice device) {
		mDevice = device;
		// Built once, so every getPorts call returns this same port object.
		mPort = new GCubeVirtualCom(mDevice, 0);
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

	private class GCubeVirtualCom extends CommonVirtualCom
	{
		public GCubeVirtualCom(UsbDevice device, int portNumber)
		{
			super(device, portNumber);
		}

		@Override
		public UsbPrinterDriver getDriver() {
			// The qualified this yields the enclosing driver rather than the port.
			return GCubeVirtualComDriver.this;
		}
	}

	/**
	 * Maps vendor id to product ids: the GCube virtual COM products.
	 */
	public static Map<Integer, int[]> getSupportedDevices()
	{
		final Map<Integer, int[]> supportedDevices = new LinkedHashMap<Integer, int[]>();
		// A later put under the same vendor key would replace this array, since the map keeps one
		// value per key.
		supportedDevices.put(UsbId.VENDOR_SAM4S, // vendor id
				new int[] { // product ids
				UsbId.SAM4S_GCube100U,
				UsbId.SAM4S_GCube100U_OEM,
				UsbId.SAM4S_GCube102U,
				UsbId.SAM4S_GCube102U_OEM,
		});
		return supportedDevices;
	}

}
