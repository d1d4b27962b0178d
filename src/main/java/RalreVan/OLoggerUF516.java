package RalreVan;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * OLoggerUF516 is the data shuttle (product 516): it holds the memory images of loggers it read
 * out in the field, one per bank, and keeps a clock.
 *
 * Protocol: the USB command set of OLoggerUSB (READ and WRITE address the selected page, NEWREAD
 * answers the battery, one 8-bit channel) plus
 *   SETPAGE 03 07 PG   selects the 64 KiB page READ and WRITE address: 0 is the shuttle header,
 *                      n+1 the file of bank n
 *   GETSECS 02 06      reply bytes 0-3: the shuttle clock, seconds since 1970-01-01 UTC
 *   SETSECS 05 06 SE CO ND SS   sets the shuttle clock to that second
 * Shuttle header (page 0, erased bytes are 0xFF):
 *   0-1   516 once the shuttle is initialized (launched); anything else: no files
 *   2     number of banks
 *   3     1 once every file was offloaded (setBeenReadout)
 *   4-7   launch (initialize) time, seconds since 1970-01-01 UTC
 *   16 + 16 n   directory entry of bank n: [0] 1 when the bank holds a file (else empty),
 *               [1] 1 once offloaded, [2] HOBO_TYPE or DTF_TYPE, [4-7] file size in bytes
 * The file of bank n (a logger memory image, i.e. a data file) starts at byte 0 of page n+1.
 */
public class OLoggerUF516 extends OShuttle {

	public static final int SETPAGE = 0x0307;
	public static final int GETSECS = 0x0206;
	public static final int SETSECS = 0x0506;

	public static final int PAGE_SIZE = 65536;
	public static final int BANK_COUNT = 8;
	public static final int DIRECTORY = 16;
	public static final int ENTRY_LENGTH = 16;

	private static final int HEADER_BANKS = 2;
	private static final int HEADER_READOUT = 3;
	private static final int HEADER_LAUNCH = 4;
	private static final int ENTRY_READOUT = 1;
	private static final int ENTRY_TYPE = 2;
	private static final int ENTRY_FILE_SIZE = 4;
	private static final int BLOCK_SIZE = 64;
	private static final int WRITE_SIZE = 4;
	private static final int BATTERY_BITS = 8;

	/** The shuttle header and bank directory as last read or written; null until read. */
	private byte[] m_byShuttleHeader;

	public OLoggerUF516() {
	}

	public OLoggerUF516(OnsetSystem onsetSystem, ODevice device) {
		initObject(onsetSystem, device);
	}

	public void initObject(OnsetSystem onsetSystem, ODevice device) {
		super.initObject(onsetSystem, device);
		setProductID((short) 516);
		getConnection(onsetSystem, device);
		setMemorySize(PAGE_SIZE * (1 + BANK_COUNT));
		setNativeMemorySize(getMemorySize());
		m_iLastBlock = getMemorySize() / BLOCK_SIZE;
		setProductName(device.getDescription());
		setBatteryChannel(0);
	}

	/** One channel: the shuttle battery. */
	public int setUpChannels() throws OException {
		m_objChannelCollection.clear();
		OChannel battery = new OChannel(BATTERY_BITS, 0, 0, 5, true, this);
		battery.setObjMeasurement(new OMVoltage_StdShuttleBattery());
		battery.setLongDescription(battery.getMeasurementObj().getLongProp());
		battery.setShortDescription(battery.getMeasurementObj().getProp());
		battery.setBattery(true);
		battery.setRawBitOffset(0);
		m_objChannelCollection.add(battery);
		return 1;
	}

	/** Reads the shuttle header (launch time, banks) and sets up the battery channel. */
	public synchronized boolean readLoggerStatus() throws OException {
		if (isStatic())
			return false;
		setSerialNumber(m_ODeviceRef.getSerialNumber());
		setVersionNumber((short) m_ODeviceRef.getVersionNumber());
		readShuttleHeader();
		setUpChannels();
		return true;
	}

	/** The time the shuttle was last launched (initialized). */
	public Calendar getLastLaunchTime() {
		shuttleHeader();
		return super.getLastLaunchTime();
	}

	//---------------- header and directory ----------------

	/** The shuttle header as last read (read now if it was not); null when it cannot be read. */
	private synchronized byte[] shuttleHeader() {
		if (m_byShuttleHeader == null && !isStatic()) {
			try {
				readShuttleHeader();
			} catch (OException e) {
				getOnsetSystem().writeLoggingMessage("Shuttle header read failed: " + e.getMessage());
			}
		}
		return m_byShuttleHeader;
	}

