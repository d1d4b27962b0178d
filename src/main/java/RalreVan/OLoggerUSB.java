package RalreVan;

import java.util.ArrayList;

/**
 * OLoggerUSB is the base of the USB loggers: the local event table, the parsed header tags, the
 * last command reply, the USB connection and the USB command set (the execute* builders), plus
 * what the sample parser needs from the memory image. Members marked SKELETON are filled by the
 * device issues.
 */
public class OLoggerUSB extends OLogger {

	/** The same class as the top-level RalreVan.OExternalSensor. */
	public static class OExternalSensor extends RalreVan.OExternalSensor {
		public OExternalSensor(String name, boolean scalable) {
			super(name, scalable);
		}
	}

	/** Default descriptions of the local events, by event code 0 to 15. */
	private static final String[] LOCAL_EVENT_NAMES = { "Button Up", "Button Down", "Started", "Stopped",
			"Bad Battery", "Good Battery", "Host Connected", "Ext. Line Event", "Line 1 Open", "Line 1 Closed",
			"Line 2 Open", "Line 2 Closed", "Line 3 Open", "Line 3 Closed", "Custom Event", "End Of File" };

	/** Local event table, indexed by event code. */
	public OLEvent[] m_localEvents = newLocalEvents();
	/** Custom events (event code 14), indexed by sub-code. */
	protected OLEvent[] m_customEvents = newLocalEvents();
	/** Header tags parsed from the logger image. */
	protected OTagDataList m_objTagDataList;
	/** Payload of the last command reply. */
	protected byte[] m_byResponse = new byte[64];
	/** Number of memory blocks. */
	protected int m_iLastBlock;
	/** Status code of the last command. */
	protected int m_iLastStatus;
	/** Temperature of every alarm raw value, sorted (for loggers with temperature alarms). */
	protected double[] m_dblTempAlarmValues = new double[0];
	/** RH of every alarm raw value (for loggers with RH alarms). */
	protected double[] m_dblRHAlarmValues = new double[0];

	private byte batteryType;
	private boolean tempAlarmSupported;
	private boolean rhAlarmSupported;
	private boolean headerRecovered;
	private OConnect m_objConnect;

	public OLoggerUSB() {
	}

	public OLoggerUSB(OnsetSystem onsetSystem, ODevice device) {
		super(onsetSystem, device);
	}

	private static OLEvent[] newLocalEvents() {
		OLEvent[] events = new OLEvent[LOCAL_EVENT_NAMES.length];
		for (int i = 0; i < events.length; i++)
			events[i] = new OLEvent(LOCAL_EVENT_NAMES[i]);
		return events;
	}

	public OLEvent getEventEntry(byte eventCode) {
		return m_localEvents[eventCode & 0x0F];
	}

	public OLEvent getEventEntryCustom(byte subCode) {
		return m_customEvents[subCode & 0x0F];
	}

	/** Returns the first header tag with the given ID (a group for group headings), or null. */
	public OTagData getTag(int tagID) {
		if (m_objTagDataList == null)
			return null;
		return m_objTagDataList.getTag(tagID, 0, 0);
	}

	public ArrayList getChannels() {
		return m_objChannelCollection;
	}

	public void setBatteryType(byte batteryType) {
		this.batteryType = batteryType;
	}

	public void setTempAlarmSupported(boolean supported) {
		tempAlarmSupported = supported;
	}

	public void setRHAlarmSupported(boolean supported) {
		rhAlarmSupported = supported;
	}

	public double[] getTempAlarmValues() {
		return m_dblTempAlarmValues;
	}

	public double[] getRHAlarmValues() {
		return m_dblRHAlarmValues;
	}

	/** True when the header was rebuilt from the image because the logger's own was unreadable. */
	public boolean wasHeaderRecovered() {
		return headerRecovered;
	}

	/** Sets up the channel objects from the header or the logger; returns the channel count. */
	public int setUpChannels() throws OException {
		/* SKELETON */
		return 0;
	}

