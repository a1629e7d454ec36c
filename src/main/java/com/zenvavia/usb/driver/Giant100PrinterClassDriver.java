/*
 * Creates one port, number 0, for the given device, opened as a printer-class interface, and that
 * port points back to this driver. getSupportedDevices gives a single product id under one vendor
 * id. ProbeTable.addDriver reads it by reflection, so the prober builds this class through the
 * public (UsbDevice) constructor.
 */
package com.zenvavia.usb.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Driver for the Giant 100 printer exposed as a USB printer-class device. The device has one port, number 0.
 */
public class Giant100PrinterClassDriver implements UsbPrinterDriver {

	private final String TAG = Giant100PrinterClassDriver.class.getSimpleName();

	private final UsbDevice mDevice;
	private final UsbPrinterPort mPort;

	public Giant100PrinterClassDriver(UsbDevice device) {
		mDevice = device;
		// Built once, so every getPorts call returns this same port object.
		mPort = new Giant100PrinterClass(mDevice, 0);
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

	private class Giant100PrinterClass extends CommonPrinterClass
	{
		public Giant100PrinterClass(UsbDevice device, int portNumber)
		{
			super(device, portNumber);
		}

		@Override
		public UsbPrinterDriver getDriver() {
			// The qualified this yields the enclosing driver rather than the port.
			return Giant100PrinterClassDriver.this;
		}
	}

	/**
	 * Maps vendor id to product ids: the Giant 100 printer-class products.
	 */
	public static Map<Integer, int[]> getSupportedDevices()
	{
		final Map<Integer, int[]> supportedDevices = new LinkedHashMap<Integer, int[]>();
		// The list has one id; adding another product only needs another element here.
		supportedDevices.put(UsbId.VENDOR_SAM4S, // vendor id
				new int[] { // product ids
				UsbId.SAM4S_GIANT100,
		});
		return supportedDevices;
	}

}
