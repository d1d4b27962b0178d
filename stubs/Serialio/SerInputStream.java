package Serialio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stands in for the SerInputStream class of the Serialio serial port library: the received bytes
 * of a SerialPortLocal as an InputStream.
 */
public class SerInputStream extends InputStream {

	private SerialPortLocal port;

	public SerInputStream(SerialPortLocal port) throws IOException {
		this.port = port;
	}

	/** Next byte, or -1 when none came within the port's receive timeout. */
	public int read() throws IOException {
		return port.getByte();
	}

	/** The first byte waits up to the receive timeout; after it, only what has already arrived. */
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (length == 0)
			return 0;
		int b = port.getByte();
		if (b < 0)
			return -1;
		buffer[offset] = (byte) b;
		int n = 1;
		while (n < length && port.bytesAvailable() > 0)
			buffer[offset + n++] = (byte) port.getByte();
		return n;
	}

	public int available() throws IOException {
		return port.bytesAvailable();
	}
}
