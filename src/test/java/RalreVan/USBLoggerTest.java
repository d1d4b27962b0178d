/*
 * Drives the logger classes through launch, status, readout, a save and reload with OIO, and stop.
 * Devices are chosen by usbsim.device and fed readings through usbsim.raw.N, usbsim.events and
 * usbsim.line.N. One 293 is launched once for the class at a 1 s interval, with its temperature
 * reading switched partway, so the readout test can find where its values change. Other tests
 * attach their own serials and so leave that logger running. settingsBack restores its readings
 * and makes it the attached device again after each test.
 */
package RalreVan;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Launch, status, readout and stop of USB loggers through OnsetSystem and the logger classes,
 * against the stand-in logger (stubs/usbsim): a plain temperature logger (293) and an event/state
 * logger (280).
 */
public class USBLoggerTest {

	/**
	 * The "pid:serial" string the shared 293 is attached by; tests attach it again through
	 * logger().
	 */
	private static final String TIDBIT = "293:62000001";
	/**
	 * Raw temperature counts before and after the switch; they differ so the switch shows in the
	 * data.
	 */
	private static final int RAW_TEMP_BEFORE = 2048;
	private static final int RAW_TEMP_AFTER = 1500;
	/**
	 * The battery reading of the 293's channel 1, also fed as channel 0 of the 280.
	 */
	private static final int RAW_BATTERY = 116;

	private static OnsetSystem sys;
	private static OLoggerUSB tidbit;
	/**
	 * The launch result is kept and asserted in launchStartsTheLogger rather than in setup.
	 */
	private static boolean launched;

	/** Launches the 293 with both channels at 1 s, then changes the temperature reading mid-run. */
	@BeforeClass
	public static void launchTidbit() throws Exception {
		sys = new OnsetSystem(null);
		System.setProperty("usbsim.raw.0", Integer.toString(RAW_TEMP_BEFORE));
		System.setProperty("usbsim.raw.1", Integer.toString(RAW_BATTERY));
		tidbit = logger(TIDBIT);
		OLaunchParameters lp = tidbit.getLaunchParameters();
		lp.getChannel(0).setEnabled(true);
		lp.getChannel(1).setEnabled(true);
		launched = launch(tidbit, lp, 1);
		// Waiting 2.3 s lets at least two samples take the first reading, and the further 2 s
		// gives samples of the second before any test reads out.
		Thread.sleep(2300);
		System.setProperty("usbsim.raw.0", Integer.toString(RAW_TEMP_AFTER));
		Thread.sleep(2000);
	}

	/** The 293's readings again, then the 293 attached again. */
	@After
	public void settingsBack() {
		// Tests change these readings and the attached device, so restoring them keeps later
		// samples of the 293 at the second reading and makes it the attached device again.
		System.setProperty("usbsim.raw.0", Integer.toString(RAW_TEMP_AFTER));
		System.setProperty("usbsim.raw.1", Integer.toString(RAW_BATTERY));
		System.setProperty("usbsim.device", TIDBIT);
		// The 280 test's event and line settings are cleared so they reach no other device.
		System.clearProperty("usbsim.events");
		System.clearProperty("usbsim.line.1");
	}

	/** Attaches the logger and makes its logger object, status read. */
	private static OLoggerUSB logger(String device) throws OException {
		System.setProperty("usbsim.device", device);
		// Index 0 takes the single listed device; the status read fills the launch state, launch
		// time and data pointer before use.
		OLoggerUSB logger = (OLoggerUSB) sys.createLoggerInstance(sys.listDevices(1)[0], null);
		logger.readLoggerStatus();
		return logger;
	}

	private static boolean launch(OLoggerUSB logger, OLaunchParameters lp, double interval) {
		lp.clearIntervals();
		lp.setLoggingInterval(interval);
		lp.setLaunchType(0);
		lp.setNewLaunchTime(Calendar.getInstance());
		lp.setLaunchDescription("test");
		return logger.startLogger(lp, new OMessenger(null));
	}

	private static ODataSet readout(OLoggerUSB logger, boolean stop) throws Exception {
		OMessenger task = new OMessenger(null);
		// readoutLogger only starts the task; the loop polls the messenger every 20 ms until it
		// reports completion, and an error code of zero means success.
		assertTrue(logger.readoutLogger(task, stop, false));
		while (!task.getTaskComplete())
			Thread.sleep(20);
		assertEquals(0, task.getErrorCode());
		return logger.getDataSet();
	}

