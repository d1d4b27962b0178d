/*
 * Converts one raw count into relative humidity in percent by dividing it by 40, or shows the
 * count itself in raw mode. The full-scale count chooses the display precision.
 */
package RalreVan;

import Graphing.ULGHelp;

/**
 * <p>Title: OMRH_U14</p>
 * <p>Description: This object is the measurement for the U14's Relative Humidity </p>
 */
public class OMRH_U14
extends OMeasurement {

  public OMRH_U14() {
      if (m_bDisplayRaw)
      {
          m_strLongProp = "Relative Humidity";
          m_strProp = "RH";
          m_strAllPossibleUnits = new String[1];
          m_strAllPossibleUnits[0]="raw";
          m_iCurrentUnitIndex = 0;
          m_iDefaultUSIndex = 0;
          m_iDefaultSIIndex = 0;
          m_strAllValuePatterns = new String[1];
          m_strAllValuePatterns[0] = "#,##0;-#,##0";
          m_dblRoundingValues = new double[1];
          m_dblRoundingValues[0] = 1;
      }
      else
      {
          m_strLongProp = "Relative Humidity";
          m_strProp = "RH";
          m_strAllPossibleUnits = new String[1];
          m_strAllPossibleUnits[0]="%";
          m_iCurrentUnitIndex = 0;
          m_iDefaultSIIndex = 0;
          m_iDefaultUSIndex = 0;
          // Uses whatever full-scale count the object already holds, since this constructor sets
          // none.
          setDisplayPrecision ();
          m_dblMinWorkingReal = 1;
          m_dblMaxWorkingReal = 100;
      }
  } //OMRH_U14 constructor

  public OMRH_U14(double dblFullRaw) {
    if (m_bDisplayRaw)
    {
        m_strLongProp = "Relative Humidity";
        m_strProp = "RH";
        m_strAllPossibleUnits = new String[1];
        m_strAllPossibleUnits[0]="raw";
        m_iCurrentUnitIndex = 0;
        m_iDefaultUSIndex = 0;
        m_iDefaultSIIndex = 0;
        m_strAllValuePatterns = new String[1];
        m_strAllValuePatterns[0] = "#,##0;-#,##0";
        m_dblRoundingValues = new double[1];
        m_dblRoundingValues[0] = 1;
    }
    else
    {
        m_strLongProp = "Relative Humidity";
        m_strProp = "RH";
        m_strAllPossibleUnits = new String[1];
        m_strAllPossibleUnits[0]="%";
        m_iCurrentUnitIndex = 0;
        m_iDefaultSIIndex = 0;
        m_iDefaultUSIndex = 0;
        // Must come before setDisplayPrecision, which reads the full-scale count.
        setFullRaw(dblFullRaw);
        setDisplayPrecision ();
        m_dblMinWorkingReal = 1;
        m_dblMaxWorkingReal = 100;
    }
  }//OMRH_U14 constructor given max value

  /**
   * Up to 256 counts shows whole percents, up to 1024 shows two decimals, and anything larger
   * shows three.
   */
  public void setDisplayPrecision ()
  {
        if (getFullRaw() <= 256)
        {
        m_strAllValuePatterns = new String[1];
        m_strAllValuePatterns[0] =
            "#,##0;-#,##0";
        m_dblRoundingValues = new double[1];
        m_dblRoundingValues[0] = 1;
        }
        else if (getFullRaw() <= 1024)
        {
        m_strAllValuePatterns = new String[1];
        m_strAllValuePatterns[0] =
            "#,##0.00;-#,##0.00";
        m_dblRoundingValues = new double[1];
        m_dblRoundingValues[0] = 0.01;
        }
        else
        {
        m_strAllValuePatterns = new String[1];
        m_strAllValuePatterns[0] =
            "#,##0.000;-#,##0.000";
        m_dblRoundingValues = new double[1];
        m_dblRoundingValues[0] = 0.001;
        }
  }//setDisplayPrecision

  /**
   * Both modes read only raw[0]; this conversion uses no temperature channel.
   */
  public double Xfer(int[] raw)
  {
    if (m_bDisplayRaw)
    {
        return raw[0];
    }
    else
    {
        return ULGHelp.roundTo(RH(raw[0]),getNumDecPlaces());
    }
  }

  public static double RH (double HV)
  {
    // 40 counts per percent, so 2000 gives 50 % and 4000 gives 100 %; no clamping is done here, so
    // counts above 4000 give more than 100.
    return HV / 40.0;
  }//RH

public double[] getSensorFullRange()
{
	double[] range = new double[2];
	range[0] = 0;
	range[1] = 100;
	return range;
}


}//OMRH_U14
