package RalreVan;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * OLogger is the base of every logger: the identity and header values a readout or file gives
 * (product, serial number, memory, creation and launch times, time zone, battery), the channels,
 * the launch parameters, the data set of the last readout and the signature state. It supplies a
 * default for every OLoggerInterface operation (that of a logger that cannot be reached) and the
 * status object the status windows poll; the device classes override what they support.
 */
public abstract class OLogger implements OLoggerInterface {

	/** Tag IDs that open a tag group in a header (channel, event/state and calibration groups). */
	private static final int[] GROUP_HEADINGS = { 0x8815, 0x8816, 0x8830 };

	protected OnsetSystem m_objOnsetSystem;
	protected ODevice m_ODeviceRef;
	/** Buffer the logger memory or a file's bytes are read into. */
	protected OResponseData m_objResponseData;
	/** The logger's channels (OChannel), in logger order. */
	public ArrayList m_objChannelCollection = new ArrayList();
	protected OLaunchParameters m_objLaunchParameters;
	protected ODataSet m_objDataSet;
	protected OLoggerConfigParameters m_objLoggerParameters;

	private short productID;
	private String productName = "";
	private String serialNumber = "";
	private String manufacturer = "";
	private int vendorID;
	private short versionNumber;
	private int deploymentCount;
	private int memorySize;
	private int nativeMemorySize;
	private int readDelay;
	private Calendar creationDate;
	private Calendar lastLaunchTime;
	private int startTZOffset;
	private String startTZString = "";
	private boolean tzIsDST;
	private short dtfBehavior;
	private short dtfVersion;
	private float startBattery;
	private int batteryChannel;
	private boolean isStatic;
	private boolean loggerIsSigned;
	private boolean digitalSignatureValid;
	private OSignParameters signParameters;

	/** Battery voltages of the gauge: below LOW the battery is reported bad. */
	protected static final double BATTERY_EMPTY_VOLTS = 2.6;
	protected static final double BATTERY_LOW_VOLTS = 2.7;
	protected static final double BATTERY_FULL_VOLTS = 3.0;

	private boolean launched;
	private boolean running;
	private boolean onDelay;
	private boolean onTrigger;
	private boolean onHold;
	private boolean full;
	private int datafilePtr;
	private double lastBatteryVoltage;

	public OLogger() {
	}

	/** Keeps the system and device; the subclass constructor then calls initObject. */
	public OLogger(OnsetSystem onsetSystem, ODevice device) {
		m_objOnsetSystem = onsetSystem;
		m_ODeviceRef = device;
	}

	/** Sets the system and device; subclasses set up identity, memory and channels after this. */
	public void initObject(OnsetSystem onsetSystem, ODevice device) {
		m_objOnsetSystem = onsetSystem;
		m_ODeviceRef = device;
	}

	//---------------- helpers used by the parsers ----------------

	/** Base-10 logarithm. */
	public static double log10(double x) {
		return OLoggerUtilities.log10(x);
	}

	/** True for the tag IDs that open a group (see OTagDataList). */
	public boolean isAGroupHeading(int tagID) {
		for (int i = 0; i < GROUP_HEADINGS.length; i++)
			if (GROUP_HEADINGS[i] == tagID)
				return true;
		return false;
	}

	//---------------- identity and header values ----------------

	public OnsetSystem getOnsetSystem() {
		return m_objOnsetSystem;
	}

	public ODevice getDevice() {
		return m_ODeviceRef;
	}

	public void setDevice(ODevice device) {
		m_ODeviceRef = device;
	}

	public short getProductID() {
		return productID;
	}

	public void setProductID(short productID) {
		this.productID = productID;
		if (m_objLaunchParameters != null)
			m_objLaunchParameters.setProductID(productID);
	}