	public OExternalSensor[] getExternalSensorArray() {
		String[] names = getExternalSensors();
		OExternalSensor[] sensors = new OExternalSensor[names.length];
		for (int i = 0; i < names.length; i++)
			sensors[i] = new OExternalSensor(names[i], false);
		return sensors;
	}

	public OExternalSensor getExternalSensor(int index) {
		return getExternalSensorArray()[index];
	}

	//---------------- connection ----------------

	/** Makes the USB connection for the device: the PC class on Windows, the other one elsewhere. */
	public OConnect getConnection(OnsetSystem onsetSystem, ODevice device) {
		if (OnsetSystem.getPlatform() == OnsetSystem.PLATFORM_WINDOWS)
			m_objConnect = new OConnectPCUSB(onsetSystem, device);
		else
			m_objConnect = new OConnectMacUSB(onsetSystem, device);
		return m_objConnect;
	}

	public OConnect getOConnect() {
		return m_objConnect;
	}

	//---------------- USB commands ----------------

	/** GETCHAN: the enabled-channel mask, bit i for channel i. */
	public int executeGETCHANCommand() throws OException {
		/* SKELETON */
		return 0;
	}

	/** NEWREAD: one current sample of every channel, MSB first at each channel's bit offset. */
	public byte[] executeNEWREADCommand() throws OException {
		/* SKELETON */
		return new byte[0];
	}

	/** EVENTST: event status into m_byResponse. */
	public boolean executeEVENTSTCommand() throws OException {
		/* SKELETON */
		return false;
	}

	/** EEREAD: 64 bytes of EEPROM at the address into m_byResponse. */
	public boolean executeEEREADCommand(int address) {
		/* SKELETON */
		return false;
	}

	public boolean executeEEREADCommand(int address, int timeoutMs) {
		/* SKELETON */
		return false;
	}

	/** EEWRITE: len bytes of src from offset to the EEPROM address; returns the bytes written. */
	public int executeEEWRITECommand(int address, byte[] src, int offset, int len) {
		/* SKELETON */
		return 0;
	}

	public boolean executeACCALCommand(byte axis) throws OException {
		/* SKELETON */
		return false;
	}

	/** CRYSTAL: the crystal calibration value. */
	public short readCrystalCalValue() {
		/* SKELETON */
		return 0;
	}

	public boolean isRunning() {
		/* SKELETON */
		return false;
	}

	public int getCurrentIntervalNumber() {
		/* SKELETON */
		return 0;
	}

	//---------------- alarms ----------------

	public boolean getContactsNormallyClosed() {
		/* SKELETON */
		return false;
	}

	public boolean getU14ExtraInfo() {
		/* SKELETON */
		return false;
	}

	public boolean getAlarmOnLowBattery() {
		/* SKELETON */
		return false;
	}

	public boolean getAlarmUntilHostContact() {
		/* SKELETON */
		return false;
	}

	public void setAlarm(boolean on) {
		/* SKELETON */
	}

	public void loggerIgnoreAlarmState(boolean ignore) {
		/* SKELETON */
	}

	//---------------- memory image and parser support ----------------

	/** Byte offset of the first data record in the image. */
	public int getStartOfData() {
		/* SKELETON */
		return 0;
	}

	public int getEndOfHeader() {
		/* SKELETON */
		return 0;
	}

	/** Bits of one sample record (the enabled real channels). */
	public int getSampleSize() {
		/* SKELETON */
		return 0;
	}

	public void createTimeArray(int size) {
		/* SKELETON */
	}

	public double[] getTimeArrayReference() {
		/* SKELETON */
		return null;
	}

	public void setTimeValue(int index, int seconds) {
		/* SKELETON */
	}

	protected int parsePreProcess(ODataSet dataSet) {
		return 0;
	}

	public boolean processEventChannelData(ODataSet dataSet, byte eventType, long timeValue) {
		return false;
	}
}
