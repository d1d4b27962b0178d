/*
 * Turns raw pressure counts into pressure readings and converts them between six units, or shows
 * the raw count when m_bDisplayRaw is set. A constructor or reInit loads six float coefficients
 * from a byte buffer and marks the object calibrated. Xfer then feeds the pressure count and a
 * thermistor temperature through a two-variable quadratic, treats the result as psi and returns it
 * in kPa. convertTo and convertFrom pass every value through kPa using the paired helper methods,
 * and round it with the per-unit entries of m_dblRoundingValues. Without coefficients, Xfer passes
 * the raw count through unchanged.
 */
package RalreVan;

import Graphing.ULGHelp;

/**
 * <p>Title: OMPressure_Otter</p>
 * <p>Description: This class is the Pressure measurement for the Otter </p>
 */
public class OMPressure_Otter extends OMeasurement {

    /**
     * Set true only after coefficients have been read from a buffer; Xfer needs this flag and a
     * non-null flCoefficients before it applies the polynomial.
     */
    boolean calibrated = false;
    /**
     * Six calibration terms in the order Xfer uses them: constant, temperature, pressure,
     * temperature squared, pressure squared, temperature times pressure; null while uncalibrated.
     */
    float[] flCoefficients;

    /**
     * Each coefficient takes four bytes, so a calibration buffer is read over its first 24 bytes.
     */
    final protected int COEFFICIENT_COUNT = 6;


    /**
     * Builds an uncalibrated measurement with no coefficients, so Xfer returns the raw count until
     * reInit supplies a buffer.
     */
    public OMPressure_Otter ()
    {
        if (m_bDisplayRaw)
        {
            m_strLongProp = "Pressure";
            m_strProp = "Pressure";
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
            m_strLongProp = "Pressure";
            m_strProp = "Pressure";
            // The position of each unit here is the index used by convertTo, convertFrom and the
            // pattern and rounding arrays, so all of them must stay aligned.
            m_strAllPossibleUnits = new String[6];
            m_strAllPossibleUnits[0]="kPa";
            m_strAllPossibleUnits[1]="Pa";
            m_strAllPossibleUnits[2]="mbar";
            m_strAllPossibleUnits[3]="mm Hg";
            m_strAllPossibleUnits[4]="psi";
            m_strAllPossibleUnits[5]="in Hg";
            m_iCurrentUnitIndex = 0;
            m_iDefaultSIIndex = 0;
            // Index 4 is psi, so the US default shows psi while the SI default shows kPa.
            m_iDefaultUSIndex = 4;
            m_strAllValuePatterns = new String[6];
            m_strAllValuePatterns[0] = "#,##0.000;-#,##0.000";
            m_strAllValuePatterns[1] = "#,##0;-#,##0";
            m_strAllValuePatterns[2] = "#,##0.0;-#,##0.0";
            m_strAllValuePatterns[3] = "#,##0.00;-#,##0.00";
            m_strAllValuePatterns[4] = "#,##0.0000;-#,##0.0000";
            m_strAllValuePatterns[5] = "#,##0.0000;-#,##0.0000";
            m_dblRoundingValues = new double[6];
            m_dblRoundingValues[0] = 0.001;
            m_dblRoundingValues[1] = 1;
            m_dblRoundingValues[2] = 0.1;
            m_dblRoundingValues[3] = 0.01;
            m_dblRoundingValues[4] = 0.0001;
            m_dblRoundingValues[5] = 0.0001;
        }
    }//constructor

  /**
   * In display mode the buffer sets the label: a non-null buffer loads coefficients and names the
   * reading absolute pressure, while a null one leaves it uncalibrated. In raw mode the buffer is
   * ignored.
   */
  public OMPressure_Otter(byte[] b)
  {
      if (m_bDisplayRaw)
      {
          m_strLongProp = "Pressure";
          m_strProp = "Pressure";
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
          m_strAllPossibleUnits = new String[6];
          m_strAllPossibleUnits[0]="kPa";
          m_strAllPossibleUnits[1]="Pa";
          m_strAllPossibleUnits[2]="mbar";
          m_strAllPossibleUnits[3]="mm Hg";
          m_strAllPossibleUnits[4]="psi";
          m_strAllPossibleUnits[5]="in Hg";
          m_iCurrentUnitIndex = 0;
          m_iDefaultSIIndex = 0;
          m_iDefaultUSIndex = 4;
          m_strAllValuePatterns = new String[6];
          m_strAllValuePatterns[0] = "#,##0.000;-#,##0.000";
          m_strAllValuePatterns[1] = "#,##0;-#,##0";
          m_strAllValuePatterns[2] = "#,##0.0;-#,##0.0";
          m_strAllValuePatterns[3] = "#,##0.00;-#,##0.00";
          m_strAllValuePatterns[4] = "#,##0.0000;-#,##0.0000";
          m_strAllValuePatterns[5] = "#,##0.0000;-#,##0.0000";
          m_dblRoundingValues = new double[6];
          m_dblRoundingValues[0] = 0.001;
          m_dblRoundingValues[1] = 1;
          m_dblRoundingValues[2] = 0.1;
          m_dblRoundingValues[3] = 0.01;
          m_dblRoundingValues[4] = 0.0001;
          m_dblRoundingValues[5] = 0.0001;

          if (b != null) {
              m_strLongProp = "Absolute Pressure";
              m_strProp = "Abs Pres";
              flCoefficients = new float[COEFFICIENT_COUNT];
              int position = 0;
              for (int i = 0; i < COEFFICIENT_COUNT; i++) {
                  // Coefficient i comes from bytes 4*i to 4*i+3, so the sixth comes from bytes 20
                  // to 23; its integer bits are then reinterpreted as an IEEE float.
                  int bits = OLoggerUtilities.convertToInteger(b, position,
                      4);
                  position += 4;
                  flCoefficients[i] = Float.intBitsToFloat(bits);
              }
              calibrated = true;
          } else {
              m_strLongProp = "Uncalibrated Pressure";
              m_strProp = "UnCal Pres";
              flCoefficients = null;
          }
      }
  }//constructor with calibration

