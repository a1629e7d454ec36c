/*
 * Sets the order of calls on a port: open(connection) before any transfer and close() when done.
 * In CommonUsbPrinterPort, any transfer before open() throws IOException.
 */
package com.zenvavia.usb.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * One port of a printer. read and write give counts; get and put give the bulk transfer's result
 * as it is.
 */
public interface UsbPrinterPort {

	public UsbPrinterDriver getDriver();

	/**
	 * The port keeps the connection and closes it in close(), even when open() itself throws.
	 */
	public void open(UsbDeviceConnection connection) throws IOException;

	public void close() throws IOException;

	public int read(final byte[] data, final int timeoutMillis) throws IOException;

	public int write(final byte[] data, final int timeoutMillis) throws IOException;

	public int get(final byte[] data, final int timeoutMillis) throws IOException;

	public int put(final byte[] data, final int timeoutMillis) throws IOException;
}
