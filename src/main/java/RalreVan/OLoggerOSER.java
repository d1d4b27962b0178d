package RalreVan;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * OLoggerOSER is the base of the loggers reached over the serial (OSER) protocol, the weather
 * stations among them: the connection by serial port or network host, the station's identity and
 * status, its smart sensors and their channel records, launch, status readings, the readout of the
 * data file area into a .dtf image, and the parse of such an image (a live readout or a file).
 *
 * Replies of the ordinary commands start with a status byte (0 success). The station's memory:
 * the data file area from 0 (bytes 0-3: start of the samples, then the header tags, then one
 * 2-byte count per logged channel and sample), the launch block at LAUNCH_BLOCK (interval,
 * start, GMT offset in minutes, description) and one RECORD_SIZE record per sensor channel at
 * CHANNEL_BASE + slot * SLOT_STRIDE + channel * CHANNEL_STRIDE, applied with CMD_CONFIG.
 */
public class OLoggerOSER extends OLogger {

	public static final byte CMD_GET_INFO = 0x41;
	public static final byte CMD_WRITE_AT_ADDR = 0x42;
	public static final byte CMD_GET_CONVERSION = 0x43;
	public static final byte CMD_STOP = 0x44;
	public static final byte CMD_READ_AT_ADDR = 0x45;
	public static final byte CMD_LAUNCH = 0x46;
	public static final byte CMD_SET_RTC = 0x4C;
	public static final byte CMD_GET_DATAFILE_PTR = 0x4D;
	public static final byte CMD_GET_LOGGER_STATUS = 0x4F;
	public static final byte CMD_GET_SENSOR_HEADER = 0x50;
	public static final byte CMD_ATTACHED_SENSORS = 0x51;
	public static final byte CMD_MBR = 0x5C;
	public static final byte CMD_CONFIG = 0x5E;
	public static final byte CMD_SET_EXCITATION = 0x5F;

	public static final int LAUNCH_BLOCK = 0x100000;
	public static final int CHANNEL_BASE = 0x200000;
	public static final int SLOT_STRIDE = 0x400;
	public static final int CHANNEL_STRIDE = 0x80;
	public static final int RECORD_SIZE = 96;
	/** Bytes a WRITE_AT_ADDR carries, and blocks an MBR asks for at once. */
	static final int WRITE_CHUNK = 10;
	static final int MBR_BLOCKS = 8;

	static final int TAG_SERIAL = 1;
	static final int TAG_START_TIME = 30;
	static final int TAG_LOGGER_TYPE = 50;
	static final int TAG_DEVICE_NAME = 51;
	static final int TAG_CHANNEL = 60;
	/** A sample count spans the channel's measurement range over this many steps. */
	static final double FULL_RAW = 65536;

	/**
	 * A serial or network logger as the device listing found it: the serial port, or the host
	 * and TCP port, it answers on.
	 */
	public static class OSERDevice extends ODevice {
		private String portName;
		private String host;
		private int tcpPort;

		public OSERDevice(String portName, String host, int tcpPort) {
			super("", ODevice.COMM_CLASS_SERIAL);
			this.portName = portName;
			this.host = host;
			this.tcpPort = tcpPort;
		}

		public String getPortName() {
			return portName;
		}

		public String getHost() {
			return host;
		}

		public int getTCPPort() {
			return tcpPort;
		}
	}

	protected OConnectOSER m_objConnect;
	/** Reply buffer of the connection (kept apart from the image in m_objResponseData). */
	protected OResponseData m_objCommandData = new OResponseData(4096);
	protected int m_iLastStatus;

	/** Sensor channels in the order of m_objChannelCollection. */
	protected ArrayList m_sensorChannels = new ArrayList();
	protected ArrayList m_sensors = new ArrayList();

	private int statusFlags;
	private int delaySeconds;
	private int dataPointer;
	private double batteryPercent;
	private boolean excitationState;

	public OLoggerOSER() {
	}

	public OLoggerOSER(OnsetSystem onsetSystem, ODevice device) {
		super(onsetSystem, device);
	}

	public void initObject(OnsetSystem onsetSystem, ODevice device) {
		super.initObject(onsetSystem, device);
		m_objResponseData = new OResponseData(1);
		if (device != null) {
			setSerialNumber(device.getSerialNumber());
			setProductName(device.getDescription());
			setVersionNumber((short) device.getVersionNumber());
		}
		setMemorySize(0x10000);
		setNativeMemorySize(0x10000);
	}

	//---------------- header tags of serial data files (same entry format as OTagDataList) ----------------

	/** Position of the tag entry in data from start, or -1. */
	public int getTagIndex(int tagID, byte[] data, int start) {
		return new OTagDataList(this).getTagIndex(tagID, data, start);
	}

	/** Size of the tag entry's data at position, or -1. */
	public int getTagSize(int position, byte[] data) {
		return new OTagDataList(this).getTagSize(position, data);
	}

	/** Copies the tag entry's data at position into value; returns the count copied or -1. */
	public int getTagData(int position, byte[] data, byte[] value) {
		return new OTagDataList(this).getTagData(position, data, value);
	}

