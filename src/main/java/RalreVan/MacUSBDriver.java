/*
 * Declares Java bindings to a native library for listing USB devices, opening and closing them by
 * an int identifier, and sending a command buffer that fills a response buffer. The library is
 * loaded in a static initializer, so it is ready before any native method runs. A stored
 * OnsetSystem receives device-change notices and log messages; until one is stored, these go to
 * standard output. main shows the call order the driver expects: init, then open, executeCommand
 * and close on the same identifier.
 */
package RalreVan;

public class MacUSBDriver
{
	public native short init (int logLevel);
	
	public native String displayDevice (short index);  
	
	public native short open  (int serialNumber);   
	
	public native short close (int serialNumber); 
	
	public native int executeCommand (int serialNumber,  // serial number   
		byte[] cmdBuf,     // command + command data
	    byte[] rawBytes,            // response buffer                 
	    short timeoutMillis);                                                                         

	public native int executeCommand2 (int serialNumber, byte[] cmdBuf, byte[] rawBytes, short timeoutMillis);

	public native int executeCommand3 (int serialNumber, byte[] cmdBuf, byte[] rawBytes, int timeoutMillis);

	public native String getDescription (short index);  

	public native String getVendorNumber (short index);  

	public native String getVendorName (short index);  
	
	public native String getSerialNumber (short index);  

	public native String getVendorID (short index);  

	public native String getModelNumber (short index);

	public native int getPID (short index);   

	public native int getLocationID (short index); 

	public native int getVersionNumber (short index);

	public native int getDeviceCount ();
	
	// Returns the device index that matches the given location identifier
	public native short findDeviceWithLocationID (int locationID);

	public native void beginTransaction();

	public native void endTransaction();

	
	public native void resetLogLevel (int logLevel);
	
	public native void printCollection();
	
	public native int getRawBytes (byte[] rawBytes);
	
	/**
	 * Set only by storeOnsetSystem and null until then; every forwarding method below checks for
	 * null before using it.
	 */
	private OnsetSystem m_oSys;
	
	public void storeOnsetSystem (OnsetSystem m_oSys)
	{
		this.m_oSys = m_oSys;
	}
	
	/**
	 * Prints the event, then returns the OnsetSystem's result, or 0 when none is stored; a
	 * bPlugUnplug of 0 is printed as a removal and any other value as an addition.
	 */
	public int notifyUIOfDeviceChange (int lLocation, int bPlugUnplug)
	{
		System.out.println ("PC/MacUSBDriver:notifyUIOfDeviceChange, serial # = "+lLocation+", Direction = "+(bPlugUnplug == 0 ? "Remove" : "Add"));
		
		if (m_oSys != null)
			return m_oSys.notifyUIOfDeviceChange (lLocation, bPlugUnplug);
		else
			return 0;
	}
	
	/**
	 * Synchronized on this driver, so log messages from several threads are forwarded one at a
	 * time.
	 */
	public synchronized void writeLoggingMessage (String message)
	{
		if (m_oSys != null)
			m_oSys.writeLoggingMessage (message);
		else
		{
			System.out.println("Inside writeLoggingMessage, but m_oSys is null");
			System.out.println("Message is -> "+message);
		}
	}
	
	/**
	 * Forwards to the same OnsetSystem method as writeLoggingMessage, but prints a marker line
	 * first so the two entry points can be told apart in the console.
	 */
	public synchronized void writeOUSBLoggingMessage (String message)
	{
		if (m_oSys != null)
		{
			System.out.println("Inside MACUSBDriver:writeOUSBLoggingMessage");
			m_oSys.writeLoggingMessage (message);
		}
		else
		{
			System.out.println("Inside writeOUSBLoggingMessage, but m_oSys is null");
			System.out.println("Message is -> "+message);
		}
	}
	/**
	 * Runs once when the class is initialized; System.loadLibrary throws UnsatisfiedLinkError if
	 * the library can't be found, and then no native method can be reached.
	 */
	static 
	{
		String libName = "OUSB";
		
		System.loadLibrary (libName);
	}
	
	public static void main(String[] args)
	{
		// Step 1
		int retval = 0;
		
		MacUSBDriver oMacUSBDriver = new MacUSBDriver();
		
		retval = oMacUSBDriver.init (1);
		
		System.out.println ("back from init with "+retval);
		
		// A negative init result ends the process with that value as the exit status; the results
		// of open, executeCommand and close are only printed.
		if (retval < 0)
		{
			System.out.println ("Error return from init = "+retval);
			
			System.exit (retval);
		}
		
		// Step 2
		
		int locationID = 0x000A3C41;
		
		retval = oMacUSBDriver.open (locationID);	
		
		System.out.println ("back from open with "+retval);

		// Step 3
		
		byte[] cmdBuf = new byte[10];
		byte[] rawBytes = new byte[100];
		short timeoutSecs = 100;
		
		// Only the first two of the ten command bytes are set; the rest stay zero.
		cmdBuf[0] = (byte) 0x01;
		cmdBuf[1] = (byte) 0x02;
		
		retval = oMacUSBDriver.executeCommand (locationID, cmdBuf, rawBytes, timeoutSecs);		
		
		// The first byte of the response buffer is printed as the command status.
		System.out.println ("back from executeCommand with "+retval+", status = "+rawBytes[0]);
		
		// Step 4
	
		retval = oMacUSBDriver.close (locationID);	
		
		System.out.println ("back from close with "+retval);
		
	}

}