	private static double[] values(ODataSet dataSet, int channel) {
		OChannel ch = (OChannel) dataSet.getChannels().get(channel);
		// Only the first getSampleCount entries are samples, so the copy trims the array to them.
		return Arrays.copyOf(ch.getSensorData(), ch.getSampleCount());
	}

	private static double temp(int raw) {
		// Expected readings go through the same measurement classes, so tests compare converted
		// values, not raw counts.
		return new OMTemp_Thermistor().Xfer(new int[] { raw });
	}

	private static double volts(int raw) {
		return new OMVoltage_StdBattery().Xfer(new int[] { raw });
	}

	@Test
	public void launchStartsTheLogger() throws Exception {
		assertTrue(launched);
		OLoggerUSB again = logger(TIDBIT);
		assertTrue(again.isLaunched());
		assertTrue(again.isRunning());
		// A new object reads the launch time back from the device, and it must match the launching
		// object to the millisecond.
		assertEquals(tidbit.getLastLaunchTime().getTimeInMillis(), again.getLastLaunchTime().getTimeInMillis());
	}

	@Test
	public void statusReadsRunningBatteryAndTemperature() throws Exception {
		// Row 0 of the status parameters is the temperature and row 1 the battery; column 2 holds
		// the value as text and column 3 the name.
		OLogger.OLoggerCurrentStatus status = tidbit.createOLoggerCurrentStatus(false, 1);
		assertTrue(tidbit.isRunning());
		assertEquals(volts(RAW_BATTERY), status.getBatteryVoltage(), 1e-9);
		OParameters readings = status.getParameters();
		assertEquals("Temperature", readings.getParamMember(0, 3));
		assertEquals(temp(RAW_TEMP_AFTER), Double.parseDouble(readings.getParamMember(0, 2)), 1e-9);
		assertEquals(volts(RAW_BATTERY), Double.parseDouble(readings.getParamMember(1, 2)), 1e-9);
	}

	/** One sample per elapsed interval per channel, each the conversion of the reading given. */
	@Test
	public void readoutGivesEverySampleAndTheSavedImageTheSameDataSet() throws Exception {
		long before = System.currentTimeMillis();
		ODataSet live = readout(tidbit, false);
		long after = System.currentTimeMillis();
		long first = live.getFirstSampleTime().getTimeInMillis();
		assertEquals(tidbit.getLastLaunchTime().getTimeInMillis(), first);
		double[] temps = values(live, 0);
		// One sample per whole second since the first, plus the one at time zero; bounding by the
		// clock before and after the readout allows for a second passing during it, e.g. 4.6 s
		// before and 4.9 s after both require 5 samples.
		assertTrue(temps.length >= (before - first) / 1000 + 1 && temps.length <= (after - first) / 1000 + 1);
		int changed = 0;
		// Counts the leading samples still at the first reading; at least two must be, and the
		// switch must come before the last sample.
		while (changed < temps.length && temps[changed] == temp(RAW_TEMP_BEFORE))
			changed++;
		assertTrue(changed >= 2 && changed < temps.length);
		// From the switch on, every sample must take the second reading.
		for (int i = changed; i < temps.length; i++)
			assertEquals(temp(RAW_TEMP_AFTER), temps[i], 0);
		double[] batteries = values(live, 1);
		assertEquals(temps.length, batteries.length);
		for (int i = 0; i < batteries.length; i++)
			assertEquals(volts(RAW_BATTERY), batteries[i], 0);

		File file = File.createTempFile("readout", ".hobo");
		file.deleteOnExit();
		OIO oio = new OIO(sys);
		// The file gets the raw image up to the response length; reading it back parses that image
		// again into a new data set, which must match the live one sample for sample.
		oio.write(file, live.m_loggerImage.m_byLoggerData, live.m_loggerImage.getResponseLength());
		ODataSet saved = oio.read(file, false).getDataSet();
		assertEquals(first, saved.getFirstSampleTime().getTimeInMillis());
		assertArrayEquals(temps, values(saved, 0), 0);
		assertArrayEquals(batteries, values(saved, 1), 0);
		assertEquals(live.getEvents().size(), saved.getEvents().size());
	}

