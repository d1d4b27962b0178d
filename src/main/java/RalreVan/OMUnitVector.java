package RalreVan;

/**
 * OMUnitVector is the magnitude of the three-axis acceleration (the sum vector), read from text
 * files in g (the default), m/s2 or ft/s2, as OMAcceleration.
 */
public class OMUnitVector extends OMScaledUnits {

	public OMUnitVector() {
		setScaledUnits("Sum Vector", "Sum Vector",
				new String[] { "g", "m/s\u00b2", "ft/s\u00b2" },
				new String[] { "#,##0.000;-#,##0.000", "#,##0.00;-#,##0.00", "#,##0.00;-#,##0.00" },
				new double[] { 0.001, 0.01, 0.01 },
				new double[] { 9.80665, 1, 0.3048 },
				0, 0);
	}
}
