/*
 * Two checks of the logger memory image. The first launches and stops a 293 through the logger
 * classes; a second logger object then reads the stopped device's header and must get back the
 * same channels, interval, description and launch time. The second builds an image by hand, with a
 * tag header and bit-packed records from byte 64, and runs readoutLogger on it. It checks the
 * sample values, the event decoding and where parsing stops.
 */
package RalreVan;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import org.junit.After;
import org.junit.Test;

/**
 * The memory image of the USB loggers: the header a launch writes, read back, and the sample
 * parser of the plain loggers on a hand-made image.
 */
public class USBLoggerImageTest {

	@After
	public void detach() {
		// Clearing keeps a later test from seeing this device attached.
		System.clearProperty("usbsim.device");
	}

	@Test
	public void headerWrittenAtLaunchParsesBackToTheSameChannelsAndInterval() throws Exception {
		OnsetSystem sys = new OnsetSystem(null);
		System.setProperty("usbsim.device", "293:63000001");
		OLoggerUSB logger = (OLoggerUSB) sys.createLoggerInstance(sys.listDevices(1)[0], null);
		logger.readLoggerStatus();
		OLaunchParameters lp = logger.getLaunchParameters();
		// One channel off and one on gives a mix that the reread must reproduce channel by
		// channel.
		lp.getChannel(0).setEnabled(false);
		lp.getChannel(1).setEnabled(true);
		// Clearing first leaves exactly one interval, which getIntervalCount checks later.
		lp.clearIntervals();
		lp.setLoggingInterval(120);
		lp.setLaunchType(0);
		lp.setNewLaunchTime(Calendar.getInstance());
		lp.setLaunchDescription("header");
		assertTrue(logger.startLogger(lp, new OMessenger(null)));
		// Stopping leaves the header on the device for a new object to read.
		assertTrue(logger.stopLogger());

		// a new object reads the stopped logger's header: the channels come from its tags
		OLoggerUSB reread = (OLoggerUSB) sys.createLoggerInstance(sys.listDevices(1)[0], null);
		reread.readLoggerStatus();
		assertFalse(((OChannel) reread.getChannels().get(0)).isEnabled());
		assertTrue(((OChannel) reread.getChannels().get(1)).isEnabled());
		assertEquals(1, reread.getLaunchParameters().getIntervalCount());
		assertEquals(120.0, reread.getLaunchParameters().getLoggingInterval(), 0);
		assertEquals("header", reread.getLaunchParameters().getLaunchDescription());
		assertEquals(logger.getLastLaunchTime().getTimeInMillis(), reread.getLastLaunchTime().getTimeInMillis());
	}

	/** Writes fields MSB first, bit by bit. */
	private static class Bits {
		/**
		 * Thirty-two bytes hold the 100 bits this test writes, with room to spare; writing past
		 * bit 255 would throw.
		 */
		byte[] bytes = new byte[32];
		/**
		 * The next bit to write, counted from the top bit of bytes[0].
		 */
		int bit;

		/**
		 * Walks the value from bit width-1 down and sets only its one bits, since the array starts
		 * as zeros; for example put(0x800, 12) then put(0x74, 8) gives 0x80, 0x07, 0x40 and leaves
		 * bit at 20.
		 */
		void put(long value, int width) {
			for (int i = width - 1; i >= 0; i--, bit++)
				if (((value >> i) & 1) != 0)
					bytes[bit >> 3] |= 0x80 >> (bit & 7);
		}
	}

	/**
	 * The length byte is the count of values, so a call with no values writes an empty tag.
	 */
	private static void tag(DataOutputStream out, int id, int... value) throws Exception {
		out.writeShort(id);
		out.writeByte(value.length);
		for (int i = 0; i < value.length; i++)
			out.writeByte(value[i]);
	}

