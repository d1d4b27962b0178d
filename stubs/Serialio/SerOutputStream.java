package Serialio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stands in for the SerOutputStream class of the Serialio serial port library: an OutputStream
 * that sends its bytes through a SerialPortLocal.
 */
public class SerOutputStream extends OutputStream {

	private SerialPortLocal port;

	public SerOutputStream(SerialPortLocal port) throws IOException {
		this.port = port;
	}

	public void write(int b) throws IOException {
		port.putData(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] data, int offset, int length) throws IOException {
		port.putData(data, offset, length);
	}
}
