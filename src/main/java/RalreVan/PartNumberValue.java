package RalreVan;

/**
 * PartNumberValue is one entry of a configurable sensor channel's part number list: the values a
 * given part fixes. Open values are "" for strings, -1 for ints and Float.NEGATIVE_INFINITY for
 * limits. toString gives the part number, as shown in the part number list.
 */
public class PartNumberValue {

	private int partIndex;
	private String partNumber;
	private String property;
	private String measurementUnits;
	private int nativeUnits;
	private float nativeLow;
	private float nativeHigh;
	private float measurementLow;
	private float measurementHigh;
	private int warmUp;

	public PartNumberValue(int partIndex, String partNumber, String property, String measurementUnits,
			int nativeUnits, float nativeLow, float nativeHigh, float measurementLow,
			float measurementHigh, int warmUp) {
		this.partIndex = partIndex;
		this.partNumber = partNumber;
		this.property = property;
		this.measurementUnits = measurementUnits;
		this.nativeUnits = nativeUnits;
		this.nativeLow = nativeLow;
		this.nativeHigh = nativeHigh;
		this.measurementLow = measurementLow;
		this.measurementHigh = measurementHigh;
		this.warmUp = warmUp;
	}

	public int getPartIndex() {
		return partIndex;
	}

	public String getProperty() {
		return property;
	}

	public String getMeasurementUnits() {
		return measurementUnits;
	}

	/** Index into the native measurement type list, -1 when open. */
	public int getNativeUnits() {
		return nativeUnits;
	}

	public float getNativeLow() {
		return nativeLow;
	}

	public float getNativeHigh() {
		return nativeHigh;
	}

	public float getMeasurementLow() {
		return measurementLow;
	}

	public float getMeasurementHigh() {
		return measurementHigh;
	}

	public int getWarmUp() {
		return warmUp;
	}

	public String toString() {
		return partNumber;
	}
}
