package usbsim;

/**
 * Stand-in part: simulated temperature logger with a temperature alarm, product 291 (see
 * SimUSBBus). Two channels: a 10-bit thermistor count (usbsim.raw.0) and an 8-bit battery count
 * (usbsim.raw.1); 64 KiB of memory. No event inputs. The alarm limits travel in the header the
 * launch writes.
 */
public class SimModel291 extends SimLogger {

	private static final int[] BITS = { 10, 8 };

	public SimModel291(String serial) {
		super(serial);
	}

	public int productID() {
		return 291;
	}

	public String description() {
		return "Simulated alarm temperature logger (291)";
	}

	public int memorySize() {
		return 65536;
	}

	protected int[] channelBits() {
		return BITS;
	}

	protected int[] defaultRaw() {
		// mid-scale temperature and 3.0 V
		return new int[] { 512, 116 };
	}
}
