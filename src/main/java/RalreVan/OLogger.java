package RalreVan;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * OLogger is the base of every logger: the identity and header values a readout or file gives
 * (product, serial number, memory, creation and launch times, time zone, battery), the channels,
 * the launch parameters, the data set of the last readout and the signature state. It supplies a
 * default for every OLoggerInterface operation; the device classes override what they support.
 * Members marked SKELETON are filled by the device issues.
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

	public String getLoggerFirmwareVersionNumber() {
		return Short.toString(versionNumber);
	}

	public String getLoggerHardwareVersionNumber() {
		/* SKELETON */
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

	/** The launch parameters, made on first use. */
	public OLaunchParameters getLaunchParameters() {
		if (m_objLaunchParameters == null)
			m_objLaunchParameters = new OLaunchParameters(this);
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

	/** Wraps the read-out image in a signed block. */
	public byte[] signLoggerData() {
		/* SKELETON */
		return null;
	}

	//---------------- state reported by status ----------------

	public boolean isLaunched() {
		/* SKELETON */
		return false;
	}

	public boolean isRunning() {
		/* SKELETON */
		return false;
	}

	public boolean isOnDelay() {
		/* SKELETON */
		return false;
	}

	public boolean isOnTrigger() {
		/* SKELETON */
		return false;
	}

	public boolean isOnHold() {
		/* SKELETON */
		return false;
	}

	/** Launch delay in seconds. */
	public int getDelay() {
		/* SKELETON */
		return 0;
	}

	public boolean isODeviceCurrent() {
		/* SKELETON */
		return false;
	}

	public OLoggerCurrentStatus createOLoggerCurrentStatus(boolean unitsPref, double refreshSeconds) throws OException {
		/* SKELETON */
		return new OLoggerCurrentStatus(refreshSeconds);
	}

	public void prepareLoggerForStatus() {
		/* SKELETON */
	}

	public void prepareForStatusClose() {
		/* SKELETON */
	}

	public OConnect getOConnect() {
		/* SKELETON */
		return null;
	}

	public void closeLoggerConnection() {
		/* SKELETON */
	}

	public boolean loggerDevicePhoneHome() {
		/* SKELETON */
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

	public int getMaxDelay() {
		/* SKELETON */
		return 0;
	}

	public int getMaxInterval() {
		/* SKELETON */
		return 0;
	}

	public int getMaxIntervals() {
		return 1;
	}

	public int[] getPossibleIntervalDivisors() {
		/* SKELETON */
		return new int[0];
	}

	public int getPotentialHeaderSize() {
		/* SKELETON */
		return 0;
	}

	public double getMinimumStatusInterval() {
		/* SKELETON */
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

	public int getBatteryState() {
		/* SKELETON */
		return 0;
	}

	public int getBatteryState(double batteryVoltage) {
		/* SKELETON */
		return 0;
	}

	public double getBatteryVoltageLevel() {
		/* SKELETON */
		return 0;
	}

	public double getBatteryVoltageLevel(byte[] in) {
		/* SKELETON */
		return 0;
	}

	public int getDisplayableBatteryLevel(double voltage) {
		/* SKELETON */
		return 0;
	}

	public double getBatteryPercentage() {
		/* SKELETON */
		return 0;
	}

	public double getBackupBatteryPercentage() {
		/* SKELETON */
		return 0;
	}

	//---------------- device operations (OLoggerInterface) ----------------

	public boolean blinkLogger() {
		/* SKELETON */
		return false;
	}

	public void checkForUIInteraction(ODataSet dataSet) {
	}

	public boolean clearLoggerStatusBits() {
		/* SKELETON */
		return false;
	}

	public boolean deleteLogger() {
		/* SKELETON */
		return false;
	}

	public boolean deviceSpecificSetup(byte[] buffer) {
		return true;
	}

	public boolean deviceSpecificSerialize(DataOutputStream flashStream) throws OException {
		return true;
	}

	public int getCachedDatafilePtr() {
		/* SKELETON */
		return 0;
	}

	public OParameters getCurrentReading(int channel, boolean onlyOOB) throws OException {
		/* SKELETON */
		return new OParameters(0);
	}

	public OParameters getCurrentReading(int channel, boolean onlyOOB, byte[] flashData) throws OException {
		/* SKELETON */
		return new OParameters(0);
	}

	public String[] getCurrentEvents() throws OException {
		/* SKELETON */
		return new String[2];
	}

	public int getDatafilePtr() {
		/* SKELETON */
		return 0;
	}

	public OEEPROM getEEPROM() {
		return null;
	}

	public String getEventDescription(int eventType) {
		/* SKELETON */
		return "";
	}

	public String getEventProperty(int property) {
		/* SKELETON */
		return "";
	}

	public String[] getExternalSensors() {
		return new String[1];
	}

	public boolean getLoggerInfo(byte[] data) throws OException {
		/* SKELETON */
		return false;
	}

	public int[] getPrelaunchWarning(boolean[] manualStartEnabled) {
		return new int[0];
	}

	public double getPercentFull() throws OException {
		/* SKELETON */
		return 0;
	}

	public boolean isEmpty() {
		/* SKELETON */
		return true;
	}

	public boolean isIntact() {
		/* SKELETON */
		return true;
	}

	public boolean isLoggerFull() {
		/* SKELETON */
		return false;
	}

	public boolean isLoggerFull(boolean wrap) {
		/* SKELETON */
		return false;
	}

	public byte[] readEEPROMData() throws OException {
		/* SKELETON */
		return null;
	}

	public boolean readLoggerStatus() throws OException {
		/* SKELETON */
		return false;
	}

	/** Starts a readout on a worker thread and returns at once; progress goes to the messenger. */
	public boolean readoutLogger(OMessenger controller, boolean stopLogger, boolean unitsPref) {
		/* SKELETON */
		return false;
	}

	/** Parses a logger image read from a file into the data set. */
	public boolean readoutLogger(byte[] buffer, boolean verify) throws OException {
		/* SKELETON */
		return false;
	}

	public boolean realtimeRead(OMessenger controller, int duration) {
		/* SKELETON */
		return false;
	}

	public boolean startLogger(OLaunchParameters launchParams, OMessenger messenger) {
		/* SKELETON */
		return false;
	}

	public boolean stopLogger() {
		/* SKELETON */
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

		public OLoggerCurrentStatus(double statusInterval) {
			this.statusInterval = statusInterval;
		}

		/** Polls the logger again. */
		public void reload() throws OException {
			/* SKELETON */
		}

		public OParameters getParameters() {
			return parameters;
		}

		public double getBatteryVoltage() {
			/* SKELETON */
			return 0;
		}

		public int getBatteryState() {
			/* SKELETON */
			return 0;
		}

		public double getPercentFull() {
			/* SKELETON */
			return 0;
		}

		public boolean isFull() {
			/* SKELETON */
			return false;
		}

		/** Descriptions of the events seen since the last poll, two entries. */
		public String[] getCurrentEvents() {
			/* SKELETON */
			return new String[2];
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
