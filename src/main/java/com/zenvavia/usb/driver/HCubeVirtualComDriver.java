/*
 * Binds one USB device to a single virtual COM port, port number 0, built on CommonVirtualCom; the
 * port reports this driver back through getDriver. The static getSupportedDevices maps the one
 * vendor id to its product id array, using the UsbId VCOM constants.
 */
package com.zenvavia.usb.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HCubeVirtualComDriver implements UsbPrinterDriver{

	private final String TAG = HCubeVirtualComDriver.class.getSimpleName();

	private final UsbDevice mDevice;
	private final UsbPrinterPort mPort;

	/**
	 * UsbPrinterProber.probeDevice finds this public (UsbDevice) constructor by reflection, so
	 * changing its signature makes probing throw a RuntimeException.
	 */
	public HCubeVirtualComDriver(UsbDevice device) {
		mDevice = device;
		mPort = new HCubeVirtualCom(mDevice, 0);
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
	private class HCubeVirtualCom extends CommonVirtualCom
	{
		public HCubeVirtualCom(UsbDevice device, int portNumber) 
		{
			super(device, portNumber);
		}

		@Override
		public UsbPrinterDriver getDriver() {
			return HCubeVirtualComDriver.this;
		}
		
	}

	public static Map<Integer, int[]> getSupportedDevices() 
	{
		final Map<Integer, int[]> supportedDevices = new LinkedHashMap<Integer, int[]>();
		supportedDevices.put(UsbId.VENDOR_HCUBE_VCOM, // vendor id
				new int[] { UsbId.HCUBE_HCube102d_VCOM, // product id
		});
		return supportedDevices;
	}

}
