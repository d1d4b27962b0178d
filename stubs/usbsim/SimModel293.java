package usbsim;

/**
 * Stand-in part: simulated plain temperature logger, product 293 (see SimUSBBus). Two channels:
 * a 12-bit thermistor count (usbsim.raw.0) and an 8-bit battery count (usbsim.raw.1); 64 KiB of
 * memory. No event inputs.
 */
public class SimModel293 extends SimLogger {

	private static final int[] BITS = { 12, 8 };

	public SimModel293(String serial) {
		super(serial);
	}

	public int productID() {
		return 293;
	}

	public String description() {
		return "Simulated temperature logger (293)";
	}

	public int memorySize() {
		return 65536;
	}

	protected int[] channelBits() {
		return BITS;
	}

	protected int[] defaultRaw() {
		// about 25 C and 3.0 V
		return new int[] { 2048, 116 };
	}
}
