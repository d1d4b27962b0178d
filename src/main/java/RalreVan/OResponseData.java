package RalreVan;

/**
 * OResponseData is the buffer a connection fills with a device reply, and for a readout the whole
 * logger memory image. m_byLoggerData is the buffer; the response length says how many bytes of it
 * are valid.
 */
public class OResponseData {

	/**
	 * Size used by the no-argument constructor: room for one stuffed serial frame of a 256-byte
	 * block (the largest single reply the serial connections read) with its framing.
	 */
	public static final int DEFAULT_SIZE = 1024;

	public byte[] m_byLoggerData;
	private int responseLength;
	private byte commandByte;

	public OResponseData() {
		this(DEFAULT_SIZE);
	}

	public OResponseData(int size) {
		m_byLoggerData = new byte[size];
		responseLength = 0;
	}

	public byte[] getLoggerData() {
		return m_byLoggerData;
	}

	public int getResponseLength() {
		return responseLength;
	}

	public void setResponseLength(int responseLength) {
		this.responseLength = responseLength;
	}

	public void setCommandByte(byte commandByte) {
		this.commandByte = commandByte;
	}
}