  /**
   * Reloads or drops calibration after construction and does nothing in raw mode. A buffer reuses
   * any existing coefficient array. A null buffer clears both the flag and the array, so Xfer
   * falls back to raw counts.
   */
  public void reInit(byte[] b)
  {
    if (m_bDisplayRaw)
    {
      return;
    }
    if (b != null) {
      m_strLongProp = "Absolute Pressure";
      m_strProp = "Abs Pres";
      // The array is allocated only when absent, so an array passed to setFlCoefficients is
      // written into rather than replaced.
      if (flCoefficients == null) {
        flCoefficients = new float[COEFFICIENT_COUNT];
      }
      int position = 0;
      for (int i = 0; i < COEFFICIENT_COUNT; i++) {
        int bits = OLoggerUtilities.convertToInteger(b, position, 4);
        position += 4;
        flCoefficients[i] = Float.intBitsToFloat(bits);
      }
      calibrated = true;
    }
    else
    {//switch to uncalibrated
      m_strLongProp = "Uncalibrated Pressure";
      m_strProp = "UnCal Pres";
      calibrated = false;
      flCoefficients = null;
    }
  }//reInit

  /**
   * raw[0] is the pressure count and raw[1] the temperature count; raw mode and the uncalibrated
   * case both return raw[0] unchanged.
   */
  public double Xfer(int [] raw)
  {
    if (m_bDisplayRaw)
    {
        return raw[0];
    }
    else
    {
        if (calibrated && flCoefficients != null)
        {
            double PV = (double) raw[0];
            // Temperature in degrees C from the second channel, with 1024 as the full-scale count.
            double TV = OMTemp_Thermistor.StdXBitTempC(raw[1],
                1024.0);
            // Quadratic surface in temperature TV and pressure count PV; with coefficients {1, 0,
            // 0.01, 0, 0, 0} and PV 500, P is 6, which the next line treats as psi.
            double P = flCoefficients[0] + flCoefficients[1] * TV + flCoefficients[2] *
                PV + flCoefficients[3] * TV * TV + flCoefficients[4] * PV *
                PV + flCoefficients[5] * TV * PV;
            // 6 psi times 6.89475729316836 is about 41.369 kPa, rounded using getNumDecPlaces();
            // the result is in kPa whatever unit is currently selected.
            return ULGHelp.roundTo(psiTokPa(P),getNumDecPlaces());
        }
        else
        {
            return raw[0];
        }
    }
  }//Xfer

  public float[] getFlCoefficients() {
    return flCoefficients;
  }

  /**
   * Stores the given array as is and leaves calibrated unchanged, so Xfer uses it only once a
   * buffer has set the flag, and reInit with a buffer writes into this same array.
   */
  public void setFlCoefficients (float[] flCoeff)
  {
      flCoefficients = flCoeff;
  }

  /**
   * Treats rawdbl as a value in the currently selected unit, turns it into kPa, then converts it
   * to unit iUnits and rounds with that unit's rounding value. An unknown current index returns
   * the input untouched, and an unknown iUnits returns the kPa value unrounded. For example, with
   * psi selected, rawdbl 10 and iUnits 0, 10 psi becomes about 68.9476 kPa, rounded using the kPa
   * value 0.001.
   */
  public double convertTo(double rawdbl, int iUnits)
  {
    double dblReal = rawdbl;
    switch(m_iCurrentUnitIndex)//pick the kPa value from dblReal
    {
        case 0://kPa
            break;
        case 1://Pa
            dblReal = PaTokPa(dblReal);
            break;
        case 2://mbar
            dblReal = mbarTokPa(dblReal);
            break;
        case 3://mmHg
            dblReal = mmHgTokPa(dblReal);
            break;
        case 4://psi
            dblReal = psiTokPa(dblReal);
            break;
        case 5://inHg
            dblReal = inHgTokPa(dblReal);
            break;
        default:
            return dblReal;
    }
    switch(iUnits)//convert to requested units
    {
    case 0://kPa
      return ULGHelp.roundTo(
          dblReal, m_dblRoundingValues[iUnits]);
    case 1://Pa
      return ULGHelp.roundTo(
          kPaToPa(dblReal), m_dblRoundingValues[iUnits]);
    case 2://mbar
      return ULGHelp.roundTo(
          kPaTombar(dblReal), m_dblRoundingValues[iUnits]);
    case 3://mmHg
      return ULGHelp.roundTo(
          kPaTommHg(dblReal), m_dblRoundingValues[iUnits]);
    case 4://psi
      return ULGHelp.roundTo(kPaTopsi(dblReal),
          m_dblRoundingValues[iUnits]);
    case 5://inHg
      return ULGHelp.roundTo(kPaToinHg(dblReal),
          m_dblRoundingValues[iUnits]);
    default:
      return dblReal;
    }
  }

