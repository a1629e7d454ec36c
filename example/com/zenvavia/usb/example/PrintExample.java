/*
 * Runs one print job the way an app would, under Robolectric. It attaches a printer through
 * StandInPrinter, lets the default prober find drivers, and opens the first port through
 * CommunicationManager. It then writes the text, reads the printer's name and status, prints the
 * bytes the printer received, and closes. The order matters: open() is tried, permission is
 * answered and the main looper is run, and open() is tried again before any transfer.
 */
package com.zenvavia.usb.example;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.zenvavia.usb.driver.UsbId;
import com.zenvavia.usb.driver.UsbPrinterDriver;
import com.zenvavia.usb.driver.UsbPrinterProber;
import com.zenvavia.usb.stubs.StandInPrinter;
import com.zenvavia.usb.util.CommunicationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What an app does to print, with the host's part done by the stand-in printer:
 * mvn -q test -Dtest=PrintExample -Dtext="Hello" [-Dvcom=true]
 */
@RunWith(RobolectricTestRunner.class)
public class PrintExample {

	@Test
	public void print() throws Exception {
		// Sends android.util.Log output to the console, so driver logs appear among the printed
		// results.
		ShadowLog.stream = System.out;
		// Boolean.getBoolean is true only when the system property equals "true", ignoring case.
		// The choice also sets which product id is attached, and so which kind of driver the
		// prober returns.
		final boolean virtualCom = Boolean.getBoolean("vcom");
		final StandInPrinter.Printer printer = StandInPrinter.attach(UsbId.VENDOR_SAM4S,
				virtualCom ? UsbId.SAM4S_GCube102U : UsbId.SAM4S_GCube102, virtualCom, "GCUBE-102", false);

		final Context context = RuntimeEnvironment.getApplication();
		final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		final List<UsbPrinterDriver> drivers = UsbPrinterProber.getDefaultProber().findAllDrivers(usbManager);
		for (final UsbPrinterDriver driver : drivers) {
			System.out.printf("Found %s for %04X:%04X, 203 dpi: %b%n", driver.getClass().getSimpleName(),
					driver.getDevice().getVendorId(), driver.getDevice().getProductId(),
					UsbPrinterProber.is203dpi_supprot(driver.getDevice()));
		}

		// Takes the first port of the first driver found; if no attached device matched, get(0)
		// throws IndexOutOfBoundsException.
		final CommunicationManager manager = new CommunicationManager(context, drivers.get(0).getPorts().get(0));
		System.out.println("open(): " + manager.open());
		printer.answerPermission(true);
		// Runs the main looper's pending work, so the permission answer is delivered before the
		// second open().
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("open(): " + manager.open());

		// getBytes() encodes with the platform default charset.
		System.out.println("write(): " + manager.write(System.getProperty("text", "Hello").getBytes()));
		System.out.println("getPrinterName(): " + manager.getPrinterName());
		System.out.printf("getPrinterStatus(): %02X%n", manager.getPrinterStatus()[0]);
		System.out.printf("getPrinterStatusBulk(): %02X%n", manager.getPrinterStatusBulk()[0]);

		final StringBuilder received = new StringBuilder();
		for (final byte b : printer.received()) {
			// Bytes 0x20 to 0x7E show as characters and all others as <XX>. A line feed prints as
			// <0A>, and a negative byte such as 0xFF prints as <FF>, because %X formats a Byte
			// argument as unsigned.
			received.append(b >= 0x20 && b < 0x7F ? String.valueOf((char) b) : String.format("<%02X>", b));
		}
		System.out.println("The printer received: " + received);
		manager.close();
		System.out.println("isConnected(): " + manager.isConnected());
	}
}
