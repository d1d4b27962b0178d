package RalreVan;

import Graphing.ULGHelp;

/**
 * OMRotation is the tilt of one axis of a three-axis accelerometer: the angle between that axis
 * and the horizontal plane, from the gravity components. raw[0..2] are the x, y and z counts, each
 * spanning -range to +range g over a full raw of 256 (as OMAcceleration). The axis is kept as
 * the sensor type. Units: degrees (the default) and radians.
 */
public class OMRotation extends OMScaledUnits {

	/** X-axis tilt, +/- 3 g per axis. */
	public OMRotation() {
		this("Tilt", "Tilt", 3, 0);
	}

	/**
	 * @param iRangeG each axis spans -iRangeG to +iRangeG g
	 * @param iAxis 0 x, 1 y, 2 z
	 */
	public OMRotation(String strLongProp, String strProp, int iRangeG, int iAxis) {
		setScaledUnits(strLongProp, strProp,
				new String[] { "\u00b0", "rad" },
				new String[] { "#,##0.0;-#,##0.0", "#,##0.000;-#,##0.000" },
				new double[] { 0.1, 0.001 },
				new double[] { Math.PI / 180., 1 },
				0, 0);
		setSensorType(iAxis);
		m_dblParams = new double[] { -iRangeG, iRangeG };
		setFullRaw(256);
		resetFullWorkingReal();
	}

	/** Degrees: atan2 of the axis component over the magnitude of the other two. */
	public double Xfer(int[] iArrRaw) {
		if (m_bDisplayRaw)
			return iArrRaw[getSensorType()];
		double[] g = new double[3];
		for (int i = 0; i < 3; i++)
			g[i] = Linear(iArrRaw[i], getFullRaw(), m_dblParams[0], m_dblParams[1]);
		int axis = getSensorType();
		double a = g[axis];
		double b = g[(axis + 1) % 3];
		double c = g[(axis + 2) % 3];
		return ULGHelp.roundTo(Math.toDegrees(Math.atan2(a, Math.sqrt(b * b + c * c))), getNumDecPlaces());
	}

	/** -90 to 90 degrees. */
	public double[] getSensorFullRange() {
		return new double[] { -90, 90 };
	}
}
