package RalreVan;

import Graphing.ULGHelp;

/**
 * OMTemp_Thermistor converts the count of a 10 kOhm thermistor read through a voltage divider to
 * a temperature. Xfer gives degrees C; the units are C (SI, index 0) and F (US, index 1).
 * The conversion is the one OMTemp_U14_002 repeats: the raw plus half a step goes through the
 * divider to a resistance, then a quartic in log10 of that resistance gives degrees C.
 */
public class OMTemp_Thermistor extends OMeasurement {

	/** Nominal thermistor and fixed divider resistance, in ohms. */
	protected static final double THERMISTOR_R0 = 10000.;

	public OMTemp_Thermistor() {
		this(4096., -1);
	}

	/**
	 * @param dblFullRaw full-scale count of the ADC (1024 for 10 bits, 4096 for 12 bits)
	 * @param nSeriesResistanceType series resistor type; -1, the only type the loggers use, means
	 *        no resistor in series with the thermistor. The tree defines no other type, so every
	 *        value is taken as "none".
	 */
	public OMTemp_Thermistor(double dblFullRaw, int nSeriesResistanceType) {
		m_strLongProp = "Temperature";
		m_strProp = "Temp";
		if (m_bDisplayRaw) {
			m_strAllPossibleUnits = new String[] { "raw" };
			m_iCurrentUnitIndex = 0;
			m_iDefaultSIIndex = 0;
			m_iDefaultUSIndex = 0;
			m_strAllValuePatterns = new String[] { "#,##0;-#,##0" };
			m_dblRoundingValues = new double[] { 1 };
		} else {
			m_strAllPossibleUnits = new String[] { "\u00b0C", "\u00b0F" };
			m_iCurrentUnitIndex = 0;
			m_iDefaultSIIndex = 0;
			m_iDefaultUSIndex = 1;
			m_strAllValuePatterns = new String[] { "#,##0.00;-#,##0.00", "#,##0.00;-#,##0.00" };
			m_dblRoundingValues = new double[] { 0.01, 0.01 };
		}
		m_dblParams = new double[] { THERMISTOR_R0, Double.POSITIVE_INFINITY };
		setFullRaw(dblFullRaw);
		setMinWorkingRaw(0);
		resetFullWorkingReal();
	}

	/** Xfer gives degrees C from raw[0]; NaN when the raw is outside the divider's range. */
	public double Xfer(int[] iArrRaw) {
		if (m_bDisplayRaw)
			return iArrRaw[0];
		return ULGHelp.roundTo(TempC(iArrRaw[0], getFullRaw(), m_dblParams[0], m_dblParams[1]),
				getNumDecPlaces());
	}

	/** Degrees C of a 12-bit count of the standard thermistor with no series resistor. */
	static public double Std12BitTempC(double dblRaw) {
		return TempC(dblRaw, 4096., THERMISTOR_R0, Double.POSITIVE_INFINITY);
	}

	/** Degrees C of a count from an ADC of the given full scale, standard thermistor. */
	static public double StdXBitTempC(double dblRaw, double dblFullRaw) {
		return TempC(dblRaw, dblFullRaw, THERMISTOR_R0, Double.POSITIVE_INFINITY);
	}

	/**
	 * Degrees C of a raw from a thermistor of nominal dblR0 ohms in a divider with a 10 kOhm fixed
	 * resistor, with dblR ohms in series (POSITIVE_INFINITY for none). Same formula as
	 * OMTemp_U14_002.TempC.
	 */
	static public double TempC(double dblRaw, double dblFullRaw, double dblR0, double dblR) {
		double dblRh;
		double dblRFixed = 10000.;
		dblRaw += 0.5;
		if (dblR == Double.POSITIVE_INFINITY)
			dblRh = dblR0 * dblRaw / (dblFullRaw - dblRaw);
		else {
			double dblVhMin = dblRFixed / (2 * dblRFixed + dblR);
			double dblVh = dblVhMin + ((10000. + dblR) / (2 * dblRFixed + dblR) - dblVhMin) * dblRaw / dblFullRaw;
			dblRh = dblR0 * dblVh / (1 - dblVh);
		}
		double l = OLogger.log10(dblRh);
		return 560.112 - 267.344 * l + 51.576 * l * l - 5.539 * l * l * l + 0.24814 * l * l * l * l;
	}

	/** Converts a value in the current unit to unit nUnitIndex (0 C, 1 F), rounded for it. */
	public double convertTo(double dblValue, int nUnitIndex) {
		if (m_bDisplayRaw || nUnitIndex == m_iCurrentUnitIndex)
			return dblValue;
		double d = (nUnitIndex == 1) ? dblValue * 9 / 5. + 32 : (dblValue - 32) * 5 / 9.;
		return ULGHelp.roundTo(d, m_dblRoundingValues[nUnitIndex]);
	}

	/** Converts a value given in unit nUnitIndex to the current unit, rounded for it. */
	public double convertFrom(double dblValue, int nUnitIndex) {
		if (m_bDisplayRaw || nUnitIndex == m_iCurrentUnitIndex)
			return dblValue;
		double d = (m_iCurrentUnitIndex == 1) ? dblValue * 9 / 5. + 32 : (dblValue - 32) * 5 / 9.;
		return ULGHelp.roundTo(d, m_dblRoundingValues[m_iCurrentUnitIndex]);
	}

	/**
	 * {min, max}: the temperature falls as the raw rises, so the minimum comes from the highest
	 * raw and the maximum from raw 0.
	 */
	public double[] getSensorFullRange() {
		double[] range = new double[2];
		int[] raw = { 0, 0 };
		try {
			raw[0] = (int) (getFullRaw() - 1);
			range[0] = Xfer(raw);
			raw[0] = 0;
			range[1] = Xfer(raw);
		} catch (Exception e) {
			range[0] = Double.NaN;
			range[1] = Double.NaN;
		}
		return range;
	}
}
