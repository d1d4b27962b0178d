package hwssim;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

/**
 * Stands in for a weather station (a serial-protocol logger) reached over the network: it speaks
 * the OSER frame (start flag C0, comm byte, length, command, CRC-16 low byte first, end flag FD,
 * bytes C0/FD/7D stuffed as 7D, b^0x20) on a localhost TCP port. Its state is a memory (the data
 * file area, the launch block and one record per sensor channel), a clock, the launch state and
 * the readings setting (temperature, rh, wind, rain, battery in percent); every reply is computed from that
 * state. Samples are written into the data file area as they fall due on the clock.
 *
 * Start: java -cp CLASSES hwssim.WeatherStation [--port N] [--product 22|769] [--serial N]
 * [--readings FILE] [name=value ...]; see the README, section "Stand-ins (stubs/)".
 */
public class WeatherStation {

	// commands (logger frames, comm byte 0)
	static final int GET_INFO = 0x41, WRITE_AT_ADDR = 0x42, GET_CONVERSION = 0x43, STOP = 0x44,
			READ_AT_ADDR = 0x45, LAUNCH = 0x46, BATTERY = 0x47, TERMINATE_COMM = 0x49, GET_RTC = 0x4B,
			SET_RTC = 0x4C, GET_DATAFILE_PTR = 0x4D, GET_LOGGER_STATUS = 0x4F, GET_SENSOR_HEADER = 0x50,
			ATTACHED_SENSORS = 0x51, MBR = 0x5C, CONFIG = 0x5E, SET_EXCITATION = 0x5F;
	// commands of the communications module (comm byte 0x20, product 769 only)
	static final int COMM_GET_MODEM_INFO = 0x01, COMM_GET_RELAY_STATE = 0x02, COMM_GET_SYSTEM_TIME = 0x03;

	// reply status bytes
	static final int OK = 0, BAD_ADDRESS = 1, READ_ONLY = 2, BUSY = 3, BAD_VALUE = 4, UNSUPPORTED = 5;

	// memory map
	public static final int DATA_SIZE = 0x10000;
	public static final int LAUNCH_BLOCK = 0x100000, LAUNCH_BLOCK_SIZE = 64;
	public static final int CHANNEL_BASE = 0x200000, SLOT_STRIDE = 0x400, CHANNEL_STRIDE = 0x80,
			RECORD_SIZE = 96;

	/** Channel hardware: reading name, sensor slot, property, units, measurement range. */
	static final String[][] CHANNELS = {
			{ "temperature", "0", "Temperature", "\u00b0C", "-40", "75" },
			{ "rh", "0", "RH", "%", "0", "100" },
			{ "wind", "1", "Wind Speed", "m/s", "0", "76" },
			{ "rain", "2", "Rain", "mm", "0", "100" } };
	/** Sensors by slot: serial number and description. */
	static final String[][] SENSORS = { { "30000001", "Temperature/RH Sensor" },
			{ "30000002", "Wind Speed Sensor" }, { "30000003", "Rain Gauge" } };
	/** Gain ranges, widest first: voltage low/high, current low/high. */
	static final float[][] GAINS = { { 0f, 5f, 0f, 20f }, { 0f, 2.5f, 0f, 10f }, { 0f, 1.25f, 0f, 5f } };

	final int product;
	final long serial;
	final Properties readings = new Properties();
	File readingsFile;
	long readingsFileTime;

	final byte[] data = new byte[DATA_SIZE];
	final byte[] launchBlock = new byte[LAUNCH_BLOCK_SIZE];
	/** Channel records as written, and as last applied by CONFIG (what the station works with). */
	final byte[][] records = new byte[CHANNELS.length][RECORD_SIZE];
	final byte[][] applied = new byte[CHANNELS.length][RECORD_SIZE];

	long clockOffset; // station seconds = system seconds + clockOffset
	boolean launched, logging, full, excitation, relayClosed;
	long launchTime, startTime, interval;
	int dataPtr, samples;
	int[] logged = new int[0]; // channel indices logged, in header order

