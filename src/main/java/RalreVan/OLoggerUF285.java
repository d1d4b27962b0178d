/*
 * Sets up a logger with the same temperature, RH, battery and derived dew point channel layout as
 * the other three-channel logger. It differs in taking its vendor and product names from the
 * connected device, using battery type 2, naming event entries 0 and 1 for coupler detach and
 * attach, and reporting a larger header and up to 8 intervals. Construction runs the base
 * constructor, then initObject, then sets the battery type. setUpChannels later rebuilds the
 * channel list from the device or from tag data, and checkForUIInteraction supplies a static
 * temperature when RH is logged without temperature.
 */
package RalreVan;

import Milebex.MilebexFrame;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class OLoggerUF285 extends OLoggerUSB
{
  protected final short     LOGGER_DEVICE_ID         = (short) 285;
  protected final String    LOGGER_PRODUCT_NAME      = "HOBO U23-001 Temp/RH";
  protected final short     LOGGER_VERSION_NUMBER    = 1;
  protected final short     LOGGER_DTF_BEHAVIOR      = 8194;
  protected final short     LOGGER_DTF_VERSION       = 1;
  protected final float     LOGGER_START_BATTERY     = 3.02F;
  
  /**
   * 65536 / 64 = 1024 blocks for m_iLastBlock, and 256 + 65536 = 65792 bytes for the response
   * buffer.
   */
  protected final int LOGGER_BLOCK_SIZE               = 64;
  protected final int LOGGER_MEMORY_SIZE              = 65536;
  protected final int CFR_SIGNATURE_SIZE              = 256;
  protected final int BITS_PER_SAMPLE_DFLT            = 12;
  /**
   * Channel positions also set the enabled-mask bits: temperature bit value 1, RH 2, battery 4.
   */
  protected final int UF285_TEMP_OFFSET               = 0;
  protected final int UF285_RH_OFFSET               = 1;
  protected final int UF285_BATT_OFFSET               = 2;
  protected final int UF285_CHAN_COUNT                = 3;
  /**
   * Packed sample layout: temperature at bits 0-11, RH at bits 12-23, battery from bit 24.
   */
  protected final int UF285_TEMP_BIT_OFFSET           = 0;
  protected final int UF285_RH_BIT_OFFSET           = 12;
  protected final int UF285_BATT_BIT_OFFSET           = 24;
  /**
   * getMaxIntervals returns this count.
   */
  protected final int MAXIMUM_INTERVAL_COUNT          = 8;
  protected final int INTERVAL_SIZE                   = 23;
  
/**
 * Sets only the battery type and leaves all other state to a later initObject call.
 */
public OLoggerUF285()
{
  setBatteryType((byte) 2);
}
public OLoggerUF285(OnsetSystem parent, ODevice inDevice) 
{
  super(parent,inDevice);
  initObject(parent, inDevice);
  // Set after initObject, so type 2 is the final value even if initialization assigned another.
  setBatteryType((byte) 2);
}
public void initObject(OnsetSystem parent, ODevice inDevice)
{
  super.initObject(parent,inDevice);
  m_ODeviceRef = inDevice;
  getConnection(parent, inDevice);
  setMemorySize(LOGGER_MEMORY_SIZE);
  setNativeMemorySize(LOGGER_MEMORY_SIZE);
  m_iLastBlock = (super.getMemorySize()/LOGGER_BLOCK_SIZE);
  m_objChannelCollection = new ArrayList<OChannel>(UF285_CHAN_COUNT+1);
  m_objResponseData = new OResponseData(CFR_SIGNATURE_SIZE+LOGGER_MEMORY_SIZE);
  setProductID(LOGGER_DEVICE_ID);
  setVersionNumber(LOGGER_VERSION_NUMBER);
  // The device's vendor name and description are read here, so inDevice must not be null on this
  // path.
  setManufacturer(m_ODeviceRef.getVendorName());
  setProductName(m_ODeviceRef.getDescription());
  setDeploymentCount(0);
  setReadDelay(100);
  setCreationDate(Calendar.getInstance());
  TimeZone tz = TimeZone.getDefault();
  // Raw offset in milliseconds divided by 1000 gives seconds; -18000000 becomes -18000, with DST
  // stored on the next line.
  setStartTZOffset(tz.getRawOffset() / 1000);
  setTZisDST(tz.inDaylightTime(getCreationDate().getTime()));
  setStartTZString(new String(tz.getDisplayName()));  
  setDTFBehavior(LOGGER_DTF_BEHAVIOR);
  setDTFVersion(LOGGER_DTF_VERSION);
  setStartBattery(LOGGER_START_BATTERY);
  setBatteryChannel(UF285_BATT_OFFSET);
  // Relabels event entries 0 and 1 for coupler removal and attachment, in line with hasCoupler
  // returning true.
  getEventEntry( (byte) 0).setDescription("Coupler Detached");
  getEventEntry( (byte) 1).setDescription("Coupler Attached"); 
}
  
/**
 * Builds the 3-bit enabled mask, replaces the channel list with temperature, RH, battery and dew
 * point, and returns 4.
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
    
  // Only a running logger without a recovered header is queried; every other case reads the stored
  // tag groups.
  if (isRunning() && !wasHeaderRecovered())
  {
    try
    {
      chanFlags = executeGETCHANCommand();
    } // end of try 

    catch (Exception e)
    {
     // Any query failure is rethrown as a warning-level communication error.
     throw new OException(OMessageLibrary.SEVERITY_WARNING,
                         OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER,
                         e.getMessage());
    } // end of catch
  } // end of if (isRunning() && !wasHeaderRecovered())

  else
  {
    checkFlag = 1;
      
    // The test bit doubles each pass (1, 2, 4); an unreadable or disabled group leaves its bit
    // clear.
    for (i = 0; i < UF285_CHAN_COUNT; ++i)
    {
      tempTag = new OChannelTag();

      if (tempTag.getGroupData(m_objTagDataList.tags, i) && tempTag.isEnabled())
        chanFlags |= checkFlag;

      checkFlag <<= 1;
    } // end of for (i = 0 ...
  } // end of else 

  // Clearing the list keeps repeated calls from adding duplicate channels.
  if (m_objChannelCollection.size() > 0)
    m_objChannelCollection.clear();

  // bit 0 = temperature, bit 1 = RH, bit 2 = battery
  tempEnabled = (chanFlags & 1) > 0;
  rhEnabled = (chanFlags & 2) > 0;
  // Dew point is enabled only when both temperature and RH bits are set, that is for mask values 3
  // or 7.
  dpEnabled = tempEnabled && rhEnabled;

  OChannel tempChannel = new OChannel(BITS_PER_SAMPLE_DFLT, 
                                      sizeOfData, 
                                      UF285_TEMP_OFFSET, 
                                      1, 
                                      tempEnabled, 
                                      this);
    
  tempChannel.setObjMeasurement(new OMTemp_Thermistor());
  tempChannel.setLongDescription(tempChannel.getMeasurementObj().getLongProp());
  tempChannel.setShortDescription(tempChannel.getMeasurementObj().getProp());
    
  tempChannel.setBitOffsetInChanData(UF285_TEMP_BIT_OFFSET);
  tempChannel.setRawBitOffset(UF285_TEMP_BIT_OFFSET);
    
  // This fixed raw temperature can later be replaced by checkForUIInteraction.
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
                                    UF285_RH_OFFSET, 
                                    2, 
                                    rhEnabled, 
                                    this);

  rhChannel.setObjMeasurement(new OMRH_Sensirion());
  rhChannel.setLongDescription(rhChannel.getMeasurementObj().getLongProp());
  rhChannel.setShortDescription(rhChannel.getMeasurementObj().getProp());
  
  rhChannel.setBitOffsetInChanData(UF285_RH_BIT_OFFSET);
  rhChannel.setRawBitOffset(UF285_RH_BIT_OFFSET);
  // RH depends on channels 0 and 1.
  rhChannel.addSecondaryChannelIndex(0);
  rhChannel.addSecondaryChannelIndex(1);
    
  m_objChannelCollection.add(rhChannel);
 
  OChannel batteryChannel = new OChannel(8, 
                                        0, 
                                        (short) UF285_BATT_OFFSET, 
                                        5, 
                                        (chanFlags & 4) > 0, 
                                        this);
    
  // Apart from the names of its constants, this setup differs from the other three-channel logger
  // only in this battery measurement object.
  batteryChannel.setObjMeasurement(new OMVoltage_TadiranBattery());
  batteryChannel.setLongDescription(batteryChannel.getMeasurementObj().getLongProp());
  batteryChannel.setShortDescription(batteryChannel.getMeasurementObj().getProp());
    
  batteryChannel.setBattery(true);
  batteryChannel.setBitOffsetInChanData(UF285_BATT_BIT_OFFSET);
  batteryChannel.setRawBitOffset(UF285_BATT_BIT_OFFSET);
  m_objChannelCollection.add(batteryChannel);
    
  // dew point is derived from the temperature and RH channels
  OChannel dpChannel = new OChannel(BITS_PER_SAMPLE_DFLT, 
                                    sizeOfData, 
                                    UF285_TEMP_OFFSET, 
                                    6,
                                    dpEnabled, 
                                    this);
    
  // Dew point is flagged as not real and draws on channels 0 and 1; it shares the temperature
  // offset and sets no bit offset of its own.
  dpChannel.setReal(false);
  dpChannel.addSecondaryChannelIndex(0);
  dpChannel.addSecondaryChannelIndex(1);
  
  dpChannel.setObjMeasurement(new OMDewPoint_Sensirion());
  dpChannel.setLongDescription(dpChannel.getMeasurementObj().getLongProp());
  dpChannel.setShortDescription(dpChannel.getMeasurementObj().getProp());
  
  m_objChannelCollection.add(dpChannel);
    
  return(UF285_CHAN_COUNT+1);
}
/**
 * Writes the same 51-byte layout of three 17-byte groups; only the third temperature entry ends in
 * 0x00.
 */
public boolean constructSensorData(DataOutputStream dos)
{
  try
  {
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
    // Returns false on a write failure, leaving any partly written bytes in the stream.
    return false;
  }
  
  return true;
}
public String[] getExternalSensors()
{
  return(new String[1]);
}
public short getWrapCount()
{
  return(0);
}
public boolean supportsTriggeredStart()
{
  return(false);
}
public boolean hasButton()
{
  return(false);
}
public boolean hasCoupler()
{
  return(true);
}
public boolean hasLED()
{
  return(true);
}
/**
 * Being static, this method hides rather than overrides, and which one runs depends on the
 * declared type at compile time.
 */
public static boolean isBlinkable()
{
  return(false);
}
public boolean hasStateBattery() 
{
  return(true);
}
/**
 * Ends the task at 0 percent with error code 3002 and returns false.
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
 * Returns null unless RH is on and temperature off, and also returns null when the array cannot be
 * indexed at 0 or 1.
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
public boolean isASCIIRDSupported()
{
  return(true);
}
/**
 * Adds 177 bytes (minus 7, plus 184) to the base header size: a base of 100 gives 277. If the base
 * call throws, the result is 177.
 */
public int getPotentialHeaderSize()
{
  int totalSize = 0;
    
  try
  {
    totalSize = super.getPotentialHeaderSize();
  }
  catch(Exception ie)
  {
    totalSize = 0;
  }
    
  // adjust the base header size for this logger's header layout
  return(totalSize - 7 + 184);
}
public int getMaxIntervals()
{
  return(MAXIMUM_INTERVAL_COUNT);
}
/**
 * Acts only when dataset channel 1 (RH) is enabled and channel 0 (temperature) is not.
 */
public void checkForUIInteraction(ODataSet oDataSet)
{
  // RH only: get a static temperature and insert it into the raw temp as float bits
  if(((OChannel)oDataSet.getChannels().get(1)).isEnabled() && !((OChannel)oDataSet.getChannels().get(0)).isEnabled())
  {    
    // reset the rh channel with the measurement used when temperature is not logged
    ((OChannel)oDataSet.getChannels().get(1)).setObjMeasurement(new OMRH_Sensirion2());
    
    MilebexFrame frame = getOnsetSystem().getMilebexFrame();
    float temp = MilebexFrame.getStaticTemp(frame, 2);
    
    // Stores the IEEE 754 bit pattern, so 20.0f becomes 0x41A00000 in both the temperature raw
    // value and the RH dependent value.
    int tempInt = Float.floatToIntBits(temp);
    
    // set the value into the temperature channel and the rh channel's dependent value
    ((OChannel)oDataSet.getChannels().get(0)).setTempRawValue(tempInt);
    ((OChannel)oDataSet.getChannels().get(1)).setDependentValue(tempInt);
    getOnsetSystem().writeLoggingMessage(new StringBuffer().append("Temp value set into temp channel = ")
                                                           .append(temp)
                                                           .toString());
  }
} 
}
