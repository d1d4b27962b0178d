package RalreVan;

/**
 * <p>Title: OMRH_HWS</p>
 * <p>Description: This object is the Relative Humidity measurement, clamped to 1-100 %</p>
 */
public class OMRH_HWS
extends OMeasurementH21
{

  public OMRH_HWS()
  {
    super();
  }

  public OMRH_HWS(String strName)
  {
    super(strName);
  }

  /**
   * Clamps the parent's humidity to 1-100 %. Raw display mode skips the clamp and returns raw[0].
   */
  public double Xfer(int [] raw)
  {
    if (m_bDisplayRaw)
    {
        return raw[0];
    }
    else
    {
        double dblHumidity;
        dblHumidity = super.Xfer(raw);
        if (dblHumidity < 1)
        {
          dblHumidity = 1;
        }
        else if (dblHumidity > 100)
        {
          dblHumidity = 100;
        }
        return dblHumidity;
    }
  }//Xfer

}