	public WeatherStation(int product, long serial) {
		this.product = product;
		this.serial = serial;
		readings.setProperty("temperature", "21.5");
		readings.setProperty("rh", "45");
		readings.setProperty("wind", "3.2");
		readings.setProperty("rain", "0.2");
		readings.setProperty("battery", "85");
		for (int i = 0; i < CHANNELS.length; i++) {
			byte[] r = records[i];
			r[0] = 3; // enabled, voltage
			r[1] = 1; // 0 - 2.5 V
			r[2] = (byte) 255;
			r[7] = 1; // valid
			putFloat(r, 8, 0f);
			putFloat(r, 12, 2.5f);
			putFloat(r, 16, Float.parseFloat(CHANNELS[i][4]));
			putFloat(r, 20, Float.parseFloat(CHANNELS[i][5]));
			putFloat(r, 24, Float.parseFloat(CHANNELS[i][4]));
			putFloat(r, 28, Float.parseFloat(CHANNELS[i][5]));
			putString(r, 32, 16, CHANNELS[i][2]);
			putString(r, 48, 8, CHANNELS[i][3]);
			System.arraycopy(r, 0, applied[i], 0, RECORD_SIZE);
		}
	}

	/** Sets one reading of the setting (temperature, rh, wind, rain, battery). */
	public synchronized void setReading(String name, double value) {
		readings.setProperty(name, Double.toString(value));
	}

	//---------------- framing ----------------

	public static int crc(byte[] buf, int start, int end) {
		int crc = 0xFFFF;
		for (int i = start; i < end; i++) {
			crc ^= buf[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++)
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
		}
		return ~crc & 0xFFFF;
	}

	/** A whole stuffed frame: C0, comm, length, body, CRC (low first), FD. */
	public static byte[] frame(int comm, byte[] body) {
		byte[] raw = new byte[body.length + 5];
		raw[0] = (byte) 0xC0;
		raw[1] = (byte) comm;
		raw[2] = (byte) body.length;
		System.arraycopy(body, 0, raw, 3, body.length);
		int crc = crc(raw, 1, body.length + 3);
		raw[body.length + 3] = (byte) crc;
		raw[body.length + 4] = (byte) (crc >> 8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0xC0);
		for (int i = 1; i < raw.length; i++) {
			int b = raw[i] & 0xFF;
			if (b == 0xC0 || b == 0xFD || b == 0x7D) {
				out.write(0x7D);
				out.write(b ^ 0x20);
			} else
				out.write(b);
		}
		out.write(0xFD);
		return out.toByteArray();
	}

