package Serialio;

import java.io.IOException;

import com.fazecast.jSerialComm.SerialPort;

/**
 * Stands in for the SerialPortLocal class of the Serialio serial port library: an open serial
 * port. The port work is handed on to jSerialComm; opening a port that is not there, or that
 * cannot be opened, throws an IOException as the library does.
 */
public class SerialPortLocal {

	private SerialConfig config;
	private SerialPort port;

	public SerialPortLocal(SerialConfig config) throws IOException {
		this.config = config;
		if (config.getPortName() == null)
			throw new IOException("No serial port named");
		try {
			port = SerialPort.getCommPort(config.getPortName());
		} catch (Exception e) {
			throw new IOException("Serial port " + config.getPortName() + " is not available");
		}
		if (!port.openPort())
			throw new IOException("Serial port " + config.getPortName() + " could not be opened");
		int rate = config.getBitRate() > 0 ? config.getBitRate() : 38400;
		port.setComPortParameters(rate, 5 + config.getDataBits(),
				config.getStopBits() == 0 ? SerialPort.ONE_STOP_BIT : SerialPort.TWO_STOP_BITS,
				config.getParity() == 1 ? SerialPort.ODD_PARITY : config.getParity() == 2 ? SerialPort.EVEN_PARITY
						: SerialPort.NO_PARITY);
		setTimeoutRx(100);
	}

	public String getDevName() {
		return config.getPortName();
	}

	/** Library bit rate code: 9 = 38400, 10 = 57600, 11 = 115200 (other codes: 38400). */
	public void setBitRate(int code) throws IOException {
		port.setBaudRate(code == 11 ? 115200 : code == 10 ? 57600 : 38400);
	}

	public void setTimeoutRx(int milliseconds) throws IOException {
		port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, milliseconds, 0);
	}

	/** Drops the bytes waiting in the receive queue. */
	public void rxFlush() throws IOException {
		byte[] buffer = new byte[256];
		int n;
		while ((n = port.bytesAvailable()) > 0)
			if (port.readBytes(buffer, Math.min(n, buffer.length)) < 0)
				throw new IOException("Serial port " + config.getPortName() + " read failed");
	}

	/** Waits until every byte written has been sent. */
	public void txDrain() throws IOException {
		while (port.bytesAwaitingWrite() > 0) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IOException("interrupted");
			}
		}
	}

	/** Next received byte, or -1 when none came within the receive timeout. */
	public int getByte() throws IOException {
		byte[] one = new byte[1];
		int n = port.readBytes(one, 1);
		if (n < 0)
			throw new IOException("Serial port " + config.getPortName() + " read failed");
		return n == 0 ? -1 : one[0] & 0xFF;
	}

	public void putData(byte[] data, int offset, int length) throws IOException {
		if (port.writeBytes(data, length, offset) != length)
			throw new IOException("Serial port " + config.getPortName() + " write failed");
	}

	public void close() throws IOException {
		port.closePort();
	}

	/** Bytes received and not yet read (for SerInputStream.available). */
	int bytesAvailable() {
		return Math.max(0, port.bytesAvailable());
	}
}