	/** A start at a time of day (the launch window's At Interval) is the second offered. */
	@Test
	public void aStartAtATimeBeginsAtTheSecondOffered() throws Exception {
		OLoggerUSB logger = logger("293:62000005");
		OLaunchParameters lp = logger.getLaunchParameters();
		lp.getChannel(0).setEnabled(true);
		lp.clearIntervals();
		lp.setLoggingInterval(10);
		lp.setLaunchType(1);
		Calendar offered = Calendar.getInstance();
		offered.add(Calendar.SECOND, 10);
		// The start found below is 500 ms before the offered time, so the logger begins on the
		// whole second and drops the half second.
		offered.set(Calendar.MILLISECOND, 500);
		lp.setNewLaunchTime(offered);
		assertTrue(logger.startLogger(lp, new OMessenger(null)));
		OLoggerUSB again = logger("293:62000005");
		// The start is the stored launch time plus the delay in seconds; a launch at 12:00:00 with
		// a 10 s delay gives 12:00:10.
		long start = again.getLastLaunchTime().getTimeInMillis() + again.getDelay() * 1000L;
		assertEquals(offered.getTimeInMillis() - 500, start);
	}

	@Test
	public void stopEndsTheLogging() throws Exception {
		OLoggerUSB logger = logger("293:62000002");
		logger.getLaunchParameters().getChannel(0).setEnabled(true);
		assertTrue(launch(logger, logger.getLaunchParameters(), 1));
		// Reading the status again after more than one interval shows the device itself stopped,
		// since the data pointer has not moved.
		assertTrue(logger.stopLogger());
		assertFalse(logger.isRunning());
		int end = logger.getDatafilePtr();
		Thread.sleep(1200);
		logger.readLoggerStatus();
		assertFalse(logger.isRunning());
		assertEquals(end, logger.getDatafilePtr());
	}

	@Test
	public void eventStateLoggerRecordsItsEventsAndStates() throws Exception {
		OLoggerUSB logger = logger("280:62000003");
		// On the 280, raw.0 is the battery reading; settingsBack resets it for the 293.
		System.setProperty("usbsim.raw.0", Integer.toString(RAW_BATTERY));
		OLaunchParameters lp = logger.getLaunchParameters();
		lp.getChannel(0).setEnabled(true);
		// This value shows as the event channel's sample at index 1 below, and the next event's as
		// 1.0.
		lp.getEventChannels().addEventValue(0.5);
		assertTrue(launch(logger, lp, 1));
		Thread.sleep(1300);
		System.setProperty("usbsim.events", "2");
		System.setProperty("usbsim.line.1", "1");
		Thread.sleep(1200);

		OLogger.OLoggerCurrentStatus status = logger.createOLoggerCurrentStatus(false, 1);
		assertTrue(logger.isRunning());
		assertEquals(volts(RAW_BATTERY), status.getBatteryVoltage(), 1e-9);
		assertEquals("Line 1 Closed", status.getParameters().getParamMember(1, 2));

		ODataSet data = readout(logger, true);
		double[] batteries = values(data, 0);
		assertTrue(batteries.length >= 3);
		assertEquals(volts(RAW_BATTERY), batteries[0], 0);
		OChannel events = (OChannel) data.getChannels().get(4);
		assertEquals(0.5, events.getSensorData()[1], 0);
		assertEquals(1.0, events.getSensorData()[2], 0);
		OChannel line1 = (OChannel) data.getChannels().get(1);
		assertEquals(0.0, line1.getSensorData()[0], 0);
		assertEquals(1.0, line1.getSensorData()[1], 0);
		assertTrue(line1.getTimeArray()[1] >= 1000);
	}

	/** No channel ticked (the window hands over no interval): it launches and logs no sample. */
	@Test
	public void aLoggerLaunchedWithNoChannelReadsOutNoSample() throws Exception {
		OLoggerUSB logger = logger("293:62000006");
		OLaunchParameters lp = logger.getLaunchParameters();
		// With no channel enabled and no interval, the launch still succeeds and the readout holds
		// only one event.
		lp.clearIntervals();
		lp.setLaunchType(0);
		lp.setNewLaunchTime(Calendar.getInstance());
		assertTrue(logger.startLogger(lp, new OMessenger(null)));
		Thread.sleep(1500);
		ODataSet data = readout(logger, true);
		assertEquals(0, ((OChannel) data.getChannels().get(0)).getSampleCount());
		assertEquals(0, ((OChannel) data.getChannels().get(1)).getSampleCount());
		assertEquals(1, data.getEvents().size());
	}

	@Test
	public void readingOutALoggerNeverLaunchedEndsInItsErrorCode() throws Exception {
		OLoggerUSB logger = logger("293:62000004");
		OMessenger task = new OMessenger(null);
		// A logger never launched still lets the readout task start; the failure shows only in the
		// messenger's error code once the task completes.
		assertTrue(logger.readoutLogger(task, true, false));
		while (!task.getTaskComplete())
			Thread.sleep(20);
		assertEquals(OMessageLibrary.COULD_NOT_READ_LOGGER_HEADER, task.getErrorCode());
	}
}
