/*
 * Runs one USB printer connection through a UsbPrinterPort. open() checks that the device is
 * attached and permitted, opens it and starts ReadThread, which copies every byte the port returns
 * into a 64 KiB ring buffer. read, read() and readString drain that buffer, while put, get and
 * write go straight to the port. bConnected is shared by the caller, the read thread and the
 * detach receiver: open() sets it, and close(), a read failure or a detach clears it.
 */
package com.zenvavia.usb.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.zenvavia.usb.driver.UsbPrinterDriver;
import com.zenvavia.usb.driver.UsbPrinterPort;
import com.zenvavia.usb.driver.UsbPrinterProber;

import java.io.IOException;
import java.util.HashMap;

public class CommunicationManager {
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	
	private final static String TAG = CommunicationManager.class.getSimpleName();
	
	private byte[] mReadBuffer = new byte[1024];
	private byte[] RecvRingBuffer = new byte[65536]; 
	/**
	 * RPTR and WPTR are free-running counters masked with 0xffff on each access, so WPTR - RPTR is
	 * the number of unread bytes; only ReadThread advances WPTR, while read, read() and readString
	 * advance RPTR.
	 */
	private volatile int RecvRingBuffer_RPTR = 0;
	private volatile int RecvRingBuffer_WPTR = 0;
	
	Context mContext;
	
	private UsbPrinterPort CurrentPrinterPort;
	public CommunicationManager(Context context, UsbPrinterPort CurPort)
	{
		mContext = context;
		CurrentPrinterPort = CurPort;
	}
	
	/**
	 * Returns true when the port's device is still attached, found by device name or else by
	 * vendor and product id; returns false when there is no UsbManager or no port.
	 */
	private boolean check_exist()
	{
		UsbDevice curDevice = null;
		
		UsbManager manager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);
		if(manager == null) return false;

		if (CurrentPrinterPort == null) return false;

