package RalreVan;

/**
 * OArray is a growable array of doubles for event and state channels. The backing array may be
 * longer than getLength(); only the first getLength() values are in use.
 */
public class OArray {

	private double[] items;
	private int length;
	private int growBy;

	/** @param initialSize starting capacity; growBy number of slots added when full */
	public OArray(int initialSize, int growBy) {
		items = new double[Math.max(initialSize, 1)];
		this.growBy = Math.max(growBy, 1);
		length = 0;
	}

	public void addItem(double value) {
		if (length == items.length) {
			double[] bigger = new double[items.length + growBy];
			System.arraycopy(items, 0, bigger, 0, length);
			items = bigger;
		}
		items[length++] = value;
	}

	/** Returns the last value added. The array must not be empty. */
	public double getTopItem() {
		return items[length - 1];
	}

	/** Forgets every value; the capacity is kept. */
	public void emptyCollection() {
		length = 0;
	}

	public int getLength() {
		return length;
	}

	/** Returns the backing array itself, which may be longer than getLength(). */
	public double[] getArray() {
		return items;
	}
}
