package RalreVan;

/**
 * Battery voltage with a fixed scale of 0.02414 Volts per raw.
 */
public class OMVoltage_PipeBattery extends OMVoltage_FlexBattery{

	public OMVoltage_PipeBattery() {
		super();
		// Edits element 0 of the array the superclass built, so that array must exist.
		m_strAllValuePatterns[0] = "#,##0.000;-#,##0.000"; // Extend for mV
		m_dblRoundingValues = new double[1];
		m_dblRoundingValues[0] = 0.001; // Round to mV
	}

	public double Voltage( double x, double dblPhysicalMax )
	{
		// dblPhysicalMax is not used. Raw 500 gives 12.07 V.
		return (x * 0.02414);
	}
} // End class OMVoltage_PipeBattery
