/*
 * Sets up a logger with temperature, RH and battery channels plus a derived dew point channel for
 * the generic logger framework. initObject fills shared base-class state: memory size, response
 * buffer, product identity, time zone at creation and battery settings. setUpChannels rebuilds the
 * channel list from either the running device or stored tag data. constructSensorData writes a
 * fixed sensor-definition block. checkForUIInteraction patches a dataset in which RH was logged
 * without temperature, and the capability methods return fixed answers.
 */
package RalreVan;

import Milebex.MilebexFrame;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class OLoggerUF275 extends OLoggerUSB
{
  /**
   * initObject copies these identity constants into base-class state; 275 becomes the product ID.
   */
  protected final short     LOGGER_DEVICE_ID         = (short) 275; // U12-011
  protected final String    LOGGER_MFG_NAME          = "Example Logger Company";
  protected final String    LOGGER_PRODUCT_NAME      = "HOBO U12-011 Temp/RH";
  protected final short     LOGGER_VERSION_NUMBER    = 1;
  protected final short     LOGGER_DTF_BEHAVIOR      = 8194;
  protected final short     LOGGER_DTF_VERSION       = 1;
  protected final float     LOGGER_START_BATTERY     = 3.02F;
  
  /**
   * With 64-byte blocks, the 65536-byte memory gives m_iLastBlock = 65536 / 64 = 1024 in
   * initObject.
   */
  protected final int LOGGER_BLOCK_SIZE         = 64;
  protected final int LOGGER_MEMORY_SIZE        = 65536;
  /**
   * Added to the memory size to size the response buffer: 256 + 65536 = 65792 bytes.
   */
  protected final int CFR_SIGNATURE_SIZE        = 256;
  protected final int BITS_PER_SAMPLE_DFLT      = 12;
  /**
   * These positions index the channels and the bits of the enabled mask, and set the order in
   * which tag groups are read: temperature 0, RH 1, battery 2.
   */
  protected final int UF275_TEMP_OFFSET         = 0;
  protected final int UF275_RH_OFFSET         = 1;
  protected final int UF275_BATT_OFFSET         = 2;
  protected final int UF275_CHAN_COUNT          = 3;
  /**
   * Bit offsets within a packed sample: 12-bit temperature at bits 0-11, 12-bit RH at bits 12-23,
   * battery from bit 24.
   */
  protected final int UF275_TEMP_BIT_OFFSET     = 0;
  protected final int UF275_RH_BIT_OFFSET     = 12;
  protected final int UF275_BATT_BIT_OFFSET     = 24;

public OLoggerUF275()
{
}
/**
 * Runs the base constructor first and then initObject; the no-argument constructor skips both and
 * leaves initialization to a later initObject call.
 */
public OLoggerUF275(OnsetSystem parent, ODevice inDevice) 
{
  super(parent,inDevice);
  initObject(parent, inDevice);
}
public void initObject(OnsetSystem parent, ODevice inDevice)
{
  // Base initialization runs first, so the values set below take precedence over any the base
  // assigns.
  super.initObject(parent,inDevice);
  m_ODeviceRef = inDevice;
  getConnection(parent, inDevice);
  setMemorySize(LOGGER_MEMORY_SIZE);
  setNativeMemorySize(LOGGER_MEMORY_SIZE);
  m_iLastBlock = (super.getMemorySize()/LOGGER_BLOCK_SIZE);
  // Capacity covers the three physical channels plus the dew point channel that setUpChannels
  // adds.
  m_objChannelCollection = new ArrayList<OChannel>(UF275_CHAN_COUNT+1);
  m_objResponseData = new OResponseData(CFR_SIGNATURE_SIZE+LOGGER_MEMORY_SIZE);
  setProductID(LOGGER_DEVICE_ID);
  setVersionNumber(LOGGER_VERSION_NUMBER);
  setManufacturer(new String(LOGGER_MFG_NAME));
  setProductName(new String(LOGGER_PRODUCT_NAME));
  setDeploymentCount(0);
  setReadDelay(100);
  setCreationDate(Calendar.getInstance());
  getCreationDate().getTime();
  TimeZone tz = TimeZone.getDefault();
  // getRawOffset is in milliseconds and excludes daylight saving, so -18000000 ms is stored as
  // -18000 seconds; DST is recorded separately on the next line.
  setStartTZOffset(tz.getRawOffset() / 1000);
  // DST is judged at the creation date just set, not at any later launch time.
  setTZisDST(tz.inDaylightTime(getCreationDate().getTime()));
  setStartTZString(new String(tz.getDisplayName()));  
  setDTFBehavior(LOGGER_DTF_BEHAVIOR);
  setDTFVersion(LOGGER_DTF_VERSION);
  setStartBattery(LOGGER_START_BATTERY);
  setBatteryChannel(UF275_BATT_OFFSET);
}
  
/**
 * Builds a 3-bit enabled mask, replaces the channel list with temperature, RH, battery and dew
 * point in that order, and returns 4, the number of channels added.
 */
public int setUpChannels() throws OException
  {
    int         chanFlags     = 0;
    int         i             = 0;
    int         sizeOfData    = 0;
    int         checkFlag     = 1;
    boolean     tempEnabled   = false;
    boolean     rhEnabled     = false;
    boolean     dpEnabled     = false;
    OChannelTag tempTag       = null;    
    
    // A running logger whose header was not recovered is queried directly; in every other case the
    // mask is rebuilt from stored tag data.
    if (isRunning() && !wasHeaderRecovered())
    {
      try
      {
        chanFlags = executeGETCHANCommand();
      } // end of try 

      catch (Exception e)
      {
       // Any failure of the query becomes a warning-level communication error that carries the
       // original message.
       throw new OException(OMessageLibrary.SEVERITY_WARNING,
                           OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER,
                           e.getMessage());
      } // end of catch
    } // end of if (isRunning() && !wasHeaderRecovered())

    else
    {
      checkFlag = 1;
      
      // Each pass tests one tag group and then shifts the test bit: i=0 uses 1, i=1 uses 2, i=2
      // uses 4. If temperature and RH are enabled and battery is not, the mask ends as 3.
      for (i = 0; i < UF275_CHAN_COUNT; ++i)
      {
        tempTag = new OChannelTag();

        // A group that cannot be read counts as disabled, so its bit stays clear.
        if (tempTag.getGroupData(m_objTagDataList.tags, i) && tempTag.isEnabled())
          chanFlags |= checkFlag;

        checkFlag <<= 1;
      } // end of for (i = 0 ...
    } // end of else 

    // Clearing the list first means repeated calls rebuild it instead of appending duplicate
    // channels.
    if (m_objChannelCollection.size() > 0)
      m_objChannelCollection.clear();

    // bit 0 = temperature, bit 1 = RH, bit 2 = battery
    tempEnabled = (chanFlags & 1) > 0;
    rhEnabled = (chanFlags & 2) > 0;
    // Dew point needs both inputs: mask 3 enables it, while mask 1 or 2 does not.
    dpEnabled = tempEnabled && rhEnabled;

    OChannel tempChannel = new OChannel(BITS_PER_SAMPLE_DFLT, 
      sizeOfData, 
      UF275_TEMP_OFFSET, 
      1, 
      tempEnabled, 
      this);
    
    tempChannel.setObjMeasurement(new OMTemp_Thermistor());
    tempChannel.setLongDescription(tempChannel.getMeasurementObj().getLongProp());
    tempChannel.setShortDescription(tempChannel.getMeasurementObj().getProp());
    
    tempChannel.setBitOffsetInChanData(UF275_TEMP_BIT_OFFSET);
    tempChannel.setRawBitOffset(UF275_TEMP_BIT_OFFSET);
    
    // checkForUIInteraction replaces this fixed raw value of 10 with float bits when RH is enabled
    // and temperature is not.
    if(!tempEnabled)
    {
      tempChannel.setUseAsSingle(true);
      tempChannel.setTempRawValue(10);
      getOnsetSystem().writeLoggingMessage(new StringBuffer().append("Temperature channel is disabled, setting the hard-coded raw temp value of 10\u221e C, ")
                                                             .append(tempChannel.getTempRawValue()).toString());  
    }

    m_objChannelCollection.add(tempChannel);
    
    OChannel rhChannel = new OChannel(BITS_PER_SAMPLE_DFLT, 
                                          sizeOfData, 
                                          UF275_RH_OFFSET, 
                                          2, 
                                          rhEnabled, 
                                          this);
  
    rhChannel.setObjMeasurement(new OMRH_Sensirion());
    rhChannel.setLongDescription(rhChannel.getMeasurementObj().getLongProp());
    rhChannel.setShortDescription(rhChannel.getMeasurementObj().getProp());
    
    rhChannel.setBitOffsetInChanData(UF275_RH_BIT_OFFSET);
    rhChannel.setRawBitOffset(UF275_RH_BIT_OFFSET);
    // RH lists channel 0 (temperature) and channel 1 (itself) as secondary inputs.
    rhChannel.addSecondaryChannelIndex(0);
    rhChannel.addSecondaryChannelIndex(1);
    
    m_objChannelCollection.add(rhChannel);
 
    // Battery samples are 8 bits wide and the channel is enabled by mask bit 2 (value 4),
    // independently of the other two channels.
    OChannel batteryChannel = new OChannel(8, 
      0, 
      (short) UF275_BATT_OFFSET, 
      5, 
      (chanFlags & 4) > 0, 
      this);
    
    batteryChannel.setObjMeasurement(new OMVoltage_StdBattery());
    batteryChannel.setLongDescription(batteryChannel.getMeasurementObj().getLongProp());
    batteryChannel.setShortDescription(batteryChannel.getMeasurementObj().getProp());
    
    batteryChannel.setBattery(true);
    batteryChannel.setBitOffsetInChanData(UF275_BATT_BIT_OFFSET);
    batteryChannel.setRawBitOffset(UF275_BATT_BIT_OFFSET);
    m_objChannelCollection.add(batteryChannel);
    
    // dew point is derived from the temperature and RH channels
    OChannel dpChannel = new OChannel(BITS_PER_SAMPLE_DFLT, 
                                        sizeOfData, 
                                        UF275_TEMP_OFFSET, 
                                        6,
                                        dpEnabled, 
                                        this);
    
    // The dew point channel is flagged as not real. It sets no bit offset of its own, reuses the
    // temperature offset, and takes its inputs from channels 0 and 1.
    dpChannel.setReal(false);
    dpChannel.addSecondaryChannelIndex(0);
    dpChannel.addSecondaryChannelIndex(1);
  
    dpChannel.setObjMeasurement(new OMDewPoint_Sensirion());
    dpChannel.setLongDescription(dpChannel.getMeasurementObj().getLongProp());
    dpChannel.setShortDescription(dpChannel.getMeasurementObj().getProp());
  
    m_objChannelCollection.add(dpChannel);
    
    // 4 equals the count added above: three physical channels plus dew point.
    return(UF275_CHAN_COUNT+1);
  }
/**
 * Writes three 17-byte groups, 51 bytes in all. Each group holds a 6-byte sensor definition, a
 * 4-byte temperature entry, a 4-byte RH entry and a 3-byte battery entry.
 */
public boolean constructSensorData(DataOutputStream dos)
{
  try
  {
    /* Sensor Definition */
    dos.writeShort((short) 0x8816);
    // writeByte keeps only the low 8 bits of its int argument, so the short casts do not change
    // the bytes written.
    dos.writeByte((short) 0x00);
    dos.writeShort((short) 0x8888);
    dos.writeByte((short) 0x00);
    /* Temperature channel */
    dos.writeShort((short) 0x880B);
    dos.writeByte((short) 0x01);
    dos.writeByte((short) 0x01);
    /* RH channel */
    dos.writeShort((short) 0x880C);
    dos.writeByte((short) 0x01);
    dos.writeByte((short) 0x01);
    /* Battery channel */
    dos.writeShort((short) 0x8811);
    dos.writeByte((short) 0x00);

    /* Sensor Definition */
    dos.writeShort((short) 0x8816);
    dos.writeByte((short) 0x00);
    dos.writeShort((short) 0x8888);
    dos.writeByte((short) 0x00);
    /* Temperature channel */
    dos.writeShort((short) 0x880B);
    dos.writeByte((short) 0x01);
    dos.writeByte((short) 0x01);
    /* RH channel */
    dos.writeShort((short) 0x880C);
    dos.writeByte((short) 0x01);
    dos.writeByte((short) 0x01);
    /* Battery channel */
    dos.writeShort((short) 0x8811);
    dos.writeByte((short) 0x00);

    /* Sensor Definition */
    dos.writeShort((short) 0x8816);
    dos.writeByte((short) 0x00);
    dos.writeShort((short) 0x8888);
    dos.writeByte((short) 0x00);
    /* Temperature channel */
    dos.writeShort((short) 0x880B);
    dos.writeByte((short) 0x01);
    // The third group differs from the first two only in this temperature byte, which is 0x00
    // instead of 0x01.
    dos.writeByte((short) 0x00);
    /* RH channel */
    dos.writeShort((short) 0x880C);
    dos.writeByte((short) 0x01);
    dos.writeByte((short) 0x01);
    /* Battery channel */
    dos.writeShort((short) 0x8811);
    dos.writeByte((short) 0x00);
  } 
  catch (Exception ex)
  {
    // A write failure returns false; any bytes written before it remain in the stream.
    return false;
  }
  
  return true;
}
/**
 * Returns a one-element array whose single entry is null.
 */
public String[] getExternalSensors()
{
  return(new String[1]);
}
public short getWrapCount()
{
  return(0);
}
/**
 * The capability answers here are constants and never query the device.
 */
public boolean supportsTriggeredStart()
{
  return(true);
}
public boolean hasButton()
{
  return(true);
}
public boolean hasCoupler()
  {
    return(false);
  }
public boolean hasLED()
{
  return(true);
}
public boolean hasStateBattery() 
{
  return(false);
}
/**
 * Marks the task complete at 0 percent with error code 3002 and returns false without touching the
 * device.
 */
public boolean realtimeRead(OMessenger thisMessenger, int SampleCount)
  {
    // realtime reads are not supported by this logger
    thisMessenger.setTaskComplete();
    thisMessenger.setPercentComplete(0);
    thisMessenger.setErrorCode(3002);
    return(false);
  }
/**
 * Returns null when no warning applies. An enabled temperature channel suppresses the warning
 * whatever RH is set to, so only RH on with temperature off yields {922}. A null array, or one too
 * short to index, throws inside the try and also yields null.
 */
public int[] getPrelaunchWarning(boolean[] enabledChannels)
{
  int[] warnings = null;
  // warn when RH is enabled without temperature
 try
  {
    if(enabledChannels[0])
      ;
    else if(enabledChannels[1])
      warnings = new int[] {922};          
  }
  catch(Exception ie)
  {
    
  }
  
 return(warnings);
}
/**
 * Expects dataset channel 0 to be temperature and channel 1 to be RH, the order setUpChannels adds
 * them in. Nothing changes unless RH is on and temperature is off.
 */
public void checkForUIInteraction(ODataSet oDataSet)
{
  // RH only: get a static temperature and insert it into the raw temp as float bits
  if(((OChannel)oDataSet.getChannels().get(1)).isEnabled() && !((OChannel)oDataSet.getChannels().get(0)).isEnabled())
  {
    // reset the rh channel with the measurement used when temperature is not logged
    ((OChannel)oDataSet.getChannels().get(1)).setObjMeasurement(new OMRH_Sensirion2());
    
    MilebexFrame frame = getOnsetSystem().getMilebexFrame();
    // getStaticTemp is static and takes the frame explicitly.
    float temp = MilebexFrame.getStaticTemp(frame, 2);
    
    // The float is stored as its IEEE 754 bit pattern, so 20.0f becomes 0x41A00000 rather than the
    // number 20.
    int tempInt = Float.floatToIntBits(temp);
    
    // set the value into the temperature channel and the rh channel's dependent value
    ((OChannel)oDataSet.getChannels().get(0)).setTempRawValue(tempInt);
    ((OChannel)oDataSet.getChannels().get(1)).setDependentValue(tempInt);
    // Logs the float value, not the stored bit pattern.
    getOnsetSystem().writeLoggingMessage(new StringBuffer().append("Temp value set into temp channel = ")
                                                           .append(temp)
                                                           .toString());
  }
}
}