	/**
	 * The instant of a station time stamp. The tree does not fix the stamp's epoch; it is taken as
	 * seconds since 1970-01-01 00:00 GMT.
	 */
	public Calendar convertHWSTimeToCalendar(int seconds) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTimeInMillis((seconds & 0xFFFFFFFFL) * 1000L);
		return calendar;
	}

	//---------------- connection and commands ----------------

	/** The connection to the device, made on first use: TCP for a network logger, else serial. */
	public OConnect getOConnect() {
		if (m_objConnect == null) {
			ODevice device = getDevice();
			OSERDevice oserDevice = (device instanceof OSERDevice) ? (OSERDevice) device : null;
			if (oserDevice != null && oserDevice.getHost() != null)
				m_objConnect = new OConnectOSERTCP(m_objCommandData, getOnsetSystem(), oserDevice.getHost(),
						oserDevice.getTCPPort());
			else if (OnsetSystem.getPlatform() == OnsetSystem.PLATFORM_WINDOWS)
				m_objConnect = new OConnectPCOSER(m_objCommandData, getOnsetSystem(),
						oserDevice == null ? null : oserDevice.getPortName());
			else
				m_objConnect = new OConnectMacOSER(m_objCommandData, getOnsetSystem(),
						oserDevice == null ? null : oserDevice.getPortName());
		}
		return m_objConnect;
	}

	public void closeLoggerConnection() {
		if (m_objConnect != null)
			m_objConnect.close();
		if (getDevice() != null)
			getDevice().setOpen(false);
	}

	/**
	 * Sends one command and returns the reply's data after its status byte, or null when the
	 * device did not answer or answered with a non-zero status (kept in m_iLastStatus).
	 */
	protected synchronized byte[] sendCommand(byte[] command) {
		OConnectOSER connect = (OConnectOSER) getOConnect();
		if (!connect.transmitCommand(command, 300, 25, 5)) {
			m_iLastStatus = OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER;
			return null;
		}
		if (getDevice() != null)
			getDevice().setOpen(true);
		int length = m_objCommandData.getResponseLength();
		if (length < 1) {
			m_iLastStatus = OMessageLibrary.INVALID_DATA_READ_FROM_LOGGER;
			return null;
		}
		m_iLastStatus = m_objCommandData.m_byLoggerData[0] & 0xFF;
		if (m_iLastStatus != 0)
			return null;
		byte[] reply = new byte[length - 1];
		System.arraycopy(m_objCommandData.m_byLoggerData, 1, reply, 0, reply.length);
		return reply;
	}

	/** Reads length (1 to 256) bytes of the station's memory at address, or null. */
	protected byte[] readAtAddress(int address, int length) {
		byte[] reply = sendCommand(new byte[] { CMD_READ_AT_ADDR, (byte) (address >> 16), (byte) (address >> 8),
				(byte) address, (byte) length });
		if (reply == null || reply.length < length)
			return null;
		return reply;
	}

	/** Writes bytes[offset .. offset+length) to the station's memory at address, a chunk a command. */
	protected boolean writeAtAddress(int address, byte[] bytes, int offset, int length) {
		for (int done = 0; done < length; done += WRITE_CHUNK) {
			int n = Math.min(WRITE_CHUNK, length - done);
			byte[] command = new byte[5 + n];
			command[0] = CMD_WRITE_AT_ADDR;
			System.arraycopy(OLoggerUtilities.convertIntToBytes(address + done), 0, command, 1, 4);
			System.arraycopy(bytes, offset + done, command, 5, n);
			if (sendCommand(command) == null)
				return false;
		}
		return true;
	}

	/** Sends a one-byte command (CMD_SET_EXCITATION with b as its argument); returns its status. */
	public int write_Command(byte command) {
		if (sendCommand(new byte[] { CMD_SET_EXCITATION, command }) == null)
			return m_iLastStatus;
		excitationState = command != 0;
		return 0;
	}

	/** Switches the sensors' excitation power on or off. */
	public void setExcitationState(boolean on) {
		if (write_Command((byte) (on ? 1 : 0)) == 0)
			excitationState = on;
	}

	/** Whether the sensors' excitation power was last switched on. */
	public boolean getExcitationState() {
		return excitationState;
	}

	//---------------- identity and status ----------------

	/**
	 * Asks the logger on an open connection for its identity (GET_INFO) and fills device with it
	 * (product ID, serial number, firmware, description); closes the connection. Returns null
	 * when the search was cancelled; throws when the logger does not answer.
	 */
	static ODevice probeDevice(OConnectOSER connect, OResponseData reply, ODevice device, OMessenger messenger)
			throws OException {
		boolean answered = connect.transmitCommand(new byte[] { CMD_GET_INFO }, 300, 25, 5, messenger);
		connect.close();
		if (messenger.getWorkerQuit())
			return null;
		byte[] info = reply.m_byLoggerData;
		if (!answered || reply.getResponseLength() < 13 || info[0] != 0)
			throw new OException(OMessageLibrary.SEVERITY_NO_LOGGER, OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER,
					OMessageLibrary.getMessage(OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER));
		device.setPID(OLoggerUtilities.convertToInteger(info, 1, 2));
		device.setSerialNumber(Long.toString(OLoggerUtilities.convertToLong(info, 3, 4)));
		device.setVersionNumber(OLoggerUtilities.convertToInteger(info, 7, 2));
		device.setDescription(text(info, 13, reply.getResponseLength() - 13));
		device.setModelNumber(Integer.toString(device.getPID()));
		return device;
	}

	/** Reads the station's serial number; the result carries it in m_strLoggerSerialNumber. */
	public OParameters readSerialNumber() {
		OParameters params = new OParameters(0);
		byte[] info = sendCommand(new byte[] { CMD_GET_INFO });
		params.m_iReturnStatusCode = m_iLastStatus;
		if (info != null && info.length >= 12) {
			params.m_strLoggerSerialNumber = Long.toString(OLoggerUtilities.convertToLong(info, 2, 4));
			params.m_bReturnValue = true;
		}
		return params;
	}

	/**
	 * Reads the state (launched, logging, full, waiting for a delayed start), launch and start
	 * times, interval, data pointer, battery (percent) and excitation, and the launch block's description
	 * and time zone into the launch parameters.
	 */
	public boolean readLoggerStatus() throws OException {
		byte[] s = sendCommand(new byte[] { CMD_GET_LOGGER_STATUS });
		byte[] block = (s == null) ? null : readAtAddress(LAUNCH_BLOCK, 53);
		if (block == null)
			throw new OException(OMessageLibrary.SEVERITY_NO_LOGGER, m_iLastStatus, OMessageLibrary.getMessage(m_iLastStatus));
		statusFlags = s[0] & 0xFF;
		int launchTime = OLoggerUtilities.convertToInteger(s, 1, 4);
		int startTime = OLoggerUtilities.convertToInteger(s, 5, 4);
		int interval = OLoggerUtilities.convertToInteger(s, 9, 4);
		dataPointer = OLoggerUtilities.convertToInteger(s, 17, 4);
		batteryPercent = OLoggerUtilities.convertToInteger(s, 21, 2);
		excitationState = s[23] != 0;
		delaySeconds = Math.max(0, startTime - launchTime);

		int gmtMinutes = OLoggerUtilities.convertToInteger(block, 8, 4);
		setStartTZOffset(gmtMinutes * 60);
		Calendar launched = convertHWSTimeToCalendar(launchTime);
		launched.setTimeZone(timeZoneOf(gmtMinutes));
		setLastLaunchTime(launched);

		OLaunchParameters lp = getLaunchParameters();
		lp.setDelay(delaySeconds);
		lp.setStartTZOffset(gmtMinutes * 60);
		lp.setLastLaunchTime(launched);
		lp.setLaunchDescription(text(block, 12, 41));
		if (interval > 0) {
			lp.clearIntervals();
			lp.setLoggingInterval(interval);
		}
		return true;
	}

	public boolean isLaunched() {
		return (statusFlags & 1) != 0;
	}

	public boolean isRunning() {
		return (statusFlags & 2) != 0;
	}

	public boolean isOnDelay() {
		return (statusFlags & 8) != 0;
	}

	public boolean isLoggerFull() {
		return (statusFlags & 4) != 0;
	}

	public int getDelay() {
		return delaySeconds;
	}

	/** The battery charge in percent (the status windows show it as a percentage for these loggers). */
	public double getBatteryVoltageLevel() {
		return batteryPercent;
	}

	/** Gauge level 0 (empty) to 4 (full) of a battery charge in percent. */
	public int getDisplayableBatteryLevel(double percent) {
		return (int) Math.max(0, Math.min(4, percent / 25));
	}

	/** The share of the data file area in use, 0 to 1. */
	public double getPercentFull() {
		return (double) dataPointer / getMemorySize();
	}

	public boolean isODeviceCurrent() {
		return m_objConnect != null && m_objConnect.isOpen();
	}

	public int getMaxInterval() {
		return 18 * 3600;
	}

	public int getMaxDelay() {
		return 7 * 24 * 3600;
	}

	public int getPotentialHeaderSize() {
		return 512;
	}

	public double getMinimumStatusInterval() {
		return 1;
	}

	/** Excitation power goes on while the readings of a logger that is not logging are shown. */
	public void prepareLoggerForStatus() {
		if (!isLaunched())
			setExcitationState(true);
	}

	public OLoggerCurrentStatus createOLoggerCurrentStatus(boolean unitsPref, double refreshSeconds) throws OException {
		return new OSERCurrentStatus(refreshSeconds);
	}

	/**
	 * One status poll of the station: its state and, per sensor channel, the current reading
	 * (column 2), property, units, enabled, channel identifier and location.
	 */
	class OSERCurrentStatus extends OLoggerCurrentStatus {
		private OParameters parameters = new OParameters(0);

		OSERCurrentStatus(double refreshSeconds) {
			super(refreshSeconds);
		}

		public void reload() throws OException {
			readLoggerStatus();
			if (m_sensors.isEmpty())
				enumerateAvailableSensors(m_sensors);
			OParameters params = new OParameters(m_sensorChannels.size());
			for (int s = 0; s < m_sensors.size(); s++) {
				OSensor sensor = (OSensor) m_sensors.get(s);
				ArrayList channels = sensor.getChannels();
				if (channels.isEmpty())
					continue;
				int slot = ((OSensorChannel) channels.get(0)).getSlotNum();
				byte[] counts = sendCommand(new byte[] { CMD_GET_CONVERSION, (byte) slot });
				if (counts == null)
					throw new OException(OMessageLibrary.SEVERITY_NO_LOGGER, m_iLastStatus,
							OMessageLibrary.getMessage(m_iLastStatus));
				for (int c = 0; c < channels.size() && 2 * c + 1 < counts.length; c++) {
					OSensorChannel channel = (OSensorChannel) channels.get(c);
					OMeasurement m = measurementFor(channel.getProperty(), channel.getMeasurementUnits(),
							channel.getMeasurementLow(), channel.getMeasurementHigh());
					double value = m.Xfer(new int[] { OLoggerUtilities.convertToInteger(counts, 2 * c, 2) });
					params.addParam(params.m_vValueCollection.size(), channel.isEnabled() ? new DecimalFormat(m.getCurrentDisplayFormat()).format(value) : "",
							channel.getProperty(), channel.getMeasurementUnits(), sensor.getDescription(),
							channel.isEnabled(), channelIdentifier(channel.getProperty()));
					((String[]) params.m_vValueCollection.lastElement())[8] =
							channel.getLocation() == null ? "" : channel.getLocation();
				}
			}
			params.m_bReturnValue = true;
			parameters = params;
		}

		public OParameters getParameters() {
			return parameters;
		}

		public double getBatteryVoltage() {
			return batteryPercent;
		}

		public double getPercentFull() {
			return OLoggerOSER.this.getPercentFull();
		}

		public boolean isFull() {
			return isLoggerFull();
		}
	}

	//---------------- sensors ----------------

	/** Lists the smart sensors attached to the station (OSensor), added to and returned in sensors. */
	public ArrayList enumerateAvailableSensors(ArrayList sensors) {
		if (sensors == null)
			sensors = new ArrayList();
		sensors.clear();
		byte[] list = sendCommand(new byte[] { CMD_ATTACHED_SENSORS });
		if (list == null)
			return sensors;
		for (int i = 0; i < (list[0] & 0xFF) && 6 + 5 * i <= list.length; i++) {
			int slot = list[1 + 5 * i] & 0xFF;
			byte[] h = sendCommand(new byte[] { CMD_GET_SENSOR_HEADER, (byte) slot });
			if (h == null)
				continue;
			int gains = h[8] & 0xFF;
			int at = 9 + 16 * gains;
			OSensor sensor = new OSensor(Long.toString(OLoggerUtilities.convertToLong(h, 0, 4)),
					text(h, at + 8, h.length - at - 8), h[4] != 0);
			for (int c = 0; c < (h[5] & 0xFF); c++) {
				byte[] r = readAtAddress(recordAddress(slot, c), RECORD_SIZE);
				OSensorChannel channel = (r == null) ? new OSensorChannel(sensor, "", "", false, slot, c, false)
						: new OSensorChannel(sensor, text(r, 32, 16), text(r, 48, 8), (r[0] & 1) != 0, slot, c, r[7] != 0);
				channel.setSubsensorNumber(c + 1);
				channel.setFirmware((h[6] & 0xFF) / 10f);
				channel.setModuleType(h[7]);
				channel.m_GainVolLow = new ArrayList();
				channel.m_GainVolHigh = new ArrayList();
				channel.m_GainCurLow = new ArrayList();
				channel.m_GainCurHigh = new ArrayList();
				channel.m_OnsetPartValues = new ArrayList(); // the station names no part numbers
				for (int g = 0; g < gains; g++) {
					channel.m_GainVolLow.add(new Float(floatAt(h, 9 + 16 * g)));
					channel.m_GainVolHigh.add(new Float(floatAt(h, 13 + 16 * g)));
					channel.m_GainCurLow.add(new Float(floatAt(h, 17 + 16 * g)));
					channel.m_GainCurHigh.add(new Float(floatAt(h, 21 + 16 * g)));
				}
				channel.setNativeVoltageUnit(text(h, at, 4));
				channel.setNativeCurrentUnit(text(h, at + 4, 4));
				if (r != null)
					setChannelFromRecord(channel, r);
				sensor.getChannels().add(channel);
			}
			sensors.add(sensor);
		}
		m_sensors = sensors;
		return sensors;
	}

	/**
	 * Builds the logger channels (one OChannel per sensor channel) from the station's sensors and
	 * hands them to the launch parameters; returns the channel count.
	 */
	public int setUpChannelsFromLogger(boolean isOEM) throws OException {
		ArrayList sensors = enumerateAvailableSensors(new ArrayList());
		if (m_iLastStatus != 0)
			throw new OException(OMessageLibrary.SEVERITY_NO_LOGGER, m_iLastStatus, OMessageLibrary.getMessage(m_iLastStatus));
		m_objChannelCollection.clear();
		m_sensorChannels.clear();
		for (int s = 0; s < sensors.size(); s++) {
			ArrayList channels = ((OSensor) sensors.get(s)).getChannels();
			for (int c = 0; c < channels.size(); c++) {
				OSensorChannel sc = (OSensorChannel) channels.get(c);
				OChannel channel = newChannel(m_objChannelCollection.size(), sc.getProperty(), sc.getMeasurementUnits(),
						sc.getMeasurementLow(), sc.getMeasurementHigh(), sc.getLocation(), sc.getSerialNumber());
				channel.setEnabled(sc.isEnabled());
				m_objChannelCollection.add(channel);
				m_sensorChannels.add(sc);
			}
		}
		getLaunchParameters().setUpLaunchParamChannels();
		return m_objChannelCollection.size();
	}

	/** Writes a sensor channel's record (configuration, enabled, location) and applies it; -1 on failure. */
	public int configureChannel(OSensorChannel channel) {
		byte[] r = readAtAddress(recordAddress(channel.getSlotNum(), channel.getChannelNum()), RECORD_SIZE);
		if (r == null)
			return -1;
		recordFromChannel(channel, r);
		if (!writeAtAddress(recordAddress(channel.getSlotNum(), channel.getChannelNum()), r, 0, RECORD_SIZE)
				|| !applyRecord(channel.getSlotNum(), channel.getChannelNum()))
			return -1;
		return 0;
	}

	/** Enables or disables a sensor channel on the station; 0 on success, else a message code. */
	public int setSensorChannelEnabled(OSensorChannel channel, boolean enabled) {
		int address = recordAddress(channel.getSlotNum(), channel.getChannelNum());
		byte[] flags = readAtAddress(address, 1);
		if (flags != null) {
			flags[0] = (byte) (enabled ? flags[0] | 1 : flags[0] & ~1);
			if (writeAtAddress(address, flags, 0, 1) && applyRecord(channel.getSlotNum(), channel.getChannelNum())) {
				channel.setEnabled(enabled);
				return 0;
			}
		}
		return OMessageLibrary.COULD_NOT_WRITE_TO_LOGGER;
	}

	boolean applyRecord(int slot, int channel) {
		return sendCommand(new byte[] { CMD_CONFIG, (byte) slot, (byte) RECORD_SIZE, (byte) channel }) != null;
	}

	static int recordAddress(int slot, int channel) {
		return CHANNEL_BASE + slot * SLOT_STRIDE + channel * CHANNEL_STRIDE;
	}

	static void setChannelFromRecord(OSensorChannel channel, byte[] r) {
		channel.setNativeUnits((r[0] & 2) != 0);
		channel.setGain(r[1] & 0xFF);
		channel.setPartNumberSelected(r[2] & 0xFF);
		channel.setWarmUp(r[3]);
		channel.setSubWarmUp(OLoggerUtilities.convertToInteger(r, 4, 2));
		channel.setDecimal(r[6]);
		channel.setNativeLow(floatAt(r, 8));
		channel.setNativeHigh(floatAt(r, 12));
		channel.setMeasurementLow(floatAt(r, 16));
		channel.setMeasurementHigh(floatAt(r, 20));
		channel.setUserLow(floatAt(r, 24));
		channel.setUserHigh(floatAt(r, 28));
		channel.setDisplayLow(floatAt(r, 16));
		channel.setDisplayHigh(floatAt(r, 20));
		channel.setLocation(text(r, 56, 32));
	}

	static void recordFromChannel(OSensorChannel channel, byte[] r) {
		r[0] = (byte) ((channel.isEnabled() ? 1 : 0) | (channel.getNativeUnits() ? 2 : 0));
		r[1] = (byte) channel.getGain();
		r[2] = (byte) channel.getPartNumberSelected();
		r[3] = (byte) channel.getWarmUp();
		putInt(r, 4, channel.getSubWarmUp(), 2);
		r[6] = (byte) channel.getDecimal();
		r[7] = 1;
		putInt(r, 8, Float.floatToIntBits((float) channel.getNativeLow()), 4);
		putInt(r, 12, Float.floatToIntBits((float) channel.getNativeHigh()), 4);
		putInt(r, 16, Float.floatToIntBits((float) channel.getMeasurementLow()), 4);
		putInt(r, 20, Float.floatToIntBits((float) channel.getMeasurementHigh()), 4);
		putInt(r, 24, Float.floatToIntBits((float) channel.getUserLow()), 4);
		putInt(r, 28, Float.floatToIntBits((float) channel.getUserHigh()), 4);
		putText(r, 32, 16, channel.getProperty());
		putText(r, 48, 8, channel.getMeasurementUnits());
		putText(r, 56, 32, channel.getLocation());
	}

	//---------------- launch and stop ----------------

	public boolean startLogger(OLaunchParameters launchParams, OMessenger messenger) {
		boolean started = startLogger(launchParams);
		if (messenger != null) {
			messenger.setErrorCode(started ? 0 : OMessageLibrary.COULD_NOT_LAUNCH_LOGGER);
			messenger.setTaskComplete();
		}
		return started;
	}

	/**
	 * Stops the station, sets its clock, writes each channel's enabled state and location, the
	 * launch block (interval, start for a scheduled or delayed launch, GMT offset, description)
	 * and launches.
	 */
	public boolean startLogger(OLaunchParameters launchParams) {
		if (sendCommand(new byte[] { CMD_STOP }) == null)
			return false;
		long now = System.currentTimeMillis() / 1000;
		byte[] clock = new byte[] { CMD_SET_RTC, 0, 0, 0, 0 };
		putInt(clock, 1, (int) now, 4);
		if (sendCommand(clock) == null)
			return false;

		for (int i = 0; i < launchParams.getNumberOfChannels() && i < m_sensorChannels.size(); i++) {
			OChannel channel = launchParams.getChannel(i);
			OSensorChannel sc = (OSensorChannel) m_sensorChannels.get(i);
			int address = recordAddress(sc.getSlotNum(), sc.getChannelNum());
			byte[] flags = readAtAddress(address, 1);
			if (flags == null)
				return false;
			flags[0] = (byte) (channel.isEnabled() ? flags[0] | 1 : flags[0] & ~1);
			byte[] location = new byte[32];
			putText(location, 0, 32, channel.getLocation());
			if (!writeAtAddress(address, flags, 0, 1) || !writeAtAddress(address + 56, location, 0, 32)
					|| !applyRecord(sc.getSlotNum(), sc.getChannelNum()))
				return false;
			sc.setEnabled(channel.isEnabled());
			sc.setLocation(channel.getLocation());
		}

		Calendar launchTime = launchParams.getNewLaunchTime();
		long start = 0;
		if (launchParams.getLaunchType() == 3)
			start = launchTime.getTimeInMillis() / 1000;
		else if (launchParams.getLaunchType() == 2)
			start = now + launchParams.getDelay();
		int gmtMinutes = launchTime.getTimeZone().getOffset(launchTime.getTimeInMillis()) / 60000;
		byte[] block = new byte[53];
		putInt(block, 0, (int) Math.max(1, Math.round(launchParams.getLoggingInterval())), 4);
		putInt(block, 4, (int) start, 4);
		putInt(block, 8, gmtMinutes, 4);
		putText(block, 12, 40, launchParams.getLaunchDescription());
		if (!writeAtAddress(LAUNCH_BLOCK, block, 0, block.length) || !launchLogger())
			return false;
		try {
			readLoggerStatus();
		} catch (OException e) {
			return false;
		}
		return true;
	}

	public boolean launchLogger() {
		return sendCommand(new byte[] { CMD_LAUNCH }) != null;
	}

	public boolean stopLogger() {
		if (sendCommand(new byte[] { CMD_STOP }) == null)
			return false;
		statusFlags &= ~2;
		return true;
	}

	//---------------- readout ----------------

	public boolean readoutLogger(OMessenger controller, boolean stopLogger, boolean unitsPref) {
		return readoutLogger(controller, stopLogger);
	}

	/**
	 * Starts the readout on a worker thread: stops the station when asked, reads the data file area
	 * up to the data pointer with multi-block reads, parses it into the data set; progress, the
	 * error code and completion go to the messenger.
	 */
	public boolean readoutLogger(final OMessenger messenger, final boolean stopLogger) {
		Thread worker = new Thread(new Runnable() {
			public void run() {
				int error = 0;
				try {
					byte[] image = readDataFile(messenger, stopLogger);
					if (image == null)
						error = m_iLastStatus == 0 ? OMessageLibrary.COULD_NOT_READ_FROM_LOGGER : m_iLastStatus;
					else if (!readoutLogger(image))
						error = OMessageLibrary.PARSING_ERROR;
				} catch (Exception e) {
					error = OMessageLibrary.COULD_NOT_READ_FROM_LOGGER;
				}
				closeLoggerConnection();
				messenger.setPercentComplete(100);
				messenger.setErrorCode(error);
				messenger.setTaskComplete();
			}
		}, "OSER Readout");
		worker.start();
		return true;
	}

	/** The data file area up to the data pointer, or null. */
	protected byte[] readDataFile(OMessenger messenger, boolean stopLogger) {
		if (stopLogger && !stopLogger())
			return null;
		byte[] p = sendCommand(new byte[] { CMD_GET_DATAFILE_PTR });
		if (p == null)
			return null;
		int length = OLoggerUtilities.convertToInteger(p, 0, 4);
		int blocks = (length + 255) / 256;
		byte[] image = new byte[blocks * 256];
		OConnectOSER connect = (OConnectOSER) getOConnect();
		for (int first = 0; first < blocks; first += MBR_BLOCKS) {
			if (messenger != null && messenger.getWorkerQuit())
				return null;
			int n = Math.min(MBR_BLOCKS, blocks - first);
			int address = first * 256;
			byte[] command = new byte[] { CMD_MBR, (byte) (address >> 16), (byte) (address >> 8), (byte) address, (byte) n };
			byte[] chunk = new byte[n * 256];
			boolean[] received = new boolean[n];
			for (int attempt = 0; attempt < 3 && !allTrue(received); attempt++)
				connect.transmitCommandMultiBlock(command, chunk, 1000, 25, 5, new int[1], n, received);
			if (!allTrue(received)) {
				m_iLastStatus = OMessageLibrary.ERROR_ON_LOGGER_READ;
				return null;
			}
			System.arraycopy(chunk, 0, image, address, n * 256);
			if (messenger != null)
				messenger.setPercentComplete(99 * (first + n) / blocks);
		}
		byte[] result = new byte[length];
		System.arraycopy(image, 0, result, 0, length);
		return result;
	}

	static boolean allTrue(boolean[] flags) {
		for (int i = 0; i < flags.length; i++)
			if (!flags[i])
				return false;
		return true;
	}

	public boolean readoutLogger(byte[] buffer, boolean verify) throws OException {
		if (!readoutLogger(buffer))
			throw new OException(OMessageLibrary.SEVERITY_NO_LOGGER, OMessageLibrary.INVALID_LOGGER_HEADER_CONTENTS,
					OMessageLibrary.getMessage(OMessageLibrary.INVALID_LOGGER_HEADER_CONTENTS));
		return true;
	}

	/**
	 * Parses a data file image (header tags from offset 4, then the samples) into the logger's
	 * identity, launch parameters and a data set of one channel per logged sensor channel.
	 */
	public boolean readoutLogger(byte[] buffer) {
		if (buffer == null || buffer.length < 8)
			return false;
		int dataStart = OLoggerUtilities.convertToInteger(buffer, 0, 4);
		if (dataStart < 8 || dataStart > buffer.length)
			return false;
		int interval = 0;
		int startSeconds = 0;
		int gmtMinutes = 0;
		ArrayList channels = new ArrayList();
		int pos = 4;
		while (pos + 2 <= dataStart) {
			int id = buffer[pos] & 0xFF;
			if (id == 0xFF)
				break;
			int size = buffer[pos + 1] & 0xFF;
			int at = pos + 2;
			if (at + size > dataStart)
				return false;
			switch (id) {
			case TAG_LOGGER_TYPE:
				String type = text(buffer, at, size);
				setProductID((short) (type.startsWith("U30") ? 769 : type.startsWith("H22") ? 22 : type.startsWith("H21") ? 21 : 0));
				break;
			case TAG_SERIAL:
				setSerialNumber(Long.toString(OLoggerUtilities.convertToLong(buffer, at, size)));
				break;
			case TAG_DEVICE_NAME:
				setProductName(text(buffer, at, size));
				break;
			case TAG_START_TIME:
				interval = OLoggerUtilities.convertToInteger(buffer, at, 4);
				startSeconds = OLoggerUtilities.convertToInteger(buffer, at + 4, 4);
				gmtMinutes = OLoggerUtilities.convertToInteger(buffer, at + 29, 4);
				getLaunchParameters().setLaunchDescription(text(buffer, at + 33, 41));
				break;
			case TAG_CHANNEL:
				OChannel channel = newChannel(channels.size(), text(buffer, at + 15, 16), text(buffer, at + 31, 8),
						floatAt(buffer, at + 7), floatAt(buffer, at + 11), text(buffer, at + 39, 31),
						Long.toString(OLoggerUtilities.convertToLong(buffer, at + 2, 4)));
				channel.setEnabled(true);
				channels.add(channel);
				break;
			default:
				break;
			}
			pos = at + size;
		}
		if (interval < 1 || channels.isEmpty())
			return false;

		TimeZone zone = timeZoneOf(gmtMinutes);
		Calendar first = convertHWSTimeToCalendar(startSeconds);
		first.setTimeZone(zone);
		setLastLaunchTime(first);
		setStartTZOffset(gmtMinutes * 60);
		getLaunchParameters().clearIntervals();
		getLaunchParameters().setLoggingInterval(interval);

		int recordSize = 2 * channels.size();
		int samples = (buffer.length - dataStart) / recordSize;
		OLoggerConfigParameters config = new OLoggerConfigParameters();
		config.setSerialNumber(getSerialNumber());
		config.setVendorName(getManufacturer());
		config.setMemorySize(getMemorySize());
		config.setLaunchDescription(getLaunchParameters().getLaunchDescription());
		config.setFirstSampleTime(first);
		config.setLaunchTime(first);
		config.setCreationDate(first);
		config.setRawTZOffset(gmtMinutes * 60000);
		config.setTZOffset(gmtMinutes * 60000);
		setLoggerParameters(config);
		for (int k = 0; k < channels.size(); k++) {
			OChannel channel = (OChannel) channels.get(k);
			double[] times = new double[samples];
			int[] raw = new int[1];
			channel.createDataArray(samples);
			for (int i = 0; i < samples; i++) {
				raw[0] = OLoggerUtilities.convertToInteger(buffer, dataStart + i * recordSize + 2 * k, 2);
				double value = channel.getObjMeasurement().Xfer(raw);
				try {
					channel.addSensorDataValue(value);
				} catch (Exception e) {
					return false;
				}
				channel.addMinMax(value);
				times[i] = i * interval * 1000.0;
			}
			channel.setTimeArray(times);
			channel.addIntervalItem(interval, samples);
			channel.setFirstSampleTime(first);
			channel.setLoggerParameters(config);
		}

		m_objResponseData = new OResponseData(buffer.length);
		System.arraycopy(buffer, 0, m_objResponseData.m_byLoggerData, 0, buffer.length);
		m_objResponseData.setResponseLength(buffer.length);
		ODataSet dataSet = new ODataSet(channels, this);
		dataSet.setFirstSampleTime(first);
		dataSet.setLastLaunchTime(first);
		dataSet.setTZOffset(gmtMinutes * 60000);
		config.setDataSet(dataSet);
		addDataSet(dataSet);
		return true;
	}

	/** A channel of 16-bit counts spanning low..high of the property, in the given units. */
	OChannel newChannel(int number, String property, String units, double low, double high, String location,
			String sensorSerial) {
		OChannel channel = new OChannel(16, number, number, channelIdentifier(property), true, this);
		channel.setObjMeasurement(measurementFor(property, units, low, high));
		channel.setLongDescription(property);
		channel.setShortDescription(property);
		channel.setLocation(location == null ? "" : location);
		channel.setSerialNumber(getSerialNumber());
		channel.setPartNumber(sensorSerial);
		return channel;
	}

	static OMeasurement measurementFor(String property, String units, double low, double high) {
		OMeasurement m = new OMeasurementH21(property);
		m.setUnit(units);
		m.setParams(new double[] { low, high });
		m.setFullRaw(FULL_RAW);
		m.resetFullWorkingReal();
		return m;
	}

	/** The channel type of a sensor property (OChannel.CHAN_TYPE_*), scaled when not known. */
	static int channelIdentifier(String property) {
		String p = property == null ? "" : property.toLowerCase();
		if (p.startsWith("temp"))
			return OChannel.CHAN_TYPE_TEMPERATURE;
		if (p.equals("rh") || p.indexOf("humid") >= 0)
			return OChannel.CHAN_TYPE_RH;
		if (p.startsWith("wind"))
			return OChannel.CHAN_TYPE_WIND_SPEED;
		if (p.startsWith("rain"))
			return OChannel.CHAN_TYPE_RAIN;
		return OChannel.CHAN_TYPE_SCALED;
	}

	//---------------- other operations ----------------

	public boolean establishDependencies(ODataSet dataSet) {
		return false;
	}

	public void dumpHeaderToConsole() {
	}

	public int setUpChannelsFromHeader(boolean reConfigDataSet) throws OException {
		return m_objChannelCollection.size();
	}

	/** Program number of the logger type (used by the station firmware). */
	public int getProgramNumber() {
		return 0;
	}

	public int parseSensorData(ODataSet dataSet) {
		return dataSet == null ? 0 : dataSet.getChannels().size();
	}

	//---------------- bytes ----------------

	static TimeZone timeZoneOf(int gmtMinutes) {
		int minutes = Math.abs(gmtMinutes);
		String id = "GMT" + (gmtMinutes < 0 ? "-" : "+") + (minutes / 60) + ":" + (minutes % 60 < 10 ? "0" : "")
				+ (minutes % 60);
		return TimeZone.getTimeZone(id);
	}

	static float floatAt(byte[] b, int at) {
		return Float.intBitsToFloat(OLoggerUtilities.convertToInteger(b, at, 4));
	}

	static void putInt(byte[] b, int at, int value, int size) {
		for (int k = 0; k < size; k++)
			b[at + k] = (byte) (value >> (8 * (size - 1 - k)));
	}

	/** size bytes of text at at, up to the first zero byte. */
	static String text(byte[] b, int at, int size) {
		int n = 0;
		while (n < size && at + n < b.length && b[at + n] != 0)
			n++;
		try {
			return new String(b, at, n, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return new String(b, at, n);
		}
	}

	/** s in size bytes at at, zero padded (cut to leave at least one zero byte). */
	static void putText(byte[] b, int at, int size, String s) {
		java.util.Arrays.fill(b, at, at + size, (byte) 0);
		if (s == null)
			return;
		try {
			byte[] bytes = s.getBytes("ISO-8859-1");
			System.arraycopy(bytes, 0, b, at, Math.min(size - 1, bytes.length));
		} catch (UnsupportedEncodingException e) {
			// ISO-8859-1 is always there
		}
	}
}
