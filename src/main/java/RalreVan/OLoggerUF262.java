/*
 * Supplies the device-specific behaviour of a pendant logger that records a 10-bit temperature, an
 * 8-bit battery value and one event channel. initObject fixes the memory size, identity, time-zone
 * and event descriptions, and setUpChannels then builds the three channels in fixed order:
 * temperature at index 0, battery at 1 and event at 2. Several methods reach the event channel by
 * index 2 and rely on that order. writeChannelConfiguration and constructSensorData emit tagged
 * records (2-byte tag, 1-byte length, payload), and deviceSpecificSetup reads the event records
 * back into the launch parameters. During parsing, parsePreProcess seeds the event series and
 * processEventChannelData appends running totals to it.
 */
package RalreVan;

import java.io.DataOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * Adds this device's memory layout, channel definitions and tag records on top of OLoggerUSBEvt,
 * using its inherited fields m_objTagDataList, m_objChannelCollection and m_byResponse.
 */
public class OLoggerUF262 extends OLoggerUSBEvt 
{
   //----------------------------------------------------------------------------
   //  Class Constants and Macros
   //----------------------------------------------------------------------------
   protected final short LOGGER_DEVICE_ID       = 262;
   protected final String LOGGER_PRODUCT_NAME            = "HOBO UA-003-64 Pendant Temp/Event";
   protected final short LOGGER_VERSION_NUMBER  = 1;
   protected final short LOGGER_DTF_BEHAVIOR    = 8194;
   protected final short LOGGER_DTF_VERSION     = 1;
   /**
    * Passed to setStartBattery in initObject.
    */
   protected final float LOGGER_START_BATTERY   = (float) 3.02;
   /**
    * With the 65536-byte memory below, this gives m_iLastBlock = 65536 / 64 = 1024 in initObject.
    */
   protected final int   LOGGER_BLOCK_SIZE      = 64;
   protected final int   LOGGER_MEMORY_SIZE     = 65536;
   protected final int   CFR_SIGNATURE_SIZE     = 256;

   /**
    * These offsets equal each channel's index in m_objChannelCollection as setUpChannels adds
    * them: temperature 0, battery 1, event 2.
    */
   protected final int UF262_TEMP_OFFSET        = 0;
   protected final int UF262_BATT_OFFSET        = 1;
   protected final int UF262_EVENT_OFFSET       = 2;
   protected final int UF262_OFFSET_COUNT       = 3;
   
   /**
    * Temperature fills bits 0–9 of a sample, so the battery field starts at bit 10 (its bit offset
    * below) and spans bits 10–17.
    */
   protected final int UF262_TEMP_CHAN_BITS     = 10;
   protected final int UF262_BATT_CHAN_BITS     = 8;   

   protected final int UF262_TEMP_BIT_OFFSET    = 0;
   protected final int UF262_BATT_BIT_OFFSET    = 10;

   /*************************************************************************************
   **                                                                                  **
   **  Constructors and initialization methods                                         **
   **                                                                                  **
   *************************************************************************************/

   public OLoggerUF262() 
   {
      // Does no device setup of its own; initObject is not called from here.
      super();
   }
   
   public OLoggerUF262(OnsetSystem objOnsetSystem, ODevice theODevice) 
   {
      super(objOnsetSystem, theODevice);
      // Runs the device-specific setup after the base constructor has finished.
      initObject(objOnsetSystem, theODevice);
   }
   
