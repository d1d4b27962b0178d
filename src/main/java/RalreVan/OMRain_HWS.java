package RalreVan;

/**
 * OMRain_HWS is the rainfall of the weather station's rain gauge, read from text files in mm (SI)
 * or inches (US, 25.4 mm).
 */
public class OMRain_HWS extends OMScaledUnits {

	public OMRain_HWS() {
		setScaledUnits("Rain", "Rain",
				new String[] { "mm", "in" },
				new String[] { "#,##0.0;-#,##0.0", "#,##0.00;-#,##0.00" },
				new double[] { 0.1, 0.01 },
				new double[] { 1, 25.4 },
				0, 1);
	}
}
