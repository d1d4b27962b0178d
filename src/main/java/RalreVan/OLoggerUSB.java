package RalreVan;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * OLoggerUSB is the base of the USB loggers: the local event table, the parsed header tags, the
 * last command reply, the USB connection and the USB command set (the execute* builders), the
 * status read, the launch (header, channel mask, intervals, LAUNCH), the readout (memory blocks,
 * header, channels, samples) and the sample parser of the loggers without event channels.
 *
 * Protocol (commands are 8-byte frames: group, sub-command, arguments; integers big-endian):
 *   STOPLGR 01 00, CLRREAD 01 01, BLINK 01 02, CRYSTAL 01 05, NEWREAD 02 01, STATUS 02 02,
 *   EVENTST 02 03, GETCHAN 02 04, SETADDR 03 00 AD DR (first byte of the data), SETCHAN 03 01
 *   mask, ACCALIB 03 04 axis, READ 04 00 AD DR (64 bytes from byte AD DR), EEREAD 04 01 AD DR,
 *   WRITE 05 00 AD DR + 4 bytes, EEWRITE 05 02 AD DR + 4 bytes, NEWINTV 05 04 index samples(2)
 *   seconds(2), SETALOP 05 05 what on, LAUNCH 06 mode 00 seconds(2) delay(3).
 *   STATUS reply: byte 0 the STATUS_* flags, bytes 1-2 the interval in use (index), bytes 3-4
 *   reserved, bytes 5-8 the end of the logged data (byte offset in memory).
 *   GETCHAN reply: bytes 0-1 the channel mask. NEWREAD reply: one sample of every channel, each
 *   at its raw bit offset, MSB first. CRYSTAL reply: bytes 0-1.
 *   LAUNCH modes: LAUNCH_NOW, LAUNCH_DELAYED (after the delay), LAUNCH_TRIGGER (coupler/button).
 * Memory image (= data file): the header tags from byte 0 (general launch tags TAG_*, then the
 * channel configuration of writeChannelConfiguration, then deviceSpecificSerialize, then the
 * 0xFFFF terminator, padded with 0xFF to 4 bytes), then the records from the start of data:
 * samples (the enabled channels' raw counts, first channel in the high bits) and events (all ones
 * of the first channel's width, a 4-bit code, a 4-bit nibble count, that many nibbles), back to
 * back. The first sample is taken at the launch time plus the delay; erased memory (0xFF) reads
 * as the end-of-data event 15.
 */
public class OLoggerUSB extends OLogger {

	/** The same class as the top-level RalreVan.OExternalSensor. */
	public static class OExternalSensor extends RalreVan.OExternalSensor {
		public OExternalSensor(String name, boolean scalable) {
			super(name, scalable);
		}
	}

	/** Opcodes: command group in the high byte, sub-command in the low byte. */
	public static final int STOPLGR = 0x0100;
	public static final int CLRREAD = 0x0101;
	public static final int BLINK = 0x0102;
	public static final int CRYSTAL = 0x0105;
	public static final int NEWREAD = 0x0201;
	public static final int STATUS = 0x0202;
	public static final int EVENTST = 0x0203;
	public static final int GETCHAN = 0x0204;
	public static final int SETADDR = 0x0300;
	public static final int SETCHAN = 0x0301;
	public static final int ACCALIB = 0x0304;
	public static final int READ = 0x0400;
	public static final int EEREAD = 0x0401;
	public static final int WRITE = 0x0500;
	public static final int EEWRITE = 0x0502;
	public static final int NEWINTV = 0x0504;
	public static final int SETALOP = 0x0505;
	public static final int LAUNCH = 0x0600;

	/** STATUS flags (reply byte 0). */
	public static final int STATUS_LAUNCHED = 0x01;
	public static final int STATUS_RUNNING = 0x02;
	public static final int STATUS_ON_DELAY = 0x04;
	public static final int STATUS_ON_TRIGGER = 0x08;
	public static final int STATUS_ON_HOLD = 0x10;
	public static final int STATUS_FULL = 0x20;

	/** LAUNCH modes (command byte 1). */
	public static final int LAUNCH_NOW = 0;
	public static final int LAUNCH_DELAYED = 1;
	public static final int LAUNCH_TRIGGER = 2;

	/** General launch tags of the header. */
	public static final int TAG_PRODUCT_ID = 0x8801;		// u16
	public static final int TAG_SERIAL_NUMBER = 0x8802;		// text
	public static final int TAG_LAUNCH_TIME = 0x8803;		// 7-byte date in the launch time zone
	public static final int TAG_INTERVALS = 0x8804;			// per interval: ms (u32), samples (s32, -1 single)
	public static final int TAG_DELAY = 0x8805;				// seconds (u32)
	public static final int TAG_TZ_OFFSET = 0x8806;			// raw offset in seconds (s32)
	public static final int TAG_TZ_DST = 0x8807;			// 1 in daylight saving time
	public static final int TAG_TZ_NAME = 0x8808;			// text
	public static final int TAG_DESCRIPTION = 0x8809;		// text
	public static final int TAG_DEPLOYMENT = 0x880D;		// u16
	public static final int TAG_START_BATTERY = 0x880E;		// volts (float bits)
	public static final int TAG_LAUNCH_TYPE = 0x880F;		// the launch window's start option
	public static final int TAG_START_OF_DATA = 0x8810;		// byte offset of the first record (u32)
	public static final int TAG_USER_NAME = 0x8812;			// text
	/** Channel group and its enable tag (see OChannelTag). */
	public static final int TAG_CHANNEL_GROUP = 0x8816;
	public static final int TAG_CHANNEL_ENABLED = 0x880B;

	private static final short COMMAND_TIMEOUT_MS = 300;
	private static final int COMMAND_RETRIES = 3;
	private static final int WRITE_SIZE = 4;
	/** The header is looked for in at most this many bytes from the start of memory. */
	private static final int HEADER_READ_LIMIT = 4096;
	private static final int EEPROM_SIZE = 256;
	private static final int SETALOP_ALARM_OUTPUT = 0xFF;
	private static final int SETALOP_IGNORE_ALARM = 0xFE;

	/** Default descriptions of the local events, by event code 0 to 15. */
	private static final String[] LOCAL_EVENT_NAMES = { "Button Up", "Button Down", "Started", "Stopped",
			"Bad Battery", "Good Battery", "Host Connected", "Ext. Line Event", "Line 1 Open", "Line 1 Closed",
			"Line 2 Open", "Line 2 Closed", "Line 3 Open", "Line 3 Closed", "Custom Event", "End Of File" };

	/** Local event table, indexed by event code. */
	public OLEvent[] m_localEvents = newLocalEvents();
	/** Custom events (event code 14), indexed by sub-code. */
	protected OLEvent[] m_customEvents = newLocalEvents();
	/** Header tags parsed from the logger image (empty until a header is read). */
	protected OTagDataList m_objTagDataList = new OTagDataList(this);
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
	private int startOfData;
	private int endOfHeader;
	private int currentInterval;
	private double[] timeArray;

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

	public String getEventDescription(int eventType) {
		return getEventEntry((byte) eventType).getDescription();
	}

	public String getEventProperty(int property) {
		return getEventEntry((byte) property).getProperty();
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

	/** A logger of unknown type has no channel layout: no channels. */
	public int setUpChannels() throws OException {
		m_objChannelCollection.clear();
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

	//---------------- hooks of the launch header (the loggers override them) ----------------

	/** Writes the sensor definition tags (one channel group per channel); none by default. */
	public boolean constructSensorData(DataOutputStream out) {
		return true;
	}

	/**
	 * Writes the channel configuration of a launch and returns 9 bytes with the channel enable
	 * mask in bytes 0-1. By default: the sensor definition of constructSensorData, with the enable
	 * tag of the i-th channel group set as channel i of the launch parameters is enabled.
	 */
	public byte[] writeChannelConfiguration(DataOutputStream out) {
		int mask = 0;
		ArrayList channels = getLaunchParameters().getChannels();
		if (channels.isEmpty())
			channels = m_objChannelCollection;
		for (int i = 0; i < channels.size(); i++)
			if (((OChannel) channels.get(i)).isEnabled())
				mask |= 1 << i;
		ByteArrayOutputStream sensorData = new ByteArrayOutputStream();
		if (constructSensorData(new DataOutputStream(sensorData))) {
			byte[] tags = sensorData.toByteArray();
			setChannelGroupEnables(tags, mask);
			try {
				out.write(tags);
			} catch (IOException e) {
				mask = 0;
			}
		}
		byte[] result = new byte[9];
		result[0] = (byte) (mask >> 8);
		result[1] = (byte) mask;
		return result;
	}

	/** Sets the enable tag of the i-th channel group in the tag bytes to bit i of mask. */
	private static void setChannelGroupEnables(byte[] tags, int mask) {
		int group = -1;
		int pos = 0;
		while (pos + 2 < tags.length) {
			int id = OLoggerUtilities.convertToInteger(tags, pos, 2);
			pos += 2;
			int size = tags[pos] & 0xFF;
			if ((size & 0x80) != 0) {
				size = OLoggerUtilities.convertToInteger(tags, pos, 2) & 0x7FFF;
				pos += 2;
			} else
				pos++;
			if (id == TAG_CHANNEL_GROUP)
				group++;
			else if (id == TAG_CHANNEL_ENABLED && group >= 0 && size == 1 && pos < tags.length)
				tags[pos] = (byte) ((mask >> group) & 1);
			pos += size;
		}
	}

	/** Runs after a launch went through; nothing by default. */
	public boolean deviceSpecificPostLaunch() {
		return true;
	}

	/** Milliseconds to wait before a current reading; none by default. */
	public int getNEWREADPause() {
		return 0;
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

	/** A command frame for the opcode, arguments zero. */
	public static byte[] command(int opcode) {
		byte[] frame = new byte[8];
		frame[0] = (byte) (opcode >> 8);
		frame[1] = (byte) opcode;
		return frame;
	}

	private static byte[] command(int opcode, int address) {
		byte[] frame = command(opcode);
		frame[2] = (byte) (address >> 8);
		frame[3] = (byte) address;
		return frame;
	}

	/** Sends one command; the reply is left in m_byResponse, the failure in m_iLastStatus. */
	protected boolean transmit(byte[] frame) {
		return transmit(frame, COMMAND_TIMEOUT_MS);
	}

	private boolean transmit(byte[] frame, int timeoutMs) {
		OConnect connection = getOConnect();
		if (connection == null) {
			m_iLastStatus = OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER;
			return false;
		}
		boolean ok = connection.transmitCommand(frame, m_byResponse, (short) timeoutMs, COMMAND_RETRIES);
		m_iLastStatus = ok ? 0 : connection.getLastStatus();
		return ok;
	}

	/** The exception for the last failed command (library status and severity). */
	protected OException commandFailure() {
		int status = m_iLastStatus >= OMessageLibrary.STATUS_CODE_BASE ? m_iLastStatus
				: OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER;
		int severity = getOConnect() == null ? OMessageLibrary.SEVERITY_NO_LOGGER : getOConnect().getStatusSeverity();
		if (severity < OMessageLibrary.SEVERITY_WARNING)
			severity = OMessageLibrary.SEVERITY_WARNING;
		return new OException(severity, status, OMessageLibrary.getMessage(status));
	}

	private int replyLength() {
		return getOConnect().getReadDataLength();
	}

	//---------------- USB commands ----------------

	/** GETCHAN: the enabled-channel mask, bit i for channel i. */
	public int executeGETCHANCommand() throws OException {
		if (!transmit(command(GETCHAN)))
			throw commandFailure();
		return OLoggerUtilities.convertToInteger(m_byResponse, 0, 2);
	}

	/** NEWREAD: one current sample of every channel, MSB first at each channel's bit offset. */
	public byte[] executeNEWREADCommand() throws OException {
		if (getNEWREADPause() > 0) {
			try {
				Thread.sleep(getNEWREADPause());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (!transmit(command(NEWREAD)))
			throw commandFailure();
		byte[] reading = new byte[Math.min(replyLength(), m_byResponse.length)];
		System.arraycopy(m_byResponse, 0, reading, 0, reading.length);
		return reading;
	}

	/** EVENTST: event status into m_byResponse. */
	public boolean executeEVENTSTCommand() throws OException {
		if (!transmit(command(EVENTST)))
			throw commandFailure();
		return true;
	}

	/** EEREAD: 64 bytes of EEPROM at the address into m_byResponse. */
	public boolean executeEEREADCommand(int address) {
		return executeEEREADCommand(address, COMMAND_TIMEOUT_MS);
	}

	public boolean executeEEREADCommand(int address, int timeoutMs) {
		return transmit(command(EEREAD, address), timeoutMs);
	}

	/** EEWRITE: len bytes (at most 4) of src from offset to the EEPROM address; returns the bytes written. */
	public int executeEEWRITECommand(int address, byte[] src, int offset, int len) {
		byte[] frame = command(EEWRITE, address);
		int count = Math.min(len, WRITE_SIZE);
		System.arraycopy(src, offset, frame, 4, count);
		return transmit(frame) ? count : 0;
	}

	/** ACCALIB: calibrates the accelerometer axis (0 X, 1 Y, 2 Z, 3 store). */
	public boolean executeACCALCommand(byte axis) throws OException {
		byte[] frame = command(ACCALIB);
		frame[2] = axis;
		if (!transmit(frame))
			throw commandFailure();
		return true;
	}

	/** CRYSTAL: the crystal calibration value; -1 when the logger does not answer. */
	public short readCrystalCalValue() {
		if (!transmit(command(CRYSTAL)))
			return -1;
		return (short) OLoggerUtilities.convertToInteger(m_byResponse, 0, 2);
	}

	/** Reads the memory from address 0 up to length into dest, in READ blocks. */
	void readMemory(byte[] dest, int length, OMessenger messenger) throws OException {
		readMemory(dest, 0, length, messenger);
	}

	private void readMemory(byte[] dest, int start, int length, OMessenger messenger) throws OException {
		for (int address = start; address < length;) {
			if (messenger != null && messenger.getWorkerQuit())
				throw new OException(OMessageLibrary.SEVERITY_ADVISORY, OMessageLibrary.USER_CANCELLED_ACTION,
						OMessageLibrary.getMessage(OMessageLibrary.USER_CANCELLED_ACTION));
			if (!transmit(command(READ, address)))
				throw commandFailure();
			int count = Math.min(getOConnect().getDataSize(), length - address);
			if (count <= 0)
				throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.ERROR_ON_LOGGER_READ,
						OMessageLibrary.getMessage(OMessageLibrary.ERROR_ON_LOGGER_READ));
			System.arraycopy(m_byResponse, 0, dest, address, count);
			address += count;
			if (messenger != null)
				messenger.setPercentComplete((int) (address * 99L / length));
		}
	}

	private int getBlockSize() {
		return m_iLastBlock > 0 ? getMemorySize() / m_iLastBlock : 64;
	}

	//---------------- status ----------------

	/** STATUS: the state flags, the interval in use and the end of the logged data. */
	protected boolean executeSTATUSCommand() throws OException {
		if (!transmit(command(STATUS)))
			throw commandFailure();
		int flags = m_byResponse[0] & 0xFF;
		setStatusFlags((flags & STATUS_LAUNCHED) != 0, (flags & STATUS_RUNNING) != 0,
				(flags & STATUS_ON_DELAY) != 0, (flags & STATUS_ON_TRIGGER) != 0,
				(flags & STATUS_ON_HOLD) != 0, (flags & STATUS_FULL) != 0);
		currentInterval = OLoggerUtilities.convertToInteger(m_byResponse, 1, 2);
		setDatafilePtr(OLoggerUtilities.convertToInteger(m_byResponse, 5, 4));
		return true;
	}

	protected boolean refreshStatus() throws OException {
		return !isStatic() && executeSTATUSCommand();
	}

	/**
	 * Reads the logger's state: STATUS, then the header the last launch wrote (launch time,
	 * intervals, delay, channels), then sets up the channels (also as the launch parameters'
	 * channels). A logger never launched gets its device setup (e.g. its alarm channels) and its
	 * channels from an empty header.
	 */
	public boolean readLoggerStatus() throws OException {
		if (isStatic())
			return false;
		executeSTATUSCommand();
		setSerialNumber(m_ODeviceRef.getSerialNumber());
		setVersionNumber((short) m_ODeviceRef.getVersionNumber());
		byte[] header = new byte[Math.min(HEADER_READ_LIMIT, getMemorySize())];
		java.util.Arrays.fill(header, (byte) 0xFF);
		if (isLaunched()) {
			int block = getBlockSize();
			for (int address = 0; address < header.length; address += block) {
				readMemory(header, address, Math.min(address + block, header.length), null);
				if (findEndOfHeader(header, Math.min(address + block, header.length)) > 0)
					break;
			}
		}
		if (isLaunched() && parseHeader(header))
			deviceSpecificSetup(header);
		else {
			m_objTagDataList = new OTagDataList(this);
			if (getLastLaunchTime() == null)
				setLastLaunchTime(Calendar.getInstance());
			deviceSpecificSetup(header);
		}
		setUpChannels();
		getLaunchParameters().setUpLaunchParamChannels();
		return true;
	}

	/** True while the driver still lists this device (same location and serial number). */
	public boolean isODeviceCurrent() {
		if (isStatic() || m_ODeviceRef == null)
			return false;
		try {
			MacUSBDriver driver = getOnsetSystem().getDriverInterface();
			short index = driver.findDeviceWithLocationID(m_ODeviceRef.getDeviceHandle());
			return index >= 0 && m_ODeviceRef.getSerialNumber().equals(driver.getSerialNumber(index));
		} catch (LinkageError e) {
			return false;
		}
	}

	/** The index of the interval in use (multi-interval logging), from the last status read. */
	public int getCurrentIntervalNumber() {
		return currentInterval;
	}

	/** The part of the data memory used, 0 to 1 (the status gauge shows it as a percent). */
	public double getPercentFull() throws OException {
		int memory = getMemorySize();
		if (!isLaunched() || memory <= getStartOfData())
			return 0;
		double used = (getDatafilePtr() - getStartOfData()) / (double) (memory - getStartOfData());
		return Math.max(0, Math.min(1, used));
	}

	public boolean isEmpty() {
		return getDatafilePtr() <= getStartOfData();
	}

	public boolean isIntact() {
		return !headerRecovered;
	}

	/**
	 * The current reading of every channel (NEWREAD, unless the reply is given): value, label,
	 * units, enabled and channel identifier per row; convert gives US units.
	 */
	public OParameters getCurrentReading(int channel, boolean convert, byte[] reading) throws OException {
		OParameters result = new OParameters(m_objChannelCollection.size());
		if (reading == null)
			reading = executeNEWREADCommand();
		DecimalFormat format = new DecimalFormat();
		for (int i = 0; i < m_objChannelCollection.size(); i++) {
			OChannel ch = (OChannel) m_objChannelCollection.get(i);
			OMeasurement measurement = ch.getObjMeasurement();
			if (measurement == null)
				continue;
			int[] raw = new int[3];
			if (ch.getSecondaryChannelCount() > 0) {
				for (int k = 0; k < ch.getSecondaryChannelCount() && k < raw.length; k++) {
					OChannel source = (OChannel) m_objChannelCollection.get(ch.getSecondaryChannelIndex(k));
					raw[k] = rawValue(reading, source);
				}
			} else if (ch.isReal() && ch.getBitSize() > 0)
				raw[0] = rawValue(reading, ch);
			else
				continue;
			double value = measurement.Xfer(raw);
			int unit = convert ? measurement.getPrefUSUnitIndex() : measurement.getPrefSIUnitIndex();
			if (convert)
				value = measurement.convertTo(value, unit);
			ch.setIndividualValue(value);
			format.applyPattern(ch.getValuePattern());
			result.addParam(-1, format.format(value), measurement.getLongProp(), measurement.getUnitOptions()[unit], "",
					ch.isEnabled(), ch.getChanIdentifier());
		}
		result.m_bReturnValue = true;
		return result;
	}

	private static int rawValue(byte[] reading, OChannel ch) {
		return OSample.intGetXBits(reading, ch.getRawBitOffset(), ch.getBitSize());
	}

	protected byte[] readCurrentValues() throws OException {
		return executeNEWREADCommand();
	}

	/** The battery channel's voltage in the current reading (NEWREAD when in is null); 0 if none. */
	public double getBatteryVoltageLevel(byte[] in) {
		try {
			if (m_objChannelCollection.isEmpty())
				setUpChannels();
			for (int i = 0; i < m_objChannelCollection.size(); i++) {
				OChannel ch = (OChannel) m_objChannelCollection.get(i);
				if (!ch.getBattery() || ch.getObjMeasurement() == null)
					continue;
				if (in == null)
					in = executeNEWREADCommand();
				double volts = ch.getObjMeasurement().Xfer(new int[] { rawValue(in, ch) });
				setLastBatteryVoltage(volts);
				return volts;
			}
		} catch (Exception e) {
			getOnsetSystem().writeLoggingMessage("Battery reading failed: " + e.getMessage());
		}
		return 0;
	}

	/** Generic EEPROM read: 256 bytes in EEREAD blocks; null without an EEPROM. */
	public byte[] readEEPROMData() throws OException {
		if (!hasEEPROM())
			return null;
		byte[] data = new byte[EEPROM_SIZE];
		for (int address = 0; address < data.length;) {
			if (!executeEEREADCommand(address))
				throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.COULD_NOT_READ_EEPROM_DATA,
						OMessageLibrary.getMessage(OMessageLibrary.COULD_NOT_READ_EEPROM_DATA));
			int count = Math.min(getOConnect().getDataSize(), data.length - address);
			System.arraycopy(m_byResponse, 0, data, address, count);
			address += Math.max(count, 1);
		}
		return data;
	}

	//---------------- stop, blink, clear ----------------

	public boolean stopLogger() {
		if (!transmit(command(STOPLGR)))
			return false;
		try {
			executeSTATUSCommand();
		} catch (OException e) {
			return false;
		}
		return !isRunning();
	}

	public boolean blinkLogger() {
		return transmit(command(BLINK));
	}

	/** CLRREAD: clears the status bits left by the last run (memory full). */
	public boolean clearLoggerStatusBits() {
		if (!transmit(command(CLRREAD)))
			return false;
		try {
			return executeSTATUSCommand();
		} catch (OException e) {
			return false;
		}
	}

	//---------------- launch ----------------

	/** Longest delay the LAUNCH command carries (24 bits of seconds). */
	public int getMaxDelay() {
		return 0xFFFFFF;
	}

	/** Longest interval the LAUNCH command carries (16 bits of seconds). */
	public int getMaxInterval() {
		return 0xFFFF;
	}

	/** Bytes the general launch tags and the terminator take for the current launch parameters. */
	public int getPotentialHeaderSize() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			writeGeneralTags(new DataOutputStream(bytes), getLaunchParameters(), Calendar.getInstance(), 0);
		} catch (IOException e) {
			return 0;
		}
		return bytes.size() + 3 + WRITE_SIZE - 1;
	}

	/**
	 * Launches the logger: STOPLGR, the header (general tags, channel configuration, device
	 * specific tags) in WRITE commands from address 0, SETCHAN, SETADDR, NEWINTV for several
	 * intervals, then LAUNCH with the interval and delay, and deviceSpecificPostLaunch. The launch
	 * time is a whole second at which LAUNCH is sent; it is patched into the header just before.
	 */
	public boolean startLogger(OLaunchParameters launchParams, OMessenger messenger) {
		int error = 0;
		try {
			launch(launchParams, messenger);
		} catch (OException e) {
			getOnsetSystem().writeLoggingMessage("Launch failed: " + e.getMessage());
			error = e.getStatus();
		}
		messenger.setErrorCode(error);
		messenger.setPercentComplete(100);
		messenger.setTaskComplete();
		return error == 0;
	}

	private void launch(OLaunchParameters lp, OMessenger messenger) throws OException {
		if (isStatic() || getOConnect() == null)
			throw failure(OMessageLibrary.COULD_NOT_LAUNCH_LOGGER);
		m_objLaunchParameters = lp;
		if (m_objChannelCollection.isEmpty())
			setUpChannels();
		if (lp.getNumberOfChannels() == 0)
			lp.setUpLaunchParamChannels();
		// no channel ticked, no interval handed over: events only, logged at interval 0
		if (lp.getIntervalCount() == 0)
			lp.setLoggingInterval(0);
		if (!transmit(command(STOPLGR)))
			throw commandFailure();

		Calendar now = Calendar.getInstance();
		TimeZone zone = TimeZone.getDefault();
		setSerialNumber(m_ODeviceRef.getSerialNumber());
		lp.setSerialNumber(getSerialNumber());
		setStartTZOffset(zone.getRawOffset() / 1000);
		setTZisDST(zone.inDaylightTime(now.getTime()));
		setStartTZString(zone.getDisplayName());
		lp.setStartTZOffset(zone.getRawOffset() / 1000);
		lp.setTZisDST(zone.inDaylightTime(now.getTime()));
		lp.setStartTZString(zone.getDisplayName());
		setDeploymentCount(getDeploymentNumber() + 1);
		lp.setDeploymentCount(getDeploymentNumber());
		lp.setLaunchingUserName(System.getProperty("user.name", ""));
		float battery = (float) getBatteryVoltageLevel();
		setStartBattery(battery);
		lp.setStartBattery(battery);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int timeTag;
		byte[] mask;
		try {
			timeTag = writeGeneralTags(out, lp, now, 0);
			mask = writeChannelConfiguration(out);
			if (!deviceSpecificSerialize(out))
				throw failure(OMessageLibrary.INVALID_HEADER_ON_LOGGER_LAUNCH);
			out.writeShort(0xFFFF);
			out.writeByte(0);
			while (bytes.size() % WRITE_SIZE != 0)
				out.writeByte(0xFF);
		} catch (IOException e) {
			throw failure(OMessageLibrary.INVALID_HEADER_ON_LOGGER_LAUNCH);
		}
		byte[] header = bytes.toByteArray();
		if (header.length >= getMemorySize())
			throw failure(OMessageLibrary.INSUFFICIENT_MEMORY_FOR_DATA);
		putInt(header, 3, header.length, 4);
		for (int address = 0; address < header.length; address += WRITE_SIZE) {
			writeMemory(header, address);
			messenger.setPercentComplete(address * 90 / header.length);
		}
		byte[] frame = command(SETCHAN);
		frame[2] = mask[0];
		frame[3] = mask[1];
		if (!transmit(frame) || !transmit(command(SETADDR, header.length)))
			throw commandFailure();
		if (lp.getIntervalCount() > 1) {
			for (int i = 0; i < lp.getIntervalCount(); i++) {
				frame = command(NEWINTV);
				frame[2] = (byte) i;
				putInt(frame, 3, Math.max(0, Math.min(0xFFFF, lp.getIntervalSamples(i))), 2);
				putInt(frame, 5, intervalSeconds(lp.getLogIntervalSeconds(i)), 2);
				if (!transmit(frame))
					throw commandFailure();
			}
		}

		// LAUNCH goes out early in a whole second, which becomes the launch time
		long millis = System.currentTimeMillis();
		if (millis % 1000 > 800) {
			try {
				Thread.sleep(1010 - millis % 1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			millis = System.currentTimeMillis();
		}
		Calendar launchTime = Calendar.getInstance();
		launchTime.setTimeInMillis(millis - millis % 1000);
		int mode = LAUNCH_NOW;
		int delay = 0;
		if (lp.getLaunchType() == 2)
			mode = LAUNCH_TRIGGER;
		else if (lp.getLaunchType() == 1 || lp.getLaunchType() == 3) {
			// the start is the whole second of the time asked for (its milliseconds dropped)
			long wait = lp.getNewLaunchTime().getTimeInMillis() - launchTime.getTimeInMillis();
			delay = (int) Math.max(0, Math.min(getMaxDelay(), wait / 1000));
			if (delay > 0)
				mode = LAUNCH_DELAYED;
		}
		putDate(header, timeTag + 3, launchTime);
		putInt(header, timeTag + 13, delay, 4);
		for (int address = timeTag - timeTag % WRITE_SIZE; address < timeTag + 17; address += WRITE_SIZE)
			writeMemory(header, address);
		frame = command(LAUNCH);
		frame[1] = (byte) mode;
		putInt(frame, 3, intervalSeconds(lp.getLogIntervalSeconds(0)), 2);
		putInt(frame, 5, delay, 3);
		if (!transmit(frame))
			throw commandFailure();

		setLastLaunchTime(launchTime);
		lp.setLastLaunchTime(launchTime);
		lp.setDelay(delay);
		lp.setHeaderSize(header.length);
		m_objTagDataList = new OTagDataList(header, this);
		startOfData = header.length;
		endOfHeader = findEndOfHeader(header, header.length);
		executeSTATUSCommand();
		deviceSpecificPostLaunch();
	}

	/** Whole seconds, at least 1; an interval of 0 (events only) stays 0. */
	private static int intervalSeconds(double seconds) {
		return seconds > 0 ? (int) Math.max(1, Math.min(0xFFFF, Math.round(seconds))) : 0;
	}

	private void writeMemory(byte[] data, int address) throws OException {
		byte[] frame = command(WRITE, address);
		System.arraycopy(data, address, frame, 4, WRITE_SIZE);
		if (!transmit(frame))
			throw commandFailure();
	}

	private static OException failure(int status) {
		return new OException(OMessageLibrary.SEVERITY_WARNING, status, OMessageLibrary.getMessage(status));
	}

	/**
	 * Writes the general launch tags; the start of data comes first (its value at offset 3) and
	 * the delay right after the launch time. Returns the offset of the launch time tag.
	 */
	private int writeGeneralTags(DataOutputStream out, OLaunchParameters lp, Calendar launchTime, int delay)
			throws IOException {
		writeTag(out, TAG_START_OF_DATA, bytes(0, 4));
		writeTag(out, TAG_PRODUCT_ID, bytes(getProductID(), 2));
		writeTag(out, TAG_SERIAL_NUMBER, text(getSerialNumber()));
		int timeTag = out.size();
		byte[] date = new byte[7];
		putDate(date, 0, launchTime);
		writeTag(out, TAG_LAUNCH_TIME, date);
		writeTag(out, TAG_DELAY, bytes(delay, 4));
		ByteArrayOutputStream intervals = new ByteArrayOutputStream();
		DataOutputStream items = new DataOutputStream(intervals);
		for (int i = 0; i < lp.getIntervalCount(); i++) {
			items.writeInt((int) Math.round(lp.getLogIntervalSeconds(i) * 1000));
			items.writeInt(lp.getIntervalSamples(i));
		}
		writeTag(out, TAG_INTERVALS, intervals.toByteArray());
		writeTag(out, TAG_TZ_OFFSET, bytes(lp.getStartTZOffset(), 4));
		writeTag(out, TAG_TZ_DST, bytes(lp.isTZisDST() ? 1 : 0, 1));
		writeTag(out, TAG_TZ_NAME, text(lp.getStartTZString()));
		writeTag(out, TAG_DESCRIPTION, text(lp.getLaunchDescription()));
		writeTag(out, TAG_DEPLOYMENT, bytes(lp.getDeploymentCount(), 2));
		writeTag(out, TAG_START_BATTERY, bytes(Float.floatToIntBits((float) lp.getStartBattery()), 4));
		writeTag(out, TAG_LAUNCH_TYPE, bytes(lp.getLaunchType(), 1));
		writeTag(out, TAG_USER_NAME, text(lp.getLaunchingUserName()));
		return timeTag;
	}

	private static void writeTag(DataOutputStream out, int id, byte[] value) throws IOException {
		out.writeShort(id);
		if (value.length < 0x80)
			out.writeByte(value.length);
		else
			out.writeShort(0x8000 | value.length);
		out.write(value);
	}

	private static byte[] bytes(long value, int size) {
		byte[] b = new byte[size];
		putInt(b, 0, value, size);
		return b;
	}

	private static byte[] text(String s) {
		if (s == null)
			return new byte[0];
		try {
			byte[] b = s.getBytes("UTF-8");
			if (b.length > 0x7FFF) {
				byte[] cut = new byte[0x7FFF];
				System.arraycopy(b, 0, cut, 0, cut.length);
				return cut;
			}
			return b;
		} catch (UnsupportedEncodingException e) {
			return new byte[0];
		}
	}

	private static void putInt(byte[] b, int offset, long value, int size) {
		for (int i = size - 1; i >= 0; i--) {
			b[offset + i] = (byte) value;
			value >>= 8;
		}
	}

	/** The 7-byte date form: year / 100, year % 100, month 1-12, day, hour, minute, second. */
	private static void putDate(byte[] b, int offset, Calendar time) {
		int year = time.get(Calendar.YEAR);
		b[offset] = (byte) (year / 100);
		b[offset + 1] = (byte) (year % 100);
		b[offset + 2] = (byte) (time.get(Calendar.MONTH) + 1);
		b[offset + 3] = (byte) time.get(Calendar.DAY_OF_MONTH);
		b[offset + 4] = (byte) time.get(Calendar.HOUR_OF_DAY);
		b[offset + 5] = (byte) time.get(Calendar.MINUTE);
		b[offset + 6] = (byte) time.get(Calendar.SECOND);
	}

	//---------------- header ----------------

	/** The offset after the 0xFFFF terminator within the first length bytes, or -1. */
	static int findEndOfHeader(byte[] image, int length) {
		int pos = 0;
		while (pos + 2 < length) {
			int id = OLoggerUtilities.convertToInteger(image, pos, 2);
			if (id == 0xFFFF)
				return pos + 3;
			pos += 2;
			int size = image[pos] & 0xFF;
			if ((size & 0x80) != 0) {
				if (pos + 1 >= length)
					return -1;
				size = OLoggerUtilities.convertToInteger(image, pos, 2) & 0x7FFF;
				pos += 2;
			} else
				pos++;
			pos += size;
		}
		return -1;
	}

	/** Parses the header of an image and takes the general launch tags; false without a header. */
	protected boolean parseHeader(byte[] image) {
		m_objTagDataList = new OTagDataList(image, this);
		if (!m_objTagDataList.isOK())
			return false;
		endOfHeader = findEndOfHeader(image, image.length);
		OLaunchParameters lp = getLaunchParameters();
		OTagData tag = getTag(TAG_PRODUCT_ID);
		if (tag != null)
			setProductID((short) tag.getTagIntValue());
		tag = getTag(TAG_SERIAL_NUMBER);
		if (tag != null) {
			setSerialNumber(string(tag));
			lp.setSerialNumber(getSerialNumber());
		}
		tag = getTag(TAG_START_OF_DATA);
		startOfData = (tag != null) ? tag.getTagIntValue() : Math.max(endOfHeader, 0);
		lp.setHeaderSize(startOfData);
		tag = getTag(TAG_TZ_OFFSET);
		if (tag != null) {
			setStartTZOffset(tag.getTagIntValue());
			lp.setStartTZOffset(tag.getTagIntValue());
		}
		tag = getTag(TAG_TZ_DST);
		boolean dst = tag != null && tag.getTagIntValue() != 0;
		setTZisDST(dst);
		lp.setTZisDST(dst);
		tag = getTag(TAG_TZ_NAME);
		if (tag != null) {
			setStartTZString(string(tag));
			lp.setStartTZString(string(tag));
		}
		tag = getTag(TAG_LAUNCH_TIME);
		if (tag != null && tag.getTagDataSize() >= 7) {
			byte[] d = tag.getTagDataBytes();
			Calendar time = Calendar.getInstance(new SimpleTimeZone(getTZOffset(), "" + lp.getStartTZString()));
			time.clear();
			time.set(d[0] * 100 + d[1], d[2] - 1, d[3], d[4], d[5], d[6]);
			setLastLaunchTime(time);
			lp.setLastLaunchTime(time);
		}
		tag = getTag(TAG_DELAY);
		lp.setDelay(tag != null ? tag.getTagIntValue() : 0);
		tag = getTag(TAG_INTERVALS);
		if (tag != null) {
			lp.clearIntervals();
			byte[] items = tag.getTagDataBytes();
			for (int i = 0; i + 8 <= items.length; i += 8)
				lp.addIntervalItem(OLoggerUtilities.convertToInteger(items, i, 4) / 1000.0,
						OLoggerUtilities.convertToInteger(items, i + 4, 4));
		}
		tag = getTag(TAG_DESCRIPTION);
		if (tag != null)
			lp.setLaunchDescription(string(tag));
		tag = getTag(TAG_DEPLOYMENT);
		if (tag != null) {
			setDeploymentCount(tag.getTagIntValue());
			lp.setDeploymentCount(tag.getTagIntValue());
		}
		tag = getTag(TAG_START_BATTERY);
		if (tag != null) {
			setStartBattery(Float.intBitsToFloat(tag.getTagIntValue()));
			lp.setStartBattery(Float.intBitsToFloat(tag.getTagIntValue()));
		}
		tag = getTag(TAG_LAUNCH_TYPE);
		if (tag != null)
			lp.setLaunchType(tag.getTagIntValue());
		tag = getTag(TAG_USER_NAME);
		if (tag != null)
			lp.setLaunchingUserName(string(tag));
		return true;
	}

	private static String string(OTagData tag) {
		try {
			return new String(tag.getTagDataBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(tag.getTagDataBytes());
		}
	}

	/** Reads the identity and launch values from a data file's header. */
	public boolean getLoggerInfo(byte[] data) throws OException {
		return parseHeader(data);
	}

	//---------------- readout ----------------

	/**
	 * Starts a readout on a worker thread and returns at once: [STOPLGR], STATUS, READ up to the
	 * end of the data, then the same parse as for a file. The messenger gets the percent, the
	 * error code (0 when all went well) and the completion. Values stay in SI units; the plot
	 * converts them.
	 */
	public boolean readoutLogger(final OMessenger messenger, final boolean stopLogger, boolean unitsPref) {
		if (isStatic() || getOConnect() == null)
			return super.readoutLogger(messenger, stopLogger, unitsPref);
		new Thread("Logger readout") {
			public void run() {
				readout(messenger, stopLogger);
			}
		}.start();
		return true;
	}

	private void readout(OMessenger messenger, boolean stopLogger) {
		int error = 0;
		try {
			if (stopLogger && !transmit(command(STOPLGR)))
				throw commandFailure();
			executeSTATUSCommand();
			int end = getDatafilePtr();
			// whole blocks, with room for the end-of-data marker after the last record
			int block = getBlockSize();
			int length = Math.min(getMemorySize(), (end + 4 + block - 1) / block * block);
			byte[] image = m_objResponseData.m_byLoggerData;
			java.util.Arrays.fill(image, (byte) 0xFF);
			readMemory(image, length, messenger);
			m_objResponseData.setResponseLength(length);
			messenger.setPercentComplete(100);
			parseLoggerImage(end, messenger);
		} catch (OException e) {
			getOnsetSystem().writeLoggingMessage("Readout failed: " + e.getMessage());
			error = e.getStatus();
		} catch (Exception e) {
			getOnsetSystem().writeLoggingMessage("Readout failed: " + e);
			error = OMessageLibrary.PARSING_ERROR;
		}
		messenger.setErrorCode(error);
		messenger.setTaskComplete();
	}

	/** Parses a logger image read from a file (the same parse as a readout). */
	public boolean readoutLogger(byte[] buffer, boolean verify) throws OException {
		if (m_objResponseData == null || m_objResponseData.m_byLoggerData.length < buffer.length)
			m_objResponseData = new OResponseData(buffer.length);
		byte[] image = m_objResponseData.m_byLoggerData;
		int length = Math.min(buffer.length, image.length);
		java.util.Arrays.fill(image, (byte) 0xFF);
		System.arraycopy(buffer, 0, image, 0, length);
		m_objResponseData.setResponseLength(length);
		setDatafilePtr(length);
		parseLoggerImage(length, null);
		return true;
	}

	/**
	 * Header, deviceSpecificSetup, setUpChannels, the data set (first sample at the launch time
	 * plus the delay), checkForUIInteraction (it may change how values are worked out), then
	 * parseSensorData up to endOfData.
	 */
	protected void parseLoggerImage(int endOfData, OMessenger messenger) throws OException {
		byte[] image = m_objResponseData.m_byLoggerData;
		if (!parseHeader(image) || getLastLaunchTime() == null)
			throw failure(OMessageLibrary.COULD_NOT_READ_LOGGER_HEADER);
		deviceSpecificSetup(image);
		setUpChannels();
		OLaunchParameters lp = getLaunchParameters();
		lp.setUpLaunchParamChannels();

		ODataSet dataSet = new ODataSet(new ArrayList(m_objChannelCollection), this);
		Calendar launchTime = (Calendar) getLastLaunchTime().clone();
		Calendar firstSample = (Calendar) launchTime.clone();
		firstSample.add(Calendar.SECOND, lp.getDelay());
		dataSet.setFirstSampleTime(firstSample);
		dataSet.setLastLaunchTime(launchTime);
		dataSet.setTZOffset(getTZOffset());
		OLoggerConfigParameters config = new OLoggerConfigParameters();
		config.setVendorName(getManufacturer());
		config.setSerialNumber(getSerialNumber());
		config.setVersion(getLoggerVersionNumber());
		config.setMemorySize(getMemorySize());
		config.setLaunchDescription(lp.getLaunchDescription());
		config.setDeploymentNumber(getDeploymentNumber());
		config.setFirstSampleTime(firstSample);
		config.setLaunchTime(launchTime);
		config.setCreationDate(getCreationDate() != null ? getCreationDate() : (Calendar) launchTime.clone());
		config.setRawTZOffset(getRawTZOffset());
		config.setTZOffset(getTZOffset());
		config.setDataSet(dataSet);
		setLoggerParameters(config);
		for (int i = 0; i < m_objChannelCollection.size(); i++) {
			OChannel ch = (OChannel) m_objChannelCollection.get(i);
			ch.setFirstSampleTime(firstSample);
			ch.copyIntervalsFromLogger();
			ch.setLoggerParameters(config);
		}
		checkForUIInteraction(dataSet);
		if (parseSensorData(dataSet, endOfData, messenger) < 0)
			throw failure(OMessageLibrary.USER_CANCELLED_ACTION);
		addDataSet(dataSet);
	}

	/** Byte offset of the first data record in the image. */
	public int getStartOfData() {
		return startOfData;
	}

	/** Byte offset just after the header's terminator. */
	public int getEndOfHeader() {
		return endOfHeader;
	}

	/** Bits of one sample record (the enabled real channels). */
	public int getSampleSize() {
		int bits = 0;
		for (int i = 0; i < m_objChannelCollection.size(); i++)
			if (takesRecordBits((OChannel) m_objChannelCollection.get(i)))
				bits += ((OChannel) m_objChannelCollection.get(i)).getBitSize();
		return bits;
	}

	private static boolean takesRecordBits(OChannel ch) {
		return ch.isEnabled() && ch.isReal() && ch.getChanIdentifier() != 9 && ch.getChanIdentifier() != 10;
	}

	/** Makes the per-sample time array of a multi-interval parse. */
	public void createTimeArray(int size) {
		timeArray = new double[size];
	}

	/** The time array: milliseconds of each sample after the first. */
	public double[] getTimeArrayReference() {
		return timeArray;
	}

	/** Sample index comes seconds after the sample before it (the first at 0). */
	public void setTimeValue(int index, int seconds) {
		if (timeArray == null || index >= timeArray.length) {
			double[] larger = new double[Math.max(index + 1, timeArray == null ? 16 : timeArray.length * 2)];
			if (timeArray != null)
				System.arraycopy(timeArray, 0, larger, 0, timeArray.length);
			timeArray = larger;
		}
		timeArray[index] = index == 0 ? 0 : timeArray[index - 1] + seconds * 1000.0;
	}

	protected int parsePreProcess(ODataSet dataSet) {
		return 0;
	}

	public boolean processEventChannelData(ODataSet dataSet, byte eventType, long timeValue) {
		return false;
	}

	/**
	 * Parses the records of a logger without event channels, from the start of data up to the
	 * end-of-data event (15), endOfDataPtr or the end of memory: samples go to the enabled
	 * channels (and to the channels calculated from them), events to the data set; the custom
	 * event 14 with sub-code 2 starts the next interval. Returns the number of samples, -1 when
	 * the messenger asked to quit.
	 */
	public int parseSensorData(ODataSet dataSet, int endOfDataPtr, OMessenger messenger) throws OException {
		byte[] image = dataSet.getLoggerImage().getLoggerData();
		ArrayList all = dataSet.getChannels();
		ArrayList used = new ArrayList();
		ArrayList calculated = new ArrayList();
		int sampleBits = 0;
		for (int i = 0; i < all.size(); i++) {
			OChannel ch = (OChannel) all.get(i);
			ch.setUsedInCalculation(false);
			if (takesRecordBits(ch) && ch.getBitSize() > 0) {
				ch.setUsedInCalculation(true);
				used.add(ch);
				sampleBits += ch.getBitSize();
			}
			// worked out from other channels' raw values, whether recorded itself (RH) or not
			if (ch.isEnabled() && ch.getSecondaryChannelCount() > 0) {
				ch.setUsedInCalculation(true);
				calculated.add(ch);
			}
		}
		int flagBits = used.isEmpty() ? 0 : ((OChannel) used.get(0)).getBitSize();
		int flag = (1 << flagBits) - 1;
		int memoryBits = Math.min(getMemorySize(), image.length) * 8;
		int expected = sampleBits > 0 ? (dataSet.getLoggerImage().getResponseLength() - getStartOfData()) * 8 / sampleBits + 1 : 0;
		for (int i = 0; i < used.size(); i++)
			((OChannel) used.get(i)).createDataArray(Math.max(expected, 1));
		for (int i = 0; i < calculated.size(); i++)
			((OChannel) calculated.get(i)).createDataArray(Math.max(expected, 1));
		boolean multi = getLaunchParameters().getIntervalCount() > 1;
		if (multi)
			createTimeArray(Math.max(expected, 1));
		double interval = getLaunchParameters().getLogIntervalSeconds(0);

		Calendar sampleTime = (Calendar) dataSet.getFirstSampleTime().clone();
		Calendar lastRecord = (Calendar) sampleTime.clone();
		long nextSampleMs = sampleTime.getTimeInMillis();
		int samples = 0;
		int bit = getStartOfData() * 8;
		while (bit / 8 <= endOfDataPtr && bit + flagBits + 4 <= memoryBits) {
			if (messenger != null && messenger.getWorkerQuit())
				return -1;
			int head = OSample.intGetXBits(image, bit, flagBits + 4);
			if ((head >>> 4) == flag) {
				int code = head & 0x0F;
				if (code == 15 || bit + flagBits + 8 > memoryBits)
					break;
				int nibbles = OSample.intGetXBits(image, bit + flagBits + 4, 4);
				int dataBit = bit + flagBits + 8;
				if (dataBit + 4 * nibbles > memoryBits)
					break;
				long data = nibbles > 0 ? OSample.longGetXBits(image, dataBit, 4 * nibbles) : 0;
				if (code == 14) {
					int subCode = (int) ((data >> Math.max(0, 4 * nibbles - 8)) & 0xFF);
					if (subCode == 2) {
						nextSampleMs += (long) (((data & 0xFFFF) - interval) * 1000);
						interval = data & 0xFFFF;
					}
				} else {
					lastRecord.add(Calendar.SECOND, (int) data);
					OEvent event = new OEvent(nibbles);
					event.setEventType((byte) code);
					event.setDescription(getEventEntry((byte) code).getDescription());
					event.setTemporalOffset(data);
					event.setDateTime((Calendar) lastRecord.clone());
					dataSet.addEvent(event);
				}
				bit = dataBit + 4 * nibbles;
				continue;
			}
			if (sampleBits == 0 || bit + sampleBits > memoryBits)
				break;
			long record = OSample.longGetXBits(image, bit, sampleBits);
			for (int i = used.size() - 1; i >= 0; i--) {
				OChannel ch = (OChannel) used.get(i);
				int raw = (int) (record & ((1L << ch.getBitSize()) - 1));
				record >>>= ch.getBitSize();
				ch.setTempRawValue(raw);
				if (ch.getSecondaryChannelCount() == 0)
					addValue(ch, ch.getObjMeasurement().Xfer(new int[] { raw }));
			}
			for (int i = 0; i < calculated.size(); i++) {
				OChannel ch = (OChannel) calculated.get(i);
				int[] raws = new int[3];
				boolean missing = false;
				for (int k = 0; k < ch.getSecondaryChannelCount() && k < raws.length; k++) {
					OChannel source = (OChannel) all.get(ch.getSecondaryChannelIndex(k));
					if (!source.isEnabled() && !source.isUseAsSingle())
						missing = true;
					raws[k] = source.getTempRawValue();
				}
				addValue(ch, missing ? -888.888 : ch.getObjMeasurement().Xfer(raws));
			}
			if (multi)
				setTimeValue(samples, (int) interval);
			samples++;
			sampleTime.setTimeInMillis(nextSampleMs);
			lastRecord.setTimeInMillis(nextSampleMs);
			nextSampleMs += (long) (interval * 1000);
			bit += sampleBits;
		}
		OEvent end = new OEvent();
		end.setEventType((byte) 15);
		end.setDescription(getEventEntry((byte) 15).getDescription());
		end.setDateTime((Calendar) lastRecord.clone());
		dataSet.addEvent(end);

		for (int i = 0; i < all.size(); i++) {
			OChannel ch = (OChannel) all.get(i);
			if (!ch.isUsedInCalculation())
				continue;
			double[] stats = Milebex.OSwingUtilities.getStatistics(ch.getSensorData(), ch.getSampleCount());
			ch.setChannelMin(stats[0]);
			ch.setChannelMax(stats[1]);
			ch.setAverage(stats[2]);
			ch.setStdDev(stats[3]);
			if (multi)
				ch.setTimeArray(getTimeArrayReference());
		}
		getOnsetSystem().writeLoggingMessage(Level.FINE, "Parsed " + samples + " samples, "
				+ dataSet.getEvents().size() + " events");
		return samples;
	}

	private static void addValue(OChannel ch, double value) throws OException {
		try {
			ch.addSensorDataValue(value);
		} catch (Exception e) {
			throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.PARSING_ERROR,
					OMessageLibrary.getMessage(OMessageLibrary.PARSING_ERROR));
		}
	}

	//---------------- alarms ----------------

	/** True for the loggers whose alarm output and contacts are set from the alarm window. */
	public boolean getU14ExtraInfo() {
		return isThereExtraAlarmSupport();
	}

	public boolean getContactsNormallyClosed() {
		return getLaunchParameters().getContactsNormallyClosed();
	}

	public boolean getAlarmOnLowBattery() {
		return getLaunchParameters().getLowBatteryAlarms();
	}

	public boolean getAlarmUntilHostContact() {
		return getLaunchParameters().getAlarmUntilHostContact();
	}

	/** SETALOP: switches the logger's alarm output on or off. */
	public void setAlarm(boolean on) {
		sendAlarmOption(SETALOP_ALARM_OUTPUT, on);
	}

	/** SETALOP: makes the logger ignore (or follow again) its alarm state. */
	public void loggerIgnoreAlarmState(boolean ignore) {
		sendAlarmOption(SETALOP_IGNORE_ALARM, ignore);
	}

	private void sendAlarmOption(int what, boolean on) {
		byte[] frame = command(SETALOP);
		frame[2] = (byte) what;
		frame[3] = (byte) (on ? 1 : 0);
		if (!transmit(frame))
			getOnsetSystem().writeLoggingMessage("SETALOP failed, status " + m_iLastStatus);
	}
}
