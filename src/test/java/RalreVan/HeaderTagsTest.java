/*
 * Checks how OTagDataList parses hand-built header tag streams for USB loggers created through
 * OnsetSystem from a model number. The streams use two-byte tag IDs followed by a size and data,
 * with 0x8816 through 0x8811 expected to parse as one OTagDataGroup, and 0xFFFF ending the list.
 * Tests cover group and plain-tag counts, lookups inside a group, channel enable flags set from
 * the groups, tags whose size takes two bytes, and OEEPROM calibration data surviving serialize
 * and parse with or without a timestamp.
 */
package RalreVan;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import org.junit.Test;

/** Header tag streams parsed by OTagDataList into tag groups, as the loggers read them. */
public class HeaderTagsTest {

	private static OLoggerUSB logger(int pid) {
		// The model number given as a string decides which logger subclass createLoggerInstance
		// returns; 293 is expected to give an OLoggerUF293.
		ODevice device = new ODevice("1234", ODevice.COMM_CLASS_USB);
		device.setModelNumber(Integer.toString(pid));
		return (OLoggerUSB) new OnsetSystem(null).createLoggerInstance(device, new byte[0]);
	}

	/** Two channel groups (0x8816), the second disabled, after a plain tag; 0xFFFF ends. */
	private static final byte[] HEADER = {
		(byte) 0x88, 0x01, 0x02, 0x12, 0x34,
		(byte) 0x88, 0x16, 0x00, (byte) 0x88, (byte) 0x88, 0x00, (byte) 0x88, 0x0B, 0x01, 0x01,
		(byte) 0x88, 0x0C, 0x01, 0x01, (byte) 0x88, 0x11, 0x00,
		(byte) 0x88, 0x16, 0x00, (byte) 0x88, (byte) 0x88, 0x00, (byte) 0x88, 0x0B, 0x01, 0x00,
		(byte) 0x88, 0x0C, 0x01, 0x01, (byte) 0x88, 0x11, 0x00,
		(byte) 0xFF, (byte) 0xFF, 0x00 };

	@Test
	public void channelGroupsGiveTheChannelsEnableFlags() throws Exception {
		OLoggerUSB tidbit = logger(293);
		assertTrue(tidbit instanceof OLoggerUF293);
		tidbit.m_objTagDataList = new OTagDataList(HEADER, tidbit);
		// One plain tag and two groups make three entries; the 0xFFFF end is not counted.
		assertEquals(3, tidbit.m_objTagDataList.size());
		assertTrue(tidbit.m_objTagDataList.getTag(1) instanceof OTagDataGroup);

		// The first group's 0x880B byte is 1 and the second's is 0, matching the enable flags
		// checked next.
		assertEquals(2, tidbit.setUpChannels());
		assertTrue(((OChannel) tidbit.getChannels().get(0)).isEnabled());
		assertFalse(((OChannel) tidbit.getChannels().get(1)).isEnabled());
	}

	@Test
	public void groupSearchCountsOccurrencesWithinTheGroup() {
		OLoggerUSB tidbit = logger(293);
		OTagDataGroup group = (OTagDataGroup) new OTagDataList(HEADER, tidbit).getTag(2);
		// getTagInGroup takes an occurrence index; 0x880B appears once in the group, so occurrence
		// 1 is null, and 0x8801 lies outside every group.
		assertEquals(0, group.getTagInGroup(0x880B, 0).getTagIntValue());
		assertNull(group.getTagInGroup(0x880B, 1));
		assertNull(group.getTagInGroup(0x8801, 0));
	}

