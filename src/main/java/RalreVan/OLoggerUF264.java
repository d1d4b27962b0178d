package RalreVan;

import java.io.DataOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * Contains the specific logger information for the HOBO U09-002 (Light On/Off).
 */
public class OLoggerUF264 extends OLoggerUSBEvt {

	//Const needed for loading the object
	protected final short LOGGER_DEVICE_ID = 0x0108;
	protected final String LOGGER_PRODUCT_NAME = "HOBO U09-002 Light on/off";
	protected final String LOGGER_STATE_NAME = "Light Sensor";
	protected final short LOGGER_VERSION_NUMBER = 0x01;
	protected final short LOGGER_DTF_BEHAVIOR = 0x2002;
	protected final short LOGGER_DTF_VERSION = 0x01;
	protected final float LOGGER_START_BATTERY = 3.02f;
	protected final int LOGGER_BLOCK_SIZE = 0x40;
	protected final int LOGGER_MEMORY_SIZE = 0x10000;
	protected final int CFR_SIGNATURE_SIZE = 0x100;
	protected final int BITS_PER_SAMPLE_DFLT = 8;

    // Offsets and sizes used to read/write data from the block
    protected final int UF264_BATT_OFFSET = 0;
    protected final int UF264_LINE1_OFFSET = 1;
    protected final int UF264_CHAN_COUNT = 2;
    protected final int UF264_BATT_BIT_OFFSET = 0;

	/**
	 * Inits a Unique instance of a Lightlogger device. Call initObject() before using the new instance.
	 */
	public OLoggerUF264() {
		// This constructor does not call initObject, so the caller must call it.
		super();
	}

	/**
	 * Inits a Unique instance of a Lightlogger device with a reference to an existing OnsetSystem object
	 * in the Objects instance variables, then calls initObject().
	 * @param iSys - OnsetSystem object to be stored in the oSystem Instance variable
	 * @param m_ODevice -- Odevice that is the device information for the new instance. Previously retrieved
	 *  via the GUI layer getListOfDevices call.
	 * @see initObject
	 */
	public OLoggerUF264(OnsetSystem iSys, ODevice m_ODevice) {
		super(iSys,m_ODevice); //Call base class Constructor
		initObject(iSys,m_ODevice); //Store the References and get the connection to the device
	}

	/**
	 * Sets up the instance variable of the object, gets a connection to the deivce being communicated with and sets up values that
	 * are static to the class. Note that this method must be called before using the object instance just created.
	 * @param iSys - OnsetSystem object to associate with this instance oSystem instance variable.
	 * @param m_ODevice -- Odevice that is the device information for use in opening a connection to the device.
	 */
	public void initObject(OnsetSystem iSys, ODevice m_ODevice) {
		// The base class is set up first, before any of the fields below are stored.
		super.initObject(iSys,m_ODevice); //Call base class before doing anything else

		//store the device reference in this logger instance
		m_ODeviceRef = m_ODevice;

		//Associates the OnsetSystem conn object with this device to correctly send commands to the device
		getConnection(iSys,m_ODevice);

		// 0x10000 is 65536 bytes, so with 64-byte blocks the last block is 65536 / 64 = 1024. The
		// response buffer holds 65536 + 256 = 65792 bytes.
		setMemorySize(LOGGER_MEMORY_SIZE);
		setNativeMemorySize(LOGGER_MEMORY_SIZE);

		//Last block location
		m_iLastBlock = super.getMemorySize() / LOGGER_BLOCK_SIZE;

		//Setup a channel collection with one slot, this will get cleared out later
		m_objChannelCollection = new ArrayList<OChannel>(1);

		//Create an internal response buffer with room for the whole memory plus the signature
		m_objResponseData = new OResponseData(LOGGER_MEMORY_SIZE + CFR_SIGNATURE_SIZE);

		setProductID(LOGGER_DEVICE_ID);
		setVersionNumber(LOGGER_VERSION_NUMBER);
		setManufacturer(new String("Onset Computer Corporation"));
		setProductName(new String(LOGGER_PRODUCT_NAME));
		setDeploymentCount(0);
		setReadDelay(100);
		// The creation date must be set before the DST check below, which reads it.
		setCreationDate(Calendar.getInstance());
		TimeZone tz = TimeZone.getDefault();
		// The raw offset is in milliseconds and leaves out DST, so it is stored in seconds. For
		// example, UTC-5 gives -18000000 / 1000 = -18000. DST is recorded separately.
		setStartTZOffset(tz.getRawOffset() / 1000);
		setTZisDST(tz.inDaylightTime(getCreationDate().getTime()));
		setStartTZString(new String(tz.getDisplayName()));
		setDTFBehavior(LOGGER_DTF_BEHAVIOR);
		setDTFVersion(LOGGER_DTF_VERSION);
		setStartBattery(LOGGER_START_BATTERY);
		// Event types 8 and 9 are the same codes used in processEventChannelData and in the CFR
		// tags.
		getEventEntry((byte) 8).setDescription("Light Off");
		getEventEntry((byte) 9).setDescription("Light On");
		setStateName(LOGGER_STATE_NAME);
		setBatteryChannel(0);
	}

