package usbsim;

/**
 * Stand-in part: one simulated USB logger (see SimUSBBus). It keeps a memory image (erased bytes
 * are 0xFF), a clock and a status, and computes every command reply from that state: STOPLGR,
 * CLRREAD, BLINK, NEWREAD, STATUS, GETCHAN, SETADDR, SETCHAN, READ, WRITE, NEWINTV and
 * LAUNCH. Once launched it appends a sample record at every interval (none with no channel
 * enabled or at interval 0, an events-only launch): the raw counts of the enabled channels
 * (usbsim.raw.N, read at sample time) packed MSB first, first channel in the high bits, records
 * back to back. Event records are all ones of the first enabled channel's
 * width, a 4-bit code, a 4-bit nibble count and that many nibbles (the seconds since the previous
 * record). The bytes after the last record stay 0xFF, which reads as the end-of-data event.
 * A model subclass gives the identity, the memory size and channel widths, and may read event
 * inputs (pollInputs), answer EVENTST and add commands of its own (extraCommand).
 * The reply layouts are the ones RalreVan.OLoggerUSB documents; the constants are repeated here.
 */
public abstract class SimLogger {

	/** Driver status codes (negative ints as the driver returns them). */
	public static final int ERR_NOT_ATTACHED = 0xE00002D9;
	public static final int ERR_UNSUPPORTED = 0xE00002C7;
	public static final int ERR_BAD_ARGUMENT = 0xE00002C2;

	/** STATUS flag bits (reply byte 0). */
	public static final int FLAG_LAUNCHED = 0x01;
	public static final int FLAG_RUNNING = 0x02;
	public static final int FLAG_ON_DELAY = 0x04;
	public static final int FLAG_ON_TRIGGER = 0x08;
	public static final int FLAG_FULL = 0x20;

	/** LAUNCH modes (command byte 1). */
	public static final int MODE_NOW = 0;
	public static final int MODE_DELAYED = 1;
	public static final int MODE_TRIGGER = 2;

	public static final int BLOCK_SIZE = 64;
	public static final int STATUS_SIZE = 9;

	protected final String serial;
	protected final byte[] memory;

	private int flags;
	private long launchMillis;
	private long startMillis;
	private long nextSampleMillis;
	private int delaySeconds;
	private int[] intervals = new int[8];
	private int[] intervalSamples = new int[8];
	private int intervalCount;
	private int currentInterval;
	private int samplesInInterval;
	private int channelMask;
	private int dataStart;
	private int bitCursor;
	private long lastRecordSecond;
	private boolean attached;
	private int[] lastRaw;

	protected SimLogger(String serial) {
		this.serial = serial;
		memory = new byte[memorySize()];
		java.util.Arrays.fill(memory, (byte) 0xFF);
	}

	//---------------- model ----------------

	public abstract int productID();

	public abstract String description();

	public abstract int memorySize();

	/** Bit widths of the channels, in channel order (also the order of usbsim.raw.N). */
	protected abstract int[] channelBits();

	/** Raw counts used when usbsim.raw.N is not set. */
	protected abstract int[] defaultRaw();

	public String vendorName() {
		return "Simulated Instruments";
	}

	public int firmwareVersion() {
		return SimSettings.getInt("usbsim.firmware", 265);
	}

	/** Reads the model's event inputs at time now and records events for what changed. */
	protected void pollInputs(long now) {
	}

	/** EVENTST reply; models without event inputs do not know the command. */
	protected int eventStatus(byte[] resp) {
		return ERR_UNSUPPORTED;
	}

	/** Commands of the model beyond the common set. */
	protected int extraCommand(byte[] cmd, byte[] resp, long now) {
		return ERR_UNSUPPORTED;
	}

	//---------------- state seen by models ----------------

	public String getSerial() {
		return serial;
	}

	protected boolean isLogging() {
		return (flags & FLAG_RUNNING) != 0;
	}

	/**
	 * The raw count of channel i now: the setting while attached; a detached logger keeps the
	 * readings it had.
	 */
	protected int rawReading(int i) {
		if (lastRaw == null)
			lastRaw = defaultRaw().clone();
		if (attached)
			lastRaw[i] = SimSettings.getInt("usbsim.raw." + i, defaultRaw()[i]) & ((1 << channelBits()[i]) - 1);
		return lastRaw[i];
	}

	//---------------- clock ----------------

	/**
	 * Brings the memory and status up to time now, then lets the model read its inputs (which
	 * only change while it is attached).
	 */
	public synchronized void tick(long now, boolean attached) {
		this.attached = attached;
		advance(now);
		if (isLogging() && attached)
			pollInputs(now);
	}

