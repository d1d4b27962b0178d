/*
 * Converts a pair of raw counts, temperature then humidity, into relative humidity in percent, or
 * shows the humidity count in raw mode. The full-scale count chooses the display precision. The
 * static RH method derives a temperature-corrected humidity from the ratio of the humidity count
 * to the full-scale count.
 */
package RalreVan;

import Graphing.ULGHelp;

/**
 * <p>Title: OMRH_Ohmic</p>
 * <p>Description: This object is the Relative Humidity Ohmic sensor </p>
 */
public class OMRH_Ohmic extends OMeasurement
{

  public OMRH_Ohmic()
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
          // Uses whatever full-scale count the object already holds, since this constructor sets
          // none.
          setDisplayPrecision ();
          m_dblMinWorkingReal = 1;
          m_dblMaxWorkingReal = 100;
      }
  }//constructor

  public OMRH_Ohmic(double dblFullRaw)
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
          // Full scale must be set before setDisplayPrecision, which reads it to choose the
          // decimals.
          setFullRaw(dblFullRaw);
          setDisplayPrecision ();
          m_dblMinWorkingReal = 1;
          m_dblMaxWorkingReal = 100;
      }
  }//constructor

  /**
   * Coarser converters get fewer decimals: up to 256 counts shows one decimal, up to 1024 shows
   * two, and anything larger shows three.
   */
  public void setDisplayPrecision ()
  {
        if (getFullRaw() <= 256)
        {
        m_strAllValuePatterns = new String[1];
        m_strAllValuePatterns[0] = "#,##0.0;-#,##0.0";
        m_dblRoundingValues = new double[1];
        m_dblRoundingValues[0] = 0.1;
        }
        else if (getFullRaw() <= 1024)
        {
        m_strAllValuePatterns = new String[1];
        m_strAllValuePatterns[0] = "#,##0.00;-#,##0.00";
        m_dblRoundingValues = new double[1];
        m_dblRoundingValues[0] = 0.01;
        }
        else
        {
        m_strAllValuePatterns = new String[1];
        m_strAllValuePatterns[0] = "#,##0.000;-#,##0.000";
        m_dblRoundingValues = new double[1];
        m_dblRoundingValues[0] = 0.001;
        }
  }//setDisplayPrecision

  public double Xfer(int [] raw)
  {
    if (m_bDisplayRaw)
    {
        return raw[1];
    }
    else
    {
        // raw[0] is the temperature count and raw[1] the humidity count; both are scaled by the
        // same full-scale count.
        return ULGHelp.roundTo(RH(raw[0], raw[1], getFullRaw()),getNumDecPlaces());
    }
  }//Xfer

  public static double RH (double TV, double HV, double dblFullRaw)
  {
    double dblHumidity;

    double TC = OMTemp_Thermistor.StdXBitTempC(TV, dblFullRaw);

    // A zero count would pass zero to log10, so it is treated as 1 to keep the result finite.
    if (HV == 0)
        HV = 1;

    // Ratio of the count to the rest of the span; at half scale, such as 512 of 1024, q is 1 and
    // lq is 0.
    double q = HV / (dblFullRaw - HV);
    double lq = OLogger.log10(q);
    // The correction grows by 0.009 per degree away from 25 C, weighted by lq + 1.7; at 25 C, R
    // equals lq, so the half-scale case gives R = 0 and 45.3762 %.
    double R = lq + (lq + 1.7) * (TC - 25) * .009;
    dblHumidity = 45.3762 - 18.77 * R + 4.4985 * R * R - 0.0989 * R * R * R -
        0.4871 * R * R * R * R;
    // Results below 15 % are raised to 15, so this method never returns less than 15.
    if (dblHumidity < 15)
    {
      dblHumidity = 15;
    }
    return dblHumidity;
  }//RH

public double[] getSensorFullRange()
{
	double[] range = new double[2];
	range[0] = 0;
	range[1] = 100;
	return range;
}

}//class