	/**
	 * Records of 20 bits (12-bit temperature, 8-bit battery) that straddle bytes, an event one
	 * second after the second sample, a third sample, the end-of-data event, then zeros.
	 */
	@Test
	public void parserReadsSamplesAcrossBytesEventsAndStopsAtTheEndMarker() throws Exception {
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(header);
		// Data starts at byte 64, where the records are copied below.
		tag(out, OLoggerUSB.TAG_START_OF_DATA, 0, 0, 0, 64);
		// 293 in two bytes, high byte first.
		tag(out, OLoggerUSB.TAG_PRODUCT_ID, 0x01, 0x25);
		tag(out, OLoggerUSB.TAG_LAUNCH_TIME, 20, 24, 3, 1, 12, 0, 0);
		// The first four bytes hold 1000, big-endian, and the event timing asserted below fits
		// samples 1000 ms apart.
		tag(out, OLoggerUSB.TAG_INTERVALS, 0, 0, 0x03, 0xE8, 0xFF, 0xFF, 0xFF, 0xFF);
		for (int channel = 0; channel < 2; channel++) {
			tag(out, 0x8816);
			tag(out, 0x8888);
			tag(out, 0x880B, 1);
			tag(out, 0x880C, 1);
			tag(out, 0x8811);
		}
		tag(out, 0xFFFF);
		// 128 bytes cover the header area and the records; everything after the records stays
		// zero.
		byte[] image = new byte[128];
		System.arraycopy(header.toByteArray(), 0, image, 0, header.size());
		Bits records = new Bits();
		// The first record's values are not asserted; only samples 1 and 2 are compared.
		records.put(0x800, 12);
		records.put(0x74, 8);
		records.put(0x7FF, 12);
		records.put(0x80, 8);
		// 0xFFF in place of a temperature reading, followed by three 4-bit fields, forms the
		// record asserted below as event type 0, Coupler Detached.
		records.put(0xFFF, 12);
		records.put(0, 4);
		records.put(1, 4);
		records.put(1, 4);
		records.put(0x123, 12);
		records.put(0x45, 8);
		// Sixteen set bits make the end-of-data record, asserted below as event type 15; the
		// parser must stop there instead of reading the zeros after it as samples.
		records.put(0xFFFF, 16);
		System.arraycopy(records.bytes, 0, image, 64, records.bytes.length);

		// A device built by hand with model 293 selects the logger class without anything
		// attached.
		ODevice device = new ODevice("999", ODevice.COMM_CLASS_USB);
		device.setModelNumber("293");
		OnsetSystem sys = new OnsetSystem(null);
		OLogger logger = sys.createLoggerInstance(device, image);
		assertTrue(logger.readoutLogger(image, false));
		ODataSet data = logger.getDataSet();

		OChannel temperature = (OChannel) data.getChannels().get(0);
		OChannel battery = (OChannel) data.getChannels().get(1);
		// Three samples: the event and end records add none.
		assertEquals(3, temperature.getSampleCount());
		OMeasurement t = new OMTemp_Thermistor();
		OMeasurement v = new OMVoltage_StdBattery();
		// Expected values use the same measurement classes, so these checks test which raw fields
		// are read, not the conversion formulas.
		assertEquals(t.Xfer(new int[] { 0x7FF }), temperature.getSensorData()[1], 0);
		assertEquals(t.Xfer(new int[] { 0x123 }), temperature.getSensorData()[2], 0);
		assertEquals(v.Xfer(new int[] { 0x80 }), battery.getSensorData()[1], 0);
		assertEquals(v.Xfer(new int[] { 0x45 }), battery.getSensorData()[2], 0);

		assertEquals(2, data.getEvents().size());
		OEvent coupler = (OEvent) data.getEvents().get(0);
		assertEquals(0, coupler.getEventType());
		assertEquals("Coupler Detached", coupler.getDescription());
		// With samples 1000 ms apart, the event lands 2000 ms after the first sample.
		assertEquals(data.getFirstSampleTime().getTimeInMillis() + 2000, coupler.getDateTime().getTimeInMillis());
		assertEquals(15, ((OEvent) data.getEvents().get(1)).getEventType());
	}
}
