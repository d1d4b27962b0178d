package RalreVan;

import Graphing.ULGHelp;

/**
 * OMPressure_Otter2 is OMPressure_Otter for a logger whose temperature channel is off: raw[1]
 * carries the fixed temperature the user entered, as the bits of a float in degrees C, in place
 * of a thermistor count (the same way OMRH_Ohmic2 receives its temperature).
 */
public class OMPressure_Otter2 extends OMPressure_Otter {

	/** Uncalibrated, as OMPressure_Otter(). */
	public OMPressure_Otter2() {
		super();
	}

	/** @param b the 24 calibration bytes (six floats), or null for an uncalibrated sensor */
	public OMPressure_Otter2(byte[] b) {
		super(b);
	}

	public double Xfer(int[] raw) {
		if (m_bDisplayRaw)
			return raw[0];
		if (!calibrated || flCoefficients == null)
			return raw[0];
		double PV = raw[0];
		double TV = Float.intBitsToFloat(raw[1]);
		double P = flCoefficients[0] + flCoefficients[1] * TV + flCoefficients[2] * PV
				+ flCoefficients[3] * TV * TV + flCoefficients[4] * PV * PV + flCoefficients[5] * TV * PV;
		return ULGHelp.roundTo(psiTokPa(P), getNumDecPlaces());
	}
}
