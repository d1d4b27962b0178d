package RalreVan;

import Graphing.ULGHelp;

/**
 * OMDewPoint_Ohmic is the calculated dew point channel of loggers with an ohmic RH sensor.
 * raw[0] is the thermistor count and raw[1] the RH count; the temperature comes from
 * OMTemp_Thermistor, the RH from OMRH_Ohmic.RH, and the dew point from the Magnus formula
 * (constants 17.62 and 243.12 C, the WMO values over water). Xfer gives degrees C; units C and F
 * as for OMTemp_Thermistor.
 */
public class OMDewPoint_Ohmic extends OMTemp_Thermistor {

	/** Magnus formula constants over water (WMO): a and b in degrees C. */
	private static final double MAGNUS_A = 17.62;
	private static final double MAGNUS_B = 243.12;

	public OMDewPoint_Ohmic() {
		this(4096.);
	}

	/** @param dblFullRaw full-scale count of the temperature and RH channels */
	public OMDewPoint_Ohmic(double dblFullRaw) {
		super(dblFullRaw, -1);
		m_strLongProp = "Dew Point";
		m_strProp = "DewPt";
	}

	public double Xfer(int[] iArrRaw) {
		if (m_bDisplayRaw)
			return iArrRaw[0];
		double tempC = StdXBitTempC(iArrRaw[0], getFullRaw());
		double rh = OMRH_Ohmic.RH(iArrRaw[0], iArrRaw[1], getFullRaw());
		return ULGHelp.roundTo(DewPointC(tempC, rh), getNumDecPlaces());
	}

	/** Dew point in degrees C of air at tempC degrees C and rh percent relative humidity. */
	public static double DewPointC(double tempC, double rh) {
		double gamma = Math.log(rh / 100.) + MAGNUS_A * tempC / (MAGNUS_B + tempC);
		return MAGNUS_B * gamma / (MAGNUS_A - gamma);
	}

	/** The dew point never exceeds the air temperature: the thermistor's range. */
	public double[] getSensorFullRange() {
		double[] range = new double[2];
		range[0] = StdXBitTempC(getFullRaw() - 1, getFullRaw());
		range[1] = StdXBitTempC(0, getFullRaw());
		return range;
	}
}