   public void initObject(OnsetSystem objOnsetSystem, ODevice theODevice)
   {
      super.initObject(objOnsetSystem, theODevice);

      m_ODeviceRef = theODevice;
      // The connection is obtained before the memory sizes and identity fields are filled in
      // below.
      getConnection(objOnsetSystem, m_ODeviceRef);
      
      setMemorySize(LOGGER_MEMORY_SIZE);
      setNativeMemorySize(LOGGER_MEMORY_SIZE);
      // Reads the size back from the base class, so setMemorySize must come first; 65536 / 64
      // yields 1024 blocks.
      m_iLastBlock = super.getMemorySize() / LOGGER_BLOCK_SIZE;
      
      // Initial capacity only; setUpChannels adds three channels, and the list grows as needed.
      m_objChannelCollection = new ArrayList<OChannel>(2);

      // response array
      m_objResponseData = new OResponseData(LOGGER_MEMORY_SIZE + 256);

      setProductID(LOGGER_DEVICE_ID);
      setVersionNumber(LOGGER_VERSION_NUMBER);
      setManufacturer(new String("Onset Computer Corporation"));
      setProductName(new String(LOGGER_PRODUCT_NAME));
      setDeploymentCount( 0 );
      setReadDelay( 100 );
      setCreationDate(Calendar.getInstance());

      TimeZone tz = TimeZone.getDefault();
      // getRawOffset returns milliseconds without daylight saving, so dividing by 1000 gives
      // seconds; for example, -18000000 ms becomes -18000. Daylight time is recorded separately on
      // the next line.
      setStartTZOffset( tz.getRawOffset() / 1000 );
      setTZisDST( tz.inDaylightTime(getCreationDate().getTime()) );
      setStartTZString( new String(tz.getDisplayName()) );

      setDTFBehavior(LOGGER_DTF_BEHAVIOR);
      setDTFVersion(LOGGER_DTF_VERSION);
      setStartBattery(LOGGER_START_BATTERY);
      // Index 1 matches UF262_BATT_OFFSET, the battery channel's slot.
      setBatteryChannel(1);

      // deviceSpecificSetup falls back to these event entry descriptions when an event block
      // carries no name tag.
      getEventEntry((byte)0).setDescription("Coupler Detached");
      getEventEntry((byte)1).setDescription("Coupler Attached");
   }
   
   /**
    * Rebuilds the three channels from the logger or from stored tags and always returns 3. The
    * channels are added in index order, which parsePreProcess, deviceSpecificPostLaunch and
    * getCurrentReading depend on.
    */
   public int setUpChannels() throws OException
   {
      int nStartStopDisplay = 3;
      int nEnabledChannels = 0;

      //--------------------------------------------------------------------------------------
      // if the logger is running, read the channel configuration but if
      // it isn't compare the launch parameters against the default set
      //--------------------------------------------------------------------------------------
      if (isRunning() && wasHeaderRecovered() == false)
      {
         try
         {
            // Only taken when the logger is running and its header was not recovered; the result
            // is used as an enabled-channel bitmask.
            nEnabledChannels = executeGETCHANCommand();
         }
         catch (Exception e)  
         { 
            // Any failure of the channel query is reported as a warning-level communication error.
            throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER, e.getMessage()); 
         }       
      }
      else
      {  
         OChannelTag objChannelTag = null;
         // Bit i of the mask is set when tag group i is enabled. For example, enabled groups 0 and
         // 2 give 0b101 = 5: temperature is on and battery is off. Bit 2 is not read, because the
         // event channel is always enabled.
         int nChanMask = 1;
         for (int i = 0; i < 3; ++i)
         {
            objChannelTag = new OChannelTag();
            if (objChannelTag.getGroupData(m_objTagDataList.tags, i))
            {
               if (objChannelTag.isEnabled())
               {
                  nEnabledChannels |= nChanMask;
               }
            }
            nChanMask <<= 1;                                       
         }
      }
      
      // Clearing first keeps repeated calls from appending a second set of channels after the
      // first.
      if (m_objChannelCollection.size() > 0)
      {
         m_objChannelCollection.clear();
      }
      
      //*********************************************************
      //  Temperature
      //*********************************************************
      int nBitValue = (nEnabledChannels & 1);
      OChannel objTempChannel = new OChannel(UF262_TEMP_CHAN_BITS,  //nBitSize
                                                0,                                   //nValueType
                                                UF262_TEMP_OFFSET,                          //nChannelOffset
                                                1,                                   //nChannelMeasureType
                                                (nBitValue > 0 ? true : false),      //fIsEnabled
                                                this);                               //theLoggerRef
      // The working raw limits below are applied to this measurement, so it must be attached
      // before they are set.
      objTempChannel.setObjMeasurement(new OMTemp_Thermistor(1024.0, -1));
      objTempChannel.getObjMeasurement().setMinWorkingRaw(909);
      objTempChannel.getObjMeasurement().setMaxWorkingRaw(169);
      // The descriptions are copied from the measurement just attached, so setObjMeasurement has
      // to come first.
      objTempChannel.setLongDescription(objTempChannel.getMeasurementObj().getLongProp());
      objTempChannel.setShortDescription(objTempChannel.getMeasurementObj().getProp());
      // Both the bit position within channel data and the raw bit position are 0;
      // getCurrentReading extracts raw bits with getRawBitOffset.
      objTempChannel.setBitOffsetInChanData(UF262_TEMP_BIT_OFFSET);
      objTempChannel.setRawBitOffset(UF262_TEMP_BIT_OFFSET);
      m_objChannelCollection.add(objTempChannel);

