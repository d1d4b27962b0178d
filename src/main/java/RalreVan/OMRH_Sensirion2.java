package RalreVan;

import Graphing.ULGHelp;

/**
 * <p>Title: OMRH_Sensirion2</p>
 * <p>Description: This object is the Sensirion RH sensor
 * where the temperature is floating</p>
 */
public class OMRH_Sensirion2 extends OMRH_Sensirion
{

  public OMRH_Sensirion2()
  {
    super();
  }

  public double Xfer(int [] raw)
  {
    if (m_bDisplayRaw)
    {
        return raw[1];
    }
    else
    {
        return ULGHelp.roundTo(RH(raw[0], raw[1],getFullRaw()),getNumDecPlaces());
    }
  }//Xfer

  /**
   * Unlike OMRH_Sensirion, TV is a Celsius float passed as raw int bits. Xfer is redefined so it
   * calls this static RH.
   */
  public static double RH (double TV, double HV,double dblFullRaw)
  {
    double dblHumidity;
    double TC = Float.intBitsToFloat((int)TV);
    // temperature-compensated linearized humidity
    dblHumidity = (TC - 25) * (0.01 + 0.00008 * HV)+
      (-4 + 0.0405 * HV - 0.0000028 * HV * HV);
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

}//class
