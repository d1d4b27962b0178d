package RalreVan;

import Graphing.ULGHelp;

/**
 * OMScaledUnits is the shared base of the measurements whose units differ only by a constant
 * factor (wind speed, rain, light, acceleration, tilt): it keeps each unit's factor to the SI
 * unit and does convertTo / convertFrom with it. In raw display mode there is a single "raw"
 * unit and no conversion.
 */
abstract class OMScaledUnits extends OMeasurement {

	/** Value in unit i times m_dblToSI[i] gives the value in the SI unit. */
	protected double[] m_dblToSI;

	/** Sets labels, units, patterns, rounding steps, factors to SI and default unit indices. */
	protected void setScaledUnits(String longProp, String prop, String[] units, String[] patterns,
			double[] rounding, double[] toSI, int siIndex, int usIndex) {
		m_strLongProp = longProp;
		m_strProp = prop;
		if (m_bDisplayRaw) {
			m_strAllPossibleUnits = new String[] { "raw" };
			m_strAllValuePatterns = new String[] { "#,##0;-#,##0" };
			m_dblRoundingValues = new double[] { 1 };
			m_dblToSI = new double[] { 1 };
			siIndex = 0;
			usIndex = 0;
		} else {
			m_strAllPossibleUnits = units;
			m_strAllValuePatterns = patterns;
			m_dblRoundingValues = rounding;
			m_dblToSI = toSI;
		}
		m_iDefaultSIIndex = siIndex;
		m_iDefaultUSIndex = usIndex;
		m_iCurrentUnitIndex = siIndex;
	}

	/** Converts a value in the current unit to unit iUnits, rounded for that unit. */
	public double convertTo(double dblValue, int iUnits) {
		if (iUnits == m_iCurrentUnitIndex)
			return dblValue;
		double si = dblValue * m_dblToSI[m_iCurrentUnitIndex];
		return ULGHelp.roundTo(si / m_dblToSI[iUnits], m_dblRoundingValues[iUnits]);
	}

	/** Converts a value given in unit iUnits to the current unit, rounded for it. */
	public double convertFrom(double dblValue, int iUnits) {
		if (iUnits == m_iCurrentUnitIndex)
			return dblValue;
		double si = dblValue * m_dblToSI[iUnits];
		return ULGHelp.roundTo(si / m_dblToSI[m_iCurrentUnitIndex], m_dblRoundingValues[m_iCurrentUnitIndex]);
	}
}
