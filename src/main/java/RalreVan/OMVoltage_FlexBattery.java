package RalreVan;

/**
 * OMVoltage_FlexBattery converts a battery channel to volts through an overridable Voltage().
 * The base scale is the one of its subclass OMVoltage_PipeBattery, 0.02414 V per count (the tree
 * holds no other for this class), on an 8-bit channel; units and rounding are the standard
 * battery's.
 */
public class OMVoltage_FlexBattery extends OMVoltage_StdBattery {

	/** Volts per count (from OMVoltage_PipeBattery). */
	protected static final double VOLTS_PER_COUNT = 0.02414;

	public OMVoltage_FlexBattery() {
		super();
	}

	/** Volts of count x; the full raw is not used at this scale. */
	public double Voltage(double x, double dblPhysicalMax) {
		return x * VOLTS_PER_COUNT;
	}
}
