package com.zenvavia.usb.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a driver class for a USB device by its vendor and product id, then builds an instance
 * through reflection.
 */
public class UsbPrinterProber {
	
	private final ProbeTable mProbeTable;

	public UsbPrinterProber(ProbeTable probeTable) {
		mProbeTable = probeTable;
	}

	/**
	 * Creates and returns a new instance of
	 * {@link UsbPrinterProber}
	 * 
	 * @return the new instance of prober
	 */
	public static UsbPrinterProber getDefaultProber() {
		return new UsbPrinterProber(getDefaultProbeTable());
	}
	
	/**
	 * Every driver listed here must have a public constructor taking a single UsbDevice, because
	 * probeDevice creates drivers reflectively.
	 */
	public static ProbeTable getDefaultProbeTable() {
		final ProbeTable probeTable = new ProbeTable();
		
		// Giant Pro
		probeTable.addDriver(GiantProPrinterClassDriver.class);
		probeTable.addDriver(GiantProVirtualComDriver.class);
		
		// Giant 100
		probeTable.addDriver(Giant100PrinterClassDriver.class);
		probeTable.addDriver(Giant100VirtualComDriver.class);
		
		// Ellix
		probeTable.addDriver(EllixPrinterClassDriver.class);
		probeTable.addDriver(EllixVirtualComDriver.class);
		
		// Giant 150
		probeTable.addDriver(Giant150PrinterClassDriver.class);
		probeTable.addDriver(Giant150VirtualComDriver.class);
		
		// GCube
		probeTable.addDriver(GCubePrinterClassDriver.class);
		probeTable.addDriver(GCubeVirtualComDriver.class);
		
		// HCube
		probeTable.addDriver(HCubePrinterClassDriver.class);
		probeTable.addDriver(HCubeVirtualComDriver.class);
		
		return probeTable;
	}
	
	/**
	 * Finds and builds all possible {@link UsbPrinterDriver}
	 * from the given {@link UsbManager}.
	 * 
	 * @param usbManager usb manager
	 * @return list of found usb drivers
	 */
	public List<UsbPrinterDriver> findAllDrivers(final UsbManager usbManager) 
	{
		// Devices with no matching driver are skipped. With no printers attached the list is
		// empty, never null.
		final List<UsbPrinterDriver> result = new ArrayList<UsbPrinterDriver>();
		
		for (final UsbDevice usbDevice : usbManager.getDeviceList().values()) {
			final UsbPrinterDriver driver = probeDevice(usbDevice);
			if (driver != null) {
				result.add(driver);
			}
		}
		
		return result;
	}

	/**
	 * Probes a single device for a compatible driver.
	 * 
	 * @param usbDevice the usb device that needs to be checked for driver ability.
	 * @return a new {@link UsbPrinterDriver} compatible for this device, or
	 *         null if no available driver for this usb device
	 */
	public UsbPrinterDriver probeDevice(final UsbDevice usbDevice) 
	{
		final int vendorId = usbDevice.getVendorId();
		final int productId = usbDevice.getProductId();
		
		// Returns null when no registered driver claims this vendor and product pair.
		final Class<? extends UsbPrinterDriver> driverClass = mProbeTable.findDriver(vendorId, productId);
		if (driverClass != null) {
			try {
				// get the public constructor.
				final Constructor<? extends UsbPrinterDriver> ctor = driverClass
						.getConstructor(new Class[] { UsbDevice.class });
				
				// create a new instance.
				return ctor.newInstance(new Object[] { usbDevice });
			} catch (final NoSuchMethodException e) {
				// Reflection failures mean a driver class is missing the required public
				// (UsbDevice) constructor or threw while being built. They are rethrown unchecked,
				// so callers do not handle checked exceptions.
				throw new RuntimeException(e);
			} catch (final IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (final InstantiationException e) {
				throw new RuntimeException(e);
			} catch (final IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (final InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}
		
		return null;
	}
	
	/**
	 * Decides by product id only; the vendor id is not checked. Any other product id returns
	 * false.
	 */
	public static boolean is203dpi_supprot(UsbDevice usbDevice)
	{
		boolean res = false;
		
		switch(usbDevice.getProductId())
		{
		case UsbId.SAM4S_GIANT150:              // 14882 = 3A22,
		case UsbId.SAM4S_GIANT150U:             // 14883 = 3A23,
		case UsbId.SAM4S_GIANT150_OEM:           // 14884 = 3A24,
		case UsbId.SAM4S_GIANT150U_OEM:         // 14885 = 3A25,
			
		case UsbId.SAM4S_GCube102:              // 14902 = 3A36,
		case UsbId.SAM4S_GCube102U:             // 14903 = 3A37,
		case UsbId.SAM4S_GCube102_OEM:           // 14904 = 3A38,
		case UsbId.SAM4S_GCube102U_OEM:          // 14905 = 3A39,

			res = true;
			break;
		}
		return res;
	}
}
