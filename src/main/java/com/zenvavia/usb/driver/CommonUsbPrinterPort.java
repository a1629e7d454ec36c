/*
 * Holds one printer port's connection, claimed interfaces and chosen bulk endpoints, and does its
 * bulk reads and writes. A subclass's open() sets mConnection, then calls claimInterface and
 * useBulkEndpoints. Every transfer goes through openConnection, which throws until both the
 * connection and the needed endpoint are set. close() clears those fields first, then releases
 * each claimed interface and closes the connection.
 */
package com.zenvavia.usb.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The transfer code that {@link CommonPrinterClass} and {@link CommonVirtualCom} share. A
 * subclass's open() keeps the connection, claims its interfaces and picks the bulk endpoints.
 */
abstract class CommonUsbPrinterPort implements UsbPrinterPort {

	/**
	 * write splits its data into bulk transfers of at most this many bytes.
	 */
	private static final int MAX_WRITE_SIZE = 16384;

	protected final UsbDevice mDevice;

	/**
	 * Protected so that a subclass's open() can set it before claiming interfaces; null means the
	 * port is not open.
	 */
	protected UsbDeviceConnection mConnection;
	private UsbEndpoint mReadEndpoint;
	private UsbEndpoint mWriteEndpoint;

	/**
	 * Every interface claimed since the last close(), released by close() in the order claimed.
	 */
	private final List<UsbInterface> mClaimedInterfaces = new ArrayList<UsbInterface>();

	/**
	 * portNumber is accepted but not stored; only the device is kept.
	 */
	CommonUsbPrinterPort(UsbDevice device, int portNumber) {
		mDevice = device;
	}

	/**
	 * Claims the device's first interface of the given USB class.
	 */
	protected UsbInterface claimInterface(int interfaceClass) throws IOException {
		// Interfaces are scanned in index order, so when two share the class the lower index is
		// claimed.
		for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
			final UsbInterface usbInterface = mDevice.getInterface(i);
			if (usbInterface.getInterfaceClass() != interfaceClass) {
				continue;
			}
			// Passing true as force asks Android to detach any kernel driver bound to the
			// interface before claiming it.
			if (!mConnection.claimInterface(usbInterface, true)) {
				throw new IOException("Could not claim interface " + usbInterface.getId());
			}
			mClaimedInterfaces.add(usbInterface);
			return usbInterface;
		}
		// Also reached when the device has no interfaces at all.
		throw new IOException("No interface of class " + interfaceClass);
	}

	/**
	 * Takes the interface's bulk IN endpoint for reading and its bulk OUT endpoint for writing.
	 */
	protected void useBulkEndpoints(UsbInterface usbInterface) throws IOException {
		// Non-bulk endpoints, such as interrupt ones, are skipped. When several bulk endpoints
		// share a direction, the last in index order is kept.
		for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
			final UsbEndpoint endpoint = usbInterface.getEndpoint(i);
			if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
				continue;
			}
			if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
				mReadEndpoint = endpoint;
			} else {
				mWriteEndpoint = endpoint;
			}
		}
		// Both directions are required, so an interface with only a bulk OUT endpoint fails here.
		// The endpoint already chosen stays set until close().
		if (mReadEndpoint == null || mWriteEndpoint == null) {
			throw new IOException("No bulk endpoints on interface " + usbInterface.getId());
		}
	}

	@Override
	public void close() throws IOException {
		// The connection is read once and the fields are nulled before release. A transfer
		// starting meanwhile on another thread then fails with "Port not open" instead of using a
		// closing connection.
		final UsbDeviceConnection connection = mConnection;
		mConnection = null;
		mReadEndpoint = null;
		mWriteEndpoint = null;
		// A second close(), or close() on a port never opened, returns here with nothing to
		// release.
		if (connection == null) {
			return;
		}
		for (final UsbInterface usbInterface : mClaimedInterfaces) {
			connection.releaseInterface(usbInterface);
		}
		mClaimedInterfaces.clear();
		connection.close();
	}

	/**
	 * The endpoint is read once by the caller, as close() may clear it from another thread.
	 */
	private UsbDeviceConnection openConnection(UsbEndpoint endpoint) throws IOException {
		// A null connection means the port is closed or was never opened. A null endpoint means
		// open() did not get through useBulkEndpoints.
		final UsbDeviceConnection connection = mConnection;
		if (connection == null || endpoint == null) {
			throw new IOException("Port not open");
		}
		return connection;
	}

	@Override
	public int read(final byte[] data, final int timeoutMillis) throws IOException {
		// get returns the raw bulkTransfer count, and a negative count becomes 0 here; for
		// example, -1 after a timeout is returned as 0.
		final int length = get(data, timeoutMillis);
		// bulkTransfer gives -1 when nothing came within the timeout.
		return length < 0 ? 0 : length;
	}

	@Override
	public int get(final byte[] data, final int timeoutMillis) throws IOException {
		final UsbEndpoint endpoint = mReadEndpoint;
		// Asks for at most data.length bytes and returns the count as bulkTransfer gives it,
		// negative on failure.
		return openConnection(endpoint).bulkTransfer(endpoint, data, data.length, timeoutMillis);
	}

	@Override
	public int write(final byte[] data, final int timeoutMillis) throws IOException {
		final UsbEndpoint endpoint = mWriteEndpoint;
		final UsbDeviceConnection connection = openConnection(endpoint);
		int offset = 0;
		// For example, 40000 bytes go as transfers of 16384, 16384 and 7232 when each transfer
		// takes all it is given. A shorter transfer simply resumes at the new offset. An empty
		// array makes no transfer and returns 0.
		while (offset < data.length) {
			final int length = Math.min(data.length - offset, MAX_WRITE_SIZE);
			// Uses the bulkTransfer overload that takes an offset, so no sub-array is copied for
			// each chunk.
			final int written = connection.bulkTransfer(endpoint, data, offset, length, timeoutMillis);
			// A result of 0 or -1 ends the write with IOException; bytes already sent stay sent.
			if (written <= 0) {
				throw new IOException("Wrote " + offset + " of " + data.length + " bytes");
			}
			offset += written;
		}
		return offset;
	}

	@Override
	public int put(final byte[] data, final int timeoutMillis) throws IOException {
		final UsbEndpoint endpoint = mWriteEndpoint;
		// Unlike write, sends the whole array in one transfer, without the 16384-byte split and
		// without checking the result.
		return openConnection(endpoint).bulkTransfer(endpoint, data, data.length, timeoutMillis);
	}
}
