package RalreVan;

import Graphing.ULGHelp;

/**
 * OMAcceleration is the acceleration along one axis of an accelerometer whose count spans
 * -range to +range g over the full raw (Xfer gives g). Units: g (index 0, the default in both
 * systems), m/s2 (1 g = 9.80665 m/s2, the standard gravity) and ft/s2 (9.80665 / 0.3048).
 */
public class OMAcceleration extends OMScaledUnits {

	private static final double STANDARD_GRAVITY = 9.80665;

	/** An 8-bit axis spanning +/- 3 g (the values of the text import). */
	public OMAcceleration() {
		this("Acceleration", "Accel", 256.0, 3);
	}

	/**
	 * @param dblFullRaw full-scale count of the axis
	 * @param iRangeG the measured span is -iRangeG to +iRangeG g
	 */
	public OMAcceleration(String strLongProp, String strProp, double dblFullRaw, int iRangeG) {
		setScaledUnits(strLongProp, strProp,
				new String[] { "g", "m/s\u00b2", "ft/s\u00b2" },
				new String[] { "#,##0.000;-#,##0.000", "#,##0.00;-#,##0.00", "#,##0.00;-#,##0.00" },
				new double[] { 0.001, 0.01, 0.01 },
				new double[] { STANDARD_GRAVITY, 1, 0.3048 },
				0, 0);
		m_dblParams = new double[] { -iRangeG, iRangeG };
		setFullRaw(dblFullRaw);
		resetFullWorkingReal();
	}

	public double Xfer(int[] iArrRaw) {
		if (m_bDisplayRaw)
			return iArrRaw[0];
		return ULGHelp.roundTo(Linear(iArrRaw[0], getFullRaw(), m_dblParams[0], m_dblParams[1]),
				getNumDecPlaces());
	}
}