	private void advance(long now) {
		if ((flags & FLAG_ON_DELAY) != 0 && now >= startMillis) {
			flags &= ~FLAG_ON_DELAY;
			flags |= FLAG_RUNNING;
		}
		while (isLogging() && nextSampleMillis <= now) {
			writeSample(nextSampleMillis);
		}
	}

	private void writeSample(long when) {
		int[] bits = channelBits();
		int width = recordBits();
		// no channel or an interval of 0 (events only): no sample records
		if (width == 0 || intervals[currentInterval] == 0) {
			nextSampleMillis = Long.MAX_VALUE;
			return;
		}
		if (!fits(width))
			return;
		for (int i = 0; i < bits.length; i++)
			if ((channelMask & (1 << i)) != 0)
				putBits(rawReading(i), bits[i]);
		lastRecordSecond = (when - launchMillis) / 1000;
		samplesInInterval++;
		if (intervalSamples[currentInterval] > 0 && samplesInInterval >= intervalSamples[currentInterval]
				&& currentInterval + 1 < intervalCount) {
			currentInterval++;
			samplesInInterval = 0;
			// custom event 14, sub-code 2 in the top byte, the new interval in the low 16 bits
			putEvent(14, (2L << 16) | (intervals[currentInterval] & 0xFFFF), 6);
		}
		nextSampleMillis = when + intervals[currentInterval] * 1000L;
	}

	/** Appends an event record for something that happened at time now. */
	protected synchronized void recordEvent(int code, long now) {
		advance(now);
		if (!isLogging())
			return;
		long second = (now - launchMillis) / 1000;
		long offset = Math.max(0, second - lastRecordSecond);
		int nibbles = 1;
		while (nibbles < 8 && (offset >> (4 * nibbles)) != 0)
			nibbles++;
		if (putEvent(code, offset, nibbles))
			lastRecordSecond += offset;
	}

	private boolean putEvent(int code, long data, int nibbles) {
		int flagBits = firstEnabledBits();
		if (!fits(flagBits + 8 + 4 * nibbles))
			return false;
		putBits((1L << flagBits) - 1, flagBits);
		putBits(code, 4);
		putBits(nibbles, 4);
		putBits(data, 4 * nibbles);
		return true;
	}

	private boolean fits(int width) {
		if (bitCursor + width <= memory.length * 8)
			return true;
		flags &= ~FLAG_RUNNING;
		flags |= FLAG_FULL;
		return false;
	}

	private void putBits(long value, int width) {
		for (int i = width - 1; i >= 0; i--) {
			int index = bitCursor >> 3;
			int mask = 0x80 >> (bitCursor & 7);
			if (((value >> i) & 1) != 0)
				memory[index] |= mask;
			else
				memory[index] &= ~mask;
			bitCursor++;
		}
	}

	private int recordBits() {
		int[] bits = channelBits();
		int width = 0;
		for (int i = 0; i < bits.length; i++)
			if ((channelMask & (1 << i)) != 0)
				width += bits[i];
		return width;
	}

	private int firstEnabledBits() {
		int[] bits = channelBits();
		for (int i = 0; i < bits.length; i++)
			if ((channelMask & (1 << i)) != 0)
				return bits[i];
		return 0;
	}

	private int endOfData() {
		return (bitCursor + 7) / 8;
	}

	//---------------- commands ----------------

	/** Executes one command at time now; returns the reply length or a negative driver status. */
	public synchronized int execute(byte[] cmd, byte[] resp, long now) {
		attached = true;
		advance(now);
		if (cmd == null || cmd.length < 2 || resp == null)
			return ERR_BAD_ARGUMENT;
		int group = cmd[0] & 0xFF;
		int sub = cmd[1] & 0xFF;
		switch (group) {
		case 1:
			if (sub == 0)
				return stop(resp);
			if (sub == 1) {
				flags &= ~FLAG_FULL;
				return reply(resp, 8);
			}
			if (sub == 2)
				return reply(resp, 8);
			break;
		case 2:
			if (sub == 1)
				return newReading(resp);
			if (sub == 2)
				return status(resp);
			if (sub == 3)
				return eventStatus(resp);
			if (sub == 4) {
				put(resp, 0, channelMask, 2);
				return reply(resp, 8);
			}
			break;
		case 3:
			if (sub == 0 && cmd.length >= 4 && !isBusy()) {
				dataStart = get(cmd, 2, 2);
				return reply(resp, 8);
			}
			if (sub == 1 && cmd.length >= 4 && !isBusy()) {
				channelMask = get(cmd, 2, 2) & ((1 << channelBits().length) - 1);
				return reply(resp, 8);
			}
			break;
		case 4:
			if (sub == 0 && cmd.length >= 4)
				return read(get(cmd, 2, 2), resp);
			break;
		case 5:
			if (sub == 0 && cmd.length >= 8)
				return write(get(cmd, 2, 2), cmd, resp);
			if (sub == 4 && cmd.length >= 7 && !isBusy()) {
				int index = cmd[2] & 0xFF;
				if (index >= intervals.length)
					return ERR_BAD_ARGUMENT;
				intervalSamples[index] = get(cmd, 3, 2);
				intervals[index] = get(cmd, 5, 2);
				intervalCount = Math.max(intervalCount, index + 1);
				return reply(resp, 8);
			}
			break;
		case 6:
			if (cmd.length >= 8)
				return launch(cmd, resp, now);
			break;
		default:
			break;
		}
		return extraCommand(cmd, resp, now);
	}

