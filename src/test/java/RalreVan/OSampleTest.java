/*
 * Tests OSample's static readers, which take a bit offset and width and read those bits MSB first.
 */
package RalreVan;

import static org.junit.Assert.*;

import org.junit.Test;

/** Bit fields read MSB first from packed sample records. */
public class OSampleTest {

	private static final byte[] RECORDS = { (byte) 0xAB, (byte) 0xCD, (byte) 0xEF, 0x12 };

	@Test
	public void fieldsCrossByteBoundaries() {
		assertEquals(0xABC, OSample.intGetXBits(RECORDS, 0, 12));
		assertEquals(0xDE, OSample.intGetXBits(RECORDS, 12, 8));
		// Bit 7 (1) plus bits 8–22 give 1110 0110 1111 0111, 0xE6F7.
		assertEquals(0xE6F7, OSample.intGetXBits(RECORDS, 7, 16));
		assertEquals(0xBCDEF1L, OSample.longGetXBits(RECORDS, 4, 24));
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void fieldPastTheEndThrows() {
		OSample.intGetXBits(RECORDS, 24, 12);
	}
}
