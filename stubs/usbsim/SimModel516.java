package usbsim;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * Stand-in part: simulated data shuttle, product 516 (see SimUSBBus), the device of
 * RalreVan.OLoggerUF516. Its memory is made of 64 KiB pages: page 0 holds the shuttle header and
 * the bank directory, page n+1 the file (a logger's memory image) of bank n. SETPAGE 03 07 PG
 * selects the page that READ and WRITE address, GETSECS 02 06 answers the shuttle clock (seconds
 * since 1970, UTC, in reply bytes 0-3) and SETSECS 05 06 + 4 bytes sets it; NEWREAD answers the
 * battery (one 8-bit channel, usbsim.raw.0, default 116 = 2.99 V). The layout is the one
 * OLoggerUF516 documents; the constants are repeated here.
 *
 * Settings, read when the shuttle is first attached:
 *   usbsim.banks        comma-separated data files (logger images, e.g. the .hobo files of
 *                       readouts), one per bank in that order; a file that cannot be read or is
 *                       larger than a bank is left out
 *   usbsim.clockoffset  seconds the shuttle clock is ahead of the computer's (negative: behind)
 * The header then says: initialized, 8 banks, not offloaded, launched at the shuttle clock's time.
 */
public class SimModel516 extends SimLogger {

	static final int PAGE_SIZE = 65536;
	static final int BANK_COUNT = 8;
	static final int DIRECTORY = 16;
	static final int ENTRY_LENGTH = 16;

	private static final int[] BITS = { 8 };

	private int page;
	private long clockOffsetMillis;

	public SimModel516(String serial) {
		super(serial);
		long now = System.currentTimeMillis();
		clockOffsetMillis = SimSettings.getInt("usbsim.clockoffset", 0) * 1000L;
		put(memory, 0, productID(), 2);
		memory[2] = BANK_COUNT;
		memory[3] = 0;
		put(memory, 4, clockSeconds(now), 4);
		StringTokenizer files = new StringTokenizer(SimSettings.get("usbsim.banks", ""), ",");
		int bank = 0;
		while (bank < BANK_COUNT && files.hasMoreTokens()) {
			String name = files.nextToken().trim();
			byte[] image = load(name);
			if (image == null || image.length == 0 || image.length > PAGE_SIZE)
				continue;
			System.arraycopy(image, 0, memory, (bank + 1) * PAGE_SIZE, image.length);
			int entry = DIRECTORY + bank * ENTRY_LENGTH;
			memory[entry] = 1;
			memory[entry + 1] = 0;
			memory[entry + 2] = (byte) (name.toLowerCase().endsWith(".dtf") ? 1 : 0);
			memory[entry + 3] = 0;
			put(memory, entry + 4, image.length, 4);
			bank++;
		}
	}

	private static byte[] load(String name) {
		File file = new File(name);
		if (!file.isFile() || file.length() > PAGE_SIZE)
			return null;
		byte[] data = new byte[(int) file.length()];
		try {
			InputStream in = new FileInputStream(file);
			try {
				int done = 0;
				while (done < data.length) {
					int n = in.read(data, done, data.length - done);
					if (n < 0)
						return null;
					done += n;
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
		return data;
	}

	public int productID() {
		return 516;
	}

	public String description() {
		return "Simulated data shuttle (516)";
	}

	public int memorySize() {
		return PAGE_SIZE * (1 + BANK_COUNT);
	}

	protected int[] channelBits() {
		return BITS;
	}

	protected int[] defaultRaw() {
		return new int[] { 116 };
	}

	private long clockSeconds(long now) {
		return (now + clockOffsetMillis) / 1000;
	}

	/** READ and WRITE address the selected page; everything else is the common set's. */
	public synchronized int execute(byte[] cmd, byte[] resp, long now) {
		if (cmd != null && resp != null && cmd.length >= 4 && cmd[1] == 0) {
			if (cmd[0] == 4)
				return pagedRead(get(cmd, 2, 2), resp);
			if (cmd[0] == 5 && cmd.length >= 8)
				return pagedWrite(get(cmd, 2, 2), cmd, resp);
		}
		return super.execute(cmd, resp, now);
	}

	private int pagedRead(int address, byte[] resp) {
		if (address + BLOCK_SIZE > PAGE_SIZE || resp.length < BLOCK_SIZE)
			return ERR_BAD_ARGUMENT;
		System.arraycopy(memory, page * PAGE_SIZE + address, resp, 0, BLOCK_SIZE);
		return BLOCK_SIZE;
	}

	private int pagedWrite(int address, byte[] cmd, byte[] resp) {
		if (address + 4 > PAGE_SIZE)
			return ERR_BAD_ARGUMENT;
		System.arraycopy(cmd, 4, memory, page * PAGE_SIZE + address, 4);
		return Math.min(8, resp.length);
	}

	protected int extraCommand(byte[] cmd, byte[] resp, long now) {
		int opcode = ((cmd[0] & 0xFF) << 8) | (cmd[1] & 0xFF);
		if (opcode == 0x0307) {
			if (cmd.length < 3 || (cmd[2] & 0xFF) > BANK_COUNT)
				return ERR_BAD_ARGUMENT;
			page = cmd[2] & 0xFF;
			return Math.min(8, resp.length);
		}
		if (opcode == 0x0206 && resp.length >= 8) {
			java.util.Arrays.fill(resp, 0, 8, (byte) 0);
			put(resp, 0, clockSeconds(now), 4);
			return 8;
		}
		if (opcode == 0x0506 && cmd.length >= 6) {
			clockOffsetMillis = (get(cmd, 2, 4) & 0xFFFFFFFFL) * 1000L - now;
			return Math.min(8, resp.length);
		}
		return ERR_UNSUPPORTED;
	}
}
