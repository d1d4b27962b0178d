package Serialio;

import java.io.IOException;

/**
 * Stands in for the SerialPortLocal class of the Serialio serial port library: an open serial
 * port. This machine has no serial port support yet (the real port work will hand on to
 * com.fazecast:jSerialComm), so opening a port fails with an IOException, as the library does for
 * a port that is not there.
 */
public class SerialPortLocal {

	private SerialConfig config;

	public SerialPortLocal(SerialConfig config) throws IOException {
		this.config = config;
		throw new IOException("Serial port " + config.getPortName() + " is not available");
	}

	public String getDevName() {
		return config.getPortName();
	}

	/** Library bit rate code: 9 = 38400, 10 = 57600, 11 = 115200. */
	public void setBitRate(int code) throws IOException {
		throw new IOException("Serial port " + config.getPortName() + " is not open");
	}

	public void setTimeoutRx(int milliseconds) throws IOException {
		throw new IOException("Serial port " + config.getPortName() + " is not open");
	}

	/** Drops the bytes waiting in the receive queue. */
	public void rxFlush() throws IOException {
		throw new IOException("Serial port " + config.getPortName() + " is not open");
	}

	/** Waits until every byte written has been sent. */
	public void txDrain() throws IOException {
		throw new IOException("Serial port " + config.getPortName() + " is not open");
	}

	/** Next received byte, or -1 when none came within the receive timeout. */
	public int getByte() throws IOException {
		throw new IOException("Serial port " + config.getPortName() + " is not open");
	}

	public void putData(byte[] data, int offset, int length) throws IOException {
		throw new IOException("Serial port " + config.getPortName() + " is not open");
	}

	public void close() throws IOException {
	}
}
