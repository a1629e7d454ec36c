/*
 * Binds one USB device to a single printer port, port number 0, built on CommonPrinterClass; the
 * port reports this driver back through getDriver. The static getSupportedDevices maps the one
 * vendor id to its product id array, using constants from UsbId.
 */
package com.zenvavia.usb.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HCubePrinterClassDriver implements UsbPrinterDriver {

	private final String TAG = HCubePrinterClassDriver.class.getSimpleName();

	private final UsbDevice mDevice;
	private final UsbPrinterPort mPort;

	/**
	 * UsbPrinterProber.probeDevice finds this public (UsbDevice) constructor by reflection, so
	 * changing its signature makes probing throw a RuntimeException.
	 */
	public HCubePrinterClassDriver(UsbDevice device) {
		mDevice = device;
		mPort = new HCubePrinterClass(mDevice, 0);
	}

	@Override
	public UsbDevice getDevice() {
		return mDevice;
	}

	@Override
	public List<UsbPrinterPort> getPorts() {
		return Collections.singletonList(mPort);
	}
	
	/**
	 * A non-static inner class, so getDriver can return the enclosing driver instance.
	 */
	private class HCubePrinterClass extends CommonPrinterClass
	{
		public HCubePrinterClass(UsbDevice device, int portNumber) 
		{
			super(device, portNumber);
		}

		@Override
		public UsbPrinterDriver getDriver() {
			return HCubePrinterClassDriver.this;
		}
		
	}

	public static Map<Integer, int[]> getSupportedDevices() 
	{
		final Map<Integer, int[]> supportedDevices = new LinkedHashMap<Integer, int[]>();
		supportedDevices.put(UsbId.VENDOR_HCUBE, // vendor id
				new int[] { UsbId.HCUBE_HCube102d, // product id
		});
		return supportedDevices;
	}

}
