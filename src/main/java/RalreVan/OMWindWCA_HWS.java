package RalreVan;

/**
 * OMWindWCA_HWS is the wind (and gust) speed of the weather station's wind sensor, read from text
 * files in m/s (SI), mph (US), km/h or knots.
 */
public class OMWindWCA_HWS extends OMScaledUnits {

	public OMWindWCA_HWS() {
		setScaledUnits("Wind Speed", "Wind Speed",
				new String[] { "m/s", "mph", "km/h", "knots" },
				new String[] { "#,##0.00;-#,##0.00", "#,##0.00;-#,##0.00", "#,##0.00;-#,##0.00", "#,##0.00;-#,##0.00" },
				new double[] { 0.01, 0.01, 0.01, 0.01 },
				new double[] { 1, 0.44704, 1 / 3.6, 1852. / 3600. },
				0, 1);
	}
}
