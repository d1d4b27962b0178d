package RalreVan;

import Milebex.MilebexFrame;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Logger for product 259 that records three sampled channels (temperature, RH, battery) and
 * derives a fourth (dew point) from temperature and RH.
 */
public class OLoggerUF259 extends OLoggerUSB {

	/**
	 * PRODUCT_ID = 259
     */
    protected final short LOGGER_DEVICE_ID  = 259;

    /**
     * Onset Computer Corporation
     */
    protected final String LOGGER_MFG_NAME = "Onset Computer Corporation";

    /** 
     * HOBO U10-003 Temp/RH
     */
    protected final String LOGGER_PRODUCT_NAME = "HOBO U10-003 Temp/RH";

    /**
     * VERSION_NUMBER = 1
     */
    protected final short LOGGER_VERSION_NUMBER = 1;

    /**
     * DTF behavior = 0x2002
     */
    protected final short LOGGER_DTF_BEHAVIOR = 0x2002;

    /**
     * DTF version = 1
     */
    protected final short LOGGER_DTF_VERSION = 1;

    /**
     * Battery level set at start
     */
    protected final float LOGGER_START_BATTERY = 3.02f;

    /**
     * BLOCK_SIZE = 64
     */
    protected final int LOGGER_BLOCK_SIZE = 64;

    /**
     * MEMORY_SIZE = 65536
     */
    protected final int LOGGER_MEMORY_SIZE = 65536;

    /**
     * CFR_SIGNATURE_SIZE = 256
     */
    protected final int CFR_SIGNATURE_SIZE = 256;

    /**
     * TEMP_CHAN_BITS = 10
     */
    protected final int UF259_TEMP_CHAN_BITS = 10;

    /**
     * RH_CHAN_BITS = 10
     */
    protected final int UF259_RH_CHAN_BITS = 10;

    /**
     * BATT_CHAN_BITS = 8
     */
    protected final int UF259_BATT_CHAN_BITS = 8;

    /**
     * DEWPT_CHAN_BITS = 10
     */
    protected final int UF259_DEWPT_CHAN_BITS = 10;

    /**
     * CHAN_BITS = 10
     */
    protected final int BITS_PER_SAMPLE_DFLT = 10;

    /**
     * TEMP_OFFSET = 0
     */
    protected final int UF259_TEMP_OFFSET = 0;

    /**
     * RH_OFFSET = 1
     */
    protected final int UF259_RH_OFFSET = 1;

    /**
     * BATT_OFFSET = 2
     */
    protected final int UF259_BATT_OFFSET = 2;

    /**
     * CHAN_COUNT = 3
     */
    protected final int UF259_CHAN_COUNT = 3;

    /**
     * TEMP_BIT_OFFSET = 0
     */
    protected final int UF259_TEMP_BIT_OFFSET = 0;

    /**
     * RH_BIT_OFFSET = 10
     */
    protected final int UF259_RH_BIT_OFFSET = 10;

    /**
     * BATT_BIT_OFFSET = 20
     */
    protected final int UF259_BATT_BIT_OFFSET = 20;

    /**
     * Create an empty OLoggerUF259 object
     */
    public OLoggerUF259() {
        // This constructor does not call initObject, so memory, identity and time-zone fields stay
        // unset until initObject runs.
        super();
    }

    /**
     * Creates the logger and initializes it for the given system and device.
     * 
     * @param objOS An instance of the active OnsetSystem
     * @param objDevice Device used for this logger
     */
    public OLoggerUF259(OnsetSystem objOS, ODevice objDevice) {
        super(objOS, objDevice);
        initObject(objOS, objDevice);
    }
    