	private boolean isBusy() {
		return (flags & (FLAG_RUNNING | FLAG_ON_DELAY | FLAG_ON_TRIGGER)) != 0;
	}

	private int stop(byte[] resp) {
		flags &= ~(FLAG_RUNNING | FLAG_ON_DELAY | FLAG_ON_TRIGGER);
		nextSampleMillis = Long.MAX_VALUE;
		// the interval table starts again for the next launch
		intervalCount = 0;
		java.util.Arrays.fill(intervalSamples, 0);
		resp[0] = (byte) flags;
		return reply(resp, 8);
	}

	private int newReading(byte[] resp) {
		int[] bits = channelBits();
		int total = 0;
		for (int i = 0; i < bits.length; i++)
			total += bits[i];
		int length = Math.max(8, (total + 7) / 8);
		if (resp.length < length)
			return ERR_BAD_ARGUMENT;
		java.util.Arrays.fill(resp, 0, length, (byte) 0);
		int bit = 0;
		for (int i = 0; i < bits.length; i++) {
			int raw = rawReading(i);
			for (int b = bits[i] - 1; b >= 0; b--, bit++)
				if (((raw >> b) & 1) != 0)
					resp[bit >> 3] |= 0x80 >> (bit & 7);
		}
		return length;
	}

	private int status(byte[] resp) {
		if (resp.length < STATUS_SIZE)
			return ERR_BAD_ARGUMENT;
		resp[0] = (byte) flags;
		put(resp, 1, currentInterval, 2);
		put(resp, 3, 0, 2);
		put(resp, 5, endOfData(), 4);
		return STATUS_SIZE;
	}

	private int read(int address, byte[] resp) {
		if (address < 0 || address + BLOCK_SIZE > memory.length || resp.length < BLOCK_SIZE)
			return ERR_BAD_ARGUMENT;
		System.arraycopy(memory, address, resp, 0, BLOCK_SIZE);
		return BLOCK_SIZE;
	}

	private int write(int address, byte[] cmd, byte[] resp) {
		if (isBusy() || address < 0 || address + 4 > memory.length)
			return ERR_BAD_ARGUMENT;
		System.arraycopy(cmd, 4, memory, address, 4);
		return reply(resp, 8);
	}

	private int launch(byte[] cmd, byte[] resp, long now) {
		int mode = cmd[1] & 0xFF;
		int interval = get(cmd, 3, 2);
		int delay = get(cmd, 5, 3);
		if (isBusy() || mode > MODE_TRIGGER || dataStart <= 0 || dataStart >= memory.length)
			return ERR_BAD_ARGUMENT;
		java.util.Arrays.fill(memory, dataStart, memory.length, (byte) 0xFF);
		bitCursor = dataStart * 8;
		intervals[0] = interval;
		intervalCount = Math.max(intervalCount, 1);
		currentInterval = 0;
		samplesInInterval = 0;
		launchMillis = now - now % 1000;
		delaySeconds = mode == MODE_DELAYED ? delay : 0;
		startMillis = launchMillis + delaySeconds * 1000L;
		nextSampleMillis = startMillis;
		lastRecordSecond = 0;
		flags = FLAG_LAUNCHED;
		if (mode == MODE_TRIGGER) {
			flags |= FLAG_ON_TRIGGER;
			nextSampleMillis = Long.MAX_VALUE;
		} else if (delaySeconds > 0)
			flags |= FLAG_ON_DELAY;
		else
			flags |= FLAG_RUNNING;
		advance(now);
		return reply(resp, 8);
	}

	private static int reply(byte[] resp, int length) {
		return Math.min(length, resp.length);
	}

	protected static int get(byte[] buf, int offset, int size) {
		int value = 0;
		for (int i = 0; i < size; i++)
			value = (value << 8) | (buf[offset + i] & 0xFF);
		return value;
	}

	protected static void put(byte[] buf, int offset, long value, int size) {
		for (int i = size - 1; i >= 0; i--) {
			buf[offset + i] = (byte) value;
			value >>= 8;
		}
	}
}