	private synchronized byte[] readShuttleHeader() throws OException {
		selectPage(0);
		byte[] start = new byte[DIRECTORY];
		readMemory(start, start.length, null);
		int banks = isInitialized(start) ? start[HEADER_BANKS] & 0xFF : BANK_COUNT;
		byte[] header = new byte[DIRECTORY + ENTRY_LENGTH * banks];
		readMemory(header, header.length, null);
		m_byShuttleHeader = header;
		setMemorySize(PAGE_SIZE * (1 + banks));
		if (isInitialized(header)) {
			Calendar launched = Calendar.getInstance();
			launched.setTimeInMillis(OLoggerUtilities.convertToLong(header, HEADER_LAUNCH, 4) * 1000L);
			setLastLaunchTime(launched);
		} else if (super.getLastLaunchTime() == null)
			setLastLaunchTime(Calendar.getInstance());
		return header;
	}

	private static boolean isInitialized(byte[] header) {
		return OLoggerUtilities.convertToInteger(header, 0, 2) == 516;
	}

	private static int bankCount(byte[] header) {
		return (header.length - DIRECTORY) / ENTRY_LENGTH;
	}

	private static int entry(int bank) {
		return DIRECTORY + bank * ENTRY_LENGTH;
	}

	private static boolean holdsFile(byte[] header, int bank) {
		return isInitialized(header) && header[entry(bank)] == 1;
	}

	//---------------- device access ----------------

