/*
 * Shadows UsbDeviceConnection and UsbManager for Robolectric: attach registers a Printer by device
 * name, bulk OUT transfers go to its receive, which queues replies to the name and status
 * commands, and bulk IN transfers drain that queue, waiting up to the timeout.
 */
package com.zenvavia.usb.stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * A stand-in for a receipt printer on the USB cable, as no printer can be attached here. It is a
 * Robolectric shadow of UsbDeviceConnection (listed in robolectric.properties), as Robolectric's
 * own answers a bulk IN transfer by writing its buffer out. Every bulk OUT is what the printer
 * received; it answers GS I C with its name and DLE EOT 2 with its status. A virtual COM printer
 * answers only once DTR is raised. {@link PermissionDialog} stands in for the dialog in which the
 * user answers a permission request.
 */
@Implements(UsbDeviceConnection.class)
public class StandInPrinter extends ShadowUsbDeviceConnection {

	private static final Map<String, Printer> ATTACHED = new ConcurrentHashMap<String, Printer>();
	private static final AtomicInteger NEXT_ADDRESS = new AtomicInteger(1);

	@RealObject
	private UsbDeviceConnection realConnection;

	/** Puts a printer on the cable, with or without the app's permission to use it. */
	public static Printer attach(int vendorId, int productId, boolean virtualCom, String name, boolean permitted) {
		final UsbEndpoint bulkIn = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		final UsbEndpoint bulkOut = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		final UsbInterface[] interfaces;
		if (virtualCom) {
			final UsbInterface control = new UsbInterface(0, 0, "CDC", UsbConstants.USB_CLASS_COMM, 2, 1);
			control.setEndpoints(new Parcelable[] { new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 16) });
			final UsbInterface data = new UsbInterface(1, 0, "CDC data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
			data.setEndpoints(new Parcelable[] { bulkIn, bulkOut });
			interfaces = new UsbInterface[] { control, data };
		} else {
			final UsbInterface printer = new UsbInterface(0, 0, "Printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
			printer.setEndpoints(new Parcelable[] { bulkIn, bulkOut });
			interfaces = new UsbInterface[] { printer };
		}
		final UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 0);
		configuration.setInterfaces(interfaces);

		final String deviceName = String.format("/dev/bus/usb/001/%03d", NEXT_ADDRESS.getAndIncrement());
		final UsbDevice device = new UsbDevice.Builder(deviceName, vendorId, productId, 0, 0, 0, "Stand-in", name,
				"1", new UsbConfiguration[] { configuration }, null, false, false, false, false, false)
				.build(new IUsbSerialReader.Default());

		final Printer printer = new Printer(device, virtualCom, name);
		ATTACHED.put(deviceName, printer);
		shadowOf(usbManager()).addOrUpdateUsbDevice(device, permitted);
		return printer;
	}

	private static UsbManager usbManager() {
		return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
	}

	@Resetter
	public static void reset() {
		ATTACHED.clear();
	}

	/** One printer on the cable: what it received, its state and the reply it has yet to send. */
	public static final class Printer {
		public final UsbDevice device;
		private final boolean virtualCom;
		private final String name;
		private final ByteArrayOutputStream received = new ByteArrayOutputStream();
		private final ByteArrayOutputStream reply = new ByteArrayOutputStream();
		private int scanned;
		private boolean dtr;
		private boolean coverOpen;
		private boolean paperOut;

		private Printer(UsbDevice device, boolean virtualCom, String name) {
			this.device = device;
			this.virtualCom = virtualCom;
			this.name = name;
		}

		/** What the printer received, commands and text. */
		public synchronized byte[] received() {
			return received.toByteArray();
		}

		public synchronized void setCoverOpen(boolean open) {
			coverOpen = open;
		}

		public synchronized void setPaperOut(boolean out) {
			paperOut = out;
		}

