/*
 * Gives the prober and callers the device a driver was built for and that device's ports. Each
 * port's getDriver() returns the driver that made it, so the two can be reached from each other.
 */
package com.zenvavia.usb.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * A driver for one attached printer. Each implementation also has a static getSupportedDevices()
 * that {@link ProbeTable#addDriver(Class)} reads, and a public (UsbDevice) constructor that
 * {@link UsbPrinterProber#probeDevice(UsbDevice)} calls.
 */
public interface UsbPrinterDriver {

	public UsbDevice getDevice();

	public List<UsbPrinterPort> getPorts();
}