	/**
	 * Initializes the implementation specific settings of the logger.
	 * 
	 * @param objOS An instance of the active OnsetSystem
	 * @param objDevice Device used for this logger
	 */
	public void initObject(OnsetSystem objOS, ODevice objDevice) {
    	// Initialize the logger
    	
		super.initObject(objOS, objDevice);
    	
    	// point the device reference at the given device
    	
		this.m_ODeviceRef = objDevice;
		// The connection is set up first because the memory setup below depends on it.
		this.getConnection(objOS, objDevice);
		
		// initialize memory parameters, do this after setting the connection
		setMemorySize(LOGGER_MEMORY_SIZE);
		setNativeMemorySize(LOGGER_MEMORY_SIZE);
		// With 65536 bytes and 64-byte blocks, the last block index is 65536 / 64 = 1024.
		m_iLastBlock = super.getMemorySize() / LOGGER_BLOCK_SIZE;
		
		// The channels are static: temp, RH, battery and dew point,
		// so the collection is initialized with a size of 4.
		
		m_objChannelCollection = new ArrayList(UF259_CHAN_COUNT + 1);
		
    	// Initialize the OResponseData Object with a length of MemorySize + header length
    	
    	m_objResponseData = new OResponseData(LOGGER_MEMORY_SIZE + 256);
		
        setProductID(LOGGER_DEVICE_ID);
        setVersionNumber(LOGGER_VERSION_NUMBER);
        setManufacturer(new String(LOGGER_MFG_NAME));
        setProductName(new String(LOGGER_PRODUCT_NAME));
	    setDeploymentCount(0);
	    setReadDelay(100);					// Wait 100ms for response data to be available
	    setCreationDate(Calendar.getInstance());
	    TimeZone tzDefault = TimeZone.getDefault();
	    // Raw offset of the default time zone from GMT, in seconds
    	setStartTZOffset(tzDefault.getRawOffset() / 1000);
		// DST is checked at the creation date set just above, so that date must be set before this
		// call.
		setTZisDST(tzDefault.inDaylightTime(getCreationDate().getTime()));
    	setStartTZString(new String(tzDefault.getDisplayName()));
    	setDTFBehavior(LOGGER_DTF_BEHAVIOR);
    	setDTFVersion(LOGGER_DTF_VERSION);
    	setStartBattery(LOGGER_START_BATTERY);
    	// Index 2 is the battery's position in the channel collection, the same value as
    	// UF259_BATT_OFFSET.
    	setBatteryChannel(2);
	}

	public int setUpChannels() throws OException {
		
        int iChannels = 0;
        int objGetChanCmdRemainder = 0;
        int iDBCPassword = 0;
        Object objReturnObjs = null;
		
        // A running logger reports its channels live, unless the header was recovered. Otherwise
        // the enabled bits are rebuilt from the stored tag data.
        if(isRunning() && !wasHeaderRecovered()) {
            try {
            	
                //if logger is running use GETCHAN 
                iChannels = executeGETCHANCommand();
                
            } catch(Exception e) {
            	
                // Any failure of GETCHAN is rethrown as OException 2/2014 with the original
                // message.
                throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER, e.getMessage());
                
            }
        } else {
            // Tag i sets bit i, so temp is 0x1, RH is 0x2 and battery is 0x4. The masks tested
            // below rely on this order.
            int iBitFlag = 0x00000001;
            
            //get channel enabled bits from tag data
            OChannelTag objTag = null;
            for(int i = 0; i < UF259_CHAN_COUNT; i++) {
            	objTag = new OChannelTag(); 
                // If a tag has no group data, its bit stays clear and that channel is built
                // disabled.
                if(objTag.getGroupData(this.m_objTagDataList.tags, i)) {
                	
                    if(objTag.isEnabled())
                        iChannels |= iBitFlag;
                    
                }
                
                iBitFlag <<= 1;
                
            }
        }

        // Check to see if there are any channel objects in the collection, if so, clear and ready
        // for collection add.
        
        if(m_objChannelCollection.size() > 0)
        	m_objChannelCollection.clear();
        
        // Set up the temp channel
        
        boolean tmpChanEnabled;
        OChannel objChannel;

        // Each channel is always created, even when disabled, so that collection indexes 0..3 stay
        // fixed.
        tmpChanEnabled = (iChannels & 0x00000001) > 0;

        objChannel = new OChannel(UF259_TEMP_CHAN_BITS, 
        		UF259_TEMP_OFFSET,
                UF259_TEMP_OFFSET,
                1, 
                tmpChanEnabled, 
                this);
        
