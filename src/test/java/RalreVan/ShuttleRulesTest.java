/*
 * Checks how OLoggerUF516 turns the files named in the usbsim.banks property into bank rows, how
 * wiping the shuttle header empties it, and where the battery state and level thresholds fall.
 * Each bank test writes header files into a temporary folder and then builds the shuttle through
 * the shared OnsetSystem. The shuttle reads its status before any bank call is made. The usbsim.*
 * system properties last for the whole JVM, so settingsBack clears them after every test.
 */
package RalreVan;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the shuttle jobs rest on: how a bank's file header becomes the bank's row (OLoggerUF516
 * against the stand-in shuttle, stubs/usbsim/SimModel516), and the battery thresholds of OShuttle.
 */
public class ShuttleRulesTest {

	/**
	 * Each test gets its own folder, removed afterwards, so names such as a.hobo can repeat
	 * between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Built once for the class; each shuttle helper call lists devices and creates logger
	 * instances through it.
	 */
	private static OnsetSystem sys;

	@BeforeClass
	public static void system() {
		sys = new OnsetSystem(null);
	}

	@After
	public void settingsBack() {
		// System properties outlive a test, so a leftover bank list or raw reading would reach the
		// next test's shuttle.
		System.clearProperty("usbsim.banks");
		System.clearProperty("usbsim.device");
		System.clearProperty("usbsim.raw.0");
	}

	/**
	 * One tag entry: a two-byte big-endian id, a one-byte length, then the bytes; a value over 255
	 * bytes would have its length byte cut to the low eight bits.
	 */
	private static void tag(DataOutputStream out, int id, byte[] value) throws Exception {
		out.writeShort(id);
		out.writeByte(value.length);
		out.write(value);
	}