		/** The user's answer to the permission dialog, sent as Android sends it. */
		public void answerPermission(boolean granted) throws PendingIntent.CanceledException {
			if (granted) {
				usbManager().grantPermission(device);
			}
			final PendingIntent answer = PermissionDialog.REQUESTS.remove(device.getDeviceName());
			if (answer != null) {
				answer.send(RuntimeEnvironment.getApplication(), 0, new Intent()
						.putExtra(UsbManager.EXTRA_DEVICE, device)
						.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
			}
		}

		/** Whether the app asked for permission and awaits the answer. */
		public boolean permissionAsked() {
			return PermissionDialog.REQUESTS.containsKey(device.getDeviceName());
		}

		/** Pulls the cable: the device leaves the UsbManager, which tells the apps. */
		public void detach() {
			synchronized (this) {
				ATTACHED.remove(device.getDeviceName());
				notifyAll();
			}
			shadowOf(usbManager()).removeUsbDevice(device);
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		}

		private boolean attached() {
			return ATTACHED.get(device.getDeviceName()) == this;
		}

		private synchronized int receive(byte[] data, int offset, int length) {
			if (!attached()) {
				return -1;
			}
			received.write(data, offset, length);
			final byte[] all = received.toByteArray();
			for (; scanned + 3 <= all.length; scanned++) {
				if (virtualCom && !dtr) {
					continue;
				}
				if (all[scanned] == 0x1D && all[scanned + 1] == 0x49 && all[scanned + 2] == 0x43) {
					reply.write(0x5F);
					final byte[] nameBytes = name.getBytes();
					reply.write(nameBytes, 0, nameBytes.length);
					reply.write(0x00);
				} else if (all[scanned] == 0x10 && all[scanned + 1] == 0x04 && all[scanned + 2] == 0x02) {
					reply.write(0x12 | (coverOpen ? 0x04 : 0) | (paperOut ? 0x20 : 0));
				}
			}
			notifyAll();
			return length;
		}

		private synchronized int answer(byte[] data, int offset, int length, int timeoutMillis) {
			final long end = System.currentTimeMillis() + timeoutMillis;
			long left = timeoutMillis;
			while (attached() && reply.size() == 0 && left > 0) {
				try {
					wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return -1;
				}
				left = end - System.currentTimeMillis();
			}
			if (!attached() || reply.size() == 0) {
				return -1;
			}
			final byte[] pending = reply.toByteArray();
			final int count = Math.min(length, pending.length);
			System.arraycopy(pending, 0, data, offset, count);
			reply.reset();
			reply.write(pending, count, pending.length - count);
			return count;
		}
	}

	private Printer printer() {
		final UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
		return ATTACHED.get(device.getDeviceName());
	}

	@Implementation
	@Override
	protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
			int timeout) {
		final Printer printer = printer();
		if (printer == null) {
			return -1;
		}
		// Every control request succeeds with length and only SET_CONTROL_LINE_STATE has an
		// effect, unlike Android, which sends each request to the device and returns its result.
		if (requestType == 0x21 && request == 0x22) {
			synchronized (printer) {
				printer.dtr = (value & 0x01) != 0;
			}
		}
		return length;
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		final Printer printer = printer();
		if (printer == null) {
			return -1;
		}
		// An OUT transfer ignores the timeout and takes the whole length at once while the printer
		// is attached.
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			return printer.receive(buffer, offset, length);
		}
		return printer.answer(buffer, offset, length, timeout);
	}

	/** Stands in for the dialog that asks the user for permission: it keeps each request. */
	@Implements(UsbManager.class)
	public static class PermissionDialog extends ShadowUsbManager {
		private static final Map<String, PendingIntent> REQUESTS = new ConcurrentHashMap<String, PendingIntent>();

		/**
		 * Only keeps the PendingIntent and shows nothing, unlike Android, which asks the user and
		 * then sends that intent with EXTRA_PERMISSION_GRANTED; answerPermission sends it here.
		 */
		@Implementation
		protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) {
			REQUESTS.put(device.getDeviceName(), pendingIntent);
		}

		@Resetter
		public static void reset() {
			REQUESTS.clear();
			ShadowUsbManager.reset();
		}
	}
}
