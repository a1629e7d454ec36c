/*
 * Builds a lookup from a vendor and product pair to a driver class by calling each added class's
 * static getSupportedDevices through reflection. findDriver then answers with one map lookup.
 * addDriver returns this, so calls chain, and a pair listed by two added classes goes to the one
 * added last.
 */
package com.zenvavia.usb.driver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps a vendor and product pair to the driver class that claims it.
 */
public class ProbeTable {

	private final Map<Long, Class<? extends UsbPrinterDriver>> mProbeTable =
			new LinkedHashMap<Long, Class<? extends UsbPrinterDriver>>();

	private static long key(int vendorId, int productId) {
		// The vendor id fills the high 32 bits and the product id the low 32. For example, vendor
		// 1 and product 2 give 0x0000000100000002. The mask stops a negative product id from
		// sign-extending over the vendor half.
		return ((long) vendorId << 32) | (productId & 0xffffffffL);
	}

	/**
	 * Records every pair that the driver class's static getSupportedDevices() lists.
	 */
	@SuppressWarnings("unchecked")
	public ProbeTable addDriver(Class<? extends UsbPrinterDriver> driverClass) {
		final Map<Integer, int[]> devices;
		try {
			// getMethod finds public methods, inherited static ones included, so a subclass
			// without its own list registers its parent's pairs.
			final Method method = driverClass.getMethod("getSupportedDevices");
			// The target is null because the method is static.
			devices = (Map<Integer, int[]>) method.invoke(null);
		} catch (final NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (final IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (final InvocationTargetException e) {
			// Every reflection failure, including an exception thrown inside getSupportedDevices,
			// becomes an unchecked RuntimeException with the cause kept.
			throw new RuntimeException(e);
		}

		for (final Map.Entry<Integer, int[]> entry : devices.entrySet()) {
			for (final int productId : entry.getValue()) {
				mProbeTable.put(key(entry.getKey(), productId), driverClass);
			}
		}
		return this;
	}

	/**
	 * @return the driver class for the pair, or null when no driver claims it
	 */
	public Class<? extends UsbPrinterDriver> findDriver(int vendorId, int productId) {
		return mProbeTable.get(key(vendorId, productId));
	}
}