      //*********************************************************
      //  Battery
      //*********************************************************
      nBitValue = (nEnabledChannels & 2);
      // Enabled only when bit 1 of the mask is set.
      OChannel objBattChannel = new OChannel(UF262_BATT_CHAN_BITS,
                                                0,
                                                UF262_BATT_OFFSET,
                                                5,
                                                (nBitValue > 0 ? true : false),
                                                this);
      objBattChannel.setObjMeasurement(new OMVoltage_StdBattery());
      objBattChannel.setLongDescription(objBattChannel.getMeasurementObj().getLongProp());
      objBattChannel.setShortDescription(objBattChannel.getMeasurementObj().getProp());
      // Flags this channel as the battery channel, matching setBatteryChannel(1) in initObject.
      objBattChannel.setBattery(true);
      objBattChannel.setBitOffsetInChanData(UF262_BATT_BIT_OFFSET);
      objBattChannel.setRawBitOffset(UF262_BATT_BIT_OFFSET);
      m_objChannelCollection.add(objBattChannel);

      //*********************************************************
      //  Event Channel
      //*********************************************************
      OChannel objEventChannel = new OChannel(0,                        //nBitSize
                                                0,                        //nValueType
                                                UF262_EVENT_OFFSET,          //nChannelOffset
                                                9,                        //nChannelMeasureType
                                                true,                     //fIsEnabled
                                                this);                    //theLoggerRef
      // The event channel has bit size 0 because it takes no bits of a sample; its name comes from
      // the launch parameters rather than from a measurement.
      objEventChannel.setLongDescription(getLaunchParameters().getEventChannels().getEventName());
      objEventChannel.setShortDescription(getLaunchParameters().getEventChannels().getEventName());
      // Built from the descriptions set just above, so these calls must stay in this order.
      objEventChannel.setObjMeasurement(new OMeasurement(objEventChannel.getLongDescription(),
                                                               objEventChannel.getShortDescription(),
                                                               objEventChannel.getCurrentUnit()));
      objEventChannel.setReal(true);            
      objEventChannel.setEventStepValue(getLaunchParameters().getEventChannels().getEventStepValue());
      objEventChannel.setEventUnits(getLaunchParameters().getEventChannels().getEventUnits());
      objEventChannel.setEventOrStateName(getLaunchParameters().getEventChannels().getEventName());
      // Must follow setEventStepValue and setObjMeasurement, because the rounding pattern is
      // derived from the step value and stored on the measurement.
      calculateRoundingPattern(objEventChannel);
      m_objChannelCollection.add(objEventChannel);