        	// 1024.0 is 2^10, the full scale of the 10-bit temperature channel.
        	objChannel.setObjMeasurement(new OMTemp_Thermistor(1024.0, -1));
        	objChannel.setLongDescription(objChannel.getMeasurementObj().getLongProp());
        	objChannel.setShortDescription(objChannel.getMeasurementObj().getProp());
        	objChannel.setBitOffsetInChanData(UF259_TEMP_BIT_OFFSET);
        	objChannel.setRawBitOffset(UF259_TEMP_BIT_OFFSET);
	        
	        // This channel is disabled so there will be no data for this channel.  The temp channel is
	        // used by the RH channel (secondary index) so we need to hard code a raw value of 10.
	    
	        if(!tmpChanEnabled) {
	        	objChannel.setUseAsSingle(true);
				objChannel.setTempRawValue(10);
		        getOnsetSystem().writeLoggingMessage("Temperature channel is disabled, setting the hard-coded raw temp value"
						+ " of 10\u221e C, " + objChannel.getTempRawValue());
	        }
	        
	        m_objChannelCollection.add(objChannel);        

        // Set up the RH channel
	        
        boolean rhChanEnabled;
        rhChanEnabled = (iChannels & 0x00000002) > 0;	
	        
        objChannel = new OChannel(UF259_RH_CHAN_BITS, 
        		UF259_TEMP_OFFSET,
                UF259_RH_OFFSET,
                2, 
                rhChanEnabled, 
                this);
        
        	objChannel.setObjMeasurement(new OMRH_Ohmic(1024.0));
        	objChannel.setLongDescription(objChannel.getMeasurementObj().getLongProp());
        	objChannel.setShortDescription(objChannel.getMeasurementObj().getProp());
        	objChannel.setBitOffsetInChanData(UF259_RH_BIT_OFFSET);
        	objChannel.setRawBitOffset(UF259_RH_BIT_OFFSET);
            // RH conversion reads both the temperature (index 0) and the RH (index 1) channel.
            objChannel.addSecondaryChannelIndex(UF259_TEMP_OFFSET);
            objChannel.addSecondaryChannelIndex(UF259_RH_OFFSET);

            m_objChannelCollection.add(objChannel);    
            
        // Set up the battery channel
            
        boolean battChanEnabled;
        // 0x000000004 equals 4, the battery bit (bit 2).
        battChanEnabled = (iChannels & 0x000000004) > 0;	
	        
        objChannel = new OChannel (UF259_BATT_CHAN_BITS,
		        UF259_TEMP_OFFSET,
		        UF259_BATT_OFFSET,
		        5,
		    	battChanEnabled,
		        this);
		
	        objChannel.setObjMeasurement(new OMVoltage_StdBattery());
	        objChannel.setLongDescription(objChannel.getMeasurementObj().getLongProp());
	        objChannel.setShortDescription(objChannel.getMeasurementObj().getProp());
			objChannel.setBattery(true);
			// The sample packs temp in bits 0-9, RH in bits 10-19 and battery in bits 20-27, 28
			// bits in all.
			objChannel.setBitOffsetInChanData(UF259_BATT_BIT_OFFSET);
        	objChannel.setRawBitOffset(UF259_BATT_BIT_OFFSET);
		
	        m_objChannelCollection.add(objChannel);
        
        // Dew Point Channel
	        
        boolean dewPointEnabled = tmpChanEnabled && rhChanEnabled;
            
        // Dew point is enabled only when both temp and RH are enabled, because its value is
        // computed from both.
        objChannel = new OChannel(UF259_DEWPT_CHAN_BITS, 
        		UF259_TEMP_OFFSET,
                UF259_TEMP_OFFSET,
                6, 
                dewPointEnabled, 
                this);
        
	        objChannel.setReal(false);						// Channel does not contain data in data blocks
	        objChannel.setObjMeasurement(new OMDewPoint_Ohmic(1024.0));
	        objChannel.setLongDescription(objChannel.getMeasurementObj().getLongProp());
	        objChannel.setShortDescription(objChannel.getMeasurementObj().getProp());
	        objChannel.addSecondaryChannelIndex(UF259_TEMP_OFFSET);
	        objChannel.addSecondaryChannelIndex(UF259_RH_OFFSET);
	        
	        m_objChannelCollection.add(objChannel);
	        
