/*
 * Robolectric tests of CommunicationManager against simulated printers from StandInPrinter: each
 * test attaches a printer, builds a manager on the first port the default prober finds for it, and
 * checks what reaches the printer or comes back. Write, put, read and status calls only carry data
 * between a successful open and close, and give -1 or null outside that window. Permission answers
 * and detach broadcasts arrive on the main looper, so the tests idle it before the manager can
 * notice them.
 */
package com.zenvavia.usb.util;

import android.content.Context;
import android.os.Looper;

import com.zenvavia.usb.driver.UsbId;
import com.zenvavia.usb.driver.UsbPrinterPort;
import com.zenvavia.usb.driver.UsbPrinterProber;
import com.zenvavia.usb.stubs.StandInPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunicationManagerTest {

	/**
	 * GS I C; the simulated printer answers it with 0x5F, its name and a 0 byte, which is why
	 * names come back as "_NAME\0".
	 */
	private static final byte[] GET_NAME = { 0x1D, 0x49, 0x43 };

	private final Context context = RuntimeEnvironment.getApplication();

	private static UsbPrinterPort port(StandInPrinter.Printer printer) {
		return UsbPrinterProber.getDefaultProber().probeDevice(printer.device).getPorts().get(0);
	}

	private CommunicationManager manager(StandInPrinter.Printer printer) {
		return new CommunicationManager(context, port(printer));
	}

	private CommunicationManager connect(StandInPrinter.Printer printer) {
		final CommunicationManager manager = manager(printer);
		assertTrue(manager.open());
		return manager;
	}

	/**
	 * A printer-class GIANT150 that already has permission, so open can succeed at once.
	 */
	private static StandInPrinter.Printer giant150(String name) {
		return StandInPrinter.attach(UsbId.VENDOR_SAM4S, UsbId.SAM4S_GIANT150, false, name, true);
	}

	@Test
	public void openAsksPermissionThenConnectsAndFindsThePrinterUnderANewName() throws Exception {
		final StandInPrinter.Printer printer = StandInPrinter.attach(UsbId.VENDOR_SAM4S, UsbId.SAM4S_GIANTPRO, false, "P", false);
		final CommunicationManager manager = manager(printer);

		// Without permission, open returns false and leaves a request pending; a denial must
		// unregister every receiver and log a line starting with "permission denied".
		assertFalse(manager.open());
		assertTrue(printer.permissionAsked());
		printer.answerPermission(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
		assertTrue(ShadowLog.getLogsForTag("CommunicationManager").get(0).msg.startsWith("permission denied"));

		// A second open asks again; once the grant is delivered on the main looper, the next open
		// succeeds.
		assertFalse(manager.open());
		printer.answerPermission(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(manager.open());
		manager.close();

		// After detach, open must fail until a device with the same ids appears under a new device
		// name, which the same manager must then find and use.
		printer.detach();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(manager.open());

		final StandInPrinter.Printer again = StandInPrinter.attach(UsbId.VENDOR_SAM4S, UsbId.SAM4S_GIANTPRO, false, "P", true);
		assertTrue(manager.open());
		assertEquals(2, manager.write(new byte[] { 'o', 'k' }));
		assertArrayEquals(new byte[] { 'o', 'k' }, again.received());
		manager.close();
	}

	@Test
	public void writeAndPutReachThePrinterOnlyWhenConnected() {
		final StandInPrinter.Printer printer = giant150("P");
		final CommunicationManager manager = manager(printer);
		assertEquals(-1, manager.write(new byte[] { 1 }));
		assertEquals(-1, manager.put(new byte[] { 1 }));
		assertTrue(manager.open());

		// 40000 bytes is far more than one 64-byte bulk packet, yet write must report the full
		// count and every byte must arrive in order.
		final byte[] text = new byte[40000];
		for (int i = 0; i < text.length; i++) {
			text[i] = (byte) ('A' + i % 26);
		}
		assertEquals(text.length, manager.write(text));
		assertEquals(2, manager.put(new byte[] { '\r', '\n' }));
		final byte[] all = Arrays.copyOf(text, text.length + 2);
		all[text.length] = '\r';
		all[text.length + 1] = '\n';
		assertArrayEquals(all, printer.received());
		manager.close();
	}

	@Test
	public void readsGiveWhatThePrinterSent() throws Exception {
		final CommunicationManager manager = connect(giant150("NAME"));
		manager.write(GET_NAME);
		// The whole reply is expected, including the 0x5F prefix and the trailing 0.
		assertEquals("_NAME\0", manager.readString());

		manager.write(GET_NAME);
		final byte[] head = new byte[2];
		// Polls up to 100 times at 10 ms, since read(byte[]) may give 0 before the reply arrives;
		// the 6-byte reply then splits into 2 bytes in head and 4 from read().
		for (int i = 0; i < 100 && manager.read(head) == 0; i++) {
			Thread.sleep(10);
		}
		assertArrayEquals(new byte[] { '_', 'N' }, head);
		assertArrayEquals(new byte[] { 'A', 'M', 'E', 0 }, manager.read());
		assertNull(manager.read());
		assertEquals(0, manager.read(head));
		manager.close();
	}

	@Test
	public void getPrinterNameAsksThePrinter() {
		final CommunicationManager manager = connect(giant150("GIANT-150"));
		assertEquals("_GIANT-150\0", manager.getPrinterName());
		manager.close();
	}

	@Test
	public void statusFollowsCoverAndPaper() {
		final StandInPrinter.Printer printer = giant150("P");
		final CommunicationManager manager = connect(printer);
		// Ten queries in a row must each get exactly one byte, so no reply is left over for the
		// next call.
		for (int i = 0; i < 10; i++) {
			assertArrayEquals(new byte[] { 0x12 }, manager.getPrinterStatus());
		}
		assertArrayEquals(new byte[] { 0x12 }, manager.getPrinterStatusBulk());
		// Bit 0x04 marks an open cover and 0x20 paper out: 0x12 | 0x04 = 0x16, then 0x16 | 0x20 =
		// 0x36.
		printer.setCoverOpen(true);
		assertArrayEquals(new byte[] { 0x16 }, manager.getPrinterStatus());
		printer.setPaperOut(true);
		assertArrayEquals(new byte[] { 0x36 }, manager.getPrinterStatusBulk());
		manager.close();
		assertNull(manager.getPrinterStatus());
	}

	@Test
	public void closeAndDetachDisconnect() throws Exception {
		final CommunicationManager manager = connect(giant150("P"));
		manager.close();
		assertFalse(manager.isConnected());
		assertEquals(-1, manager.write(GET_NAME));

		final StandInPrinter.Printer printer = giant150("P");
		final CommunicationManager detached = connect(printer);
		assertTrue(detached.isConnected());
		printer.detach();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(detached.isConnected());

		// A read that fails as on a transfer error closes the port too.
		final UsbPrinterPort port = port(giant150("P"));
		// A one-element array lets the lambda see failing flip after open; every other call is
		// forwarded to the real port, and the target's own exception is rethrown.
		final boolean[] failing = { false };
		final CommunicationManager failed = new CommunicationManager(context, (UsbPrinterPort) Proxy.newProxyInstance(
				UsbPrinterPort.class.getClassLoader(), new Class<?>[] { UsbPrinterPort.class }, (proxy, method, args) -> {
					if (failing[0] && method.getName().equals("read")) {
						throw new IOException();
					}
					try {
						return method.invoke(port, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				}));
		assertTrue(failed.open());
		failing[0] = true;
		// The manager is expected to close the real port after the failing read; put throwing
		// IOException shows this, and the loop allows about a second before the assertion fails.
		for (int i = 0;; i++) {
			try {
				port.put(GET_NAME, 100);
			} catch (IOException closed) {
				break;
			}
			assertTrue(i < 100);
			Thread.sleep(10);
		}
		assertFalse(failed.isConnected());
	}

	@Test
	public void aVirtualComPrinterAnswersOnceOpenRaisedDtr() {
		final CommunicationManager manager = connect(
				StandInPrinter.attach(UsbId.VENDOR_HCUBE_VCOM, UsbId.HCUBE_HCube102d_VCOM, true, "HCUBE", true));
		assertEquals("_HCUBE\0", manager.getPrinterName());
		assertArrayEquals(new byte[] { 0x12 }, manager.getPrinterStatus());
		manager.close();
	}

	@Test
	public void openFailsAndClosesWhenThePortsInterfaceIsMissing() {
		// A printer-class product id on a device that offers only the virtual COM interfaces.
		final StandInPrinter.Printer printer = StandInPrinter.attach(UsbId.VENDOR_SAM4S, UsbId.SAM4S_GCube102, true, "P", true);
		final UsbPrinterPort port = port(printer);
		final CommunicationManager manager = new CommunicationManager(context, port);
		// Open must fail and also close the port, which put then shows by throwing; no byte may
		// have reached the printer.
		assertFalse(manager.open());
		assertFalse(manager.isConnected());
		try {
			port.put(GET_NAME, 100);
			fail();
		} catch (IOException expected) {
		}
		assertEquals(0, printer.received().length);
	}
}