		curDevice = CurrentPrinterPort.getDriver().getDevice();
		
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList(); 
        if (deviceList.containsKey(curDevice.getDeviceName()))
        {
        	return true;
        }
        else
        {
        	// the device may have been re-enumerated under a new name; look it up by ids
        	UsbPrinterProber usbprinterprober = UsbPrinterProber.getDefaultProber();
        	for (final UsbDevice usbDevice : manager.getDeviceList().values()) 
        	{
        		if(curDevice.getProductId() != usbDevice.getProductId()) continue;
        		if(curDevice.getVendorId() != usbDevice.getVendorId()) continue;        		
        		
        		final UsbPrinterDriver driver = usbprinterprober.probeDevice(usbDevice);
        		if (driver != null) 
        		{
        			// Swaps in the first port of a freshly probed driver, so open() goes on with
        			// the re-found device.
        			CurrentPrinterPort = driver.getPorts().get(0);
        			return true;
        		}
        	}
        }
		return false;
	}
	
	
	/**
	 * Returns true only when permission is already held; otherwise it registers mUsbReceiver, asks
	 * the user and returns false at once, so open() must be called again after the user answers.
	 */
	public boolean check_permission()
	{
		UsbManager manager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);
		
		if(manager.hasPermission(CurrentPrinterPort.getDriver().getDevice()))
		{
			return true;
		}
		else
		{
			IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
			mContext.registerReceiver(mUsbReceiver, filter);
			
			PendingIntent permissionIntent;
			// From Android 12 a PendingIntent must state its mutability; it is mutable so the
			// system can add the device and grant extras to the broadcast.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			    permissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_MUTABLE);
			} else {
				permissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
			}
			
			manager.requestPermission(CurrentPrinterPort.getDriver().getDevice(), permissionIntent);
		}
		return false;
	}
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) 
            {
                synchronized (this) 
                {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) 
                    {
                    	Log.d(TAG, "permission granted for device " + device);
                    } 
                    else 
                    {
                    	Log.d(TAG, "permission denied for device " + device);
                    }
                    
                    // Unregisters after one result, matching the registration that each permission
                    // request makes.
                    mContext.unregisterReceiver(mUsbReceiver);
                }
            }
        }
    };   
	
	BroadcastReceiver mUsbDetachReceiver = new BroadcastReceiver() {
		 @Override
		 public void onReceive(Context context, Intent intent) {
			 String action = intent.getAction();

			 if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				 UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				 if (device != null) {
					 if(CurrentPrinterPort.getDriver().getDevice().equals(device))
						 if(bConnected) //only if connected
							 close();
				 }
			 }
		 }
	 };
	
    Thread RecvThread;
    volatile boolean bConnected = false;
    
    /**
     * The checks run in order: port, presence (which may swap the port), permission, then
     * openDevice; an IOException from the port's open closes the port again and returns false.
     */
    public boolean open()
    {
    	UsbManager usbManager;
    	
		if(CurrentPrinterPort == null)
			return false;
		
		if(!check_exist())
			return false;
			
		if(!check_permission())
			return false;
			

		usbManager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);
		if(usbManager == null) return false;
		
		UsbDeviceConnection connection = usbManager.openDevice(CurrentPrinterPort.getDriver().getDevice());
		if (connection == null) 
		{
			bConnected = false;
			return false;
		}

		try 
		{
			CurrentPrinterPort.open(connection);
			// This is set before the read thread starts, since ReadThread loops only while
			// bConnected is true.
			bConnected = true;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();

			try 
			{
				CurrentPrinterPort.close();
			} 
			catch (IOException e1) 
			{
				// Ignore.
			}

			bConnected = false;
			return false;
		}
		
		RecvThread = new ReadThread();
		RecvThread.start();
		
		IntentFilter filterDetached = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
		mContext.registerReceiver(mUsbDetachReceiver, filterDetached);
		
		return true;
    }
    
    /**
     * Interrupts first so a read thread in its 10 ms sleep wakes, then clears bConnected so its
     * loop stops; errors from closing the port are ignored.
     */
    public void close()
    {
    	if(RecvThread != null)
    		RecvThread.interrupt();
    	
    	bConnected = false;
    	
    	if(CurrentPrinterPort != null)
    	{
    		try 
    		{
    			CurrentPrinterPort.close();
    		} 
    		catch (IOException e) 
    		{
    			// Ignore.
    		}
    	}

    	// Waits for the read thread to end, so that it cannot clear bConnected after a new open().
    	// On the read thread itself the interrupt above ends the wait at once.
    	if(RecvThread != null)
    		try { RecvThread.join(); } catch (InterruptedException e) { }
 
		try 
		{
			// unregisterReceiver throws when the receiver is not registered, as after an earlier
			// close(); the catch keeps a repeated close() from failing.
			if(mUsbDetachReceiver != null)
				mContext.unregisterReceiver(mUsbDetachReceiver);
		} 
		catch (Exception e) 
		{
		}
    }
    
    public boolean isConnected()
    {
    	return bConnected;
    }
    
    /**
     * put, get and write forward to the port with a 2000 ms timeout, returning -1 when not
     * connected or on IOException.
     */
    public int put(byte[] data)
    {
    	if(bConnected)
    	{
			try 
			{
				return CurrentPrinterPort.put(data, 2000);
			} 
			catch (IOException e) 
			{
				return -1;
			}
    	}
    	else
    		return -1;
    }
    
    public int get(byte[] data)
    {
    	if(bConnected)
    	{
			try 
			{
				return CurrentPrinterPort.get(data, 2000);
			} 
			catch (IOException e) 
			{
				return -1;
			}
    	}
    	else
    		return -1;
    }
    
    public int write(byte[] data)
    {
    	if(bConnected)
    	{
			try 
			{
				return CurrentPrinterPort.write(data, 2000);
			} 
			catch (IOException e) 
			{
				return -1;
			}
    	}
    	else
    		return -1;
    }    
    /**
     * Copies up to data.length unread bytes and returns the count: 0 when none are waiting, -1
     * when not connected.
     */
    public int read(byte[] data)
    {
    	if(bConnected == false) return -1;

    	int len = RecvRingBuffer_WPTR - RecvRingBuffer_RPTR;
    	int idx = 0;
    	
    	if(len > data.length) len = data.length;
    	
    	if(len <= 0) return 0;

    	while(len>0)
    	{
    		if(RecvRingBuffer_RPTR == RecvRingBuffer_WPTR) break;
    		
    		// With RPTR 65534 and WPTR 65538, four bytes come from indexes 65534, 65535, 0 and 1
    		// as the mask wraps onto the array.
    		data[idx++] = RecvRingBuffer[RecvRingBuffer_RPTR & 0xffff];
    		RecvRingBuffer_RPTR++;
    		len--;
    	}

    	return idx;
    }
    
    /**
     * Returns a new array of up to 64 unread bytes, or null when none are waiting or the
     * connection is closed.
     */
    public byte [] read()
    {
    	if(bConnected == false) return null;

		int len = RecvRingBuffer_WPTR - RecvRingBuffer_RPTR;
		int idx = 0;
		byte [] data; 
		
		if(len > 64) len = 64;
		
		if(len <= 0) return null;

		data = new byte[len];

		while(len>0)
		{
			if(RecvRingBuffer_RPTR == RecvRingBuffer_WPTR) break;
			
			data[idx++] = RecvRingBuffer[RecvRingBuffer_RPTR & 0xffff];
			RecvRingBuffer_RPTR++;
			len--;
		}

		return data;
	}
    
    /**
     * Gathers ring bytes into a 256-byte buffer until a zero byte, which stays in the result, or
     * until the buffer is full. It runs up to 64 rounds and sleeps 10 ms after each round that
     * found nothing or an unterminated string, so it sleeps at most 640 ms. It returns null when
     * no non-zero byte arrived, and bytes after the terminator stay in the ring.
     */
    public String readString()
    {
    	byte [] data = new byte[256];
		int len;
		int idx = 0;
		byte tmp;
		int retry = 64;
		while(retry-- > 0)
		{
			len = RecvRingBuffer_WPTR - RecvRingBuffer_RPTR;
			if(len > 0)
			{
				for(int i = 0; i < len && idx < data.length; i++)
				{
					tmp = RecvRingBuffer[RecvRingBuffer_RPTR & 0xffff];
					RecvRingBuffer_RPTR++;
				
					// skip leading zero bytes
					if(idx == 0 && tmp == 0)
						continue;
					
					data[idx++] = tmp;
					
					// a zero byte terminates the string
					if(tmp == 0)
						break;
				}
				
				// nothing but zero bytes yet: retry without waiting
				if(idx == 0) continue;
				
				if(data[idx-1] == 0 || idx >= 256) break;
			}
			
			try 
			{
				Thread.sleep(10);
			} 
			catch (InterruptedException e) 
			{
			}
		}
			
		if(idx == 0)
		{
			return null;
		}
		else
		{
			return new String(data, 0, idx);
		}
    }
    
    
    private final byte [] _getprintername = new byte[]{0x1D, 0x49, 0x43};
    
    public String getPrinterName()
    {
    	if(bConnected == false)  return null;
    	while(true)
    	{
    		// Drains stale bytes so readString sees only the reply to _getprintername.
    		if(read() == null) 
    			break;
    	}
    	

    	write(_getprintername);
    	return readString();
    }

    private final byte [] _turnoffasb = new byte[]{0x1D, 0x61, 0x00};
    private final byte [] _getprinterstatus = new byte[]{0x10, 0x04, 0x02};
    public byte[] getPrinterStatus()
    {
    	byte[] retstatus = new byte[1];
    	
    	if(bConnected)
    	{
        	// Holds the same monitor that ReadThread takes for each port read, so the read thread
        	// cannot read the port during this exchange. Send errors are ignored, and a get result
        	// of 0 or less, or an IOException, gives null.
        	synchronized(this)
        	{    
 				try {
					CurrentPrinterPort.put(_turnoffasb, 2000);
				} catch (IOException e1) 
				{
				}
 				
 				try {
					CurrentPrinterPort.put(_getprinterstatus, 2000);
				} catch (IOException e1) 
				{
				}
 				
        		try {
					int ret = CurrentPrinterPort.get(retstatus, 2000);
										
					if(ret <= 0) return null;
					
					return retstatus;
				} catch (IOException e) {
					return null;
				}
        	}
    	}
    	
    	return null;
    }

    /**
     * Reads the status reply through the ring buffer rather than the port: it drains the ring,
     * sends both commands with write, then polls one byte at a time. Zero bytes are dropped
     * without using a try; each empty poll sleeps 10 ms and uses one of 32 tries, so it gives up
     * with null after about 320 ms of silence.
     */
    public byte[] getPrinterStatusBulk()
    {
    	byte[] res = new byte[1];
    	
    	int try_cnt = 32;
    	
    	if(!bConnected)
    		return null;
    	
    	
    	while(true)
    	{
    		if(read() == null)
    			break;
    	}

    	write(_turnoffasb);
    	write(_getprinterstatus);
    	
    	while(try_cnt > 0)
    	{
        	if(read(res) > 0)
        	{ 
        		if(res[0] != 0)
        		{
        			return res;
        		}
        	}
        	else
        	{
        		try 
        		{
        			Thread.sleep(10);
        		} 
        		catch (InterruptedException e) 
        		{
        		}    
        		try_cnt--;
        	}
    	}
    	return null;
    }
    
    class ReadThread extends Thread
    {
		@Override
		public void run() 
		{
			int i;
			int len;
			
			try
			{
				while(bConnected)
				{
					// Uses a 100 ms read timeout. A negative length is treated as a failed
					// connection: the thread closes the connection and ends.
					synchronized(CommunicationManager.this) { len = CurrentPrinterPort.read(mReadBuffer, 100); }
					// When data arrives it is appended and the next read follows at once; an empty
					// read waits 10 ms before polling again.
					if(len > 0)
					{
						for(i = 0; i < len; i++)
						{
							RecvRingBuffer[RecvRingBuffer_WPTR & 0xffff] = mReadBuffer[i];
							RecvRingBuffer_WPTR++;
						}
						continue;
					}
					else if(len < 0) throw new IOException();
					
					sleep(10);
				}
			}
			catch(IOException e)
			{
				// A failed read closes as close() would, unless close() caused it.
				if(bConnected) close();
				bConnected = false;
				e.printStackTrace();
			}
			catch(InterruptedException e)
			{
				// Reached when the sleep is interrupted, as close() does; close() closes the port
				// itself.
				bConnected = false;
			}
		}
    }
}
