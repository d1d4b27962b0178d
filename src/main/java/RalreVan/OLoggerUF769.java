package RalreVan;

/**
 * OLoggerUF769 is the cellular weather station (product 769) on the serial protocol: besides the
 * station commands of OLoggerOSER, its communications module (frames with the comm byte set)
 * answers the cellular module's identity, the relay state and the system time, which the launch
 * window sends as a keep-alive.
 */
public class OLoggerUF769 extends OLoggerOSER {

	/** Commands of the communications module. */
	public static final byte COMM_GET_MODEM_INFO = 0x01;
	public static final byte COMM_GET_RELAY_STATE = 0x02;
	public static final byte COMM_GET_SYSTEM_TIME = 0x03;

	private String cellularIMEI = "";
	private String cellularIMSI = "";

	public OLoggerUF769() {
	}

	public OLoggerUF769(OnsetSystem onsetSystem, ODevice device) {
		super(onsetSystem, device);
		initObject(onsetSystem, device);
	}

	public void initObject(OnsetSystem onsetSystem, ODevice device) {
		super.initObject(onsetSystem, device);
		setProductID((short) 769);
	}

	public boolean hasRelays() {
		return true;
	}

	/**
	 * Sends a command to the communications module; returns the reply's data after its status
	 * byte, or null.
	 */
	protected synchronized byte[] sendCommCommand(byte command) {
		OConnectOSER connect = (OConnectOSER) getOConnect();
		if (!connect.transmitCommCommand(new byte[] { command }, 300, 1000, 3)) {
			m_iLastStatus = OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER;
			return null;
		}
		int length = m_objCommandData.getResponseLength();
		if (length < 1 || m_objCommandData.m_byLoggerData[0] != 0) {
			m_iLastStatus = length < 1 ? OMessageLibrary.INVALID_DATA_READ_FROM_LOGGER : m_objCommandData.m_byLoggerData[0] & 0xFF;
			return null;
		}
		m_iLastStatus = 0;
		byte[] reply = new byte[length - 1];
		System.arraycopy(m_objCommandData.m_byLoggerData, 1, reply, 0, reply.length);
		return reply;
	}

	/** Asks the cellular module for its identity (IMEI, IMSI: 15 digits each). */
	public boolean writeGetCGMInfoCommand() {
		byte[] reply = sendCommCommand(COMM_GET_MODEM_INFO);
		if (reply == null || reply.length < 30)
			return false;
		cellularIMEI = text(reply, 0, 15);
		cellularIMSI = text(reply, 15, 15);
		return true;
	}

	public String getCellularIMEI() {
		return cellularIMEI;
	}

	public String getCellularIMSI() {
		return cellularIMSI;
	}

	/** Reads the relay state: 0 open, 1 closed, or -1 on failure. */
	public int writeGetCurrentRelayStateCommand() {
		byte[] reply = sendCommCommand(COMM_GET_RELAY_STATE);
		if (reply == null || reply.length < 1)
			return -1;
		return reply[0];
	}

	/** Reads the station clock; used as keep-alive. */
	public boolean writeGetSystemTimeCommand() {
		return sendCommCommand(COMM_GET_SYSTEM_TIME) != null;
	}
}
