package RalreVan;

/**
 * OMSolarRad_HWS is the solar radiation of the weather station's pyranometer, read from text
 * files in W/m2, its only unit.
 */
public class OMSolarRad_HWS extends OMeasurement {

	public OMSolarRad_HWS() {
		super("Solar Radiation", "Solar Rad", "W/m\u00b2");
	}
}
