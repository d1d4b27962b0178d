package RalreVan;

import Milebex.MilebexFrame;

/** OMeasurement is the model for the measurement portion of the observation
* This is the parent class. Child classes override the Xfer member function. */
 public class OMeasurement {
	 
	
	
	 /** getFullRaw returns the full raw of the ADC. */
	 public double getFullRaw() { return fullRaw; }
	 
	 /**
	  * Changed only through setFullRaw, which also resets max working raw.
	  */
	 private double fullRaw;
	 /**
	  * 4096 counts, so raws run from 0 to 4095.
	  */
	 protected final double FULL_RAW = 4096; // Default to save keystrokes:^)
	 
	 /** The following constants are used in setting units basic to metric or English measurement. */
	 protected static final boolean UNITS_US = true; // US default

	protected double[] m_dblParams;	// Array of parameters
	protected String m_strLongProp;		// Long string describing property
	protected String m_strProp;			// One or two character abbreviation of property
	protected int m_iSensorType;	// Use this to differentiate sensors for two sets of measurements from the same channel
	protected int m_iMinWorkingRaw;	// Lowest raw that must be measured by calibrations and by the device
	protected int m_iMaxWorkingRaw;	// Highest raw that must be measured by calibrations and by the device
	// Assume that if m_iMinWorkingRaw=0 and m_iMaxWorkingRaw=FULL_RAW that the working range includes the full range of the measurement.
	/** Minimum and maximum allowed working measurement values. */
	protected double m_dblMinWorkingReal;	// Lowest measurement to be measured by calibrations and by the device
	protected double m_dblMaxWorkingReal;	// Highest measurement to be measured by calibrations and by the device
	 private boolean scalable; // Indicates ability to display alternate units, e.g., mV-, C, dbar
	 
	 // Module labelling parameters
  protected String[] m_strAllPossibleUnits;
  protected int m_iCurrentUnitIndex;
  protected int m_iDefaultUSIndex;
  protected int m_iDefaultSIIndex;
  protected String[] m_strAllValuePatterns;
  protected double[] m_dblRoundingValues;
	 
	 // Support for other modalities
	 protected boolean m_bDisplayRaw;
	 
	 /** Default constructor */
	 public OMeasurement() {
		 m_strLongProp = new String( "" );
		 m_strProp = new String( "" );

		 // Initialize m_bDisplayRaw and related fields
		 m_bDisplayRaw = MilebexFrame.ENABLE_RAW_MEASUREMENT_MODE;
		 
		 m_strAllPossibleUnits = new String[1];

		 m_strAllPossibleUnits[0] = "";
		 m_iCurrentUnitIndex = 0;			 // Only one unit
		 m_iDefaultUSIndex = 0;
		 m_iDefaultSIIndex = 0;
		 // setFullRaw already sets max working raw. The call below sets the same value again.
		 setFullRaw ( FULL_RAW );
		 setMinWorkingRaw( 0 );
		 setMaxWorkingRaw( (int) getFullRaw() );
		 m_iWorkingRangeIndex = -1;
		 setScalable ( false );   // Default to non-scalable
		 m_strAllValuePatterns = new String[1];
			m_strAllValuePatterns[0] = "#,##0.00;-#,##0.00";
			m_dblRoundingValues = new double[1];
			m_dblRoundingValues[0] = 0.01;
		 
		 // Linear conversion parameters
		 m_dblParams = new double[2];
		 m_dblParams[0]	 = 0;
		 m_dblParams[1]	 = FULL_RAW;
		 
		 // These must be last
		 double[] dblArr = getSensorFullRange();
		 m_dblMinWorkingReal = dblArr[0];
		 m_dblMaxWorkingReal = dblArr[1];
	 }	// End constructor 0 args
	 
	 /** This constructor sets the property names and the unit; the measurement is not scalable */
	 public OMeasurement( String strLongProp, String strProp, String strUnit ) {
		 m_strLongProp = strLongProp;
		 m_strProp = strProp;
		 
		// Look at display mode flag and build indices accordingly.
		
		 // Initialize m_bDisplayRaw and related fields
		 m_bDisplayRaw = MilebexFrame.ENABLE_RAW_MEASUREMENT_MODE;

		 if ( m_bDisplayRaw ) {
			 m_strAllPossibleUnits = new String[1];

			 m_strAllPossibleUnits[0] = "raw";
			 m_iCurrentUnitIndex = 0;			 // Only one unit
			 m_iDefaultUSIndex = 0;
			 m_iDefaultSIIndex = 0;
			 
			 setFullRaw( FULL_RAW );
			 setMinWorkingRaw( 0 );
			 setMaxWorkingRaw( (int) getFullRaw() );
			 setScalable( false );
			 
			 m_strAllValuePatterns = new String[1];
			 // Raw counts are shown as whole numbers with rounding step 1.
			 m_strAllValuePatterns[0] = "#,##0;-#,##0";
			 m_dblRoundingValues = new double[1];
			 m_dblRoundingValues[0] = 1.;
		 } else {
			 m_strAllPossibleUnits = new String[1];

			 m_strAllPossibleUnits[0] = strUnit;
			 m_iCurrentUnitIndex = 0;			 // Only one unit
			 m_iDefaultUSIndex = 0;
			 m_iDefaultSIIndex = 0;
			 
			 setFullRaw( FULL_RAW );
			 setMinWorkingRaw( 0 );
			 setMaxWorkingRaw( (int) getFullRaw() );
			 setScalable( false );
			 
			 m_strAllValuePatterns = new String[1];
			 m_strAllValuePatterns[0] = "#,##0.00;-#,##0.00";
			 m_dblRoundingValues = new double[1];
			 m_dblRoundingValues[0] = 0.01;
		 }
		 
		 m_iWorkingRangeIndex = -1;
		 double[] dblArr = getSensorFullRange();
		 m_dblMinWorkingReal = dblArr[0];
		 m_dblMaxWorkingReal = dblArr[1];
	 }	// End constructor 3 args

	 /** This constructor sets the property names, the unit and whether the measurement is scalable */
	 public OMeasurement( String strLongProp, String strProp, String strUnit, boolean b ) {
		 m_strLongProp = strLongProp;
		 m_strProp = strProp;
		 
		// Look at display mode flag and build indices accordingly.
		
		 // Initialize m_bDisplayRaw and related fields
		 m_bDisplayRaw = MilebexFrame.ENABLE_RAW_MEASUREMENT_MODE;

		 if ( m_bDisplayRaw ) {
			 m_strAllPossibleUnits = new String[1];

			 m_strAllPossibleUnits[0] = "raw";
			 m_iCurrentUnitIndex = 0;			 // Only one unit
			 m_iDefaultUSIndex = 0;
			 m_iDefaultSIIndex = 0;
			 
			 setFullRaw( FULL_RAW );
			 setMinWorkingRaw( 0 );
			 setMaxWorkingRaw( (int) getFullRaw() );
			 setScalable( false );
			 
			 m_strAllValuePatterns = new String[1];
			 m_strAllValuePatterns[0] = "#,##0;-#,##0";
			 m_dblRoundingValues = new double[1];
			 m_dblRoundingValues[0] = 1.;
		 } else {
			 m_strAllPossibleUnits = new String[1];

			 m_strAllPossibleUnits[0] = strUnit;
			 m_iCurrentUnitIndex = 0;			 // Only one unit
			 m_iDefaultUSIndex = 0;
			 m_iDefaultSIIndex = 0;
			 
			 // Scalability is honoured only outside raw mode.
			 setScalable( b );
			 setFullRaw( FULL_RAW );
			 setMinWorkingRaw( 0 );
			 setMaxWorkingRaw( (int) getFullRaw() );
			 
			 m_strAllValuePatterns = new String[1];
			 m_strAllValuePatterns[0] = "#,##0.00;-#,##0.00";
			 m_dblRoundingValues = new double[1];
			 m_dblRoundingValues[0] = 0.01;
		 }
		 
		 m_iWorkingRangeIndex = -1;
		 double[] dblArr = getSensorFullRange();
		 m_dblMinWorkingReal = dblArr[0];
		 m_dblMaxWorkingReal = dblArr[1];
	 }	// End constructor 4 args
	 
	 /** initObject is a hook for subclasses; it does nothing here */
	 public void initObject(boolean bLinear, String strLongProp, String strProp)
	 {}
	 
	 /** clone returns a copy of this measurement with its own arrays */
	 public Object clone(){
		 OMeasurement value = null;
			try {
				// Needs an accessible no-argument constructor. On any failure the copy is a plain
				// OMeasurement, whose Xfer returns the raw.
				value = (OMeasurement)this.getClass().newInstance();
			} catch (Exception e) {
				value = new OMeasurement(); // Fallback if the subclass cannot be instantiated
			}
			
			if (m_dblParams != null) {
				// Arrays are copied so the clone can be changed without touching this object.
				value.m_dblParams = new double[ m_dblParams.length ];
				System.arraycopy( m_dblParams, 0, value.m_dblParams, 0, m_dblParams.length );
			}

			value.fullRaw = fullRaw;
			
			// Copy non-array numeric parameters
			 value.m_strLongProp	 = m_strLongProp;
			 value.m_strProp	 = m_strProp;
			 value.m_iSensorType = m_iSensorType;
			 value.m_iMinWorkingRaw = m_iMinWorkingRaw;
			 value.m_iMaxWorkingRaw = m_iMaxWorkingRaw;
			 value.scalable = scalable;
			 
			 // Copy unit-related values
			 if ( m_strAllPossibleUnits != null ) {
				 value.m_strAllPossibleUnits = new String[ m_strAllPossibleUnits.length ];
				 System.arraycopy( m_strAllPossibleUnits, 0, value.m_strAllPossibleUnits, 0, m_strAllPossibleUnits.length );
			 }
			 value.m_iCurrentUnitIndex = m_iCurrentUnitIndex;
			 value.m_iDefaultUSIndex = m_iDefaultUSIndex;
			 value.m_iDefaultSIIndex = m_iDefaultSIIndex;
			 
			 // Copy display patterns
			 if (m_strAllValuePatterns != null) {
				 value.m_strAllValuePatterns = new String[ m_strAllValuePatterns.length ];
				 System.arraycopy( m_strAllValuePatterns, 0, value.m_strAllValuePatterns, 0, m_strAllValuePatterns.length );
			 }

			 // Copy rounding values array
			 if ( m_dblRoundingValues != null ) {
				 value.m_dblRoundingValues = new double[ m_dblRoundingValues.length ];
				 System.arraycopy( m_dblRoundingValues, 0, value.m_dblRoundingValues, 0, m_dblRoundingValues.length );
			 }
			 
			 // Copy index to the appropriate working-range index, which is set by the user
			 value.m_iWorkingRangeIndex = m_iWorkingRangeIndex;
			 value.m_dblMinWorkingReal = m_dblMinWorkingReal;
			 value.m_dblMaxWorkingReal = m_dblMaxWorkingReal;
			 
			 // Copy Raw display properties
			 value.m_bDisplayRaw = m_bDisplayRaw;
					 
			return value;
	 }
	 
	 /** Xfer is the transfer function; here it returns the raw unchanged. */
	 public double Xfer(int[] iArrRaw){return  iArrRaw[0];}
	 
	 /** Linear() maps the raw plus half a step linearly from 0..dblFULL_RAW onto zeroVal..fullVal. */
	public static double Linear( double Raw, double dblFULL_RAW, double zeroVal, double fullVal) {
		// The half step means the result never reaches fullVal. With full 4096 and range 0..100,
		// raw 0 gives 0.0122 and raw 4095 gives 99.988.
		return ( Raw + 0.5 ) * ( fullVal - zeroVal ) / dblFULL_RAW + zeroVal ;
	} // The full raw is not the raw max

 
	/** get and set routines ****************/
	public double[] getParams() {
		return m_dblParams;
	}
	
	public String getLongProp(){ return m_strLongProp; }

	public String getProp(){ return m_strProp; }

  /**
   * The unit index must fit m_strAllPossibleUnits. setUnitIndex does not check it.
   */
  public String getCurrentUnit( ){ return m_strAllPossibleUnits[ m_iCurrentUnitIndex ]; }

  // Methods for working with units positions
  public int getUnitIndex(){ return m_iCurrentUnitIndex; }

  public void setUnitIndex( int iUnitIndex ) { m_iCurrentUnitIndex = iUnitIndex; }

  public String[] getUnitOptions(){ return m_strAllPossibleUnits; }

  public int getPrefUSUnitIndex(){ return m_iDefaultUSIndex; }
  
  public int getPrefSIUnitIndex(){ return m_iDefaultSIIndex; }
  
  public void setParams( double[] arrParams ) {
		// Keeps the caller's array itself, so later edits to it show through.
		m_dblParams = arrParams;
	}
	
	public void setLongProp( String strLongProp ) { m_strLongProp = strLongProp; }
	
	public void setProp( String strProp ) { m_strProp = strProp; }
	
	 /** This method sets the unit and related values -- derived from the constructor code */
		public void setUnit( String strUnit )
		{
	 // Resets to a single unit at index 0. Pattern and rounding arrays are left as they are and
	 // must still have element 0.
	 m_strAllPossibleUnits = new String[1];
	
	 m_strAllPossibleUnits[0] = strUnit;
	 m_iCurrentUnitIndex = 0;
	 m_iDefaultUSIndex = 0;
	 m_iDefaultSIIndex = 0;
		} // End setUnit()
	
	public int getSensorType() {
		return m_iSensorType;
	} // End getSensorType()
	
	/** Attempts to set the sensor type -- sensor types are 0 thru 3
		* @return True if successful; false otherwise */
	public boolean setSensorType( int iSensorType )
	{
		// Only 0 to 3 are accepted. Anything else leaves the type unchanged and returns false.
		if (iSensorType == 0 || iSensorType == 1 || iSensorType == 2 || iSensorType == 3 ) {
		m_iSensorType = iSensorType;
		return true;
		}
		return false;
	} // End setSensorType()
	
	/** These methods get and set the display format for a particular unit. */
	public String getDisplayFormat( int iUnitIndex )
	{
		return m_strAllValuePatterns[ iUnitIndex ];
	}
	
	public String getCurrentDisplayFormat()
	{
		return m_strAllValuePatterns[ m_iCurrentUnitIndex ];
	}
	
	public void setDisplayFormat( String strPattern ) {
		// Afterwards only unit index 0 has a pattern.
		m_strAllValuePatterns = new String[1];
		m_strAllValuePatterns[0] = strPattern;
	}
  
  // Methods to convert to another unit type
  public double convertTo( double dblFromSI, int iUnitIndex ){ return dblFromSI; }

  
  // Methods to convert to SI from another unit
  public double convertFrom( double dblToSI, int iUnitIndex ){ return dblToSI; }
   
  /**
	 * @return the m_iMinWorkingRaw
	 */
	public int getMinWorkingRaw() {
		return m_iMinWorkingRaw;
	}

	/**
	 * @param minWorkingRaw the m_iMinWorkingRaw to set
	 */
	public void setMinWorkingRaw(int minWorkingRaw) {
		m_iMinWorkingRaw = minWorkingRaw;
	}

	/**
	 * @return the m_iMaxWorkingRaw
	 */
	public int getMaxWorkingRaw() {
		return m_iMaxWorkingRaw;
	}

	/**
	 * @param maxWorkingRaw the m_iMaxWorkingRaw to set
	 */
	public void setMaxWorkingRaw(int maxWorkingRaw) {
		m_iMaxWorkingRaw = maxWorkingRaw;
	}
	
/** getSensorFullRange returns a 2-element array of two values:
	 * the minimum and maximum sensor measurement (not raw) values */
	public double[] getSensorFullRange()
	{
		double[] dblArrRet = new double[2];
		
		int[] iArrRaw = {0,0};
		
		try
		{
			iArrRaw[0] = 0;
			dblArrRet[0] = Xfer( iArrRaw ); // Min
			
			// The highest raw is full raw minus 1, for example 4095 when full raw is 4096.
			iArrRaw[0] = (int) (getFullRaw() - 1);
			dblArrRet[1] = Xfer( iArrRaw ); // Max
		}
		catch ( Exception e )
		{
			// Any exception from Xfer yields NaN for both limits.
			dblArrRet[0] = Double.NaN;
			dblArrRet[1] = Double.NaN;
		}
		return dblArrRet;
	}
	
	/** getSensorWorkingRange returns a 2-element array of two values:
	 * the user-set working range corresponding to the extender's
	 * variables m_dblMinWorkingReal and m_dblMaxWorkingReal */
	public double[] getSensorWorkingRange()
	{
		double[] dblArrRet = new double[2];
		
		// Index 0 here, and the base convertFrom returns its input unchanged.
		dblArrRet[0] = convertFrom( m_dblMinWorkingReal, 0 ); // Min
		dblArrRet[1] = convertFrom( m_dblMaxWorkingReal, 0 ); // Max
		
		return dblArrRet;
	}
	
	public boolean isScalable() {
		return scalable;
	}
	
	public void setScalable( boolean scalable ) {
		this.scalable = scalable;
	}
	
	public void setFullRaw( double fullRaw ) {
		this.fullRaw = fullRaw;
		// The cast truncates, so a full raw of 511.9 sets max working raw to 511.
		setMaxWorkingRaw( (int) this.fullRaw ); // Fix full range
	}
	
	public void resetFullWorkingReal() {
		// Recomputes the working limits from the current full range, for example after full raw
		// changes.
		double[] dblArr = getSensorFullRange();
		m_dblMinWorkingReal = dblArr[0];
		m_dblMaxWorkingReal = dblArr[1];
	 }
	
	public double getNumDecPlaces()
	 {
		 // Returns the rounding step, such as 0.01, for the current unit, not a count of places.
		 return m_dblRoundingValues[m_iCurrentUnitIndex];
	 }
	 
	 public void setNumDecPlaces( double dblRoundingVal )
	 {
		 // Afterwards only unit index 0 has a rounding step.
		 m_dblRoundingValues = new double[1];
		 m_dblRoundingValues[0] = dblRoundingVal;
	 }
	 
	 /** The working range index indicates the working range of a particular measurement */
	  protected int m_iWorkingRangeIndex;

	  public void setWorkingRangeIndex( int iWorkingRangeIndex )
	  {
		  // Constructors leave -1. OMTemp_U14_002 maps 1 to 5 to preset ranges and anything else
		  // to its default.
		  this.m_iWorkingRangeIndex = iWorkingRangeIndex;
	  }

	  public int getWorkingRangeIndex()
	  {
		  return m_iWorkingRangeIndex;
	  }
}
// End class Omeasurement