	private void selectPage(int page) throws OException {
		byte[] frame = command(SETPAGE);
		frame[2] = (byte) page;
		if (!transmit(frame))
			throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.COULD_NOT_SELECT_SHUTTLE_BANK,
					OMessageLibrary.getMessage(OMessageLibrary.COULD_NOT_SELECT_SHUTTLE_BANK));
	}

	/** Reads the 64 bytes at address of the selected page into dest (as far as it reaches). */
	private void readBlock(int address, byte[] dest) throws OException {
		byte[] frame = command(READ);
		frame[2] = (byte) (address >> 8);
		frame[3] = (byte) address;
		if (!transmit(frame))
			throw commandFailure();
		System.arraycopy(m_byResponse, 0, dest, address, Math.min(getOConnect().getDataSize(), dest.length - address));
	}

	/** Writes bytes from..to of header to page 0, four bytes a WRITE command. */
	private void writeHeader(byte[] header, int from, int to) throws OException {
		selectPage(0);
		for (int address = from; address < to; address += WRITE_SIZE) {
			byte[] frame = command(WRITE);
			frame[2] = (byte) (address >> 8);
			frame[3] = (byte) address;
			System.arraycopy(header, address, frame, 4, WRITE_SIZE);
			if (!transmit(frame))
				throw commandFailure();
		}
	}

	/** Writes a changed copy of the header entry or field at from..to, then keeps the copy. */
	private boolean store(byte[] changed, int from, int to) {
		try {
			writeHeader(changed, from, to);
		} catch (OException e) {
			getOnsetSystem().writeLoggingMessage("Shuttle header write failed: " + e.getMessage());
			return false;
		}
		m_byShuttleHeader = changed;
		return true;
	}

	//---------------- OShuttle ----------------

	/** Erases every file and writes a new header: launched now, clock set to the computer's. */
	public synchronized void initializeShuttle() {
		if (!wipeShuttleHeader())
			return;
		Calendar now = Calendar.getInstance();
		byte[] header = m_byShuttleHeader.clone();
		putInt(header, 0, 516, 2);
		header[HEADER_BANKS] = (byte) bankCount(header);
		header[HEADER_READOUT] = 0;
		putInt(header, HEADER_LAUNCH, now.getTimeInMillis() / 1000, 4);
		if (!store(header, 0, HEADER_LAUNCH + 4))
			return;
		setLastLaunchTime(now);
		setShuttleClock(now);
	}

	/** The shuttle clock now, or null when it cannot be read. */
	public synchronized Calendar getShuttleClock() {
		if (isStatic() || !transmit(command(GETSECS)))
			return null;
		Calendar clock = Calendar.getInstance();
		clock.setTimeInMillis(OLoggerUtilities.convertToLong(m_byResponse, 0, 4) * 1000L);
		m_shuttleClock = clock;
		return clock;
	}

	public synchronized void setShuttleClock(Calendar shuttleClock) {
		byte[] frame = command(SETSECS);
		putInt(frame, 2, shuttleClock.getTimeInMillis() / 1000, 4);
		if (transmit(frame))
			m_shuttleClock = shuttleClock;
		else
			getOnsetSystem().writeLoggingMessage("Shuttle clock not set: status " + m_iLastStatus);
	}

	/** Banks that hold a file, from the directory. */
	public int getNumFilesInShuttle() {
		byte[] header = shuttleHeader();
		int count = 0;
		for (int bank = 0; header != null && bank < bankCount(header); bank++)
			if (holdsFile(header, bank))
				count++;
		return count;
	}

	public int getNumberOfEmptyBanks() {
		byte[] header = shuttleHeader();
		return header == null ? 0 : bankCount(header) - getNumFilesInShuttle();
	}

	public double getAvailableMemoryMB() {
		return getNumberOfEmptyBanks() * (double) PAGE_SIZE / 1048576.0;
	}

	/**
	 * Reads the directory, then the header of each bank's file: one OShuttleBank per bank that
	 * holds a file, in bank order. The messenger counts the files read.
	 */
	public synchronized boolean readBankHeaders(OMessenger messenger) {
		m_shuttleBanks.clear();
		int error = 0;
		try {
			byte[] header = readShuttleHeader();
			for (int bank = 0; bank < bankCount(header); bank++) {
				if (messenger.getWorkerQuit()) {
					error = OMessageLibrary.USER_CANCELLED_ACTION;
					break;
				}
				if (!holdsFile(header, bank))
					continue;
				m_shuttleBanks.add(readBankHeader(header, bank));
				messenger.setPercentComplete(m_shuttleBanks.size());
			}
		} catch (OException e) {
			getOnsetSystem().writeLoggingMessage("Shuttle bank headers: " + e.getMessage());
			error = e.getStatus();
		}
		messenger.setErrorCode(error);
		messenger.setTaskComplete();
		return error == 0;
	}

	/**
	 * The bank's entry and the header tags of its file (read up to their end): the logger's
	 * product name, serial number, launch description and launch time. A file without a
	 * readable header gives a bank marked in error.
	 */
	private OShuttleBank readBankHeader(byte[] header, int bank) throws OException {
		int at = entry(bank);
		int size = OLoggerUtilities.convertToInteger(header, at + ENTRY_FILE_SIZE, 4);
		int type = header[at + ENTRY_TYPE] & 0xFF;
		boolean readOut = header[at + ENTRY_READOUT] == 1;
		OLoggerUFGeneric file = new OLoggerUFGeneric(getOnsetSystem(), new ODevice("999", ODevice.COMM_CLASS_USB));
		boolean parsed = false;
		if (size > 0 && size <= PAGE_SIZE) {
			byte[] image = new byte[size];
			Arrays.fill(image, (byte) 0xFF);
			selectPage(bank + 1);
			for (int address = 0; address < size; address += BLOCK_SIZE) {
				readBlock(address, image);
				if (OLoggerUSB.findEndOfHeader(image, Math.min(address + BLOCK_SIZE, size)) > 0)
					break;
			}
			try {
				parsed = file.getLoggerInfo(image) && file.getLastLaunchTime() != null;
			} catch (Exception e) {
				parsed = false;
			}
		}
		OShuttleBank result;
		if (parsed)
			result = new OShuttleBank(type, productName(file.getProductID()), file.getSerialNumber(),
					file.getLaunchParameters().getLaunchDescription(), file.getLastLaunchTime(), size, readOut);
		else {
			result = new OShuttleBank(type, "", "", "", null, size, readOut);
			result.markHasError(true);
		}
		result.setBankNumber(bank);
		return result;
	}

	/** The product name the logger class of the product gives, else "Product <id>". */
	private String productName(int productID) {
		ODevice device = new ODevice("999", ODevice.COMM_CLASS_USB);
		device.setPID(productID);
		String name = getOnsetSystem().createLoggerInstance(device, new byte[0]).getProductName();
		return name == null || name.length() == 0 ? "Product " + productID : name;
	}

	/**
	 * Starts reading the bank's file into a new temporary data file (.hobo, or .dtf for a
	 * DTF_TYPE bank) and returns that file at once; the messenger gets the percent, the error
	 * code (0 when all went well) and the completion. Null when no file could be made.
	 */
	public File readoutBank(final OShuttleBank bank, final OMessenger messenger) {
		final File file;
		try {
			file = File.createTempFile("shuttle", bank.getLoggerType() == DTF_TYPE ? ".dtf" : ".hobo");
			file.deleteOnExit();
		} catch (Exception e) {
			messenger.setErrorCode(OMessageLibrary.COULD_NOT_CREATE_TEMP_FILE);
			messenger.setTaskComplete();
			return null;
		}
		new Thread("Shuttle bank readout") {
			public void run() {
				int error = 0;
				try {
					byte[] image = new byte[bank.getEndOfFile()];
					synchronized (OLoggerUF516.this) {
						selectPage(bank.getBankNumber() + 1);
						readMemory(image, image.length, messenger);
					}
					new OIO(getOnsetSystem()).write(file, image, image.length);
					messenger.setPercentComplete(100);
				} catch (OException e) {
					getOnsetSystem().writeLoggingMessage("Shuttle bank readout failed: " + e.getMessage());
					error = e.getStatus();
				} catch (Exception e) {
					getOnsetSystem().writeLoggingMessage("Shuttle bank readout failed: " + e);
					error = OMessageLibrary.COULD_NOT_CREATE_TEMP_FILE;
				}
				messenger.setErrorCode(error);
				messenger.setTaskComplete();
			}
		}.start();
		return file;
	}

	/** Reads out every bank that holds a file, one after the other; stops at the first failure. */
	public File[] bulkReadout(OMessenger messenger) {
		ArrayList files = new ArrayList();
		ArrayList banks = new ArrayList(m_shuttleBanks);
		for (int i = 0; i < banks.size() && messenger.getErrorCode() == 0; i++) {
			OShuttleBank bank = (OShuttleBank) banks.get(i);
			if (bank.isBankEmpty())
				continue;
			OMessenger each = new OMessenger(null);
			File file = readoutBank(bank, each);
			try {
				while (!each.getTaskComplete()) {
					if (messenger.getWorkerQuit())
						each.setWorkerQuit();
					Thread.sleep(20);
				}
			} catch (InterruptedException e) {
				each.setWorkerQuit();
				Thread.currentThread().interrupt();
				messenger.setErrorCode(OMessageLibrary.USER_CANCELLED_ACTION);
				break;
			}
			if (each.getErrorCode() != 0)
				messenger.setErrorCode(each.getErrorCode());
			else
				files.add(file);
			messenger.setPercentComplete((i + 1) * 100 / banks.size());
		}
		messenger.setTaskComplete();
		return (File[]) files.toArray(new File[files.size()]);
	}

	public boolean hasBeenReadout() {
		byte[] header = shuttleHeader();
		return header != null && isInitialized(header) && header[HEADER_READOUT] == 1;
	}

	public synchronized void setBeenReadout() {
		byte[] header = shuttleHeader();
		if (header == null)
			return;
		byte[] changed = header.clone();
		changed[HEADER_READOUT] = 1;
		store(changed, 0, WRITE_SIZE);
	}

	/** Erases the bank's directory entry; the bank is then empty. */
	public synchronized boolean deleteBank(OShuttleBank bank) {
		byte[] header = shuttleHeader();
		if (header == null)
			return false;
		byte[] changed = header.clone();
		int at = entry(bank.getBankNumber());
		Arrays.fill(changed, at, at + ENTRY_LENGTH, (byte) 0xFF);
		if (!store(changed, at, at + ENTRY_LENGTH))
			return false;
		bank.setEndOfFile(0);
		return true;
	}

	/** Marks the bank's file offloaded in its directory entry. */
	public synchronized boolean setBankReadOut(OShuttleBank bank) {
		byte[] header = shuttleHeader();
		if (header == null)
			return false;
		byte[] changed = header.clone();
		int at = entry(bank.getBankNumber());
		changed[at + ENTRY_READOUT] = 1;
		if (!store(changed, at, at + WRITE_SIZE))
			return false;
		bank.setBeenReadout(true);
		return true;
	}

	/** Erases the header and the directory: the shuttle then holds no files until launched. */
	public synchronized boolean wipeShuttleHeader() {
		byte[] header = shuttleHeader();
		byte[] erased = new byte[header == null ? DIRECTORY + ENTRY_LENGTH * BANK_COUNT : header.length];
		Arrays.fill(erased, (byte) 0xFF);
		if (!store(erased, 0, erased.length))
			return false;
		m_shuttleBanks.clear();
		return true;
	}

	private static void putInt(byte[] b, int offset, long value, int size) {
		for (int i = size - 1; i >= 0; i--) {
			b[offset + i] = (byte) value;
			value >>= 8;
		}
	}
}
