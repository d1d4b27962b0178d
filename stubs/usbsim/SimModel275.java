package usbsim;

/**
 * Stand-in part: simulated temperature/RH logger, product 275 (see SimUSBBus). Three channels:
 * a 12-bit temperature count (usbsim.raw.0), a 12-bit RH count (usbsim.raw.1) and an 8-bit
 * battery count (usbsim.raw.2); 64 KiB of memory. No event inputs. Launched with RH but not
 * temperature, its readout asks for a constant temperature.
 */
public class SimModel275 extends SimLogger {

	private static final int[] BITS = { 12, 12, 8 };

	public SimModel275(String serial) {
		super(serial);
	}

	public int productID() {
		return 275;
	}

	public String description() {
		return "Simulated temperature/RH logger (275)";
	}

	public int memorySize() {
		return 65536;
	}

	protected int[] channelBits() {
		return BITS;
	}

	protected int[] defaultRaw() {
		// about 25 C, a middling RH count and 3.0 V
		return new int[] { 2048, 1500, 116 };
	}
}
