package RalreVan;

import Graphing.ULGHelp;

/**
*	<code>OMCurrentMilliAmps</code> provides a current measurement in mA,
*	converted linearly from the raw value.
*/
public class OMCurrentMilliAmps extends OMeasurement
{
	/**
	*	Constructs the measurement with the default linear parameters.
	*/
	public OMCurrentMilliAmps()
	{
		// In raw display mode the labels and units are set here and the linear defaults are
		// skipped, so m_dblParams is not assigned.
		if(m_bDisplayRaw)
		{
			m_strLongProp = "Current";
			m_strProp = "Curr";
			m_strAllPossibleUnits = new String[1];
			m_strAllPossibleUnits[0] = "raw";

			m_iCurrentUnitIndex = 0;
			m_iDefaultUSIndex = 0;
			m_iDefaultSIIndex = 0;

			m_strAllValuePatterns = new String[1];
			m_strAllValuePatterns[0] = "#,##0;-#,##0";
			m_dblRoundingValues = new double[1];
			m_dblRoundingValues[0] = 1.0;

			setScalable(false);
			m_dblMinWorkingReal = 0.0;
			// The working range spans the whole raw scale.
			m_dblMaxWorkingReal = getFullRaw();

			return;
		}

		// Initial params.
		double dblTmpParams[] = new double[2];
		dblTmpParams[0] = 0.0;
		// These two values are handed to Linear in Xfer as its last two arguments.
		dblTmpParams[1] = 20.1613;

		m_dblParams = dblTmpParams;

		initCurrentDefaults();
	}

	public OMCurrentMilliAmps(double m_dblParams[])
	{
		if(m_bDisplayRaw)
		{
			m_strLongProp = "Current";
			m_strProp = "Curr";
			m_strAllPossibleUnits = new String[1];
			m_strAllPossibleUnits[0] = "raw";

			m_iCurrentUnitIndex = 0;
			m_iDefaultUSIndex = 0;
			m_iDefaultSIIndex = 0;

			m_strAllValuePatterns = new String[1];
			m_strAllValuePatterns[0] = "#,##0;-#,##0";
			m_dblRoundingValues = new double[1];
			m_dblRoundingValues[0] = 1.0;
			// In raw mode this constructor, unlike the default one, leaves scalability and the
			// working range untouched.
			return;
		}

		// The caller's array is stored as given, not copied.
		this.m_dblParams = m_dblParams;

		initCurrentDefaults();
	}


	private void initCurrentDefaults()
	{
		m_strLongProp = "Current";
		m_strProp = "Curr";

		m_strAllPossibleUnits = new String[1];
		m_strAllPossibleUnits[0] = "mA";

		m_iCurrentUnitIndex = 0;
		m_iDefaultSIIndex = 0;
		m_iDefaultUSIndex = 0;

		m_strAllValuePatterns = new String[1];
		m_strAllValuePatterns[0] = "#,##0.000;-#,##0.000";
		m_dblRoundingValues = new double[1];
		m_dblRoundingValues[0] = 0.001;

		// The working range runs from 0 to 20 mA.
		setScalable(true);
		m_dblMinWorkingReal = 0.0;
		m_dblMaxWorkingReal = 20.0;
	}


	/**
	*	Converts the raw value linearly into a current in mA, rounded to
	*	the number of decimal places; in raw display mode the raw value
	*	is returned unchanged.
	*
	* @param piRaw An <code>int</code> array holding the raw value at index 0
	*/
	public double Xfer(int[] piRaw)
	{
		double dblResult;

		// Raw mode bypasses both the conversion and the rounding.
		if(m_bDisplayRaw)
			return piRaw[0];
		dblResult = Linear(piRaw[0], getFullRaw(), m_dblParams[0], m_dblParams[1] );
		// The result is rounded to the measurement's decimal places; 4.12345 at 3 places gives
		// 4.123.
		return ULGHelp.roundTo(dblResult,getNumDecPlaces());
	}
}