  /**
   * Works the other way from convertTo: dblReal is in unit iUnits, is turned into kPa and ends in
   * the current unit, rounded with the current unit's value. For example, 69 kPa with psi selected
   * gives about 10.0076 psi.
   */
  public double convertFrom(double dblReal, int iUnits)
  {
    switch(iUnits)//pick the kPa value from dblReal
    {
    case 0://kPa
      break;
    case 1://Pa
      dblReal = PaTokPa(dblReal);
      break;
    case 2://mbar
      dblReal = mbarTokPa(dblReal);
      break;
    case 3://mmHg
      dblReal = mmHgTokPa(dblReal);
      break;
    case 4://psi
      dblReal = psiTokPa(dblReal);
      break;
    case 5://inHg
      dblReal = inHgTokPa(dblReal);
      break;
    default:
      return dblReal;
    }
    switch(m_iCurrentUnitIndex)//convert to new units
    {
    case 0://kPa
      return ULGHelp.roundTo(dblReal, m_dblRoundingValues[getUnitIndex()]);
    case 1://Pa
      return ULGHelp.roundTo(
          kPaToPa(dblReal), m_dblRoundingValues[getUnitIndex()]);
    case 2://mbar
      return ULGHelp.roundTo(
          kPaTombar(dblReal), m_dblRoundingValues[getUnitIndex()]);
    case 3://mmHg
      return ULGHelp.roundTo(
          kPaTommHg(dblReal), m_dblRoundingValues[getUnitIndex()]);
    case 4://psi
      return ULGHelp.roundTo(kPaTopsi(dblReal),
                             m_dblRoundingValues[getUnitIndex()]);
    case 5://inHg
      return ULGHelp.roundTo(kPaToinHg(dblReal),
                             m_dblRoundingValues[getUnitIndex()]);
    default:
      return dblReal;
    }
  }

  /**
   * The converters form pairs around kPa: each xTokPa multiplies or divides by the factor that its
   * kPaTox partner divides or multiplies by, so a round trip returns the input apart from
   * floating-point error.
   */
  public double PaTokPa(double dblIn)
  {
    return dblIn / 1000;
  }

  public double mbarTokPa(double dblIn)
  {
    return dblIn / 10;
  }

  public double mmHgTokPa(double dblIn)
  {
    return dblIn * 0.133322368; //mmHg to kPa
  }

  public double psiTokPa(double dblIn)
  {
    return dblIn * 6.89475729316836; //psi to kPa
  }

  public double inHgTokPa(double dblIn)
  {
    return dblIn * 3.3863881472; //inHg to kPa
  }

  public double kPaToPa(double dblIn)
  {
    return dblIn * 1000;
  }

  public double kPaTombar(double dblIn)
  {
    return dblIn * 10;
  }

  public double kPaTommHg(double dblIn)
  {
    return dblIn / 0.133322368; //kPa to mmHg
  }

  public double kPaTopsi(double dblIn)
  {
    return dblIn / 6.89475729316836; //kPa to psi
  }

  public double kPaToinHg(double dblIn)
  {
    return dblIn / 3.3863881472; //kPa to inHg
  }
  /**
   * Returns the working span chosen by m_iWorkingRangeIndex as {low, high} in the current unit;
   * all three spans start at 69 kPa.
   */
  public double[] getSensorWorkingRange()
{
    double[] faDesiredRange = null;

    switch (m_iWorkingRangeIndex)
    {
        case 1:
        	faDesiredRange = new double[2];
        	// The bounds are given in kPa (unit 0), and convertFrom moves them into the current
        	// unit, so 400 kPa becomes about 58.0151 psi.
        	faDesiredRange[0] = convertFrom(69, 0);
        	faDesiredRange[1] = convertFrom(400, 0);
        	break;
        case 2:
        	faDesiredRange = new double[2];
        	faDesiredRange[0] = convertFrom(69, 0);
        	faDesiredRange[1] = convertFrom(850, 0);
        	break;
        // Any index other than 1 or 2 falls through to case 0, giving 69 to 207 kPa, or about
        // 30.0228 psi.
        default:
        case 0:
        	faDesiredRange = new double[2];
        	faDesiredRange[0] = convertFrom(69, 0); //kPa
        	faDesiredRange[1] = convertFrom(207, 0);    //kPa
            break;
    }
	return faDesiredRange;
}
}//class OMPressure_Otter
