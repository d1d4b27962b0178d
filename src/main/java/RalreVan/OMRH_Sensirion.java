/*
 * Converts a temperature count and a humidity count into relative humidity in percent, clamped to
 * 1..100, or shows the humidity count in raw mode.
 */
package RalreVan;

import Graphing.ULGHelp;

/**
 * <p>Title: OMRH_Sensirion</p>
 * <p>Description: This object is the Sensirion RH sensor</p>
 */
public class OMRH_Sensirion extends OMeasurement
{

  public OMRH_Sensirion()
  {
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
          m_strLongProp = "Relative Humidity (Depends on Temp Channel 1)";
          m_strProp = "RH";
          m_strAllPossibleUnits = new String[1];
          m_strAllPossibleUnits[0]="%";
          m_iCurrentUnitIndex = 0;
          m_iDefaultSIIndex = 0;
          m_iDefaultUSIndex = 0;
      m_strAllValuePatterns = new String[1];
      m_strAllValuePatterns[0] = "#,##0.000;-#,##0.000";
      m_dblRoundingValues = new double[1];
      m_dblRoundingValues[0] = 0.001;
          m_dblMinWorkingReal = 1;
          m_dblMaxWorkingReal = 100;
      }
  }//constructor

  public double Xfer(int [] raw)
  {
    if (m_bDisplayRaw)
    {
        return raw[1];
    }
    else
    {
        // raw[0] carries the temperature count and raw[1] the humidity count.
        return ULGHelp.roundTo(RH(raw[0], raw[1],getFullRaw()),getNumDecPlaces());
    }
  }//Xfer

  public static double RH (double TV, double HV,double dblFullRaw)
  {
    double dblHumidity;
    // Temperature comes from the first channel, read as a 12-bit thermistor count.
    double TC = OMTemp_Thermistor.Std12BitTempC(TV);
    // temperature-compensated linearized humidity
    dblHumidity = (TC - 25) * (0.01 + 0.00008 * HV)+
      (-4 + 0.0405 * HV - 0.0000028 * HV * HV);
    // At 25 C a count of 1000 gives -4 + 40.5 - 2.8 = 33.7 %; results outside 1..100 are clamped
    // to the nearer bound.
    if (dblHumidity < 1)
    {
      dblHumidity = 1;
    }
    else if (dblHumidity > 100)
    {
      dblHumidity = 100;
    }
    return dblHumidity;
  }//RH

/**
 * The full range reported is 0..100, while the constructor sets the working range to 1..100.
 */
public double[] getSensorFullRange()
{
	double[] range = new double[2];
	range[0] = 0;
	range[1] = 100;
	return range;
}

}//class
