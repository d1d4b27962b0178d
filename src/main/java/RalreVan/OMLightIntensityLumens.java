package RalreVan;

/**
 * OMLightIntensityLumens is light intensity, read from text files in lumens per square foot
 * (index 0, US) or lux (index 1, SI); 1 lum/ft2 = 10.7639 lux (1 ft2 = 0.09290304 m2).
 */
public class OMLightIntensityLumens extends OMScaledUnits {

	public OMLightIntensityLumens() {
		setScaledUnits("Light Intensity", "Intensity",
				new String[] { "lum/ft\u00b2", "lux" },
				new String[] { "#,##0.0;-#,##0.0", "#,##0.0;-#,##0.0" },
				new double[] { 0.1, 0.1 },
				new double[] { 1 / 0.09290304, 1 },
				1, 0);
	}
}
