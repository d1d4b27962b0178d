package RalreVan;

/**
 * OSample extracts bit fields from a packed sample buffer. Bits are numbered from the most
 * significant bit of byte 0, so bit offset 0 is the top bit of buf[0] and a field that crosses a
 * byte boundary continues into the top bits of the next byte.
 */
public class OSample {

	/**
	 * Returns the nBits-wide field starting at bitOffset, MSB first, as an unsigned value.
	 * Throws ArrayIndexOutOfBoundsException when the field runs past the end of buf.
	 */
	public static long longGetXBits(byte[] buf, int bitOffset, int nBits) {
		if (nBits < 0 || nBits > 63 || bitOffset < 0)
			throw new IllegalArgumentException("bad bit field " + bitOffset + "/" + nBits);
		if (bitOffset + nBits > buf.length * 8)
			throw new ArrayIndexOutOfBoundsException("bit field " + bitOffset + "+" + nBits
					+ " past end of " + buf.length + " bytes");
		long value = 0;
		for (int i = 0; i < nBits; i++) {
			int bit = bitOffset + i;
			int b = (buf[bit >> 3] >> (7 - (bit & 7))) & 1;
			value = (value << 1) | b;
		}
		return value;
	}

	/** Same as longGetXBits for fields of at most 31 bits. */
	public static int intGetXBits(byte[] buf, int bitOffset, int nBits) {
		if (nBits > 31)
			throw new IllegalArgumentException("field too wide for int: " + nBits);
		return (int) longGetXBits(buf, bitOffset, nBits);
	}
}