	/** A data file header: product, serial number, launch time (UTC) and description tags. */
	private static byte[] header(int product, String serial, String description) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The product id goes high byte first, so 293 becomes 0x01, 0x25.
		tag(out, OLoggerUSB.TAG_PRODUCT_ID, new byte[] { (byte) (product >> 8), (byte) product });
		tag(out, OLoggerUSB.TAG_SERIAL_NUMBER, serial.getBytes("UTF-8"));
		// As the first test's assertions read them back, 20 and 24 give the year 2024, 5 gives
		// May, then day 6, hour 7 and second 9.
		tag(out, OLoggerUSB.TAG_LAUNCH_TIME, new byte[] { 20, 24, 5, 6, 7, 8, 9 });
		tag(out, OLoggerUSB.TAG_DESCRIPTION, description.getBytes("UTF-8"));
		// An id of 0xFFFF with length 0 closes the tag list.
		out.writeShort(0xFFFF);
		out.writeByte(0);
		return bytes.toByteArray();
	}

	private File file(String name, byte[] data) throws Exception {
		File file = new File(tmp.getRoot(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	private static OShuttle shuttle(String serial) throws OException {
		// The device string is product id, colon, serial; 516 makes createLoggerInstance return
		// the OShuttle subclass the cast expects.
		System.setProperty("usbsim.device", "516:" + serial);
		// Index 0 assumes one attached device; the status read fills counts such as
		// getNumFilesInShuttle before the caller uses them.
		OShuttle shuttle = (OShuttle) sys.createLoggerInstance(sys.listDevices(1)[0], null);
		shuttle.readLoggerStatus();
		return shuttle;
	}

	private static OShuttle.OShuttleBank bank(OShuttle shuttle, int i) {
		return (OShuttle.OShuttleBank) shuttle.getShuttleBanks().get(i);
	}

	@Test
	public void bankRowsComeFromTheirFilesHeadersAndAFileWithoutOneIsInError() throws Exception {
		byte[] dock = header(293, "20000001", "Dock");
		File a = file("a.hobo", dock);
		// A file with no tag header still takes a bank, so it counts among the three files and
		// shows as a bank error rather than being skipped.
		File junk = file("junk.hobo", "not a data file at all".getBytes("UTF-8"));
		File b = file("b.dtf", header(511, "X1", "Yard"));
		System.setProperty("usbsim.banks", a + "," + junk + "," + b);
		OShuttle shuttle = shuttle("64000021");
		assertEquals(3, shuttle.getNumFilesInShuttle());
		assertTrue(shuttle.readBankHeaders(new OMessenger(null)));
		assertEquals(3, shuttle.getNumberOfBanks());
		// Empty banks are the bank count less the files present, and the available memory is those
		// empty banks divided by 16.
		assertEquals(OLoggerUF516.BANK_COUNT - 3, shuttle.getNumberOfEmptyBanks());
		assertEquals((OLoggerUF516.BANK_COUNT - 3) / 16.0, shuttle.getAvailableMemoryMB(), 0);

		OShuttle.OShuttleBank first = bank(shuttle, 0);
		assertFalse(first.hasBankError());
		// Reading only the headers does not mark a bank as read out.
		assertFalse(first.hasBeenReadout());
		assertEquals(OShuttle.HOBO_TYPE, first.getLoggerType());
		assertEquals("TidbiT UTBI-001 Temp", first.getDeviceName());
		assertEquals("20000001", first.getSerialNumber());
		assertEquals("Dock", first.getLaunchDescription());
		// The end of file equals the header length because this file holds nothing after its
		// header.
		assertEquals(dock.length, first.getEndOfFile());
		Calendar launched = first.getCalLastLaunchTime();
		assertEquals(2024, launched.get(Calendar.YEAR));
		assertEquals(Calendar.MAY, launched.get(Calendar.MONTH));
		assertEquals(6, launched.get(Calendar.DAY_OF_MONTH));
		assertEquals(7, launched.get(Calendar.HOUR_OF_DAY));
		assertEquals(9, launched.get(Calendar.SECOND));

		assertTrue(bank(shuttle, 1).hasBankError());
		assertEquals(OShuttle.DTF_TYPE, bank(shuttle, 2).getLoggerType());
		// A product id with no known name falls back to "Product " followed by the number.
		assertEquals("Product 511", bank(shuttle, 2).getDeviceName());
		assertEquals("Yard", bank(shuttle, 2).getLaunchDescription());
	}

	@Test
	public void aWipedShuttleHoldsNoFiles() throws Exception {
		System.setProperty("usbsim.banks", file("a.hobo", header(293, "20000002", "Dock")).getPath());
		OShuttle shuttle = shuttle("64000022");
		assertEquals(1, shuttle.getNumFilesInShuttle());
		// The wipe reaches the device, so a new shuttle object built afterwards sees no files and
		// every bank empty.
		assertTrue(shuttle.wipeShuttleHeader());
		OShuttle again = shuttle("64000022");
		assertEquals(0, again.getNumFilesInShuttle());
		assertEquals(OLoggerUF516.BANK_COUNT, again.getNumberOfEmptyBanks());
		// Reading headers with no files still succeeds and yields zero rows.
		assertTrue(again.readBankHeaders(new OMessenger(null)));
		assertEquals(0, again.getNumberOfBanks());
		assertFalse(again.hasBeenReadout());
	}

	@Test
	public void batteryStateAndLevelFollowTheShuttleThresholds() throws Exception {
		OShuttle shuttle = new OLoggerUF516();
		// As asserted, 2.4 V and above is state 1, down to 2.2 V is state 2, and anything below, 0
		// V included, is state 4.
		assertEquals(1, shuttle.getBatteryState(2.4));
		assertEquals(2, shuttle.getBatteryState(2.39));
		assertEquals(2, shuttle.getBatteryState(2.2));
		assertEquals(4, shuttle.getBatteryState(2.19));
		assertEquals(4, shuttle.getBatteryState(0));
		// Spot checks of the displayable level: 4 at 2.68 V, 3 at 2.67 V, 2 at 2.44 V, 1 at 2.32 V
		// and 0 at 2.31 V.
		assertEquals(4, shuttle.getDisplayableBatteryLevel(2.68));
		assertEquals(3, shuttle.getDisplayableBatteryLevel(2.67));
		assertEquals(2, shuttle.getDisplayableBatteryLevel(2.44));
		assertEquals(1, shuttle.getDisplayableBatteryLevel(2.32));
		assertEquals(0, shuttle.getDisplayableBatteryLevel(2.31));
		// no backup battery: 0 V reads as empty
		assertEquals(4, shuttle.getBackupBatteryState());

		// NaN reads the battery from the shuttle: 90 counts are 2.32 V
		System.setProperty("usbsim.raw.0", "90");
		// The raw reading is set before attaching so that the status read inside shuttle() picks
		// it up.
		OShuttle attached = shuttle("64000023");
		assertEquals(2.32, attached.getBatteryVoltageLevel(), 0.005);
		// The measured 2.32 V lies between 2.2 and 2.4 V, hence state 2.
		assertEquals(2, attached.getBatteryState(Double.NaN));
	}
}
