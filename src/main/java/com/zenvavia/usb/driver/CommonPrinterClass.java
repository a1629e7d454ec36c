/*
 * Opens a port on a printer-class device: keeps the connection, claims the device's first
 * interface of class USB_CLASS_PRINTER and takes that interface's bulk IN and OUT endpoints. All
 * transfers are left to CommonUsbPrinterPort.
 */
package com.zenvavia.usb.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * A port on a USB printer-class device: the printer interface's bulk IN and OUT endpoints. The
 * subclass gives getDriver().
 */
public abstract class CommonPrinterClass extends CommonUsbPrinterPort {

	public CommonPrinterClass(UsbDevice device, int portNumber) {
		super(device, portNumber);
	}

	@Override
	public void open(UsbDeviceConnection connection) throws IOException {
		// Kept first, so that close() after a failed open still closes it.
		mConnection = connection;
		// Either step may throw IOException. An interface claimed before the failure is already in
		// the claimed list, so close() still releases it.
		useBulkEndpoints(claimInterface(UsbConstants.USB_CLASS_PRINTER));
	}
}
