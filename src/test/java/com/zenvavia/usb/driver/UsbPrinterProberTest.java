/*
 * Checks driver discovery against printers attached through StandInPrinter.attach. It confirms
 * that findAllDrivers returns one driver for each claimed device, each with a single port that
 * points back to it. It confirms that the default table sends each listed pair to exactly the
 * class that lists it and nothing else to any class. It also checks that a caller's own ProbeTable
 * is used, that a missing public constructor surfaces as a RuntimeException, and which devices
 * is203dpi_supprot accepts.
 */
package com.zenvavia.usb.driver;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.zenvavia.usb.stubs.StandInPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class UsbPrinterProberTest {

	private static UsbDevice device(int vendorId, int productId) {
		// Only the UsbDevice of the attached printer is used by these tests.
		return StandInPrinter.attach(vendorId, productId, false, "P", true).device;
	}

	@Test
	public void findAllDriversGivesOneDriverOfTheRightClassForEachClaimedPrinter() {
		final UsbDevice giantPro = device(UsbId.VENDOR_SAM4S, UsbId.SAM4S_GIANTPRO);
		final UsbDevice hcube = device(UsbId.VENDOR_HCUBE_VCOM, UsbId.HCUBE_HCube102d_VCOM);
		// Attached but listed by no driver, so findAllDrivers must skip it; the size check of 2
		// below depends on that.
		device(UsbId.VENDOR_SAM4S, UsbId.SAM4S_CANMORE);
		final UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);

		final Map<Class<?>, UsbDevice> found = new HashMap<Class<?>, UsbDevice>();
		for (final UsbPrinterDriver driver : UsbPrinterProber.getDefaultProber().findAllDrivers(usbManager)) {
			final List<UsbPrinterPort> ports = driver.getPorts();
			assertEquals(1, ports.size());
			assertSame(driver, ports.get(0).getDriver());
			// Keyed by driver class; the two lookups below confirm that each device went to its
			// expected class.
			found.put(driver.getClass(), driver.getDevice());
		}
		assertEquals(2, found.size());
		assertEquals(giantPro, found.get(GiantProPrinterClassDriver.class));
		assertEquals(hcube, found.get(HCubeVirtualComDriver.class));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theDefaultTableGivesEachPairToTheOneDriverThatListsIt() throws Exception {
		final ProbeTable table = UsbPrinterProber.getDefaultProbeTable();
		final Class<?>[] drivers = { GiantProPrinterClassDriver.class, GiantProVirtualComDriver.class,
				Giant100PrinterClassDriver.class, Giant100VirtualComDriver.class, EllixPrinterClassDriver.class,
				EllixVirtualComDriver.class, Giant150PrinterClassDriver.class, Giant150VirtualComDriver.class,
				GCubePrinterClassDriver.class, GCubeVirtualComDriver.class, HCubePrinterClassDriver.class,
				HCubeVirtualComDriver.class };
		int pairs = 0;
		for (final Class<?> driver : drivers) {
			final Map<Integer, int[]> devices = (Map<Integer, int[]>) driver.getMethod("getSupportedDevices").invoke(null);
			for (final Map.Entry<Integer, int[]> entry : devices.entrySet()) {
				for (final int productId : entry.getValue()) {
					// A pair that a class later in the default table also listed would map to that
					// other class and fail here.
					assertEquals(driver, table.findDriver(entry.getKey(), productId));
					pairs++;
				}
			}
		}
		// The total across all twelve lists; the two lists of 22 account for 44 of the 64. Any
		// product added or dropped changes this count.
		assertEquals(64, pairs);
		// The last element of its list, so a list cut short would fail here.
		assertEquals(EllixVirtualComDriver.class, table.findDriver(UsbId.VENDOR_SAM4S, UsbId.SAM4S_ELLIX42IIIU));
		assertNull(table.findDriver(UsbId.VENDOR_SAM4S, UsbId.SAM4S_TP50));
		assertNull(table.findDriver(UsbId.VENDOR_FTDI, UsbId.FTDI_FT232R));
		// A listed product id under a different vendor id, which is found only if the key ignored
		// the vendor half.
		assertNull(table.findDriver(UsbId.VENDOR_HCUBE, UsbId.SAM4S_GIANTPRO));
	}

	/** Claims a pair, but has no public (UsbDevice) constructor. */
	public static class NoConstructorDriver extends HCubePrinterClassDriver {
		NoConstructorDriver(UsbDevice device) {
			super(device);
		}
	}

	@Test
	public void probeDeviceUsesTheCallersTable() {
		// A table holding one class, so a device found through the default table returns null
		// here.
		final UsbPrinterProber prober = new UsbPrinterProber(new ProbeTable().addDriver(HCubePrinterClassDriver.class));
		assertNull(prober.probeDevice(device(UsbId.VENDOR_SAM4S, UsbId.SAM4S_GIANTPRO)));
		final UsbDevice hcube = device(UsbId.VENDOR_HCUBE, UsbId.HCUBE_HCube102d);
		assertEquals(hcube, prober.probeDevice(hcube).getDevice());

		try {
			// Expects the failed constructor lookup to surface as a RuntimeException whose cause
			// is NoSuchMethodException.
			new UsbPrinterProber(new ProbeTable().addDriver(NoConstructorDriver.class)).probeDevice(hcube);
			fail();
		} catch (RuntimeException expected) {
			assertTrue(expected.getCause() instanceof NoSuchMethodException);
		}
	}

	@Test
	public void is203dpiForGiant150AndGCube102Only() {
		assertTrue(UsbPrinterProber.is203dpi_supprot(device(UsbId.VENDOR_SAM4S, UsbId.SAM4S_GIANT150)));
		// Checks a virtual COM product id alongside the printer-class id above, and below it a
		// sibling model that must be rejected.
		assertTrue(UsbPrinterProber.is203dpi_supprot(device(UsbId.VENDOR_SAM4S, UsbId.SAM4S_GCube102U)));
		assertFalse(UsbPrinterProber.is203dpi_supprot(device(UsbId.VENDOR_SAM4S, UsbId.SAM4S_GCube100)));
	}
}
