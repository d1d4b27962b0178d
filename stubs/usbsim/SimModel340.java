package usbsim;

/**
 * Stand-in part: simulated accelerometer logger, product 340 (see SimUSBBus). Three 8-bit
 * acceleration channels X, Y and Z (usbsim.raw.0 .. usbsim.raw.2; 128 is 0 g, about 43 counts a
 * g) and an 8-bit battery channel (usbsim.raw.3); 64 KiB of memory and a 256-byte EEPROM. From
 * the factory the EEPROM holds the product ID (bytes 0-1) and the serial number (bytes 2-5, the
 * serial's digits as a number); the rest is erased (0xFF). Commands beyond the common set:
 *   ACCALIB 03 04 AX               AX 0, 1, 2: measures that axis now (the logger lies with the
 *                                  axis up, 1 g) and replies with the count in bytes 0-1;
 *                                  AX 3: stores the three counts in the EEPROM at CAL_ADDRESS
 *                                  (X, Y, Z, two bytes each) and replies with those six bytes.
 *                                  Step 3 before all three axes were measured, another axis, or
 *                                  any step while logging is refused.
 *   EEREAD  04 01 AD DR            64 bytes of EEPROM from AD DR
 *   EEWRITE 05 02 AD DR D0 D1 D2 D3 writes the four bytes at AD DR
 */
public class SimModel340 extends SimLogger {

	public static final int EEPROM_SIZE = 256;
	/** EEPROM address of the stored calibration counts. */
	public static final int CAL_ADDRESS = 0x10;

	private static final int[] BITS = { 8, 8, 8, 8 };
	private static final int AXES = 3;

	private final byte[] eeprom = new byte[EEPROM_SIZE];
	/** Counts measured by ACCALIB steps 0-2 since the last store; -1 for not measured. */
	private final int[] measured = { -1, -1, -1 };

	public SimModel340(String serial) {
		super(serial);
		java.util.Arrays.fill(eeprom, (byte) 0xFF);
		put(eeprom, 0, productID(), 2);
		long number;
		try {
			number = Long.parseLong(serial.trim());
		} catch (NumberFormatException e) {
			number = serial.hashCode();
		}
		put(eeprom, 2, number, 4);
	}

	public int productID() {
		return 340;
	}

	public String description() {
		return "Simulated accelerometer logger (340)";
	}

	public int memorySize() {
		return 65536;
	}

	protected int[] channelBits() {
		return BITS;
	}

	protected int[] defaultRaw() {
		// lying flat: X and Y at 0 g, Z at 1 g; battery about 3.0 V
		return new int[] { 128, 128, 171, 116 };
	}

	protected int extraCommand(byte[] cmd, byte[] resp, long now) {
		int group = cmd[0] & 0xFF;
		int sub = cmd[1] & 0xFF;
		if (group == 3 && sub == 4 && cmd.length >= 3)
			return calibrate(cmd[2] & 0xFF, resp);
		if (group == 4 && sub == 1 && cmd.length >= 4)
			return eepromRead(get(cmd, 2, 2), resp);
		if (group == 5 && sub == 2 && cmd.length >= 8)
			return eepromWrite(get(cmd, 2, 2), cmd, resp);
		return ERR_UNSUPPORTED;
	}

	private int calibrate(int step, byte[] resp) {
		if (isLogging() || step > AXES || resp.length < 8)
			return ERR_BAD_ARGUMENT;
		java.util.Arrays.fill(resp, 0, 8, (byte) 0);
		if (step < AXES) {
			measured[step] = rawReading(step);
			put(resp, 0, measured[step], 2);
			return 8;
		}
		for (int axis = 0; axis < AXES; axis++)
			if (measured[axis] < 0)
				return ERR_BAD_ARGUMENT;
		for (int axis = 0; axis < AXES; axis++) {
			put(eeprom, CAL_ADDRESS + 2 * axis, measured[axis], 2);
			put(resp, 2 * axis, measured[axis], 2);
			measured[axis] = -1;
		}
		return 8;
	}

	private int eepromRead(int address, byte[] resp) {
		if (address + BLOCK_SIZE > EEPROM_SIZE || resp.length < BLOCK_SIZE)
			return ERR_BAD_ARGUMENT;
		System.arraycopy(eeprom, address, resp, 0, BLOCK_SIZE);
		return BLOCK_SIZE;
	}

	private int eepromWrite(int address, byte[] cmd, byte[] resp) {
		if (address + 4 > EEPROM_SIZE)
			return ERR_BAD_ARGUMENT;
		System.arraycopy(cmd, 4, eeprom, address, 4);
		return Math.min(8, resp.length);
	}
}