	/**
	 * Returns the number of channels associated with this device instance, needs to be called to get the
	 * meta info before getting sample data.
	 * @return int - number of channels for this logger instance (channel count)
	 * @throws OException - for unrecoverable errors
	 * @see OChannel
	 */
	public int setUpChannels() throws OException {
		int intEnabledMask = 0;
		OChannelTag chan = null;

		// Get the current enabled-channels mask
		if (!isRunning() || wasHeaderRecovered()){
            //Data has potentially been Junked, use TagData to get enabled status
            int delta = 1;
            // Tag group i sets mask bit 1 << i, so group 0 gives 0x01 and group 1 gives 0x02. When
            // both are valid and enabled the mask is 3. Only bit 0x01 is read afterwards, for the
            // battery channel.
            for(int i = 0; i < UF264_CHAN_COUNT; i++) {
                chan = new OChannelTag();
                if(chan.getGroupData(m_objTagDataList.tags, i)) {
                    //if valid tag data and enabled, set the bit flag
                    if(chan.isEnabled())
                        intEnabledMask |= delta;
                }
                delta <<= 1;    //bit shift left 1
            }
        } else {
            try { //Device is running, etc.
                intEnabledMask = executeGETCHANCommand();
            } catch(Exception e) {
                // Any failure of GETCHAN, whatever its type, is reported as severity 2, status
                // 2014 with the original message.
                throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER, e.getMessage());
            }
        }

        // Clear the current channel collection
        if(m_objChannelCollection.size()>0)
            m_objChannelCollection.clear();

        //-------------------------
        // add battery channel
        //-------------------------
        OChannel chl = new OChannel(8, 0,0,5,((intEnabledMask & 0x01) > 0),this);
        // The battery channel must stay at index 0 and the state channel at index 1.
        // getCurrentReading, deviceSpecificPostLaunch and setBatteryChannel(0) all use these
        // positions.
        chl.setObjMeasurement(new OMVoltage_StdBattery());
        chl.setLongDescription(chl.getMeasurementObj().getLongProp());
        chl.setShortDescription(chl.getMeasurementObj().getProp());
        chl.setBattery(true);
        chl.setBitOffsetInChanData(UF264_BATT_BIT_OFFSET);
        chl.setRawBitOffset(UF264_BATT_BIT_OFFSET);
        m_objChannelCollection.add(chl);

        // add state channel
        chl = new OChannel(0, 0, 1, 10,true,this);
        // If no state1 name is given in the launch parameters, use the default state name
        // and event descriptions, otherwise use the launch parameters.
        if(getLaunchParameters().getEventChannels().getState1Name().length() < 1)
        {//no state1name specified
            // With no state name in the launch parameters, high maps to event 9 ("Light On") and
            // low to event 8 ("Light Off"). Otherwise Line1Close is used as high and Line1Open as
            // low.
            chl.setLongDescription( getStateName() );
            chl.setShortDescription( getStateName() );
            chl.setChannelHighDescription(getEventEntry((byte)9).getDescription());
            chl.setChannelLowDescription(getEventEntry((byte)8).getDescription());
            chl.setEventOrStateName(getStateName());
        } else {
            chl.setLongDescription( getLaunchParameters().getEventChannels().getState1Name() );
            chl.setShortDescription( chl.getLongDescription() );
            chl.setChannelHighDescription(getLaunchParameters().getEventChannels().getLine1Close());
            chl.setChannelLowDescription(getLaunchParameters().getEventChannels().getLine1Open());
            chl.setEventOrStateName(getLaunchParameters().getEventChannels().getState1Name() );
        }
        // State channel
        chl.setObjMeasurement(new OMeasurement(chl.getLongDescription(),chl.getShortDescription(),""));
        chl.setReal(true);
        chl.setUsedInCalculation(false);
        m_objChannelCollection.add(chl);

