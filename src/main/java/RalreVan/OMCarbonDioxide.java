package RalreVan;

/**
 * OMCarbonDioxide is the CO2 concentration read from text files, in ppm, its only unit.
 */
public class OMCarbonDioxide extends OMeasurement {

	public OMCarbonDioxide() {
		super("Carbon Dioxide", "CO2", "ppm");
	}
}
