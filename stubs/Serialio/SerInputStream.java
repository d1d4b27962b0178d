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
}
