/*
 * Creates one port, number 0, for the given device, opened as a printer-class interface, and that
 * port points back to this driver. getSupportedDevices gives two product ids under one vendor id.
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
 * Driver for the Giant Pro printer exposed as a USB printer-class device. The device has one port, number 0.
 */
public class GiantProPrinterClassDriver implements UsbPrinterDriver {

	private final String TAG = GiantProPrinterClassDriver.class.getSimpleName();

	private final UsbDevice mDevice;
	private final UsbPrinterPort mPort;

	public GiantProPrinterClassDriver(UsbDevice device) {
		mDevice = device;
		// Built once, so every getPorts call returns this same port object.
		mPort = new GiantProPrinterClass(mDevice, 0);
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

	private class GiantProPrinterClass extends CommonPrinterClass
	{
		public GiantProPrinterClass(UsbDevice device, int portNumber)
		{
			super(device, portNumber);
		}

		@Override
		public UsbPrinterDriver getDriver() {
			// The qualified this yields the enclosing driver rather than the port.
			return GiantProPrinterClassDriver.this;
		}
	}

	/**
	 * Maps vendor id to product ids: the Giant Pro printer-class products.
	 */
	public static Map<Integer, int[]> getSupportedDevices()
	{
		final Map<Integer, int[]> supportedDevices = new LinkedHashMap<Integer, int[]>();
		// If another added driver lists one of these pairs, ProbeTable keeps the class added last.
		supportedDevices.put(UsbId.VENDOR_SAM4S, // vendor id
				new int[] { // product ids
				UsbId.SAM4S_GIANTPRO,
				UsbId.SAM4S_GIANTPRO_OEM,
		});
		return supportedDevices;
	}

}