	/** The product ID as a decimal string. */
	public String getProductIDString() {
		return Short.toString(productID);
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public int getVendorID() {
		return vendorID;
	}

	public short getLoggerVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(short versionNumber) {
		this.versionNumber = versionNumber;
	}

	/**
	 * The firmware version as the logger reports it in text; null for the loggers that only have
	 * the number (getLoggerVersionNumber), which the windows then format themselves.
	 */
	public String getLoggerFirmwareVersionNumber() {
		return null;
	}

	/** The hardware revision shown after a firmware text; these loggers report none. */
	public String getLoggerHardwareVersionNumber() {
		return "";
	}

	public int getDeploymentNumber() {
		return deploymentCount;
	}

	public void setDeploymentCount(int deploymentCount) {
		this.deploymentCount = deploymentCount;
	}

	public int getMemorySize() {
		return memorySize;
	}

	public void setMemorySize(int memorySize) {
		this.memorySize = memorySize;
	}

	public int getMaxMemorySize() {
		return nativeMemorySize;
	}

	public void setNativeMemorySize(int nativeMemorySize) {
		this.nativeMemorySize = nativeMemorySize;
	}

	public void setReadDelay(int readDelay) {
		this.readDelay = readDelay;
	}

	public Calendar getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Calendar creationDate) {
		this.creationDate = creationDate;
	}

	public Calendar getLastLaunchTime() {
		return lastLaunchTime;
	}

	public void setLastLaunchTime(Calendar lastLaunchTime) {
		this.lastLaunchTime = lastLaunchTime;
	}

	/** Sets the launch description kept in the launch parameters. */
	public void setLaunchDescription(String description) {
		getLaunchParameters().setLaunchDescription(description);
	}

	/** Time zone offset at launch, in seconds, without daylight saving. */
	public void setStartTZOffset(int startTZOffset) {
		this.startTZOffset = startTZOffset;
	}

	public void setStartTZString(String startTZString) {
		this.startTZString = startTZString;
	}

	public void setTZisDST(boolean tzIsDST) {
		this.tzIsDST = tzIsDST;
	}

	/** Raw time zone offset at launch, in milliseconds. */
	public int getRawTZOffset() {
		return startTZOffset * 1000;
	}

	/** Time zone offset at launch including daylight saving, in milliseconds. */
	public int getTZOffset() {
		return startTZOffset * 1000 + (tzIsDST ? 3600000 : 0);
	}

	public void setDTFBehavior(short dtfBehavior) {
		this.dtfBehavior = dtfBehavior;
	}

	public void setDTFVersion(short dtfVersion) {
		this.dtfVersion = dtfVersion;
	}

	public void setStartBattery(float startBattery) {
		this.startBattery = startBattery;
	}

	public void setBatteryChannel(int batteryChannel) {
		this.batteryChannel = batteryChannel;
	}

	/** True for a logger object made from a file rather than an attached device. */
	public boolean isStatic() {
		return isStatic;
	}

	public void setStatic(boolean isStatic) {
		this.isStatic = isStatic;
	}

	//---------------- channels, launch parameters, data ----------------

	/** The launch parameters, made on first use (with the logger's product ID). */
	public OLaunchParameters getLaunchParameters() {
		if (m_objLaunchParameters == null) {
			m_objLaunchParameters = new OLaunchParameters(this);
			m_objLaunchParameters.setProductID(productID);
		}
		return m_objLaunchParameters;
	}

	public ArrayList getIntervalCollection() {
		return getLaunchParameters().getIntervals();
	}

	public int getLoggerIntervalCount() {
		return getIntervalCollection().size();
	}

	public int getIntervalCount() {
		return getLoggerIntervalCount();
	}

	public void addDataSet(ODataSet dataSet) {
		m_objDataSet = dataSet;
	}

	public ODataSet getDataSet() {
		return m_objDataSet;
	}

	public OLoggerConfigParameters getLoggerParameters() {
		return m_objLoggerParameters;
	}

	public void setLoggerParameters(OLoggerConfigParameters parameters) {
		m_objLoggerParameters = parameters;
	}

	//---------------- signature ----------------

	public boolean isSigned() {
		return loggerIsSigned;
	}

	public void setLoggerIsSigned(boolean signed) {
		loggerIsSigned = signed;
	}

	public void setDigitalSignatureStatus(boolean valid) {
		digitalSignatureValid = valid;
	}

	public void setSignParameters(OSignParameters signParameters) {
		this.signParameters = signParameters;
	}

	/** Wraps the read-out image in a signed block; null when there is no read-out image. */
	public byte[] signLoggerData() {
		if (m_objDataSet == null || m_objDataSet.getLoggerImage() == null)
			return null;
		OResponseData image = m_objDataSet.getLoggerImage();
		return getOnsetSystem().getOSignObject().writeWrappedData(image.getLoggerData(), image.getResponseLength(), this);
	}

	//---------------- state reported by status ----------------

