package RalreVan;

/**
 * Battery voltage read with a full raw of 512, scaled at 0.02414 / 4 Volts per raw.
 */
public class OMVoltage_PipeBattery10 extends OMVoltage_FlexBattery{

	/** PipeBattery10 constructor sets the full raw to 512 and a mV display format */
	public OMVoltage_PipeBattery10(){
		super();
		// Full raw 512, which also resets max working raw to 512.
		setFullRaw( 512 );
		m_strAllValuePatterns[0] = "#,##0.000;-#,##0.000"; // Extend for mV
		m_dblRoundingValues = new double[1];
		m_dblRoundingValues[0] = 0.001; // Round to mV
	}


	public double Voltage( double x, double dblPhysicalMax )
	{
		// That is 0.006035 V per raw, so raw 500 gives 3.0175 V.
		return (x * 0.02414 / 4);
	}


} // End class PipeBattery10