		// This is always 2: the battery channel and the state channel.
		return m_objChannelCollection.size();
	}

   /**
	 * Method to read the current value of the data channel. This method performs a read on the logger
	 * to get the current value of the battery channel and, if events are pending, the state channel, and
	 * saves them to a parameter object that can be used to present those values to the user.
	 * @param readOnly - int flag, not used by this logger
	 * @param useUS -- boolean value where true or false indicate US or SI values
	 * @param buf -- byte array used internally for background reads
	 * @see OParameters
	 */
	public OParameters getCurrentReading(int readOnly, boolean useUS, byte[] buf) throws OException {
		m_iLastStatus = 0;
        OParameters params = new OParameters(6);
        params.m_bReturnValue = false;
        byte[] b = null;
        OChannel channel1;

        try {
			if(buf == null) { //re-read the logger, this is not a background op
                b = executeNEWREADCommand();
			} else { //passed in buf is good enough skip reading the logger again
				b = buf;
			}
		} catch(OException e) {
			getOnsetSystem().writeLoggingMessage(Level.FINER,"Exception caught in getCurrentReading, Severity="+e.getSeverity()+", status code="+e.getStatus()+", message="+e.getMessage());
			// Severity 3 and above is rethrown. Lower severities return params with status 2013
			// and m_bReturnValue left false.
			if(e.getSeverity() >= 3)
				throw new OException(e);
			else { // no reading retrieved
				params.m_iReturnStatusCode = 2013;
				m_iLastStatus = 2013;
                return params;
			}
		}

		int tempValue[] = { 0, 0 };
		DecimalFormat pat = new DecimalFormat();
        // setUpChannels must have run first so that index 0 holds the battery channel.
        channel1 = (OChannel)m_objChannelCollection.get(0);

		try {
			// If bit extraction throws, the stack trace is printed and the raw battery value stays
			// 0, so the reading still goes ahead with that value.
			tempValue[0] = OSample.intGetXBits(b, channel1.getRawBitOffset(), channel1.getBitSize());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		channel1.setTempRawValue(tempValue[0]);

		OMeasurement m = channel1.getObjMeasurement();
		String dataValue = "";

        String desc = "";
        String unit = "";

        if (m != null) {
			// Xfer receives the two-element array, but only index 0 is filled in here.
			double d = m.Xfer(tempValue);
			if (useUS) {
				d =m.convertTo(d, m.getPrefUSUnitIndex());
			}
			channel1.setIndividualValue( d );
			desc = m.getLongProp();
			if(useUS) unit = m.getUnitOptions()[m.getPrefUSUnitIndex()];
			else unit = m.getUnitOptions()[m.getPrefSIUnitIndex()];
		} else {
			desc = channel1.getLongDescription();
			unit = channel1.getCurrentUnit();
		}

		pat.applyPattern(channel1.getValuePattern());
		dataValue = pat.format(channel1.getIndividualValue());
		params.addParam( -1, pat.format( channel1.getIndividualValue() ), desc, unit, "",
					channel1.isEnabled(),channel1.getChanIdentifier() );

        dataValue = "";
        unit = "";
        try { //state channels
            if(executeEVENTSTCommand()) { //True if  there are any pending events
                // The event status is read from bytes 2 and 3 of the EVENTST response. Bit 8 set
                // reports the low (off) description with "0" in the unit slot, and bit 8 clear
                // reports the high (on) description with "1".
                int iEventStatus = OLoggerUtilities.convertToInteger(m_byResponse, 2, 2);
                OLoggerUtilities.convertToInteger(m_byResponse, 6, 2);
                channel1 =(OChannel) m_objChannelCollection.get(1);
                desc = channel1.getEventOrStateName();
                boolean bit = false;
                if((((iEventStatus >> 8) & 0x1) == 1)) {
                	bit = true;
                	dataValue = channel1.getChannelLowDescription();
                	unit = "0";
                }
                if(!bit) {
                	dataValue = channel1.getChannelHighDescription();
                	unit = "1";
                }
                // The identifier 10 matches the fourth constructor argument of the state channel
                // built in setUpChannels.
                params.addParam(-1,dataValue,desc,unit,"",true, 10);
            } //end check for pending events
        } catch (OException e) {
            // An OException is passed on as it is. Any other failure while reading the state
            // becomes severity 2, status 2014.
            throw new OException(e);
        } catch (Exception e) { //unable to retrieve state

            throw new OException( OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER, OMessageLibrary.getMessage(OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER) );
        }
        params.m_bReturnValue = true;
		return params;

	}

	/**
	 * This provides any device specific post launch operations that need to be performed. Copies the
	 * event names from the LaunchParameters onto the state channel.
	 * @see OLoggerUSBEvt.performPostLaunchOps()
	 */
	public boolean deviceSpecificPostLaunch() {

		// copy the launch parameter event names onto the state channel
        OChannel chan = null;
        if ((chan =(OChannel) getChannels().get(1)) != null ) {
            if(getLaunchParameters().getEventChannels().getLine1Close() != null)
                chan.setChannelHighDescription(getLaunchParameters().getEventChannels().getLine1Close());
            if(getLaunchParameters().getEventChannels().getLine1Open() != null)
                chan.setChannelLowDescription(getLaunchParameters().getEventChannels().getLine1Open());
            if(getLaunchParameters().getEventChannels().getState1Name() != null)
                chan.setEventOrStateName(getLaunchParameters().getEventChannels().getState1Name());
        }

		return true;
	}

	/**
	 * Writes out the sensor data on the CFR file for this device.
	 * @return true indicating the data was written, false if the data was not written
	 * @param ofs -- the DataOutputStream to use for writing the data.
	 */
	public boolean constructSensorData(DataOutputStream ofs) {

		try {
			//write what is needed to create a sensor section in the cfr
			ofs.writeShort(34838);
			ofs.writeByte(0x00);
			ofs.writeShort(34952);
			ofs.writeByte(0x00);
			ofs.writeShort(34827);
			ofs.writeByte(1);
			ofs.writeByte(0x00);
			ofs.writeShort(34828);
			ofs.writeByte(1);
			ofs.writeByte(0x00);
			ofs.writeShort(34833);
			ofs.writeByte(0x00);
			ofs.writeShort(34837);
			ofs.writeByte(0x00);
			ofs.writeShort(34952);
			ofs.writeByte(0x00);
			ofs.writeShort(34839);
			ofs.writeByte(1);
			ofs.writeByte(8);
			ofs.writeShort(34840);
			// Each tag is written as a two-byte id, a one-byte length and then the data. The cast
			// keeps only the low byte of the length, and writeBytes keeps only the low byte of
			// each char, so event names must be single-byte characters and at most 255 long.
			ofs.writeByte((byte)getEventEntry((byte)8).getProperty().length());
			ofs.writeBytes(getEventEntry((byte)8).getProperty());
			ofs.writeShort(34833);
			ofs.writeByte(0);
			ofs.writeShort(34837);
			ofs.writeByte(0);
			ofs.writeShort(34952);
			ofs.writeByte(0);
			ofs.writeShort(34839);
			ofs.writeByte(1);
			ofs.writeByte(9);
			ofs.writeShort(34840);
			ofs.writeByte((byte)getEventEntry((byte)9).getProperty().length());
			ofs.writeBytes(getEventEntry((byte)9).getProperty());
			ofs.writeShort(34833);
			ofs.writeByte(0);

		} catch(Exception e) {
			// Any exception returns false. Tags written before the failure stay in the stream.
			return false;
		}
		return true;
	}

	/**
	 * Writes out the channel configuration for this device to the CFR
	 * @param ofs -- the DataOutputStream to use for writing the data.
	 */
	public byte[] writeChannelConfiguration(DataOutputStream ofs) {
		byte[] byBack = null;
        int enableChannel1 = 0x00;
		byte[] recSize = new byte[0x07];

		try {
			ofs.writeShort(34838);
			ofs.writeByte(0x00);
			ofs.writeShort(34952);
			ofs.writeByte(0x00);
			ofs.writeShort(34827);
			ofs.writeByte(1);

			// Index 0 of the launch channels is taken to be the battery channel, and its enabled
			// state is written as the single data byte of tag 34827.
			if(((OChannel)getLaunchParameters().getChannels().get(0)).isEnabled()) { //first is always battery in EVENT devices
				ofs.writeByte(1); //on
				enableChannel1 = 0x01;
			}
			else {
				ofs.writeByte(0); //off
			}
			ofs.writeShort(34828);
			ofs.writeByte(1);
			ofs.writeByte(0);
			ofs.writeShort(34833);
			ofs.writeByte(0x00);

			ofs.writeShort(34837);
			ofs.writeByte(0);
			ofs.writeShort(34952);
			ofs.writeByte(0x00);
			ofs.writeShort(34839);
			ofs.writeByte(1);
			ofs.writeByte(0x08); //light off event
			ofs.writeShort(34840);
			ofs.writeByte((byte)getLaunchParameters().getEventChannels().getLine1Open().length());
			ofs.writeBytes(getLaunchParameters().getEventChannels().getLine1Open());
			// The state name is written in both the light-off and the light-on group whenever it
			// is not null.
			if(getLaunchParameters().getEventChannels().getState1Name() != null) {
				ofs.writeShort(34826);
				ofs.writeByte((byte)getLaunchParameters().getEventChannels().getState1Name().length());
				ofs.writeBytes(getLaunchParameters().getEventChannels().getState1Name());
			}
			ofs.writeShort(34833);
			ofs.writeByte(0);

			ofs.writeShort(34837);
			ofs.writeByte(0);
			ofs.writeShort(34952);
			ofs.writeByte(0x00);
			ofs.writeShort(34839);
			ofs.writeByte(1);
			ofs.writeByte(0x09); //light on event
			ofs.writeShort(34840);
			ofs.writeByte((byte)getLaunchParameters().getEventChannels().getLine1Close().length());
			ofs.writeBytes(getLaunchParameters().getEventChannels().getLine1Close());

			if(getLaunchParameters().getEventChannels().getState1Name() != null) {
				ofs.writeShort(34826);
				ofs.writeByte((byte)getLaunchParameters().getEventChannels().getState1Name().length());
				ofs.writeBytes(getLaunchParameters().getEventChannels().getState1Name());
			}

			ofs.writeShort(34833);
			ofs.writeByte(0);

			//enabled flag followed by the record size bytes
			byBack = new byte[0x09];
			// The enable flag is stored big-endian in bytes 0 and 1. For example, an enabled
			// battery gives 0x00, 0x01, and the high byte is always 0 here.
			byBack[0] = (byte)((enableChannel1 >> 8 )& 0xFF);
			byBack[1] = (byte)(enableChannel1 & 0xFF);

			int loop = 0;
			// Bytes 2 to 8 are copied from recSize, which is never written, so they are seven zero
			// bytes and the array is 9 bytes long.
			for(int i = 2; loop < recSize.length; i++)
				byBack[i] = recSize[loop++];
		} catch(Exception e) {
			// Any exception returns null, even if some tags have already been written to the
			// stream.
			return null;
		}

		return byBack;

	}


	/**
	 * Overridden from OLoggerUSB, the result of the GETEXT command is un-defined for this device.
	 * @return String[] -- a one-element array with no entry set.
	 */
	public String[] getExternalSensors() {
		// The single entry of the array is null.
		return new String[0x01];

	}

	/**
	 * Overridden from OLoggerUSB to return 0, there is no concept of a Wrap Count with the this logger
	 * @return 0 always for this device
	 */
	public short getWrapCount() {
		return 0;
	}

	/**
	 * @return true if triggered start is supported
	 */
	public boolean supportsTriggeredStart() {
		return true;
	}


    public boolean hasButton() {
		return true;
    }

	public boolean hasCoupler() {
		return false;
    }

    public boolean hasLED() {
		return true;
    }

	public boolean hasStateBattery() {
		return false;
    }

    public boolean hasEventOrStateChannels() {
    	return true;
    }

	public boolean isASCIIRDSupported() {
		return true;
	}

	/**
	 * Places a light off/on event along with its event time into the state channel of the ODataSet.
	 * Returns false for event types this logger does not handle.
	 **/
	public boolean processEventChannelData(ODataSet o, byte bType, long lTimeValue)
	{
        try {//Be careful, index here is based on channel list coming from Logger
            switch(bType)
            {
                // Event 8 stores 0.0 and event 9 stores 1.0, each with its time, on channel index
                // 1 of the data set.
                case 8: //light off
                    ( (OChannel) o.getChannels().get(1)).getDataOArray().addItem((double)0x00);
                    ( (OChannel) o.getChannels().get(1)).getEventTimeOArray().addItem(lTimeValue);
                    break;
                case 9: //light on
                    ( (OChannel) o.getChannels().get(1)).getDataOArray().addItem((double)0x01);
                    ( (OChannel) o.getChannels().get(1)).getEventTimeOArray().addItem(lTimeValue);
                    break;
                default:
                    return false;
            }
        } catch(Exception e) {
            // An exception here is logged and the method still returns true. Only an unknown event
            // type returns false.
            this.getOnsetSystem().writeLoggingMessage("Exception caught in processEventChannelData, msg = "+e.getMessage());
        }
		return true;
	}

	public boolean deviceSpecificSetup(byte [] m_byBlockBuffer) {
		OTagData t = null;
		OTagData s = null;
		String chName = "";

		int iChanDataIndex = 0;
		int startOffset = 0;
        String sDesc = new String("");

        // The loop ends only when findTag returns -1 (the continue re-tests the while condition)
        // or when a group has no 34839 event-type tag. The first 34837 search passes offset 0 and
        // every later one passes 1.
        iChanDataIndex = m_objTagDataList.findTag(34838, iChanDataIndex, 0); // Find the start of the channel tags
        while (iChanDataIndex > -1) // Have found a block of channel tags
        {
            chName = "";

            iChanDataIndex = m_objTagDataList.findTag(34837, iChanDataIndex, startOffset);
            startOffset = 1;

            if( iChanDataIndex == -1 )
                continue; // Continue means restart the loop
            else // We now have a group of tags with the same id
            {
                t = null;
                s = null;
                OTagDataGroup grp = (OTagDataGroup)m_objTagDataList.getTag( iChanDataIndex );

                t = grp.getTagInGroup(34839, 0);
                s = grp.getTagInGroup(34840, 0);

                if( t == null )
                    break; // Finished Adding Tags

                // Some devices have Event Status, but no desc tag, so use the default event description
                if( s == null ){
                	// A group without a description tag gets the default description of its event
                	// type, for example "Light Off" for type 8.
                	s = new OTagData(34840, 0, getEventEntry( (byte)t.getTagIntValue() ).getDescription().getBytes() );
                }

                //attempt to read any possible state or event name
                OTagData chan = null;
                if( (chan = grp.getTagInGroup(34826, 0)) != null)
                    chName = new String(chan.getTagDataBytes());

               	// chName is reset at the top of each pass, so a state name from one group never
               	// carries over to the next.
               	getLaunchParameters().getEventChannels().addChannel(t.getTagIntValue(), new String(s.getTagDataBytes()), chName);
            }

		}//while

		return true;
	}

	/**
	 * Logger does not support real time stream
	 */
	public boolean realtimeRead(OMessenger progmon, int opcode)
	{
		// The task is marked complete at 0 percent with error 3002, and false is returned.
		progmon.setTaskComplete();
		progmon.setPercentComplete(0);
		progmon.setErrorCode(3002);
		return false;
	}
}
