package usbsim;

import hwssim.WeatherStation;

/**
 * Stand-in part: a USB device that speaks HOBOtalk (usbsim.device=HT:SERIAL, see SimUSBBus), as
 * the HT command console reaches it through RalreVan.OConnectUSBHT. Each transfer is one HOBOtalk
 * packet as RalreVan.OConnectHOBOtalk builds it: C0 FD, host address, node address, length (high
 * byte first), the 8-bit sum of those four bytes, the stuffed serial-protocol frame, then the CRC
 * of everything from the host address on (low byte first). The frame inside goes to a weather
 * station stand-in (hwssim.WeatherStation, one in this process, product usbsim.ht.product: 22 or
 * 769, default 22; serial number SERIAL), and its reply goes back in a packet of the same form.
 * The device has no product ID of its own on the bus (0).
 */
public class SimModelHT extends SimLogger {

	private static final int HEADER = 7;

	private final WeatherStation station;

	public SimModelHT(String serial) {
		super(serial);
		station = new WeatherStation(SimSettings.getInt("usbsim.ht.product", 22), Long.parseLong(serial));
	}

	public int productID() {
		return 0;
	}

	public String description() {
		return "Simulated HOBOtalk device";
	}

	public int memorySize() {
		return 0;
	}

	protected int[] channelBits() {
		return new int[0];
	}

	protected int[] defaultRaw() {
		return new int[0];
	}

	/** Answers one HOBOtalk packet; a packet or frame that does not check is refused. */
	public synchronized int execute(byte[] cmd, byte[] resp, long now) {
		if (cmd == null || cmd.length < HEADER + 2 || (cmd[0] & 0xFF) != 0xC0 || (cmd[1] & 0xFF) != 0xFD
				|| (byte) (cmd[2] + cmd[3] + cmd[4] + cmd[5]) != cmd[6])
			return ERR_BAD_ARGUMENT;
		int length = get(cmd, 4, 2);
		int end = HEADER + length;
		if (end + 2 > cmd.length || length < 2 || (cmd[HEADER] & 0xFF) != 0xC0 || (cmd[end - 1] & 0xFF) != 0xFD)
			return ERR_BAD_ARGUMENT;
		int crc = WeatherStation.crc(cmd, 2, end);
		if ((cmd[end] & 0xFF) != (crc & 0xFF) || (cmd[end + 1] & 0xFF) != (crc >> 8))
			return ERR_BAD_ARGUMENT;
		byte[] inner = new byte[length - 2];
		System.arraycopy(cmd, HEADER + 1, inner, 0, inner.length);
		byte[] request = WeatherStation.unframe(inner, inner.length);
		if (request == null)
			return ERR_BAD_ARGUMENT;
		byte[] reply = station.handle(request);
		if (HEADER + reply.length + 2 > resp.length)
			return ERR_BAD_ARGUMENT;
		System.arraycopy(cmd, 0, resp, 0, 4);
		put(resp, 4, reply.length, 2);
		resp[6] = (byte) (resp[2] + resp[3] + resp[4] + resp[5]);
		System.arraycopy(reply, 0, resp, HEADER, reply.length);
		crc = WeatherStation.crc(resp, 2, HEADER + reply.length);
		resp[HEADER + reply.length] = (byte) crc;
		resp[HEADER + reply.length + 1] = (byte) (crc >> 8);
		return HEADER + reply.length + 2;
	}
}
