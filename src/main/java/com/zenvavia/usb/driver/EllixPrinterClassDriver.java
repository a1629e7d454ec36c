/*
 * Creates one port, number 0, for the given device; its inner class opens the port as a
 * printer-class interface and names this driver as its owner. getSupportedDevices lists the
 * product ids under a single vendor id. ProbeTable.addDriver reads that list by reflection, so the
 * prober routes those devices here and builds this class through its public (UsbDevice)
 * constructor.
 */
package com.zenvavia.usb.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Driver for the Ellix printer exposed as a USB printer-class device. The device has one port, number 0.
 */
public class EllixPrinterClassDriver implements UsbPrinterDriver {

	private final String TAG = EllixPrinterClassDriver.class.getSimpleName();

	private final UsbDevice mDevice;
	private final UsbPrinterPort mPort;

	public EllixPrinterClassDriver(UsbDevice device) {
		mDevice = device;
		// The port is made once, so getPorts returns the same object on every call, and that
		// object's getDriver returns this driver.
		mPort = new EllixPrinterClass(mDevice, 0);
	}

	@Override
	public UsbDevice getDevice() {
		return mDevice;
	}

	@Override
	public List<UsbPrinterPort> getPorts() {
		// singletonList is immutable: callers cannot add or remove ports.
		return Collections.singletonList(mPort);
	}

	private class EllixPrinterClass extends CommonPrinterClass
	{
		public EllixPrinterClass(UsbDevice device, int portNumber)
		{
			super(device, portNumber);
		}

		@Override
		public UsbPrinterDriver getDriver() {
			// The qualified this gives the enclosing driver instance, not the port.
			return EllixPrinterClassDriver.this;
		}
	}

	/**
	 * Maps vendor id to product ids: the Ellix printer-class products.
	 */
	public static Map<Integer, int[]> getSupportedDevices()
	{
		final Map<Integer, int[]> supportedDevices = new LinkedHashMap<Integer, int[]>();
		// Twenty-two product ids under one vendor key. If another added driver lists the same
		// pair, ProbeTable keeps whichever class was added last.
		supportedDevices.put(UsbId.VENDOR_SAM4S, // vendor id
				new int[] { // product ids
				UsbId.SAM4S_ELLIX30,
				UsbId.SAM4S_ELLIX40,
				UsbId.SAM4S_ELLIX32,
				UsbId.SAM4S_ELLIX42,
				UsbId.SAM4S_ELLIX37,
				UsbId.SAM4S_ELLIX47,
				UsbId.SAM4S_ELLIX35,
				UsbId.SAM4S_ELLIX45,
				UsbId.SAM4S_ELLIX30_OEM,
				UsbId.SAM4S_ELLIX40_OEM,
				UsbId.SAM4S_ELLIX35_OEM,
				UsbId.SAM4S_ELLIX45_OEM,
				UsbId.SAM4S_ELLIX35_OEM2,
				UsbId.SAM4S_ELLIX45_OEM2,
				UsbId.SAM4S_ELLIX30V,
				UsbId.SAM4S_ELLIX30V_OEM,
				UsbId.SAM4S_ELLIX30V_OEM2,
				UsbId.SAM4S_ELLIX35III,
				UsbId.SAM4S_ELLIX35III_OEM,
				UsbId.SAM4S_ELLIX35III_OEM2,
				UsbId.SAM4S_ELLIX32III,
				UsbId.SAM4S_ELLIX42III,
		});
		return supportedDevices;
	}

}
