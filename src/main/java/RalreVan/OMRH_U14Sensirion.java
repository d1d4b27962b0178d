/*
 * Reuses the Sensirion humidity formula and its Xfer unchanged and only replaces the labels and
 * the display settings.
 */
package RalreVan;

/**
 * <p>Title: OMRH_U14Sensirion</p>
 * <p>Description: This object is the measurement for the Relative Humidity using
 * Sensirion sensor</p>
 */
public class OMRH_U14Sensirion
extends OMRH_Sensirion {

  /**
   * The superclass constructor has already run and filled these fields; this body overwrites them
   * with the values below.
   */
  public OMRH_U14Sensirion() {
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
            // The label names the temperature channel because the inherited RH reads temperature
            // from raw[0].
            m_strLongProp = "Relative Humidity (Requires Temp Channel 1)";
            m_strProp = "RH";
            m_strAllPossibleUnits = new String[1];
            m_strAllPossibleUnits[0]="%";
            m_iCurrentUnitIndex = 0;
            m_iDefaultSIIndex = 0;
            m_iDefaultUSIndex = 0;
            m_strAllValuePatterns = new String[1];
            // The pattern shows whole percents while the rounding value is 0.1.
            m_strAllValuePatterns[0] = "#,##0;-#,##0";
            m_dblRoundingValues = new double[1];
            m_dblRoundingValues[0] = 0.1;
            m_dblMinWorkingReal = 1;
            m_dblMaxWorkingReal = 100;
        }
  } //OMRH_U14Sensirion constructor

}//OMRH_U14Sensirion
