package RalreVan;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Declares the operations a logger type must offer: connection and status control, battery and
 * memory queries, header and flash parsing, readout, launch and stop, and EEPROM and signing
 * access, with no state of its own.
 */
public interface OLoggerInterface
{

    public boolean blinkLogger() ;
    public void checkForUIInteraction(ODataSet dataSet);
    public boolean clearLoggerStatusBits();
    public void closeLoggerConnection();
    public boolean deleteLogger();
 
    public boolean deviceSpecificSetup( byte[] buffer);
    public boolean deviceSpecificSerialize(DataOutputStream flashStream) throws OException;
    
    /**
     * Each battery query has an overload taking an input value, a voltage or raw bytes, alongside
     * the form that takes none.
     */
    public int getBatteryState();
    public int getBatteryState(double batteryVoltage);
    public double getBatteryVoltageLevel();
    public double getBatteryVoltageLevel(byte[] in);
    
    public int getDisplayableBatteryLevel(double voltage);

    public int getCachedDatafilePtr();

    /**
     * Both reading overloads may throw OException; the second also receives a flash byte buffer.
     */
    public OParameters getCurrentReading(int channel,  boolean unitsPref ) throws OException ;
    public OParameters getCurrentReading(int channel,  boolean unitsPref,byte[] flashData ) throws OException ;

    public String[] getCurrentEvents() throws OException;

    public int getDatafilePtr();

    public OEEPROM getEEPROM();

    public String getEventDescription( int eventType );

    public String getEventProperty(int property);

    public String[] getExternalSensors() ;
 
	public ArrayList getIntervalCollection();
    
    public Calendar getLastLaunchTime();
    public OLaunchParameters getLaunchParameters();
    /**
     * Takes raw header bytes and can report failure through OException as well as through its
     * boolean result.
     */
    public boolean getLoggerInfo(byte[] data) throws OException;

	public int[] getPrelaunchWarning(boolean[] manualStartEnabled);
    public short getLoggerVersionNumber();
    
    public double getLoggingInterval();
    
    public int getMaxDelay() ;
    public int getMaxInterval() ;
    public int getMaxMemorySize();
    public int getMemorySize();

    public double getPercentFull() throws OException ;

    public int getPotentialHeaderSize() ;
    
	public String getProductIDString() ;

    public boolean supportsTriggeredStart();

    public boolean hasCoupler();

    public boolean hasButton();

    public boolean hasLED();

    public boolean hasEEPROM();

    public boolean hasStateBattery();

    public boolean isASCIIRDSupported();
   

    public boolean isBatteryFieldReplaceable();

    public boolean isEmpty();

    public boolean isFirmwareUpgradeable();

    public boolean isIntact() ;

    /**
     * isLoggerFull has a form taking a wrap flag next to the no-argument one.
     */
    public boolean isLoggerFull();
    public boolean isLoggerFull(boolean wrap);

    public boolean isODeviceCurrent();

    public boolean isSigned();
    
    
   public byte[] readEEPROMData() throws OException;

    public boolean readLoggerStatus() throws OException;
    
	/**
	 * Readout comes in two forms: one driven through an OMessenger with full-read and
	 * aggressive-mode flags, and one that parses a supplied byte buffer.
	 */
	public boolean readoutLogger(OMessenger controller, boolean isFullRead,boolean aggressiveModeRead);
    public boolean readoutLogger(byte[] buffer, boolean isFullRead) throws OException;
    
    public boolean realtimeRead( OMessenger controller,int duration);
    
    /**
     * Starting needs both an OLaunchParameters and an OMessenger, while stopping takes no
     * arguments.
     */
    public boolean startLogger(OLaunchParameters launchParams, OMessenger messenger);
    public boolean stopLogger();

    public byte[] signLoggerData();

    public double getMinimumStatusInterval();
}