	/**
	 * Unstuffs the bytes between a C0 and the following FD (both excluded) and checks the CRC;
	 * returns comm byte, length and command bytes, or null for a frame that does not check.
	 */
	public static byte[] unframe(byte[] stuffed, int length) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < length; i++) {
			int b = stuffed[i] & 0xFF;
			if (b == 0x7D && i + 1 < length)
				b = (stuffed[++i] & 0xFF) ^ 0x20;
			out.write(b);
		}
		byte[] raw = out.toByteArray();
		if (raw.length < 5)
			return null;
		int crc = crc(raw, 0, raw.length - 2);
		if ((raw[raw.length - 2] & 0xFF) != (crc & 0xFF) || (raw[raw.length - 1] & 0xFF) != (crc >> 8))
			return null;
		byte[] result = new byte[raw.length - 2];
		System.arraycopy(raw, 0, result, 0, result.length);
		return result;
	}

	//---------------- commands ----------------

	/**
	 * Answers one unstuffed, checked frame (comm byte, length, command bytes) with the stuffed
	 * reply frames: one for most commands, one per block for MBR.
	 */
	public synchronized byte[] handle(byte[] request) {
		int comm = request[0] & 0xFF;
		int cmd = request[2] & 0xFF;
		byte[] args = new byte[request.length - 3];
		System.arraycopy(request, 3, args, 0, args.length);
		catchUp();
		if (comm == 0x20)
			return commReply(cmd, args);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(~cmd);
		switch (cmd) {
		case GET_INFO:
			body.write(OK);
			writeInt(body, product, 2);
			writeInt(body, serial, 4);
			writeInt(body, 110, 2);
			writeInt(body, DATA_SIZE, 4);
			writeString(body, "Weather Station");
			break;
		case GET_LOGGER_STATUS:
			body.write(OK);
			body.write((launched ? 1 : 0) | (logging ? 2 : 0) | (full ? 4 : 0)
					| (logging && now() < startTime ? 8 : 0));
			writeInt(body, launchTime, 4);
			writeInt(body, startTime, 4);
			writeInt(body, interval, 4);
			writeInt(body, samples, 4);
			writeInt(body, dataPtr, 4);
			writeInt(body, Math.round(reading("battery")), 2);
			body.write(excitation ? 1 : 0);
			break;
		case GET_RTC:
			body.write(OK);
			writeInt(body, now(), 4);
			break;
		case SET_RTC:
			if (args.length < 4)
				return error(cmd, BAD_VALUE);
			clockOffset = toInt(args, 0, 4) - System.currentTimeMillis() / 1000;
			body.write(OK);
			break;
		case BATTERY:
			body.write(OK);
			writeInt(body, Math.round(reading("battery")), 2);
			break;
		case GET_DATAFILE_PTR:
			body.write(OK);
			writeInt(body, dataPtr, 4);
			break;
		case ATTACHED_SENSORS:
			body.write(OK);
			body.write(SENSORS.length);
			for (int s = 0; s < SENSORS.length; s++) {
				body.write(s);
				writeInt(body, Long.parseLong(SENSORS[s][0]), 4);
			}
			break;
		case GET_SENSOR_HEADER: {
			int slot = args.length > 0 ? args[0] : -1;
			if (slot < 0 || slot >= SENSORS.length)
				return error(cmd, BAD_ADDRESS);
			body.write(OK);
			writeInt(body, Long.parseLong(SENSORS[slot][0]), 4);
			body.write(1); // configurable
			body.write(channelsOf(slot).length);
			body.write(12); // firmware 1.2
			body.write(product == 769 ? 3 : 1); // module type
			body.write(GAINS.length);
			for (int g = 0; g < GAINS.length; g++)
				for (int k = 0; k < 4; k++)
					writeInt(body, Float.floatToIntBits(GAINS[g][k]), 4);
			writeString(body, "V\0\0\0mA\0\0");
			writeString(body, SENSORS[slot][1]);
			break;
		}
		case GET_CONVERSION: {
			int slot = args.length > 0 ? args[0] : -1;
			if (slot < 0 || slot >= SENSORS.length)
				return error(cmd, BAD_ADDRESS);
			body.write(OK);
			int[] chans = channelsOf(slot);
			for (int i = 0; i < chans.length; i++)
				writeInt(body, count(chans[i]), 2);
			break;
		}
		case READ_AT_ADDR: {
			if (args.length < 4)
				return error(cmd, BAD_VALUE);
			int address = toInt(args, 0, 3);
			int length = (args[3] & 0xFF) == 0 ? 256 : args[3] & 0xFF;
			byte[] bytes = read(address, length);
			if (bytes == null)
				return error(cmd, BAD_ADDRESS);
			body.write(OK);
			body.write(bytes, 0, bytes.length);
			break;
		}
		case WRITE_AT_ADDR: {
			if (args.length < 5)
				return error(cmd, BAD_VALUE);
			body.write(write(toInt(args, 0, 4), args, 4, args.length - 4));
			break;
		}
		case CONFIG: {
			if (args.length < 3)
				return error(cmd, BAD_VALUE);
			body.write(config(args[0], args[2]));
			break;
		}
		case SET_EXCITATION:
			excitation = args.length > 0 && args[0] != 0;
			body.write(OK);
			break;
		case LAUNCH:
			body.write(launch());
			break;
		case STOP:
			logging = false;
			body.write(OK);
			break;
		case TERMINATE_COMM:
			body.write(OK);
			break;
		case MBR:
			return multiBlockRead(args);
		default:
			return error(cmd, UNSUPPORTED);
		}
		return frame(0, body.toByteArray());
	}

	byte[] commReply(int cmd, byte[] args) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(~cmd);
		if (product != 769) {
			body.write(UNSUPPORTED);
			return frame(0x20, body.toByteArray());
		}
		switch (cmd) {
		case COMM_GET_MODEM_INFO:
			body.write(OK);
			writeString(body, "35" + pad(serial, 13));
			writeString(body, "310" + pad(serial, 12));
			break;
		case COMM_GET_RELAY_STATE:
			body.write(OK);
			body.write(relayClosed ? 1 : 0);
			break;
		case COMM_GET_SYSTEM_TIME:
			body.write(OK);
			writeInt(body, now(), 4);
			break;
		default:
			body.write(UNSUPPORTED);
		}
		return frame(0x20, body.toByteArray());
	}

	/** A frame that answers cmd without inverting it: the command could not be carried out. */
	static byte[] error(int cmd, int status) {
		return frame(0x60, new byte[] { (byte) cmd, (byte) status });
	}

	/** MBR AD DR AD BL: BL frames of a 3-byte offset from AD DR AD and 256 bytes of the data area. */
	byte[] multiBlockRead(byte[] args) {
		if (args.length < 4 || args[3] == 0)
			return error(MBR, BAD_VALUE);
		int address = toInt(args, 0, 3);
		int blocks = args[3] & 0xFF;
		if (address + blocks * 256 > DATA_SIZE)
			return error(MBR, BAD_ADDRESS);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = 0; b < blocks; b++) {
			byte[] body = new byte[1 + 3 + 256];
			body[0] = (byte) ~MBR;
			int offset = b * 256;
			body[1] = (byte) (offset >> 16);
			body[2] = (byte) (offset >> 8);
			body[3] = (byte) offset;
			System.arraycopy(data, address + offset, body, 4, 256);
			byte[] f = frame(0, body);
			out.write(f, 0, f.length);
		}
		return out.toByteArray();
	}

	byte[] read(int address, int length) {
		if (address >= 0 && address + length <= DATA_SIZE)
			return copy(data, address, length);
		if (address >= LAUNCH_BLOCK && address + length <= LAUNCH_BLOCK + LAUNCH_BLOCK_SIZE)
			return copy(launchBlock, address - LAUNCH_BLOCK, length);
		int[] at = recordAt(address, length);
		if (at != null)
			return copy(records[at[0]], at[1], length);
		return null;
	}

	int write(int address, byte[] src, int offset, int length) {
		if (address >= 0 && address < DATA_SIZE)
			return READ_ONLY;
		if (address >= LAUNCH_BLOCK && address + length <= LAUNCH_BLOCK + LAUNCH_BLOCK_SIZE) {
			System.arraycopy(src, offset, launchBlock, address - LAUNCH_BLOCK, length);
			return OK;
		}
		int[] at = recordAt(address, length);
		if (at == null)
			return BAD_ADDRESS;
		System.arraycopy(src, offset, records[at[0]], at[1], length);
		return OK;
	}

	/** Channel index and offset in its record of an address range inside one record, or null. */
	int[] recordAt(int address, int length) {
		int rel = address - CHANNEL_BASE;
		if (rel < 0)
			return null;
		int slot = rel / SLOT_STRIDE;
		int ch = (rel % SLOT_STRIDE) / CHANNEL_STRIDE;
		int off = rel % CHANNEL_STRIDE;
		int[] chans = slot < SENSORS.length ? channelsOf(slot) : new int[0];
		if (ch >= chans.length || off + length > RECORD_SIZE)
			return null;
		return new int[] { chans[ch], off };
	}

	/** CONFIG SL LN SC: applies the written record of channel SC of sensor SL, or restores it. */
	int config(int slot, int ch) {
		int[] chans = slot >= 0 && slot < SENSORS.length ? channelsOf(slot) : new int[0];
		if (ch < 0 || ch >= chans.length)
			return BAD_ADDRESS;
		int i = chans[ch];
		byte[] r = records[i];
		if (logging) {
			System.arraycopy(applied[i], 0, r, 0, RECORD_SIZE);
			return BUSY;
		}
		int gain = r[1] & 0xFF;
		boolean voltage = (r[0] & 2) != 0;
		float nativeHigh = getFloat(r, 12);
		if (gain >= GAINS.length || getFloat(r, 8) > nativeHigh || nativeHigh > GAINS[0][voltage ? 1 : 3]
				|| !(getFloat(r, 20) > getFloat(r, 16))) {
			System.arraycopy(applied[i], 0, r, 0, RECORD_SIZE);
			return BAD_VALUE;
		}
		System.arraycopy(r, 0, applied[i], 0, RECORD_SIZE);
		return OK;
	}

	/** LAUNCH: writes the data file header from the launch block and the channels, then logs. */
	int launch() {
		if (logging)
			return BUSY;
		interval = toInt(launchBlock, 0, 4);
		if (interval < 1)
			return BAD_VALUE;
		int count = 0;
		for (int i = 0; i < CHANNELS.length; i++)
			if ((applied[i][0] & 1) != 0)
				count++;
		logged = new int[count];
		for (int i = 0, k = 0; i < CHANNELS.length; i++)
			if ((applied[i][0] & 1) != 0)
				logged[k++] = i;
		java.util.Arrays.fill(data, (byte) 0xFF);
		launchTime = now();
		long requested = toInt(launchBlock, 4, 4) & 0xFFFFFFFFL;
		startTime = requested > launchTime ? requested : launchTime;

		ByteArrayOutputStream h = new ByteArrayOutputStream();
		writeTag(h, 50, (product == 769 ? "U30-NRC" : "H22-001").getBytes());
		byte[] sn = new byte[4];
		putInt(sn, 0, serial, 4);
		writeTag(h, 1, sn);
		writeTag(h, 51, "Weather Station".getBytes());
		byte[] start = new byte[74];
		putInt(start, 0, interval, 4);
		putInt(start, 4, startTime, 4);
		start[8] = (byte) logged.length;
		System.arraycopy(launchBlock, 8, start, 29, 4); // GMT offset, minutes
		System.arraycopy(launchBlock, 12, start, 33, 41); // description
		writeTag(h, 30, start);
		for (int k = 0; k < logged.length; k++) {
			int i = logged[k];
			byte[] r = applied[i];
			byte[] t = new byte[70];
			int slot = Integer.parseInt(CHANNELS[i][1]);
			t[0] = (byte) slot;
			t[1] = (byte) indexIn(channelsOf(slot), i);
			putInt(t, 2, Long.parseLong(SENSORS[slot][0]), 4);
			t[6] = 2; // bytes per sample
			System.arraycopy(r, 16, t, 7, 8); // measurement low, high
			System.arraycopy(r, 32, t, 15, 24); // property, units
			System.arraycopy(r, 56, t, 39, 31); // location
			writeTag(h, 60, t);
		}
		h.write(0xFF);
		h.write(0xFF);
		byte[] header = h.toByteArray();
		putInt(data, 0, 4 + header.length, 4);
		System.arraycopy(header, 0, data, 4, header.length);
		dataPtr = 4 + header.length;
		samples = 0;
		launched = true;
		logging = true;
		full = false;
		return OK;
	}

	/** Writes the samples that fell due on the clock since the last call. */
	void catchUp() {
		reloadReadings();
		if (!logging)
			return;
		long due = now() < startTime ? 0 : (now() - startTime) / interval + 1;
		int size = 2 * logged.length;
		while (samples < due) {
			if (dataPtr + size > DATA_SIZE) {
				full = true;
				logging = false;
				return;
			}
			for (int k = 0; k < logged.length; k++)
				putInt(data, dataPtr + 2 * k, count(logged[k]), 2);
			dataPtr += size;
			samples++;
		}
	}

	/** The reading of channel i as a 16-bit count over its measurement range. */
	int count(int i) {
		float low = getFloat(applied[i], 16);
		float high = getFloat(applied[i], 20);
		double c = Math.floor((reading(CHANNELS[i][0]) - low) / (high - low) * 65536.0);
		return (int) Math.max(0, Math.min(65535, c));
	}

	double reading(String name) {
		return Double.parseDouble(readings.getProperty(name, "0").trim());
	}

	void reloadReadings() {
		if (readingsFile == null || readingsFile.lastModified() == readingsFileTime)
			return;
		readingsFileTime = readingsFile.lastModified();
		try {
			InputStream in = new FileInputStream(readingsFile);
			readings.load(in);
			in.close();
		} catch (IOException e) {
			System.err.println("Cannot read " + readingsFile + ": " + e);
		}
	}

	long now() {
		return System.currentTimeMillis() / 1000 + clockOffset;
	}

	static int[] channelsOf(int slot) {
		int n = 0;
		for (int i = 0; i < CHANNELS.length; i++)
			if (Integer.parseInt(CHANNELS[i][1]) == slot)
				n++;
		int[] result = new int[n];
		for (int i = 0, k = 0; i < CHANNELS.length; i++)
			if (Integer.parseInt(CHANNELS[i][1]) == slot)
				result[k++] = i;
		return result;
	}

	//---------------- network ----------------

	/** Serves each connection on the port on its own thread until the process ends. */
	public void serve(ServerSocket server) throws IOException {
		while (true) {
			final Socket socket = server.accept();
			Thread connection = new Thread(new Runnable() {
				public void run() {
					try {
						talk(socket.getInputStream(), socket.getOutputStream());
					} catch (IOException e) {
						// connection dropped
					} finally {
						try {
							socket.close();
						} catch (IOException e) {
						}
					}
				}
			}, "connection " + socket.getPort());
			connection.setDaemon(true);
			connection.start();
		}
	}

	/** Reads frames until the stream ends and writes each reply. */
	void talk(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[1024];
		int n = -1; // -1: outside a frame
		int b;
		while ((b = in.read()) != -1) {
			if (b == 0xC0) {
				n = 0;
			} else if (b == 0xFD && n >= 0) {
				byte[] request = unframe(buf, n);
				n = -1;
				if (request != null) {
					out.write(handle(request));
					out.flush();
				}
			} else if (n >= 0 && n < buf.length) {
				buf[n++] = (byte) b;
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = 4700;
		int product = 22;
		long serial = 20123456;
		File readingsFile = null;
		Properties settings = new Properties();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--port"))
				port = Integer.parseInt(args[++i]);
			else if (args[i].equals("--product"))
				product = Integer.parseInt(args[++i]);
			else if (args[i].equals("--serial"))
				serial = Long.parseLong(args[++i]);
			else if (args[i].equals("--readings"))
				readingsFile = new File(args[++i]);
			else if (args[i].indexOf('=') > 0)
				settings.setProperty(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		}
		WeatherStation station = new WeatherStation(product, serial);
		station.readings.putAll(settings);
		station.readingsFile = readingsFile;
		ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		System.out.println("Weather station " + product + ", S/N " + serial + ", listening on localhost:"
				+ server.getLocalPort());
		station.serve(server);
	}

	//---------------- bytes ----------------

	static void writeTag(ByteArrayOutputStream out, int id, byte[] value) {
		out.write(id);
		out.write(value.length);
		out.write(value, 0, value.length);
	}

	static void writeInt(ByteArrayOutputStream out, long value, int size) {
		for (int k = size - 1; k >= 0; k--)
			out.write((int) (value >> (8 * k)));
	}

	static void writeString(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes();
		out.write(b, 0, b.length);
	}

	static void putInt(byte[] buf, int at, long value, int size) {
		for (int k = 0; k < size; k++)
			buf[at + k] = (byte) (value >> (8 * (size - 1 - k)));
	}

	static int toInt(byte[] buf, int at, int size) {
		int v = 0;
		for (int k = 0; k < size; k++)
			v = (v << 8) | (buf[at + k] & 0xFF);
		return v;
	}

	static void putFloat(byte[] buf, int at, float f) {
		putInt(buf, at, Float.floatToIntBits(f), 4);
	}

	static float getFloat(byte[] buf, int at) {
		return Float.intBitsToFloat(toInt(buf, at, 4));
	}

	static void putString(byte[] buf, int at, int size, String s) {
		byte[] b = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		System.arraycopy(b, 0, buf, at, Math.min(size, b.length));
	}

	static byte[] copy(byte[] src, int at, int length) {
		byte[] b = new byte[length];
		System.arraycopy(src, at, b, 0, length);
		return b;
	}

	static int indexIn(int[] a, int v) {
		for (int k = 0; k < a.length; k++)
			if (a[k] == v)
				return k;
		return -1;
	}

	static String pad(long v, int digits) {
		String s = Long.toString(v);
		while (s.length() < digits)
			s = "0" + s;
		return s.substring(s.length() - digits);
	}
}
