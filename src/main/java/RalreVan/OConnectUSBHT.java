package RalreVan;

import java.io.IOException;

/**
 * OConnectUSBHT carries the HOBOtalk packet protocol over a USB device (the serial variant is
 * OConnectSerialHT). The transfers are SKELETON, filled by the device issues.
 */
public class OConnectUSBHT extends OConnectHOBOtalk {

	public OConnectUSBHT(OResponseData responseData, OnsetSystem onsetSystem, ODevice device) {
		super("USB");
		m_objResponseData = responseData;
		m_objMyOnset = onsetSystem;
		m_objDevice = device;
	}

	public boolean open(String portName, int baudRate) {
		/* SKELETON */
		return false;
	}

	public void close() {
		/* SKELETON */
	}

	public boolean isOpen() {
		/* SKELETON */
		return false;
	}

	public void flush() {
		/* SKELETON */
		m_iFlushes++;
	}

	public int getIOStatus() {
		return 0;
	}

	public int dataAvailable() {
		/* SKELETON */
		return 0;
	}

	public int readBytes(byte[] buffer, int offset, int length) {
		/* SKELETON */
		return -1;
	}

	public int writeBytes(byte[] buffer, int length) {
		/* SKELETON */
		return -1;
	}

	public void mark(int readLimit) {
	}

	public void reset() {
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		/* SKELETON */
		return -1;
	}

	public boolean transmitCommand(byte[] command, byte[] response, int retries, short delay) {
		/* SKELETON */
		return false;
	}

	public boolean transmitCommand(byte[] command, int readSize, int delay, int retries) {
		/* SKELETON */
		return false;
	}
}
