package usbsim;

/**
 * Stand-in part: simulated event/state logger, product 280 (see SimUSBBus). One 8-bit battery
 * channel (usbsim.raw.0), 64 KiB of memory, three state lines and one event input read from the
 * settings while logging:
 *   usbsim.line.1 .. usbsim.line.3  0 = open, 1 = closed; a change records event 8/9 (line 1),
 *                                   10/11 (line 2) or 12/13 (line 3), the even code for open;
 *   usbsim.events                  a running count of pulses on the event input; each increase
 *                                   records one event 7 per pulse.
 * When logging starts it records the state of every line (so each state channel has a value).
 * EVENTST replies with the open lines as bits 8, 10 and 12 of bytes 2-3 (the codes of their
 * open events) and, in bytes 6-7, one bit per event code recorded since the last EVENTST.
 */
public class SimModel280 extends SimLogger {

	private static final int[] BITS = { 8 };

	private int[] lines = new int[3];
	private int pulses;
	private int seenSincePoll;
	private boolean statesRecorded;

	public SimModel280(String serial) {
		super(serial);
		readInputs();
	}

	public int productID() {
		return 280;
	}

	public String description() {
		return "Simulated event/state logger (280)";
	}

	public int memorySize() {
		return 65536;
	}

	protected int[] channelBits() {
		return BITS;
	}

	protected int[] defaultRaw() {
		return new int[] { 116 };
	}

	/** Takes the input levels as they are, without recording events (before logging). */
	private void readInputs() {
		for (int i = 0; i < lines.length; i++)
			lines[i] = SimSettings.getInt("usbsim.line." + (i + 1), 0) != 0 ? 1 : 0;
		pulses = SimSettings.getInt("usbsim.events", 0);
	}

	protected void pollInputs(long now) {
		if (!statesRecorded) {
			statesRecorded = true;
			readInputs();
			for (int i = 0; i < lines.length; i++)
				record(8 + 2 * i + lines[i], now);
			return;
		}
		for (int i = 0; i < lines.length; i++) {
			int level = SimSettings.getInt("usbsim.line." + (i + 1), 0) != 0 ? 1 : 0;
			if (level != lines[i]) {
				lines[i] = level;
				record(8 + 2 * i + level, now);
			}
		}
		int count = SimSettings.getInt("usbsim.events", 0);
		for (; pulses < count; pulses++)
			record(7, now);
		if (count < pulses)
			pulses = count;
	}

	private void record(int code, long now) {
		recordEvent(code, now);
		seenSincePoll |= 1 << code;
	}

	public synchronized int execute(byte[] cmd, byte[] resp, long now) {
		if (!isLogging())
			readInputs();
		int result = super.execute(cmd, resp, now);
		if ((cmd[0] & 0xFF) == 6 && result >= 0)
			statesRecorded = false;
		return result;
	}

	protected int eventStatus(byte[] resp) {
		java.util.Arrays.fill(resp, 0, 8, (byte) 0);
		int open = 0;
		for (int i = 0; i < lines.length; i++)
			if (lines[i] == 0)
				open |= 1 << (8 + 2 * i);
		put(resp, 2, open, 2);
		put(resp, 6, seenSincePoll, 2);
		seenSincePoll = 0;
		return 8;
	}
}
