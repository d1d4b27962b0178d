package RalreVan;

import Graphing.ULGHelp;

/**
 * OMDewPoint_Sensirion is the calculated dew point channel of loggers with a Sensirion RH sensor:
 * raw[0] is the 12-bit thermistor count and raw[1] the RH count, converted by OMRH_Sensirion.RH;
 * the dew point comes from OMDewPoint_Ohmic.DewPointC (Magnus formula).
 */
public class OMDewPoint_Sensirion extends OMTemp_Thermistor {

	public OMDewPoint_Sensirion() {
		super();
		m_strLongProp = "Dew Point";
		m_strProp = "DewPt";
	}

	public double Xfer(int[] iArrRaw) {
		if (m_bDisplayRaw)
			return iArrRaw[0];
		double tempC = Std12BitTempC(iArrRaw[0]);
		double rh = OMRH_Sensirion.RH(iArrRaw[0], iArrRaw[1], getFullRaw());
		return ULGHelp.roundTo(OMDewPoint_Ohmic.DewPointC(tempC, rh), getNumDecPlaces());
	}

	/** The dew point never exceeds the air temperature: the 12-bit thermistor's range. */
	public double[] getSensorFullRange() {
		double[] range = new double[2];
		range[0] = Std12BitTempC(4095);
		range[1] = Std12BitTempC(0);
		return range;
	}
}