	/** Sets the state flags the last status read found (the subclasses read them). */
	protected void setStatusFlags(boolean launched, boolean running, boolean onDelay, boolean onTrigger,
			boolean onHold, boolean full) {
		this.launched = launched;
		this.running = running;
		this.onDelay = onDelay;
		this.onTrigger = onTrigger;
		this.onHold = onHold;
		this.full = full;
	}

	/** True when the logger holds a launch (running, waiting, or stopped after running). */
	public boolean isLaunched() {
		return launched;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isOnDelay() {
		return onDelay;
	}

	/** True while the logger waits for its start trigger (coupler or button). */
	public boolean isOnTrigger() {
		return onTrigger;
	}

	public boolean isOnHold() {
		return onHold;
	}

	/** Launch delay in seconds. */
	public int getDelay() {
		return getLaunchParameters().getDelay();
	}

	/** True while the device this logger object was made for is still attached. */
	public boolean isODeviceCurrent() {
		return m_ODeviceRef != null && !isStatic();
	}

	/**
	 * Reads the logger's status and makes the status object the status window polls, loaded once.
	 */
	public OLoggerCurrentStatus createOLoggerCurrentStatus(boolean unitsPref, double refreshSeconds) throws OException {
		readLoggerStatus();
		OLoggerCurrentStatus status = new OLoggerCurrentStatus(unitsPref, refreshSeconds);
		status.reload();
		return status;
	}

	/**
	 * Reads the state a status poll shows (flags, memory use); the default reads the whole status.
	 */
	protected boolean refreshStatus() throws OException {
		return readLoggerStatus();
	}

	/**
	 * The raw reply of one current reading of all channels, handed to getCurrentReading and
	 * getBatteryVoltageLevel; null where the logger has no such reading.
	 */
	protected byte[] readCurrentValues() throws OException {
		return null;
	}

	/** Reads the logger's status before the status window opens. */
	public void prepareLoggerForStatus() {
		try {
			readLoggerStatus();
		} catch (OException e) {
			getOnsetSystem().writeLoggingMessage("Status read failed: " + e.getMessage());
		}
	}

	/** Nothing is left to do on a logger before its status window closes. */
	public void prepareForStatusClose() {
	}

	/** The connection to the logger; null for a logger made from a file. */
	public OConnect getOConnect() {
		return null;
	}

	/** Closes the connection to the logger if it is open. */
	public void closeLoggerConnection() {
		OConnect connection = getOConnect();
		if (connection != null && connection.isOpen())
			connection.close();
	}

	/** Only loggers with a network link can call their web service; these cannot. */
	public boolean loggerDevicePhoneHome() {
		return false;
	}

	//---------------- capabilities ----------------

	public boolean hasButton() {
		return false;
	}

	public boolean hasCoupler() {
		return false;
	}

	public boolean hasLED() {
		return false;
	}

	public boolean hasEEPROM() {
		return false;
	}

	public boolean hasRelays() {
		return false;
	}

	public boolean hasStateBattery() {
		return false;
	}

	/** True for the loggers with event or state inputs (their status also shows the events). */
	public boolean hasEventOrStateChannels() {
		return false;
	}

	public boolean supportsTriggeredStart() {
		return false;
	}

	public boolean supportsContactingHOBOlink() {
		return false;
	}

	public boolean isFastLoggingSupported() {
		return false;
	}

	public boolean isAlarmModeSupported() {
		return false;
	}

	public boolean isThereExtraAlarmSupport() {
		return false;
	}

	public boolean isASCIIRDSupported() {
		return false;
	}

	public boolean isBatteryFieldReplaceable() {
		return false;
	}

	public boolean isFirmwareUpgradeable() {
		return false;
	}

	public boolean isCommServiceAvailable(byte service) {
		return false;
	}

	public boolean isServiceAvailable(int service) {
		return false;
	}

	//---------------- limits ----------------

	/** Longest launch delay in seconds; 0 where the logger has no delayed start. */
	public int getMaxDelay() {
		return 0;
	}

	/** Longest logging interval in seconds; 0 where the logger is not launched from here. */
	public int getMaxInterval() {
		return 0;
	}

	public int getMaxIntervals() {
		return 1;
	}

	/** Divisors of a second for sub-second intervals; none without fast logging. */
	public int[] getPossibleIntervalDivisors() {
		return new int[0];
	}

	/** Bytes of memory the header of a launch takes at most; 0 where nothing is written. */
	public int getPotentialHeaderSize() {
		return 0;
	}

	/** Shortest time between two status polls, in seconds. */
	public double getMinimumStatusInterval() {
		return 1;
	}

	/** Logging interval of the first interval item, in seconds. */
	public double getLoggingInterval() {
		ArrayList intervals = getIntervalCollection();
		if (intervals == null || intervals.isEmpty())
			return 0;
		return ((OIntervalItem) intervals.get(0)).getLogIntervalSeconds();
	}

	//---------------- battery ----------------

	/** 1 for a good battery, 0 for a low one, from the current battery voltage. */
	public int getBatteryState() {
		return getBatteryState(getBatteryVoltageLevel());
	}

	/** 1 for a good battery, 0 below BATTERY_LOW_VOLTS. */
	public int getBatteryState(double batteryVoltage) {
		return batteryVoltage >= BATTERY_LOW_VOLTS ? 1 : 0;
	}

	/** The battery voltage now. */
	public double getBatteryVoltageLevel() {
		return getBatteryVoltageLevel(null);
	}

	/**
	 * The battery voltage from a current reading (read now when in is null); 0 where the logger
	 * has no battery reading.
	 */
	public double getBatteryVoltageLevel(byte[] in) {
		return 0;
	}

	/** The battery gauge step (0 empty to 4 full) the status windows show for a voltage. */
	public int getDisplayableBatteryLevel(double voltage) {
		return (int) (batteryPercentage(voltage) / 25);
	}

	/** Battery charge in percent, from the voltage last read (read now if none was). */
	public double getBatteryPercentage() {
		if (lastBatteryVoltage == 0)
			lastBatteryVoltage = getBatteryVoltageLevel();
		return batteryPercentage(lastBatteryVoltage);
	}

	/** These loggers have no backup battery. */
	public double getBackupBatteryPercentage() {
		return 0;
	}

	/** Remembers the battery voltage last read, for getBatteryPercentage. */
	protected void setLastBatteryVoltage(double voltage) {
		lastBatteryVoltage = voltage;
	}

	/** Percent of the span from BATTERY_EMPTY_VOLTS to BATTERY_FULL_VOLTS, 0 to 100. */
	private static double batteryPercentage(double voltage) {
		double percent = (voltage - BATTERY_EMPTY_VOLTS) * 100 / (BATTERY_FULL_VOLTS - BATTERY_EMPTY_VOLTS);
		return Math.max(0, Math.min(100, percent));
	}

	//---------------- device operations (OLoggerInterface) ----------------
	// The defaults are those of a logger that cannot be reached; the device classes override them.

	public boolean blinkLogger() {
		return false;
	}

	public void checkForUIInteraction(ODataSet dataSet) {
	}

	public boolean clearLoggerStatusBits() {
		return false;
	}

	/** Erasing a logger's memory is not offered; a new launch starts it afresh. */
	public boolean deleteLogger() {
		return false;
	}

	public boolean deviceSpecificSetup(byte[] buffer) {
		return true;
	}

	public boolean deviceSpecificSerialize(DataOutputStream flashStream) throws OException {
		return true;
	}

	/** The end of the logged data (byte offset) as last read; no new read is made. */
	public int getCachedDatafilePtr() {
		return datafilePtr;
	}

	/** Sets the end of the logged data (byte offset). */
	protected void setDatafilePtr(int datafilePtr) {
		this.datafilePtr = datafilePtr;
	}

	public OParameters getCurrentReading(int channel, boolean unitsPref) throws OException {
		return getCurrentReading(channel, unitsPref, null);
	}

	/** An empty table (m_bReturnValue false) where the logger has no current readings. */
	public OParameters getCurrentReading(int channel, boolean unitsPref, byte[] flashData) throws OException {
		return new OParameters(0);
	}

	/** Descriptions of the current events, two entries; empty without event inputs. */
	public String[] getCurrentEvents() throws OException {
		return new String[] { "", "" };
	}

	/** The end of the logged data (byte offset) from the last status read or the file. */
	public int getDatafilePtr() {
		return datafilePtr;
	}

	public OEEPROM getEEPROM() {
		return null;
	}

	public String getEventDescription(int eventType) {
		return "";
	}

	public String getEventProperty(int property) {
		return "";
	}

	public String[] getExternalSensors() {
		return new String[1];
	}

	/** Reads the identity from a data file's header; false where the format is not known here. */
	public boolean getLoggerInfo(byte[] data) throws OException {
		return false;
	}

	public int[] getPrelaunchWarning(boolean[] manualStartEnabled) {
		return new int[0];
	}

	public double getPercentFull() throws OException {
		return 0;
	}

	/** True when no data was logged. */
	public boolean isEmpty() {
		return datafilePtr == 0;
	}

	/** True while the data is whole (not lost to a wrap or a damaged header). */
	public boolean isIntact() {
		return true;
	}

	public boolean isLoggerFull() {
		return full;
	}

	/** Full memory; a logger that wraps around is never full. */
	public boolean isLoggerFull(boolean wrap) {
		return !wrap && full;
	}

	/** No EEPROM to read. */
	public byte[] readEEPROMData() throws OException {
		return null;
	}

	public boolean readLoggerStatus() throws OException {
		return false;
	}

	/** Starts a readout on a worker thread and returns at once; progress goes to the messenger. */
	public boolean readoutLogger(OMessenger controller, boolean stopLogger, boolean unitsPref) {
		controller.setErrorCode(OMessageLibrary.FEATURE_NOT_IMPLEMENTED);
		controller.setTaskComplete();
		return false;
	}

	/** Parses a logger image read from a file into the data set. */
	public boolean readoutLogger(byte[] buffer, boolean verify) throws OException {
		return false;
	}

	/** Real-time reading is not available: completes at once with error 3002. */
	public boolean realtimeRead(OMessenger controller, int duration) {
		controller.setTaskComplete();
		controller.setPercentComplete(0);
		controller.setErrorCode(OMessageLibrary.FEATURE_NOT_IMPLEMENTED);
		return false;
	}

	public boolean startLogger(OLaunchParameters launchParams, OMessenger messenger) {
		messenger.setErrorCode(OMessageLibrary.FEATURE_NOT_IMPLEMENTED);
		messenger.setTaskComplete();
		return false;
	}

	public boolean stopLogger() {
		return false;
	}

	//---------------- nested types ----------------

	/**
	 * OLoggerCurrentStatus is one status poll of an attached logger: the current readings, the
	 * battery, how full the memory is and the events seen; reload() polls again.
	 */
	public class OLoggerCurrentStatus {

		private OParameters parameters = new OParameters(0);
		private double statusInterval;
		private boolean unitsPref;
		private double batteryVoltage;
		private double percentFull;
		private boolean full;
		private String[] currentEvents = { "", "" };

		public OLoggerCurrentStatus(double statusInterval) {
			this.statusInterval = statusInterval;
		}

		/** @param unitsPref true for US units in the readings */
		public OLoggerCurrentStatus(boolean unitsPref, double statusInterval) {
			this(statusInterval);
			this.unitsPref = unitsPref;
		}

		/** Polls the logger again: status, current readings, battery, memory use, events. */
		public void reload() throws OException {
			refreshStatus();
			byte[] reading = readCurrentValues();
			OParameters readings = getCurrentReading(0, unitsPref, reading);
			if (readings.m_bReturnValue)
				parameters = readings;
			else
				parameters.m_iReturnStatusCode = readings.m_iReturnStatusCode;
			batteryVoltage = getBatteryVoltageLevel(reading);
			percentFull = OLogger.this.getPercentFull();
			full = isLoggerFull();
			if (hasEventOrStateChannels())
				currentEvents = OLogger.this.getCurrentEvents();
		}

		public OParameters getParameters() {
			return parameters;
		}

		public double getBatteryVoltage() {
			return batteryVoltage;
		}

		public int getBatteryState() {
			return OLogger.this.getBatteryState(getBatteryVoltage());
		}

		public double getPercentFull() {
			return percentFull;
		}

		public boolean isFull() {
			return full;
		}

		/** Descriptions of the events seen at the last poll, two entries. */
		public String[] getCurrentEvents() {
			return currentEvents;
		}

		/** Seconds between polls. */
		public double getStatusInterval() {
			return statusInterval;
		}

		public void setStatusInterval(double statusInterval) {
			this.statusInterval = statusInterval;
		}
	}

	/** OPartialReadoutInfo says which part of a logger's memory a partial readout takes. */
	public static class OPartialReadoutInfo {
	}
}
