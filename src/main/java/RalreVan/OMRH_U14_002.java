/*
 * Models a relative-humidity measurement on top of OMeasurement, whose constructor first applies
 * generic defaults that the constructors here then replace. When the raw-display flag is set, the
 * unit is "raw" with one-decimal formatting, and Xfer returns the count unchanged. Otherwise the
 * unit is "%", setDisplayPrecision picks the display step from the full raw, and the working range
 * is 1 to 100. Xfer converts a count to RH through RH, returns a range-over marker for counts 4094
 * and 4095, and rounds the result to the current unit's step.
 */
package RalreVan;

import Graphing.ULGHelp;

public class OMRH_U14_002 extends OMeasurement{

	
	public OMRH_U14_002() {
		super();
		
		if ( m_bDisplayRaw ) {
			m_strLongProp = "Relative Humidity";
			m_strProp = "RH";
			
			m_strAllPossibleUnits = new String[1];
			m_strAllPossibleUnits[0] = "raw";
			
			m_iCurrentUnitIndex = 0;			 // Only one unit
			m_iDefaultUSIndex = 0;
			m_iDefaultSIIndex = 0;
			
			m_strAllValuePatterns = new String[1];
			m_strAllValuePatterns[0] = "#,##0.0;-#,##0.0";
			m_dblRoundingValues = new double[1];
			m_dblRoundingValues[0] = 0.1;

		} else {
			m_strLongProp = "Relative Humidity";
			m_strProp = "RH";
			
			m_strAllPossibleUnits = new String[1];
			m_strAllPossibleUnits[0] = "%";
			
			m_iCurrentUnitIndex = 0;			 // Only one unit
			m_iDefaultSIIndex = 0;
			m_iDefaultUSIndex = 0;
			
			setDisplayPrecision();
			
			m_dblMinWorkingReal = 1.0;
			m_dblMaxWorkingReal = 100.0;
		}
	}
	
	/**
	 * Takes the ADC full raw, which is applied only in the percent branch.
	 */
	public OMRH_U14_002( double dblFullRaw )
	{
		super();
		
		if ( m_bDisplayRaw ) {
			
			m_strLongProp = "Relative Humidity";
			m_strProp = "RH";
			
			m_strAllPossibleUnits = new String[1];
			m_strAllPossibleUnits[0] = "raw";
			
			m_iCurrentUnitIndex = 0;			 // Only one unit
			m_iDefaultUSIndex = 0;
			m_iDefaultSIIndex = 0;
			
			m_strAllValuePatterns = new String[1];
			m_strAllValuePatterns[0] = "#,##0.0;-#,##0.0";
			m_dblRoundingValues = new double[1];
			m_dblRoundingValues[0] = 0.1;

		} else {
			
			m_strLongProp = "Relative Humidity";
			m_strProp = "RH";
			
			m_strAllPossibleUnits = new String[1];
			m_strAllPossibleUnits[0] = "%";
			
			m_iCurrentUnitIndex = 0;			 // Only one unit
			m_iDefaultSIIndex = 0;
			m_iDefaultUSIndex = 0;
			
			// The full raw must be set before setDisplayPrecision, which reads it to choose the
			// step; setFullRaw also sets the max working raw to the same value.
			setFullRaw(dblFullRaw);
			
			setDisplayPrecision();
			
			m_dblMinWorkingReal = 1.0;
			m_dblMaxWorkingReal = 100.0;
		}
		
	}
	
	public void setDisplayPrecision()
	{
		// A full raw of 256 or less gives whole-percent display with step 1; anything larger,
		// including the default 4096, gives one decimal with step 0.1.
		if ( getFullRaw() <= 256 )
		{
			m_strAllValuePatterns = new String[1];
			m_strAllValuePatterns[0] = "#,##0;-#,##0";
			m_dblRoundingValues = new double[1];
			m_dblRoundingValues[0] = 1.0;
		}
		else if ( getFullRaw() <= 1024 )
		{
			m_strAllValuePatterns = new String[1];
			m_strAllValuePatterns[0] = "#,##0.0;-#,##0.0";
			m_dblRoundingValues = new double[1];
			m_dblRoundingValues[0] = 0.1;
		}
		else
		{
			m_strAllValuePatterns = new String[1];
			m_strAllValuePatterns[0] = "#,##0.0;-#,##0.0";
			m_dblRoundingValues = new double[1];
			m_dblRoundingValues[0] = 0.1;
		}
	}
	
	/** Xfer is the transfer function. */
	public double Xfer( int[] iArrRaw )
	{		 
		if ( m_bDisplayRaw )
		{
			return iArrRaw[0];
		}
		
		if ( iArrRaw[0]	== 4094 || iArrRaw[0] == 4095 ) { // if == 4094 or == 4095
			// -888.88 is the range-over marker that the package's unit conversions pass through
			// unchanged.
			return -888.88;  // RangeOver
		}
		
		double dblVal = RH( iArrRaw[0] ); // dblVal = the result of Xfer, which will be returned
		// getNumDecPlaces returns the rounding step for the current unit (0.1 or 1 here), not a
		// count of places.
		dblVal = ULGHelp.roundTo( dblVal, getNumDecPlaces() ); // Round it to match current display format
		return dblVal;
	}
	
	/**
	* RH converts a raw to RH, where the raw is U14-002
	*/	
	static public double RH(double dblRaw){
		// Uses a fixed scale of 40 counts per percent, so raw 2000 gives 50.0; unlike Linear, no
		// half-step offset is added.
		return dblRaw/40;
		
	}
		
	/** getSensorFullRange returns the fixed range 0 to 100 */
	public double[] getSensorFullRange(){
		// The base constructor calls this override, so the working range starts as 0 to 100 until
		// the percent branch sets it to 1 to 100.
		double[] dblArrRet = {0,100};
		return dblArrRet;
	}
}
// End class OMRH_U14_002
