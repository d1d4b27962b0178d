package RalreVan;

import Graphing.ULGHelp;

/**
 * OMVoltage_StdBattery converts the 8-bit battery channel of a logger to volts. The tree holds no
 * scale for this class itself; it takes the one of its sibling OMVoltage_StdShuttleBattery,
 * 0.02578125 V per count, i.e. 6.6 V over the full raw of 256, and spreads the 6.6 V over
 * whatever full raw is set.
 */
public class OMVoltage_StdBattery extends OMeasurement {

	/** Volts at the full raw count (from OMVoltage_StdShuttleBattery: 0.02578125 V x 256). */
	protected static final double FULL_SCALE_VOLTS = 6.6;

	public OMVoltage_StdBattery() {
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

	/** Volts of count x when dblPhysicalMax counts span FULL_SCALE_VOLTS. */
	public double Voltage(double x, double dblPhysicalMax) {
		return x * FULL_SCALE_VOLTS / dblPhysicalMax;
	}
}
