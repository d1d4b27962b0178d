package RalreVan;

import Graphing.ULGHelp;

/**
 * OMeasurementH21 is a weather-station smart-sensor measurement: the sensor's count spans the
 * measurement range linearly, m_dblParams[0] at count 0 and m_dblParams[1] at the full raw (see
 * OMeasurement.Linear). The span starts as 0 to 100, percent of range, which is what its subclass
 * OMRH_HWS reads as %RH; the name, when given, labels the measurement.
 */
public class OMeasurementH21 extends OMeasurement {

	public OMeasurementH21() {
		m_dblParams = new double[] { 0, 100 };
		resetFullWorkingReal();
	}

	public OMeasurementH21(String strName) {
		this();
		m_strLongProp = strName;
		m_strProp = strName;
	}

	public double Xfer(int[] iArrRaw) {
		if (m_bDisplayRaw)
			return iArrRaw[0];
		return ULGHelp.roundTo(Linear(iArrRaw[0], getFullRaw(), m_dblParams[0], m_dblParams[1]),
				getNumDecPlaces());
	}
}
