package RalreVan;

import java.io.IOException;
import java.util.logging.Level;

/**
 * OConnectUSBHT carries the HOBOtalk packet protocol over a USB device (the serial variant is
 * OConnectSerialHT). Each packet written goes to the device as one USB transfer through the
 * driver; the reply bytes are kept in an input buffer that the HOBOtalk reader takes them from.
 */
public class OConnectUSBHT extends OConnectHOBOtalk {

	/** Room for the largest HOBOtalk reply: a framed block with its packet header. */
	private static final int INPUT_BUFFER_SIZE = 1024;

	private byte[] input = new byte[INPUT_BUFFER_SIZE];
	private int inputLength;
	private int inputPosition;
	private int markPosition;

	public OConnectUSBHT(OResponseData responseData, OnsetSystem onsetSystem, ODevice device) {
		super("USB");
		m_objResponseData = responseData;
		m_objMyOnset = onsetSystem;
		m_objDevice = device;
	}

	/** Opens the device through the driver; the port name and rate do not apply to USB. */
	public boolean open(String portName, int baudRate) {
		short status = m_objMyOnset.getDriverInterface().open(m_objDevice.getDeviceHandle());
		m_objDevice.setOpen(status == 0);
		setLastStatus(status == 0 ? 0 : OMessageLibrary.COULD_NOT_OPEN_LOGGER);
		return status == 0;
	}

	public void close() {
		if (m_objDevice.isOpen()) {
			setLastStatus(m_objMyOnset.getDriverInterface().close(m_objDevice.getDeviceHandle()));
			m_objDevice.setOpen(false);
		}
	}

	public boolean isOpen() {
		return m_objDevice.isOpen();
	}

	/** Drops the reply bytes not read yet. */
	public void flush() {
		m_iFlushes++;
		inputLength = 0;
		inputPosition = 0;
		markPosition = 0;
	}

	public int getIOStatus() {
		return getLastStatus();
	}

	public int dataAvailable() {
		return inputLength - inputPosition;
	}

	public int readBytes(byte[] buffer, int offset, int length) {
		int count = Math.min(length, dataAvailable());
		System.arraycopy(input, inputPosition, buffer, offset, count);
		inputPosition += count;
		return count;
	}

	/** Sends the first length bytes as one transfer and keeps the device's reply for reading. */
	public int writeBytes(byte[] buffer, int length) {
		if (!m_objDevice.isOpen() && !open(null, 0))
			return -1;
		byte[] packet = new byte[length];
		System.arraycopy(buffer, 0, packet, 0, length);
		byte[] reply = new byte[INPUT_BUFFER_SIZE];
		int status = m_objMyOnset.getDriverInterface().executeCommand2(m_objDevice.getDeviceHandle(), packet, reply,
				(short) 500);
		if (status < 0) {
			setLastStatus(status & 0xFFFFFF);
			setStatusSeverity((status & 0xF000000) >> 24);
			return -1;
		}
		int count = Math.min(status, INPUT_BUFFER_SIZE - inputLength);
		System.arraycopy(reply, 0, input, inputLength, count);
		inputLength += count;
		return length;
	}

	public void mark(int readLimit) {
		markPosition = inputPosition;
	}

	public void reset() {
		inputPosition = markPosition;
	}

	/** Like readBytes, but -1 when no reply byte is waiting. */
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (dataAvailable() == 0)
			return -1;
		return readBytes(buffer, offset, length);
	}

	/** Same as the serial variant: this form is not used over HOBOtalk. */
	public boolean transmitCommand(byte[] command, byte[] response, int retries, short delay) {
		m_objMyOnset.writeLoggingMessage(Level.FINER, "OConnectUSBHT: This variant of transmitCommand() not implemented");
		return false;
	}

	/**
	 * Sends a logger command in a HOBOtalk packet and reads the reply into the response data:
	 * the first delay waits for the reply, the second between reply bytes.
	 */
	public boolean transmitCommand(byte[] command, int replyDelay, int byteDelay, int retries) {
		return transmitOSERCommand(command, replyDelay, byteDelay, retries);
	}
}
