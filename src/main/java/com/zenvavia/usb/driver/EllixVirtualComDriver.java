/*
 * Creates one port, number 0, for the given device; its inner class opens the port as a CDC
 * virtual COM device, raising DTR and RTS, and names this driver as its owner. getSupportedDevices
 * lists the product ids under a single vendor id. ProbeTable.addDriver reads that list by
 * reflection, so the prober routes those devices here and builds this class through its public
 * (UsbDevice) constructor.
 */
package com.zenvavia.usb.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Driver for the Ellix printer when it enumerates as a virtual COM device. The device has one port, number 0.
 */
public class EllixVirtualComDriver implements UsbPrinterDriver {

	private final String TAG = EllixVirtualComDriver.class.getSimpleName();

	private final UsbDevice mDevice;
	private final UsbPrinterPort mPort;

	public EllixVirtualComDriver(UsbDevice device) {
		mDevice = device;
		// The port is made once, so getPorts returns the same object on every call, and that
		// object's getDriver returns this driver.
		mPort = new EllixVirtualCom(mDevice, 0);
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

	private class EllixVirtualCom extends CommonVirtualCom
	{
		public EllixVirtualCom(UsbDevice device, int portNumber)
		{
			super(device, portNumber);
		}

		@Override
		public UsbPrinterDriver getDriver() {
			// The qualified this gives the enclosing driver instance, not the port.
			return EllixVirtualComDriver.this;
		}
	}

	/**
	 * Maps vendor id to product ids: the Ellix virtual COM products.
	 */
	public static Map<Integer, int[]> getSupportedDevices()
	{
		final Map<Integer, int[]> supportedDevices = new LinkedHashMap<Integer, int[]>();
		// Twenty-two product ids under one vendor key. If another added driver lists the same
		// pair, ProbeTable keeps whichever class was added last.
		supportedDevices.put(UsbId.VENDOR_SAM4S, // vendor id
				new int[] { // product ids
				UsbId.SAM4S_ELLIX30U,
				UsbId.SAM4S_ELLIX40U,
				UsbId.SAM4S_ELLIX32U,
				UsbId.SAM4S_ELLIX42U,
				UsbId.SAM4S_ELLIX37U,
				UsbId.SAM4S_ELLIX47U,
				UsbId.SAM4S_ELLIX35U,
				UsbId.SAM4S_ELLIX45U,
				UsbId.SAM4S_ELLIX30U_OEM,
				UsbId.SAM4S_ELLIX40U_OEM,
				UsbId.SAM4S_ELLIX35U_OEM,
				UsbId.SAM4S_ELLIX45U_OEM,
				UsbId.SAM4S_ELLIX35U_OEM2,
				UsbId.SAM4S_ELLIX45U_OEM2,
				UsbId.SAM4S_ELLIX30VU,
				UsbId.SAM4S_ELLIX30VU_OEM,
				UsbId.SAM4S_ELLIX30VU_OEM2,
				UsbId.SAM4S_ELLIX35IIIU,
				UsbId.SAM4S_ELLIX35IIIU_OEM,
				UsbId.SAM4S_ELLIX35IIIU_OEM2,
				UsbId.SAM4S_ELLIX32IIIU,
				UsbId.SAM4S_ELLIX42IIIU,
		});
		return supportedDevices;
	}

}
