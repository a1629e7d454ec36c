/*
 * Creates one port, number 0, for the given device, opened as a printer-class interface, and that
 * port points back to this driver. getSupportedDevices gives four product ids under one vendor id.
 * ProbeTable.addDriver reads them by reflection, so the prober builds this class for those devices
 * through the public (UsbDevice) constructor.
 */
package com.zenvavia.usb.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Driver for the GCube printer exposed as a USB printer-class device. The device has one port, number 0.
 */
public class GCubePrinterClassDriver implements UsbPrinterDriver {

	private final String TAG = GCubePrinterClassDriver.class.getSimpleName();

	private final UsbDevice mDevice;
	private final UsbPrinterPort mPort;

	public GCubePrinterClassDriver(UsbDevice device) {
		mDevice = device;
		// Built once, so every getPorts call returns this same port object.
		mPort = new GCubePrinterClass(mDevice, 0);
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

	private class GCubePrinterClass extends CommonPrinterClass
	{
		public GCubePrinterClass(UsbDevice device, int portNumber)
		{
			super(device, portNumber);
		}

		@Override
		public UsbPrinterDriver getDriver() {
			// The qualified this yields the enclosing driver rather than the port.
			return GCubePrinterClassDriver.this;
		}
	}

	/**
	 * Maps vendor id to product ids: the GCube printer-class products.
	 */
	public static Map<Integer, int[]> getSupportedDevices()
	{
		final Map<Integer, int[]> supportedDevices = new LinkedHashMap<Integer, int[]>();
		// A later put under the same vendor key would replace this array, since the map keeps one
		// value per key.
		supportedDevices.put(UsbId.VENDOR_SAM4S, // vendor id
				new int[] { // product ids
				UsbId.SAM4S_GCube100,
				UsbId.SAM4S_GCube100_OEM,
				UsbId.SAM4S_GCube102,
				UsbId.SAM4S_GCube102_OEM,
		});
		return supportedDevices;
	}

}
