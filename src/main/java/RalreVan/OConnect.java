package RalreVan;

/**
 * OConnect is the base of every connection to a logger (USB, serial, TCP, modem): the system and
 * device it serves, the reply buffer, the status of the last transfer, and the serial frame check
 * (CRC-16 with the reflected X.25 table, initial 0xFFFF, result inverted, stored low byte first).
 * Subclasses do the transfers.
 */
public abstract class OConnect {

	/** Start and end flags of a serial frame. */
	protected static final byte FRAME_START = (byte) 0xC0;
	protected static final byte FRAME_END = (byte) 0xFD;

	/** CRC-16 table of the reflected polynomial 0x8408 (X.25 / PPP frame check). */
	protected static final int[] c = makeCRCTable();

	protected OnsetSystem m_objMyOnset;
	protected ODevice m_objDevice;
	protected OResponseData m_objResponseData;
	protected byte[] m_bySerialNumber;
	protected byte[] m_byLastSerialNumber;
	protected int m_iFlushes;

	private int lastStatus;
	private int statusSeverity;
	private int readDataLength;

	private static int[] makeCRCTable() {
		int[] table = new int[256];
		for (int i = 0; i < 256; i++) {
			int crc = i;
			for (int bit = 0; bit < 8; bit++)
				crc = ((crc & 1) != 0) ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
			table[i] = crc;
		}
		return table;
	}

	//---------------- transfers (subclasses) ----------------

	public abstract boolean open(String portName, int baudRate);

	public abstract void close();

	public abstract void flush();

	public abstract boolean isOpen();

	public abstract int getIOStatus();

	public abstract int readBytes(byte[] buffer, int count, int timeout);

	public abstract int writeBytes(byte[] buffer, int length);

	public abstract boolean transmitCommand(byte[] command, byte[] response, short delay, int retries);

	public abstract boolean transmitCommand(byte[] command, byte[] response, int retries, short delay);

	public abstract boolean transmitCommand(byte[] command, int readSize, int delay, int retries);

	/** Same as transmitCommand(command, response, (int) retries, delay). */
	public boolean transmitCommand(byte[] command, byte[] response, short retries, short delay) {
		return transmitCommand(command, response, (int) retries, delay);
	}

	//---------------- state ----------------

	public ODevice getODevice() {
		return m_objDevice;
	}

	public int getLastStatus() {
		return lastStatus;
	}

	public void setLastStatus(int status) {
		lastStatus = status;
	}

	public void setStatusSeverity(int severity) {
		statusSeverity = severity;
	}

	/** Severity of the last failed transfer (OMessageLibrary.SEVERITY_*), 0 after a success. */
	public int getStatusSeverity() {
		return statusSeverity;
	}

	/** Number of bytes the last transfer read. */
	public int getReadDataLength() {
		return readDataLength;
	}

	public void setReadDataLength(int length) {
		readDataLength = length;
	}

	/** Number of data bytes in the last block reply. */
	public int getDataSize() {
		return readDataLength;
	}

	/** Clears the status and the serial numbers seen, before the connection is closed and reused. */
	public void prepareForReuse() {
		lastStatus = 0;
		statusSeverity = 0;
		readDataLength = 0;
		if (m_bySerialNumber != null)
			java.util.Arrays.fill(m_bySerialNumber, (byte) -1);
		if (m_byLastSerialNumber != null)
			java.util.Arrays.fill(m_byLastSerialNumber, (byte) -1);
	}

	/** Zeroes the first length bytes of buffer. */
	protected void nullOutBuffer(byte[] buffer, int length) {
		java.util.Arrays.fill(buffer, 0, Math.min(length, buffer.length), (byte) 0);
	}

	//---------------- serial frame check ----------------

	/** CRC of buf[start .. end), as written in a frame. */
	private static int crc(byte[] buf, int start, int end) {
		int crc = 0xFFFF;
		for (int i = start; i < end; i++)
			crc = c[(crc ^ buf[i]) & 0xFF] ^ (crc >> 8);
		return ~crc;
	}

	/**
	 * Appends the CRC of buf[start .. end) at end, low byte first, and returns the new end.
	 */
	protected int appendCRC(byte[] buf, int start, int end) {
		int crc = crc(buf, start, end);
		buf[end] = (byte) (crc & 0xFF);
		buf[end + 1] = (byte) ((crc >> 8) & 0xFF);
		return end + 2;
	}

	/**
	 * Checks an unstuffed frame of length bytes: start flag, bytes from 1 up to the two CRC bytes,
	 * the CRC (low byte first), then the end flag as the last byte.
	 */
	protected boolean checkCRC(byte[] buf, int length) {
		if (length < 4)
			return false;
		int crcAt = length - 3;
		int crc = crc(buf, 1, crcAt);
		return buf[crcAt] == (byte) (crc & 0xFF) && buf[crcAt + 1] == (byte) ((crc >> 8) & 0xFF);
	}

	/**
	 * Finds the first frame in the first length bytes of buf: moves it to the start of buf and
	 * returns its length up to and including the end flag, or 0 when there is no whole frame.
	 */
	protected int filterCommandResponse(byte[] buf, int length) {
		int start = -1;
		for (int i = 0; i < length; i++)
			if (buf[i] == FRAME_START) {
				start = i;
				break;
			}
		if (start < 0)
			return 0;
		int end = -1;
		for (int i = start + 1; i < length; i++)
			if (buf[i] == FRAME_END) {
				end = i;
				break;
			}
		if (end < 0)
			return 0;
		int frameLength = end - start + 1;
		System.arraycopy(buf, start, buf, 0, frameLength);
		return frameLength;
	}
}
