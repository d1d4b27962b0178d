package RalreVan;

import Graphing.ULGHelp;

/**
 * OMVoltage_FlexBattery converts a battery channel to volts through an overridable Voltage().
 * The base scale is the one of its subclass OMVoltage_PipeBattery, 0.02414 V per count (the tree
 * holds no other for this class), on an 8-bit channel.
 */
public class OMVoltage_FlexBattery extends OMeasurement {

	/** Volts per count (from OMVoltage_PipeBattery). */
	protected static final double VOLTS_PER_COUNT = 0.02414;

	public OMVoltage_FlexBattery() {
		m_strLongProp = "Battery";
		m_strProp = "Batt";
		if (m_bDisplayRaw) {
			m_strAllPossibleUnits = new String[] { "raw" };
			m_strAllValuePatterns = new String[] { "#,##0;-#,##0" };
			m_dblRoundingValues = new double[] { 1 };
		} else {
			m_strAllPossibleUnits = new String[] { "V" };
			m_strAllValuePatterns = new String[] { "#,##0.00;-#,##0.00" };
			m_dblRoundingValues = new double[] { 0.01 };
		}
		m_iCurrentUnitIndex = 0;
		m_iDefaultSIIndex = 0;
		m_iDefaultUSIndex = 0;
		setFullRaw(256);
		setMinWorkingRaw(0);
		resetFullWorkingReal();
	}

	/** Xfer gives volts, rounded to the current rounding step. */
	public double Xfer(int[] iArrRaw) {
		if (m_bDisplayRaw)
			return iArrRaw[0];
		return ULGHelp.roundTo(Voltage(iArrRaw[0], getFullRaw()), getNumDecPlaces());
	}

	/** Volts of count x; the full raw is not used at this scale. */
	public double Voltage(double x, double dblPhysicalMax) {
		return x * VOLTS_PER_COUNT;
	}
}