		// This always returns 4, whatever channels are enabled.
		return UF259_CHAN_COUNT + 1;    // 4th channel accounts for dew point
	}

	/**
	 * Writes the same five-record layout for each of the three sampled channels. Only the battery
	 * block differs, with 0 at the second byte of record 34827. writeShort keeps the low 16 bits,
	 * big-endian, so values above 32767 still fit in two bytes.
	 */
	public boolean constructSensorData(DataOutputStream objDOS) {
        try
        {
            // Temperature

            objDOS.writeShort(34838);
            objDOS.writeByte(0x00);

            objDOS.writeShort(34952);
            objDOS.writeByte(0x00);

            objDOS.writeShort(34827);
            objDOS.writeByte(1);
            objDOS.writeByte(1);

            objDOS.writeShort(34828);
            objDOS.writeByte(1);
            objDOS.writeByte(1);

            objDOS.writeShort(34833);
            objDOS.writeByte(0x00);

            // RH

            objDOS.writeShort(34838);
            objDOS.writeByte(0x00);

            objDOS.writeShort(34952);
            objDOS.writeByte(0x00);

            objDOS.writeShort(34827);
            objDOS.writeByte(1);
            objDOS.writeByte(1);

            objDOS.writeShort(34828);
            objDOS.writeByte(1);
            objDOS.writeByte(1);

            objDOS.writeShort(34833);
            objDOS.writeByte(0x00);

            // Battery

            objDOS.writeShort(34838);
            objDOS.writeByte(0x00);

            objDOS.writeShort(34952);
            objDOS.writeByte(0x00);

            objDOS.writeShort(34827);
            objDOS.writeByte(1);
            objDOS.writeByte(0);

            objDOS.writeShort(34828);
            objDOS.writeByte(1);
            objDOS.writeByte(1);

            objDOS.writeShort(34833);
            objDOS.writeByte(0x00);
        }
        catch(Exception e) {
        	// Any write failure returns false. Bytes already written stay in the stream.
        	return false;
        }
        
        return true;
	}

	public String[] getExternalSensors() {
        // A one-element array whose only entry is null.
        String[] strExternalSensors = new String[1];

        return strExternalSensors;
	}

	public short getWrapCount() {
		return 0;
	}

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

	public boolean isASCIIRDSupported() {
		return true;
	}

	public boolean realtimeRead(OMessenger objOutputStream,
			int iMemoryStartAddress) {
        // Real-time reading is not performed here. The task is reported complete with error 3002
        // and nothing read.
        objOutputStream.setTaskComplete();
        objOutputStream.setPercentComplete(0);
        objOutputStream.setErrorCode(3002);
        return false;
	}

	public int[] getPrelaunchWarning(boolean[] battery_level) {
    	try {
    		// Warning 922 is returned only when battery_level[0] is false and battery_level[1] is
    		// true. A null or too-short array lands in the catch and yields null.
    		if (battery_level[0] || !battery_level [1])
    			return null;
    		else
    			return new int [] {922};
    	}
    	catch(Exception e) {
    		return null;
    	}
	}

	public void checkForUIInteraction(ODataSet objODS) {
	    // Assumes index 0 is temperature and index 1 is RH, as setUpChannels adds them. This runs
	    // only when RH is enabled without temperature.
	    if (((OChannel) objODS.getChannels().get (1)).isEnabled() && !((OChannel) objODS.getChannels().get (0)).isEnabled()) 
	    {
	        float tempValue; 
	        int temp;
	
	        // update last temp reading
	        ((OChannel) objODS.getChannels().get (1)).setObjMeasurement(new OMRH_Ohmic2(1024.0));
	        tempValue = MilebexFrame.getStaticTemp (getOnsetSystem().getMilebexFrame(), 2);
	        // The float's IEEE bit pattern is stored, not a rounded value. For example, 25.0f
	        // becomes 0x41C80000.
	        temp = Float.floatToIntBits (tempValue);
	        ((OChannel) objODS.getChannels().get (0)).setTempRawValue(temp);
	        ((OChannel) objODS.getChannels().get (1)).setDependentValue (temp);
	        getOnsetSystem().writeLoggingMessage("Temp value set into temp channel = " + tempValue);
	       }
	}
}
