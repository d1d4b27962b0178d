package RalreVan;

import Graphing.ULGHelp;

/**
 * <p>Title: OMRH_Ohmic2</p>
 * <p>Description: This object is the Relative Humidity Ohmic sensor where
the temperature is floating</p>
 */
public class OMRH_Ohmic2 extends OMRH_Ohmic
{

  public OMRH_Ohmic2()
  {
   super();
 }

 public OMRH_Ohmic2(double dblFullRaw)
 {
   super(dblFullRaw);
 }

  public double Xfer(int [] raw)
  {
    if (m_bDisplayRaw)
    {
        return raw[1];
    }
    else
    {
        return ULGHelp.roundTo(RH(raw[0], raw[1], getFullRaw()),getNumDecPlaces());
    }
  }//Xfer

  /**
   * Same curve as OMRH_Ohmic.RH, but TV carries a Celsius float as raw int bits. Static methods
   * are not overridden, so Xfer is redefined here to bind to this RH.
   */
  public static double RH (double TV, double HV, double dblFullRaw)
  {
    double dblHumidity;
    // temperature arrives as the raw bits of a float
    double TC = Float.intBitsToFloat((int)TV);

    if (HV == 0)
        HV = 1;

    double q = HV / (dblFullRaw - HV);
    double lq = OLogger.log10(q);
    double R = lq + (lq + 1.7) * (TC - 25) * .009;
    dblHumidity = 45.3762 - 18.77 * R + 4.4985 * R * R - 0.0989 * R * R * R -
        0.4871 * R * R * R * R;
    if (dblHumidity < 15)
    {
      dblHumidity = 15;
    }
    return dblHumidity;
  }//RH

}//class