	@Test
	public void calibrationSurvivesSerializeAndParse() throws Exception {
		OLoggerUSB logger = logger(266);
		// Two coefficients given as text, one per line, are serialized and parsed back, and must
		// give the same bytes.
		OEEPROM fromText = new OEEPROM("1.5\n-2.25\n".getBytes("US-ASCII"), logger);
		assertTrue(fromText.isValid());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		fromText.serialize(new DataOutputStream(bytes), false);
		OEEPROM parsed = new OEEPROM(bytes.toByteArray(), logger);

		assertTrue(parsed.isValid());
		assertArrayEquals(fromText.getCoefficientBytes(0), parsed.getCoefficientBytes(0));
		assertEquals(-2.25f, parsed.getCoefficientData(0)[1], 0f);
	}

	/** A group, then a tag of 128 bytes (two-byte size), then a plain tag; 0xFFFF ends. */
	private static byte[] groupThenLongTag() {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Bytes 0–12 are the group, and bytes 13–16 are tag 0x8801 with its two-byte size; the 128
		// data bytes then run to index 144, and tag 0x8802 follows.
		byte[] head = { (byte) 0x88, 0x16, 0x00, (byte) 0x88, (byte) 0x88, 0x00, (byte) 0x88, 0x0B, 0x01, 0x01,
				(byte) 0x88, 0x11, 0x00, (byte) 0x88, 0x01, (byte) 0x80, (byte) 0x80 };
		b.write(head, 0, head.length);
		for (int i = 0; i < 128; i++)
			b.write(0x41);
		byte[] tail = { (byte) 0x88, 0x02, 0x01, 0x07, (byte) 0xFF, (byte) 0xFF, 0x00 };
		b.write(tail, 0, tail.length);
		return b.toByteArray();
	}

	@Test
	public void tagsWithATwoByteSizeAreReadWholeAndFound() {
		OTagDataList list = new OTagDataList(groupThenLongTag(), logger(293));
		assertEquals(3, list.size());
		assertEquals(0x8801, list.getTag(1).getTagID());
		assertEquals(128, list.getTag(1).getTagDataSize());
		// Searching by ID finds 0x8802 after the long tag, which shows the long tag's 128 bytes
		// were skipped whole.
		assertEquals(7, list.getTag(0x8802, 0, 0).getTagIntValue());

		// the same entries searched and copied in place, as the serial loggers' files are read
		byte[] entries = new byte[16 + 128];
		// Copies 136 bytes from offset 13: the long tag's four header bytes, its 128 data bytes
		// and the four-byte 0x8802 tag.
		System.arraycopy(groupThenLongTag(), 13, entries, 0, 4 + 128 + 4);
		assertEquals(0x41, list.getOTagData(0x8801, entries).getTagDataBytes()[127]);
		// The 0x8802 tag starts at 4 + 128 = 132 in the copied entries.
		assertEquals(132, list.getTagIndex(0x8802, entries, 0));
	}

	@Test
	public void calibrationWithoutATimestampSerializesWhole() throws Exception {
		OLoggerUSB logger = logger(266);
		// A 0x8832 tag, then a group whose 0x8831 tag carries eight bytes of coefficients; the
		// test expects the second to read back as −2.25.
		byte[] tagged = { (byte) 0x88, 0x32, 0x02, 0x01, 0x02,
				(byte) 0x88, 0x16, 0x00, (byte) 0x88, (byte) 0x88, 0x00, (byte) 0x88, 0x17, 0x01, 0x00,
				(byte) 0x88, 0x31, 0x08, 0x3F, (byte) 0xC0, 0, 0, (byte) 0xC0, 0x10, 0, 0,
				(byte) 0x88, 0x11, 0x00, (byte) 0xFF, (byte) 0xFF, 0x00 };
		OEEPROM noDate = new OEEPROM(tagged, logger);
		assertTrue(noDate.isValid());
		assertNull(noDate.getCalibrationDate());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		noDate.serialize(new DataOutputStream(bytes), false);
		OEEPROM parsed = new OEEPROM(bytes.toByteArray(), logger);
		assertTrue(parsed.isValid());
		assertEquals(-2.25f, parsed.getCoefficientData(0)[1], 0f);
	}
}
