/*
 * Opens a port on a device that enumerates as a CDC virtual COM device. It claims the
 * communication-class interface, then the CDC data interface, and takes the data interface's bulk
 * endpoints. Last, it sends SET_CONTROL_LINE_STATE to the communication interface. Transfers after
 * that go through CommonUsbPrinterPort.
 */
package com.zenvavia.usb.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

/**
 * A port on a printer that enumerates as a CDC virtual COM device: the data interface's bulk IN
 * and OUT endpoints, with DTR and RTS raised. The subclass gives getDriver().
 */
public abstract class CommonVirtualCom extends CommonUsbPrinterPort {

	/**
	 * bmRequestType for a class request, host to device, addressed to an interface.
	 */
	private static final int USB_RT_CDC = 0x21;
	/**
	 * The CDC request code for SET_CONTROL_LINE_STATE.
	 */
	private static final int SET_CONTROL_LINE_STATE = 0x22;
	/**
	 * In wValue, bit 0 is DTR and bit 1 is RTS, so 0x03 raises both.
	 */
	private static final int CONTROL_LINE_DTR_RTS = 0x03;
	private static final int CONTROL_TIMEOUT_MILLIS = 5000;

	public CommonVirtualCom(UsbDevice device, int portNumber) {
		super(device, portNumber);
	}

	@Override
	public void open(UsbDeviceConnection connection) throws IOException {
		// Kept first, so that close() after a failed open still closes it.
		mConnection = connection;
		// Claimed first, because its interface id is the wIndex of the control request below.
		final UsbInterface control = claimInterface(UsbConstants.USB_CLASS_COMM);
		useBulkEndpoints(claimInterface(UsbConstants.USB_CLASS_CDC_DATA));

		// The printer talks only once DTR and RTS are raised.
		if (connection.controlTransfer(USB_RT_CDC, SET_CONTROL_LINE_STATE, CONTROL_LINE_DTR_RTS,
				control.getId(), null, 0, CONTROL_TIMEOUT_MILLIS) < 0) {
			// The request has no data stage, so the buffer is null and the length 0; a negative
			// controlTransfer result is a failure.
			throw new IOException("Could not raise DTR and RTS");
		}
	}
}
