package Serialio;

/**
 * Stands in for the SerialConfig class of the Serialio serial port library: the settings a port
 * is opened with (name, data bits, stop bits, parity and bit rate, receive buffer length).
 */
public class SerialConfig {

	private String portName;
	private int dataBits = 3;
	private int stopBits;
	private int parity;
	private int bitRate;
	private int rxLen;

	public SerialConfig(String portName) {
		this.portName = portName;
	}

	public String getPortName() {
		return portName;
	}

	/** Library code: 3 means 8 data bits. */
	public void setDataBits(int dataBits) {
		this.dataBits = dataBits;
	}

	/** Library code: 0 means 1 stop bit. */
	public void setStopBits(int stopBits) {
		this.stopBits = stopBits;
	}

	/** Library code: 0 means no parity. */
	public void setParity(int parity) {
		this.parity = parity;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public void setRxLen(int rxLen) {
		this.rxLen = rxLen;
	}

	int getDataBits() {
		return dataBits;
	}

	int getStopBits() {
		return stopBits;
	}

	int getParity() {
		return parity;
	}

	int getBitRate() {
		return bitRate;
	}
}
