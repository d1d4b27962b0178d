package RalreVan;

import Graphing.ULGHelp;

/**
* Measurement units conforming to property.
*
*/
public class OMTemp_U14_002 
extends OMTemp_Thermistor
{
	
	public OMTemp_U14_002() {super();}
	
	public OMTemp_U14_002( double dblR0, int nSeriesResistanceType) 
	{super();}
	
	public OMTemp_U14_002(double[] dblArrParams) 
	{super();}
	
	public OMTemp_U14_002( double dblR0, double dblFullRaw, int nSeriesResistanceType )
	{super();}
	
	/** Xfer is the transfer function. */
	public double Xfer( int[] iArrRaw )
	{		 
		if ( m_bDisplayRaw )
			return iArrRaw[0];
		
		// These two top raws are returned as the range-over value before any conversion.
		if ( iArrRaw[0]	== 4094 || iArrRaw[0] == 4095 ) // if == 4094 or == 4095
			return -888.88;  // RangeOver
		
		double dblVal = TempC( iArrRaw[0],
				getFullRaw(),
				m_dblParams[0], // Nominal value of the thermistor
				m_dblParams[1] ); // R is the value of the resistor in series with the therm
		// dblVal = the result of Xfer, which will be returned
		
		dblVal = ULGHelp.roundTo( dblVal, getNumDecPlaces() ); // Round it to match current display format
		
		return dblVal;
	}
	
	/** StdTempC takes a raw from a 10K thermistor and
	* returns the temperature in Celsius degrees of that raw assuming no resistor in
	* series with the thermistor. */
	static public double StdTempC( double dblRaw )
	{
		// Infinite series resistance selects the plain divider formula in TempC.
		return TempC( dblRaw, 4096., 10000., Double.POSITIVE_INFINITY);
	}
	
	/** Std12BitTempC takes a raw from a 12-bit ADC with no resistor in series with
	* the thermistor (the standard) and returns the temperature in Celsius degrees
	* of that reading, assuming the standard thermistor */
	static public double Std12BitTempC( double dblRaw )
	{
		return TempC( dblRaw, 4096., 10000., Double.POSITIVE_INFINITY ); 
	}
	
	/** StdXBitTempC takes a raw from an n-bit ADC with no resistor in series with
	* the thermistor (the standard) and returns the temperature in
	* Celsius degrees of that reading. */
	static public double StdXBitTempC( double dblRaw, double dblFullRaw )
	{
		return TempC( dblRaw, dblFullRaw, 10000., Double.POSITIVE_INFINITY );
		
	}
	
	/** TempC takes a raw and the values in Ohms of the thermistor and resistor used
	 * for its calculation and returns the temperature in Celsius degrees of that reading.
	 * Input must be less than Full_Raw and greater than 0 */
	 static public double TempC( double dblRaw, double dblFullRaw, double dblR0, double dblR )
	{
		// First, convert raw to resistance
		double dblVh; // Thermistor voltage as a fraction of the supply
		double dblVhMin; // Fractional voltage at raw 0
		double dblRh; // Thermistor resistance
		double dblRFixed = 10000.; // Fixed divider resistance

		// Adding half a step takes the centre of the raw bin. Raw must stay below full raw minus
		// 0.5, or the divider denominator reaches zero or goes negative.
		dblRaw += 0.5; // Most likely value
		
			// Example: raw 2047 with full 4096 and R0 10000 gives 2047.5, then Rh = 10000 * 2047.5
			// / 2048.5, about 9995 ohms.
			if ( dblR == Double.POSITIVE_INFINITY)
				dblRh = dblR0 * dblRaw / (dblFullRaw - dblRaw);
			else
			{
				// With a finite series resistor, the voltage fraction runs linearly from dblVhMin
				// at raw 0 to (10000 + R) / (20000 + R) at full raw. For R = 10000 that is 1/3 to
				// 2/3, so Rh spans R0/2 to 2*R0.
				dblVhMin = dblRFixed / ( 2 * dblRFixed + dblR );
				dblVh = dblVhMin + ( ( 10000. + dblR ) / ( 2 * dblRFixed + dblR ) - dblVhMin ) * dblRaw / dblFullRaw;
				// Vh must stay below 1, or this divides by zero.
				dblRh = dblR0 * dblVh / ( 1 - dblVh );
			}
		
		// Second, convert resistance to temperature
		double dblOhmsL10 = OLogger.log10( dblRh );
		
		// A quartic in log10 of ohms. For 10000 ohms, log10 is 4 and the result is about 24.98 C.
		return  560.112
		- 267.344 * dblOhmsL10
		+ 51.576  * dblOhmsL10 * dblOhmsL10
		- 5.539   * dblOhmsL10 * dblOhmsL10 * dblOhmsL10
		+ 0.24814   * dblOhmsL10 * dblOhmsL10 * dblOhmsL10 * dblOhmsL10;
		
	}
	
	/** CtoF returns Fahrenheit from Celsius */
	static public double CtoF( double dblC )
	{
		return dblC * 9 / 5. + 32;
	}
	
	
	/** convertTo returns a double converted from SI
	* to the units specified by the 0-based index. */
	public double convertTo(double dblFromSI, int nUnitIndex){
		double dblToNU = dblFromSI;	 // Default for RangeOver
		// Any value between -889 and -887 counts as range-over and is returned unconverted.
		if ( dblToNU > -889 && dblToNU < -887 ){
			;} // do nothing
		else if ( dblToNU == -888.88 ){
			;} // do nothing
		else if  ( m_iCurrentUnitIndex == 0 && nUnitIndex == 1){
			dblToNU = convertToUS(dblFromSI);
			// nUnitIndex must index m_dblRoundingValues, or this throws.
			dblToNU = ULGHelp.roundTo( dblToNU, m_dblRoundingValues[nUnitIndex] );
		}
		else if ( m_iCurrentUnitIndex == 1 && nUnitIndex == 0){
			dblToNU = convertToMetric(dblFromSI);
			dblToNU = ULGHelp.roundTo( dblToNU, m_dblRoundingValues[nUnitIndex] );
		}
			
		return dblToNU;
	}
	
	/** convertFrom returns an SI value from the units specified by the index. */
	public double convertFrom(double dblToSI, int nUnitIndex){
		double dblToSINU = dblToSI; // Default is no change, which includes RangeOver
		if ( dblToSINU > -889 && dblToSINU < -887 ){
			;} // do nothing
		else if ( dblToSINU == -888.88 ){
			;} // do nothing
		else if  ( nUnitIndex == 1 && m_iCurrentUnitIndex == 0) {
			dblToSINU = convertToMetric(dblToSINU);
			dblToSINU = ULGHelp.roundTo( dblToSINU,
					m_dblRoundingValues[getUnitIndex()] );
		}
		else if ( nUnitIndex == 0 && m_iCurrentUnitIndex == 1) {
			dblToSINU = convertToUS(dblToSINU);
			dblToSINU = ULGHelp.roundTo( dblToSINU,
					m_dblRoundingValues[getUnitIndex()] );
		}
		return dblToSINU;
	}
	
	/** convertToMetric returns a double converted from Fahrenheit to Celsius */
	static public double convertToMetric( double dblToSINU  )
	{
		// The range-over band passes through untouched. Otherwise 212 F gives 100 C.
		if ( dblToSINU > -889 && dblToSINU < -887 )
			return dblToSINU;
		return ( dblToSINU - 32 ) * 5 / 9.;
	}
	
	/**
	 * convertToUS returns a double converted from Celsius to Fahrenheit.
	 */
	
	static public double convertToUS( double dblFromSINU )
	{
		if ( dblFromSINU > -889 && dblFromSINU < -887 ) {
			return dblFromSINU;
		}
		
		// Example: 100 C gives 212 F, and -40 gives -40.
		return dblFromSINU * 9 / 5. + 32;
	}
	
	static public int convertTempToRaw( double dblTemp )
	{
		// The cast truncates toward zero, so -3.7 gives -3.
		return (int) dblTemp;
	}
	
	public double[] getSensorFullRange(){
		double[] dblArrRet = new double[2];
		int[] iArrRaw = {0,0};
		
		
		
		try
		{
			// Element 0 comes from the highest raw below the range-over values and element 1 from
			// raw 0. Thermistor resistance rises with raw, so the temperature falls.
			iArrRaw[0] = (int) (getFullRaw() - 1);
			if ( !m_bDisplayRaw && ( iArrRaw[0] == 4094 || iArrRaw[0] == 4095 ) )
				iArrRaw[0] = 4093;
			dblArrRet[0] =  Xfer( iArrRaw );
			iArrRaw[0] = 0;
			dblArrRet[1] =  Xfer( iArrRaw );
		}
		catch ( Exception e )
		{
			// Any exception from Xfer, such as missing parameters, yields a NaN pair.
			dblArrRet[0] = Double.NaN;
			dblArrRet[1] = Double.NaN;
		}
		
		return dblArrRet;
	}
	
	/** getSensorWorkingRange returns a 2-element array of two values:
	 * corresponding to the user-set working range */
	public double[] getSensorWorkingRange(){
		if (m_bDisplayRaw) {
			// In raw mode the working range is counts from 0 to full raw.
			double[] dblArrRet = {0, getFullRaw()};
			return dblArrRet;
		}
		
		double[] dblArrRet = null;
		
		// Presets are in Celsius and pass through convertFrom with index 0. With current unit 1,
		// -20..70 C becomes -4..158 F.
		switch (m_iWorkingRangeIndex) {
		
		case 1: // 0 - 50C
			dblArrRet = new double[2];
			dblArrRet[0] = convertFrom(0, 0);
			dblArrRet[1] = convertFrom(50, 0);
			break;
		case 2: // -20 - 50C
			dblArrRet = new double[2];
			dblArrRet[0] = convertFrom(-20, 0);
			dblArrRet[1] = convertFrom(50, 0);
			break;
		case 3: // 0 - 44C
			dblArrRet = new double[2];
			dblArrRet[0] = convertFrom(0, 0);
			dblArrRet[1] = convertFrom(44, 0);
			break;
		case 4: // -40 - 100C
			dblArrRet = new double[2];
			dblArrRet[0] = convertFrom(-40, 0);
			dblArrRet[1] = convertFrom(100, 0);
			break;
		case 5: // -40 - 125C
			dblArrRet = new double[2];
			dblArrRet[0] = convertFrom(-40, 0);
			dblArrRet[1] = convertFrom(125, 0);
			break;
		// Also covers -1, the index the constructors leave, and any unknown index.
		default: // -20 - 70C
			dblArrRet = new double[2];
			dblArrRet[0] = convertFrom(-20, 0);
			dblArrRet[1] = convertFrom(70, 0);
		}
		
		return dblArrRet;
	}
	
	
}
// End class OMTemp_U14_002