      return(nStartStopDisplay);
   }

   /**
    * Seeds the event channel (index 2) with running value 0 and a first point (0.0, time 0), so
    * that processEventChannelData totals start from zero.
    */
   protected int parsePreProcess(ODataSet datasetInfo)
   {
      //-----------------------------------------------------------------
      // reset the event channel, we'll add events back in the loop
      //-----------------------------------------------------------------
      ((OChannel) datasetInfo.getChannels().get(2)).setRunningEventValue(0.0);
      ((OChannel) datasetInfo.getChannels().get(2)).getDataOArray().addItem(0.0);
      ((OChannel) datasetInfo.getChannels().get(2)).getEventTimeOArray().addItem(0.0);

      // Always returns 0.
      return(0);
   }
   
   public boolean deviceSpecificPostLaunch() 
   {
      // Copies the launch parameters' event step, units and name into the event channel after
      // launch; index 2 is the channel setUpChannels adds last.
      OChannel theEventChannel = (OChannel) getChannels().get(2);
      if (theEventChannel != null)
      {
         theEventChannel.setEventStepValue( getLaunchParameters().getEventChannels().getEventStepValue() );
         theEventChannel.setEventUnits( getLaunchParameters().getEventChannels().getEventUnits() );
         theEventChannel.setEventOrStateName( getLaunchParameters().getEventChannels().getEventName() );
      }

      // Always returns true.
      return true;
   }
   
   /**
    * Writes two channel blocks and one event block as records of tag (2 bytes), length (1 byte)
    * and payload. It returns a 9-byte array whose first two bytes hold the enabled flags high byte
    * first; the other seven bytes stay 0.
    */
   public byte[] writeChannelConfiguration( DataOutputStream objOutputStream )
   {
      short nEnabledFlags = 0;
      byte baReturnData[] = new byte[9];

      try
      {
         objOutputStream.writeShort(34838);
         // A length of 0 means the record has no payload.
         objOutputStream.writeByte(0);

         objOutputStream.writeShort(34952);
         objOutputStream.writeByte(0);

         objOutputStream.writeShort(34827);
         // Length 1, followed by a single payload byte: 1 if the channel is enabled, otherwise 0.
         objOutputStream.writeByte(1);

         //set enabled flags
         if (getLaunchParameters().getChannel(0).isEnabled()) 
         {
            // Bit 0 marks channel 0 as enabled in the returned flags.
            nEnabledFlags |= (1 << 0);
            objOutputStream.writeByte(1);
         } 
         else 
         {
            objOutputStream.writeByte(0);
         }

         objOutputStream.writeShort(34828);
         objOutputStream.writeByte(1);
         objOutputStream.writeByte(0);

         // A zero-length 34833 record closes a channel block; the event block below ends the same
         // way.
         objOutputStream.writeShort(34833);
         objOutputStream.writeByte(0);

         objOutputStream.writeShort(34838);
         objOutputStream.writeByte(0);

         objOutputStream.writeShort(34952);
         objOutputStream.writeByte(0);

         objOutputStream.writeShort(34827);
         objOutputStream.writeByte(1);

         //set enabled flags
         if (getLaunchParameters().getChannel(1).isEnabled()) 
         {
            nEnabledFlags |= (1 << 1);
            objOutputStream.writeByte(1);
         } 
         else 
         {
            objOutputStream.writeByte(0);
         }

         objOutputStream.writeShort(34828);
         objOutputStream.writeByte(1);
         objOutputStream.writeByte(0);

         objOutputStream.writeShort(34833);
         objOutputStream.writeByte(0);

         // 34837 opens the event block; deviceSpecificSetup searches for groups with this tag when
         // reading the configuration back.
         objOutputStream.writeShort(34837);
         objOutputStream.writeByte(0);

         objOutputStream.writeShort(34952);
         objOutputStream.writeByte(0);

         objOutputStream.writeShort(34839);
         // A 1-byte payload of 7 follows; deviceSpecificSetup reads it as the event index, and
         // processEventChannelData handles event type 7.
         objOutputStream.writeByte(1);

         //index for event/state channel
         objOutputStream.writeByte(7);

         //write a name
         if (getLaunchParameters().getEventChannels().getEventName() != null) 
         {
            // The name record is omitted when the name is null. The length is written as one byte,
            // so only its low eight bits are kept; for example, 300 is written as 44.
            objOutputStream.writeShort(34840);
            objOutputStream.writeByte((byte) getLaunchParameters().getEventChannels().getEventName().length());
            // writeBytes keeps only the low byte of each character.
            objOutputStream.writeBytes(getLaunchParameters().getEventChannels().getEventName());
         }

         //write the event step value
         objOutputStream.writeShort(34841);
         // The payload is 4 bytes, holding the IEEE bit pattern of the step value as a float, high
         // byte first.
         objOutputStream.writeByte(4);
         try 
         {
            // Going through Double.toString rounds to the shortest float for the decimal text; for
            // example, 0.1 becomes 0.1f. If this throws, a 0 is written instead so the 4-byte
            // length stays correct.
            float fVal = Float.parseFloat(Double.toString(getLaunchParameters().getEventChannels().getEventStepValue()));
            objOutputStream.writeInt(Float.floatToIntBits(fVal));
         } 
         catch (Exception ex) 
         {
            objOutputStream.writeInt(0);
         }

         //write events units
         if (getLaunchParameters().getEventChannels().getEventUnits() != null) 
         {
            objOutputStream.writeShort(34849);
            objOutputStream.writeByte((byte) getLaunchParameters().getEventChannels().getEventUnits().length());
            objOutputStream.writeBytes(getLaunchParameters().getEventChannels().getEventUnits());
         }

         //end of the event channel block
         objOutputStream.writeShort(34833);
         objOutputStream.writeByte(0);
      } 
      catch (Exception ex) 
      {
         // On a write failure, returns the array while it is still all zeros, so no channels
         // appear enabled.
         return baReturnData;
      }

      // For example, with both channels enabled the flags are 3, giving bytes 0 and 3.
      baReturnData[0] = (byte)((0xff00 & nEnabledFlags) >> 8);
      baReturnData[1] = (byte)(0x00ff & nEnabledFlags);

      return baReturnData;
   }

   /**
    * Writes the same record layout with fixed values: temperature enabled, battery disabled, the
    * event name from getEventProperty(7), a step of 1.0 and units "units". Returns false if any
    * write throws.
    */
   public boolean constructSensorData( DataOutputStream objOutputStream )
   {
      try 
      {
         //            temperature
         objOutputStream.writeShort(34838);
         objOutputStream.writeByte(0);

         objOutputStream.writeShort(34952);
         objOutputStream.writeByte(0);

         objOutputStream.writeShort(34827);
         objOutputStream.writeByte(1);
         // Payload 1 marks temperature as enabled.
         objOutputStream.writeByte(1);

         objOutputStream.writeShort(34828);
         objOutputStream.writeByte(1);
         objOutputStream.writeByte(0);

         objOutputStream.writeShort(34833);
         objOutputStream.writeByte(0);

         //            battery
         objOutputStream.writeShort(34838);
         objOutputStream.writeByte(0);

         objOutputStream.writeShort(34952);
         objOutputStream.writeByte(0);

         objOutputStream.writeShort(34827);
         objOutputStream.writeByte(1);
         // Payload 0 marks battery as disabled.
         objOutputStream.writeByte(0);

         objOutputStream.writeShort(34828);
         objOutputStream.writeByte(1);
         objOutputStream.writeByte(0);

         objOutputStream.writeShort(34833);
         objOutputStream.writeByte(0);

         objOutputStream.writeShort(34837);
         objOutputStream.writeByte(0);

         objOutputStream.writeShort(34952);
         objOutputStream.writeByte(0);

         objOutputStream.writeShort(34839);
         objOutputStream.writeByte(1);

         //index for event/state
         objOutputStream.writeByte(7);

         //write a name
         objOutputStream.writeShort(34840);
         objOutputStream.writeByte((byte) getEventProperty(7).length());
         objOutputStream.writeBytes(getEventProperty(7));

         //write the event step value as a float
         objOutputStream.writeShort(34841);
         objOutputStream.writeByte(4);
         // The int 1 is widened to 1.0f, whose bit pattern 0x3F800000 is written as the 4-byte
         // step value.
         objOutputStream.writeInt(Float.floatToIntBits(1));

         //event units
         String strUnits = "units";
         objOutputStream.writeShort(34849);
         // "units" gives a length byte of 5.
         objOutputStream.writeByte((byte) strUnits.length());
         objOutputStream.writeBytes(strUnits);

         //end of the event channel block
         objOutputStream.writeShort(34833);
         objOutputStream.writeByte(0);
      } 
      catch (Exception ex) 
      {
         return false;
      }

      return true;
   }

   /*********************************************************************************
   **                                                                              **
   **  public OParameters getCurrentReading                                        **
   **                                                                              **
   *********************************************************************************/
   public OParameters getCurrentReading(int nUsePrefDecPlaces,
                                        boolean fUsePrefUnits,
                                        byte[] baInputData) throws OException
   {
      // Cleared on every call, so a value left from an earlier call is never reported.
      m_iLastStatus = 0;

      OParameters params = new OParameters(6);
      params.m_bReturnValue = false;

      byte baDataArray[];
      // A null input means a fresh sample is read from the logger; otherwise the given bytes are
      // decoded as a sample.
      if(baInputData == null)
      {
         try
         {
            // execute a new read command
            baDataArray = executeNEWREADCommand();
         }
         catch (OException lse)
         {
            getOnsetSystem().writeLoggingMessage(Level.FINER, "Exception caught in getCurrentReading, Severity=" + lse.getSeverity() + ", status code=" + lse.getStatus() + ", message=" + lse.getMessage());
            // Severity 3 and above is rethrown. Lower severities return params with status 2013
            // and m_bReturnValue still false.
            if (lse.getSeverity() >= 3)
            {
               throw new OException(lse);
            } 
            else 
            {
               params.m_iReturnStatusCode = 2013;
               m_iLastStatus = 2013;
               return params;
            }
         }
      }
      else
      {
         baDataArray = baInputData;
      }
      
      // Xfer receives this array, but only element 0 is filled; element 1 stays 0.
      int   nRawBits[] = new int[2];
      nRawBits[0] = 0;
      nRawBits[1] = 0;
      DecimalFormat objDF = new DecimalFormat();

      // Covers only temperature (index 0) and battery (index 1); the event channel is reported
      // after the loop from the event status query.
      for(int i=0; i < 2; ++i)
      {
         OChannel objChannel = (OChannel)m_objChannelCollection.get(i);
         try 
         {
            // Extracts bits 0–9 for temperature and bits 10–17 for battery. If extraction throws,
            // the stack trace is printed and nRawBits[0] keeps its earlier value.
            nRawBits[0] = OSample.intGetXBits(baDataArray, objChannel.getRawBitOffset(), objChannel.getBitSize());
         }
         catch (Exception e)  
         { 
            e.printStackTrace();  
         }
         objChannel.setTempRawValue(nRawBits[0]);
         
         double dConvertedValue;

         String strValDescription;
         String strUnits;

         OMeasurement theMeasurement = objChannel.getObjMeasurement();

         if (theMeasurement != null)
         {
            // When preferred units are requested, the converted value is converted again into the
            // measurement's preferred US unit index.
            dConvertedValue = theMeasurement.Xfer(nRawBits);
            if (fUsePrefUnits)
            {
               dConvertedValue = theMeasurement.convertTo(dConvertedValue, theMeasurement.getPrefUSUnitIndex());
            }
            objChannel.setIndividualValue(dConvertedValue);

            strValDescription = theMeasurement.getLongProp();
            if (fUsePrefUnits)
            {
               // The unit label follows the same choice: the US unit index with preferred units,
               // otherwise the SI unit index.
               strUnits = theMeasurement.getUnitOptions()[theMeasurement.getPrefUSUnitIndex()];
            }
            else
            {
               strUnits = theMeasurement.getUnitOptions()[theMeasurement.getPrefSIUnitIndex()];
            }
         }
         else
         {
            // With no measurement, the individual value is not updated here, and the value the
            // channel already holds is what gets formatted below.
            strValDescription = objChannel.getLongDescription();
            strUnits = objChannel.getCurrentUnit();
         }

         objDF.applyPattern(objChannel.getValuePattern());
         objDF.format(objChannel.getIndividualValue());

         // The value is formatted with the channel's own pattern and tagged with the channel
         // identifier.
         params.addParam(-1,
                                            objDF.format(objChannel.getIndividualValue()),
                                            strValDescription,
                                            strUnits,
                                            "",
                                            objChannel.isEnabled(),
                                            objChannel.getChanIdentifier());

      }

      try
      {
         // If the status query returns false, no event entry is added, yet the call still
         // succeeds.
         if(executeEVENTSTCommand())
         {
            // Each is a 2-byte integer read from the response, at offsets 2 and 6.
            int nEventCount = OLoggerUtilities.convertToInteger(m_byResponse, 2, 2);
            int nFireCount = OLoggerUtilities.convertToInteger(m_byResponse, 6, 2);
            if(nFireCount > 0)
            {
               getOnsetSystem().writeLoggingMessage("iFire value is " + nFireCount);
            }

            OChannel objChannel = (OChannel) m_objChannelCollection.get(2);
            String strValue = Double.toString(objChannel.getEventStepValue());

            String strUnits = objChannel.getEventUnits();
            String strValDescription = objChannel.getEventOrStateName();
                       
            // Bit 7 of the fire count decides the value: for example, 0x80 shows the step value,
            // while 0x00 leaves the value string empty. Both cases use identifier 9, the event
            // channel's measure type.
            if(((nFireCount >> 7) & 1) == 1)
            {
               params.addParam(-1,
                               strValue,
                               strValDescription,
                               strUnits,
                               "",
                               true,
                               9);
            }
            else
            {
               params.addParam(-1,
                                            "",
                                            strValDescription,
                                            strUnits,
                                            "",
                                            true,
                                            9);
            }
            
         }
      }
      catch(OException e)
      {
         // An OException from the query is rethrown wrapped; any other exception becomes a
         // warning-level communication error.
         throw new OException(e);
      }
      catch(Exception e)
      {
         throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER, OMessageLibrary.getMessage(OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER));
      }
      
      params.m_bReturnValue=true;
      return(params);
   }
      
   //----------------------------------------------------------------------------
   //  getExternalSensors
   //----------------------------------------------------------------------------
   public String[] getExternalSensors()
   {
      String strSensorList[];

      // Returns a one-element array whose only entry is null.
      strSensorList = new String[1];

      return(strSensorList);
   }

   //----------------------------------------------------------------------------
   //  getWrapCount
   //----------------------------------------------------------------------------
   public short getWrapCount()
   {
      // Always reports no wrap.
      return(0);
   }

   /**
    * Fixed capability answers for this device; none of them queries the logger.
    */
   public boolean supportsTriggeredStart()
   {
      return true;
   }

   public boolean hasButton()
   {
      return false;
   }

   public boolean hasCoupler()
   {
      return true;
   }

   public boolean hasLED()
   {
      return true;
   }

   public boolean hasStateBattery()
   {
      return false;
   }

   public boolean hasEventOrStateChannels()
   {
      return true;
   }

   public boolean isASCIIRDSupported()
   {
      return true;
   }
   
   public static boolean isBlinkable()
   {
      return false;
   }
   
   /**
    * Only event type 7 is handled: each event adds the step value to the running total and records
    * that total with its time. For example, with step 0.5 and the seed from parsePreProcess, three
    * events give 0.5, 1.0 and 1.5. Other types return false.
    */
   public boolean processEventChannelData(ODataSet datasetInfo, byte btType, long lEventTime) 
   {
      try 
      {
         switch(btType)
         {
            case 7:
            {
               double dRV = ((OChannel) datasetInfo.getChannels().get(2)).getRunningEventValue();
               double dEV = dRV + ((OChannel) datasetInfo.getChannels().get(2)).getEventStepValue();
               ((OChannel) datasetInfo.getChannels().get(2)).setRunningEventValue(dEV);
               ((OChannel) datasetInfo.getChannels().get(2)).getDataOArray().addItem(dEV);
               ((OChannel) datasetInfo.getChannels().get(2)).getEventTimeOArray().addItem(lEventTime);               
               break;
            }
            default: 
            {
               return false;
            }
         }
      } 
      catch (Exception ex) 
      {
         // An exception is logged and the method still returns true.
         getOnsetSystem().writeLoggingMessage("Exception caught in processEventChannelData, msg = " + ex.getMessage());
      }

      return true;
   }
   
   /**
    * Walks the tag list and rebuilds the event-channel launch parameters from each 34837 group
    * found after the first 34838 tag. If no 34838 tag exists, nothing is added. Always returns
    * true.
    */
   public boolean deviceSpecificSetup(byte byaResponse[]) 
   {
      int nFindTags[] = new int[3];
      nFindTags[0] = 34838;
      nFindTags[1] = 0;
      nFindTags[2] = 0;

      // 0 on the first search, 1 on every later one
      int nSearchAfterCurrent = 0;

      String strName = new String("");
      OTagDataGroup channelDataGroup = null;

      int nCurrentIndex = m_objTagDataList.findTag(nFindTags[0], nFindTags[1], nFindTags[2]);
      while (nCurrentIndex > -1) 
      {
         strName = "";
         channelDataGroup = null;

         // The first search starts at the current index and later searches start after it, so each
         // group is visited once.
         nCurrentIndex = m_objTagDataList.findTag(34837, nCurrentIndex, nSearchAfterCurrent);
         nSearchAfterCurrent = 1;
         if (nCurrentIndex == -1) 
         {
            // Jumps back to the loop test, which fails on -1 and ends the walk.
            continue;
         }

         channelDataGroup = (OTagDataGroup) m_objTagDataList.getTag(nCurrentIndex);

         OTagData indexData = channelDataGroup.getTagInGroup(34839, 0);
         OTagData nameData = channelDataGroup.getTagInGroup(34840, 0);

         if (indexData == null) 
         {
            // A group without an index tag stops the walk entirely, even if later groups exist.
            break;
         }

         if (nameData == null)
         {
            // Without a name tag, the description of the event entry at the index tag's value is
            // used as the name.
            nameData = new OTagData(34840, 0, getEventEntry((byte) indexData.getTagIntValue()).getDescription().getBytes());
         }

         OTagData units = channelDataGroup.getTagInGroup(34826, 0);

         if (units != null) 
         {
            // When present, the 34826 tag supplies the string passed as the third argument to
            // addChannel.
            strName = new String(units.getTagDataBytes());
         }

         getLaunchParameters().getEventChannels().addChannel(indexData.getTagIntValue(), new String(nameData.getTagDataBytes()), strName);

         OTagData theEventValue = channelDataGroup.getTagInGroup(34841, 0);
         if (theEventValue != null) 
         {
            try 
            {
               // The float bits are turned into a double through Float.toString to avoid widening
               // noise. For example, 0.1f widened directly is 0.10000000149011612, but through the
               // string it is 0.1. If parsing fails, 0.0 is stored.
               getLaunchParameters().getEventChannels().addEventValue(
                  Double.parseDouble(Float.toString(Float.intBitsToFloat(theEventValue.getTagIntValue()))));
            } 
            catch (Exception ex) 
            {
               getLaunchParameters().getEventChannels().addEventValue(0.0);
            }
         }

         OTagData theEventUnits = channelDataGroup.getTagInGroup(34849, 0);
         if (theEventUnits != null) 
         {
            getLaunchParameters().getEventChannels().addEventUnits(new String(theEventUnits.getTagDataBytes()));
         }
      }

      return true;
   }
   
   public boolean deviceSpecificSerialize(DataOutputStream objOutputStream) throws OException 
   {
      // Writes nothing and always returns true.
      return true;
   }

   public boolean realtimeRead(OMessenger objMessenger, int nStatusCode) 
   {
      // Realtime reading is not offered: the task is marked complete with error 3002 and the
      // method returns false.
      objMessenger.setTaskComplete();
      objMessenger.setPercentComplete(0);
      objMessenger.setErrorCode(3002);

      return false;
   }
   
   /**
    * Derives the event channel's display pattern from the number of decimals in its step value.
    * For example, 0.25 gives 2 places, the pattern "#,##0.00;-#,##0.00" and decimal places 0.01.
    */
   public void calculateRoundingPattern(OChannel theChannel)
   {
      String strOldDisplayFormat = theChannel.getObjMeasurement().getCurrentDisplayFormat();
      double dOldDecPlaces = theChannel.getObjMeasurement().getNumDecPlaces();
      
      boolean fFoundDecimal = false;
      int nDecPlaces = 0;
      try
      {
         double dCompare = theChannel.getEventStepValue();
         // Shows up to ten decimals. The separator check below uses this same formatter's symbols,
         // so locales with a comma separator are counted correctly.
         DecimalFormat objDF = new DecimalFormat("#.##########");
         String strDigits = objDF.format(dCompare);
         for (int i = 0; i < strDigits.length(); ++i)
         {
            // Counting begins on the character after the separator, so the separator itself is not
            // counted.
            if(fFoundDecimal)
            {
               ++nDecPlaces;
            }
            if (strDigits.charAt(i) == objDF.getDecimalFormatSymbols().getDecimalSeparator())
            {
               fFoundDecimal = true;
            }
         }
      }
      catch(Exception e)
      {
         // If the step value cannot be formatted, 2 decimals are assumed.
         nDecPlaces = 2;
      }
      
      try
      {
         String strPositive = new String("#,##0.");
         String strNegative = new String("-#,##0.");
         String strNumericDecPlaces = new String(".");
         for (int i = 0; i < nDecPlaces; ++i)
         {
            strPositive += "0";
            strNegative += "0";
            if (i == nDecPlaces - 1)
            {
               strNumericDecPlaces += "1";
            }
            else
            {
               strNumericDecPlaces += "0";
            }
         }
         
         String strDisplayFormat = strPositive + ";" + strNegative;
         theChannel.getObjMeasurement().setDisplayFormat(strDisplayFormat);
         // For an integral step such as 1, no digits are added and Double.parseDouble(".") throws.
         // The catch below then restores the old format, overwriting the display format already
         // set on the line above.
         theChannel.getObjMeasurement().setNumDecPlaces(Double.parseDouble(strNumericDecPlaces));
      }
      catch (Exception e)
      {
         theChannel.getObjMeasurement().setDisplayFormat(strOldDisplayFormat);
         theChannel.getObjMeasurement().setNumDecPlaces(dOldDecPlaces);
      }
   }
}
