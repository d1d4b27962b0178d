/*
 * Reuses the parent logger's initialization, channel setup and capability answers. After the
 * parent's initObject, it overwrites the product ID with 286, sets its version number, and takes
 * the product name from the device description.
 */
package RalreVan;

public class OLoggerUF286 extends OLoggerUF285
{
  protected final short     LOGGER_DEVICE_ID         = (short) 286;
  protected final String    LOGGER_PRODUCT_NAME      = "HOBO U23-002 Temp/RH/Ext";
  protected final short     LOGGER_VERSION_NUMBER    = 1;
  protected final short     LOGGER_DTF_BEHAVIOR      = 8194;
  protected final short     LOGGER_DTF_VERSION       = 1;
  protected final double    LOGGER_START_BATTERY     = 3.02;
  protected final int LOGGER_BLOCK_SIZE               = 64;
  protected final int LOGGER_MEMORY_SIZE              = 65536;
  protected final int CFR_SIGNATURE_SIZE              = 256;
  protected final int BITS_PER_SAMPLE_DFLT            = 12;
  protected final int DEFAULT_SENSOR_INDEX          = 0;
  protected final int RAW_SENSOR_INDEX              = 12;
  protected final int UF286_TEMP_OFFSET               = 0;
  protected final int UF286_RH_OFFSET                 = 1;
  protected final int UF286_EXT_OFFSET                = 2;
  protected final int UF286_BATT_OFFSET               = 3;
  protected final int UF286_CHAN_COUNT                = 4;
  protected final int UF286_TEMP_BIT_OFFSET           = 0;
  protected final int UF286_RH_BIT_OFFSET             = 12;
  protected final int UF286_EXT_BIT_OFFSET            = 24;
  protected final int UF286_BATT_BIT_OFFSET           = 36;
  
public OLoggerUF286()
{
  super();
}
/**
 * The parent constructor already calls initObject, which dispatches to this override, so
 * initialization runs again here.
 */
public OLoggerUF286(OnsetSystem parent, ODevice inDevice) 
{
  super(parent,inDevice);
  initObject(parent, inDevice);
}
public void initObject(OnsetSystem parent, ODevice inDevice)
{
  super.initObject(parent,inDevice);
  // Constants here hide the parent's fields rather than override them, so the parent's initObject
  // sets its own ID 285 until this line replaces it.
  setProductID(LOGGER_DEVICE_ID);
  setVersionNumber(LOGGER_VERSION_NUMBER);
  setProductName(m_ODeviceRef.getDescription());
}

}
