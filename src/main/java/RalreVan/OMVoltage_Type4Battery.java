package RalreVan;

/**
 * Battery voltage at 0.02 Volts per raw.
 */
public class OMVoltage_Type4Battery extends OMVoltage_StdBattery{

	/**
	 * Conversion from full raw to volts. 
	 */
	public double Voltage( double x, double dblPhysicalMax )
	{
		// The half-step offset makes raw 0 read 0.01 V and raw 600 read 12.01 V.
		return .02*( x+.5 );
	}
	
	
} // End class OMVoltage_Type4Battery
