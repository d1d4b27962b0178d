package RalreVan;

import java.io.DataOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;

//###################################################
//OLoggerUF280.java
//
//Class definition to support the HOBO Event UF 3 STATE Data Logger.
//
//This class is responsible for creating the channel objects used to
//represent data from this logger, and interpreting the details of each
//channel's data.
//
//##################################################

public class OLoggerUF280 extends OLoggerUSBEvt
{
	// Logger specific data items
	protected final short	LOGGER_DEVICE_ID		= 0x118;		// Product ID number
	protected final String	LOGGER_PRODUCT_NAME 	= "HOBO U11-001 3-State/1-Evt";

	protected final short	LOGGER_VERSION_NUMBER	= 0x1;		// Version ID number
	protected final short	LOGGER_DTF_BEHAVIOR		= 0x2002;
	protected final short	LOGGER_DTF_VERSION 		= 0x0001;
	protected final float	LOGGER_START_BATTERY	= (float)3.02;
	protected final int		LOGGER_BLOCK_SIZE 		= 64;
	protected final int		LOGGER_MEMORY_SIZE 		= 0x10000;		// 64 kilobytes
	protected final int		CFR_SIGNATURE_SIZE 		= 0x100;
	protected final int		BITS_PER_SAMPLE_DFLT 	= 8;


	/**
	 * These are positions in the channel collection. setUpChannels adds channels in this order and
	 * other methods index by these values, while parsePreProcess and processEventChannelData use
	 * the literal 4 for the event channel.
	 */
	protected final int 	UF280_BATT_OFFSET		= 0;
	protected final int 	UF280_LINE1_OFFSET		= 1;
	protected final int 	UF280_LINE2_OFFSET		= 2;
	protected final int 	UF280_LINE3_OFFSET		= 3;
	protected final int 	UF280_EVENT_OFFSET		= 4;
	protected final int 	UF280_OFFSET_COUNT		= 5;



	protected final int 	UF280_BATT_BIT_OFFSET		= 0;



	//**********************************
	// F U N C T I O N    O V E R R I D E S
	//**********************************

	public OLoggerUF280() {}

	/**
	 *  Builder constructor for the OLoggerUF280 class.
	 *  initObject() is called within this constructor.
     *
     * @param objOSystem  OnsetSystem containing the low level serial/USB functionality
     * @param objODevice  OLogger sensed during the discovery routine
     */
    public OLoggerUF280(OnsetSystem objOSystem, ODevice objODevice)
    {
        super(objOSystem, objODevice);
        initObject(objOSystem, objODevice);
    }

    /**
     * The initObject
     * This method is called from within the builder constructor.  It sets up the
     * connection, the memory attributes, the identification information, the time zone
     * information and the battery information of the logger.
     *
     * @param m_OSystemRef OnsetSystem containing the low level serial/USB functionality
     * @param m_ODeviceRef device sensed during the discovery routine
     */
    public void initObject(OnsetSystem m_OSystemRef, ODevice m_ODeviceRef)
	{

        super.initObject(m_OSystemRef, m_ODeviceRef);
		this.m_ODeviceRef = m_ODeviceRef;								// Retain caller for reference

		getConnection(m_OSystemRef, m_ODeviceRef);							// Provision the byte streams for logger access

 		setMemorySize(LOGGER_MEMORY_SIZE);								// Set logger memory attributes
		setNativeMemorySize(LOGGER_MEMORY_SIZE);
		// 0x10000 / 64 gives 1024 blocks.
		m_iLastBlock = (super.getMemorySize() / LOGGER_BLOCK_SIZE);			// Set the upper logical limit of the logger's memory.

		// Capacity 5: battery, three states and the event channel.
		m_objChannelCollection = new ArrayList<OChannel>(UF280_OFFSET_COUNT);
		// 65536 + 256 gives 65792 bytes.
		m_objResponseData = new OResponseData(LOGGER_MEMORY_SIZE + 256);		// Allocate space for download

		setProductID(LOGGER_DEVICE_ID);								// Set the logger identification information
		setVersionNumber(LOGGER_VERSION_NUMBER);
		setManufacturer(new String("Sample Instruments Ltd"));
		setProductName(new String(LOGGER_PRODUCT_NAME));
		setDeploymentCount(0);
		setReadDelay(100);

		// Set before the time zone step because the DST flag is evaluated at the creation time.
		setCreationDate(Calendar.getInstance());						// Calculate and cache the Time Zone information

		TimeZone TZInfo = TimeZone.getDefault();
		// The raw offset excludes daylight saving and is stored in seconds: UTC-5 is -18000000 ms,
		// stored as -18000. DST is kept as a separate flag.
		setStartTZOffset(TZInfo.getRawOffset() / 1000);
		setTZisDST(TZInfo.inDaylightTime(getCreationDate().getTime()));
		setStartTZString(new String(TZInfo.getDisplayName()));

		setDTFBehavior(LOGGER_DTF_BEHAVIOR);							// Cache the communication protocol information
		setDTFVersion(LOGGER_DTF_VERSION);

		setStartBattery(LOGGER_START_BATTERY);					// Cache battery information

		// set the battery channel location
		setBatteryChannel(UF280_BATT_OFFSET);

	}

	/**
	This method is responsible for creating the appropriate OChannel objects.
	Each channel will contain the name of the respective channel and
	its corresponding units.
	*/
	public int setUpChannels() throws OException {

		int iChannelMask = 0;
		OTagDataGroup olSrcGroup = null;

		// Reads the mask from the running logger unless the header was recovered; otherwise the
		// mask is built from the stored tag groups.
		if (this.isRunning() && !this.wasHeaderRecovered()) {

			try {
				iChannelMask = executeGETCHANCommand();
			}
			catch (Exception e) {
				throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER, e.getMessage());
			}

		} else {

			int iShift = 1;
			iChannelMask = 0;
			// Bit i is set when tag group i is found and enabled; for example, only groups 0 and 4
			// enabled gives 0x11.
			for (int iChannelOffset = 0; iChannelOffset < UF280_OFFSET_COUNT; iChannelOffset++) {

				OChannelTag olChannelTag = new OChannelTag();
				boolean bResult = olChannelTag.getGroupData(m_objTagDataList.tags, iChannelOffset);
				if (bResult && olChannelTag.isEnabled()) {

					iChannelMask = iChannelMask | iShift;
				}

				iShift = iShift << 1;
			}

		}

		// Clearing first lets setUpChannels run again without duplicating channels. The five adds
		// below must stay in the order of the UF280_*_OFFSET constants, because other methods
		// fetch channels by those indexes.
		if (m_objChannelCollection.size() > 0) {

			m_objChannelCollection.clear();

		}

		// The battery channel is added first.
		OChannel olChannel = new OChannel(8, 0, 0, 5, (iChannelMask & 0x01) > 0, this);
		// The battery channel above takes its enabled flag from bit 0 of the mask only. The state
		// and event channels are created enabled whatever the mask says.
		olChannel.setObjMeasurement(new OMVoltage_StdBattery());
		olChannel.setLongDescription(olChannel.getMeasurementObj().getLongProp());
		olChannel.setShortDescription(olChannel.getMeasurementObj().getProp());
		olChannel.setBattery(true);
		olChannel.setBitOffsetInChanData(UF280_BATT_BIT_OFFSET);		// bit offset in sample data
		olChannel.setRawBitOffset(UF280_BATT_BIT_OFFSET);				// bit offset in raw data
		m_objChannelCollection.add(olChannel);

		// set up state channels
		olChannel = new OChannel(0, 0, UF280_LINE1_OFFSET, 10, true, this);
		olChannel.setLongDescription(
				getLaunchParameters().getEventChannels().getState1Name());		// Display long label
		olChannel.setShortDescription(olChannel.getLongDescription());		// Display short label
		olChannel.setObjMeasurement(
				new OMeasurement(olChannel.getLongDescription(),
				olChannel.getShortDescription(), ""));
		// A null or empty close label makes both high and low descriptions use the state name.
		// Otherwise high is the close label, and low is set from the open label only when that is
		// non-null.
		if (getLaunchParameters().getEventChannels().getLine1Close() != null) {
			if (getLaunchParameters().getEventChannels().getLine1Close().length() < 1) {
				olChannel.setChannelHighDescription(olChannel.getLongDescription());
				olChannel.setChannelLowDescription(olChannel.getLongDescription());
			} else {
				olChannel.setChannelHighDescription(getLaunchParameters().getEventChannels().getLine1Close());
				if (getLaunchParameters().getEventChannels().getLine1Open() != null) {
					olChannel.setChannelLowDescription(getLaunchParameters().getEventChannels().getLine1Open());
				}
			}
		} else {
			olChannel.setChannelHighDescription(olChannel.getLongDescription());
			olChannel.setChannelLowDescription(olChannel.getLongDescription());
		}
		olChannel.setEventOrStateName(getLaunchParameters().getEventChannels().getState1Name());


		olChannel.setReal(true);		// Completely real
		olChannel.setUsedInCalculation(false);
		m_objChannelCollection.add(olChannel);


		olChannel = new OChannel(0, 0, UF280_LINE2_OFFSET, 10, true, this);
		olChannel.setLongDescription(
				getLaunchParameters().getEventChannels().getState2Name());		// Display long label
		olChannel.setShortDescription(olChannel.getLongDescription());		// Display short label
		olChannel.setObjMeasurement(
				new OMeasurement(olChannel.getLongDescription(),
				olChannel.getShortDescription(), ""));
		// Same label rules as the first state channel.
		if (getLaunchParameters().getEventChannels().getLine2Close() != null) {
			if (getLaunchParameters().getEventChannels().getLine2Close().length() < 1) {
				olChannel.setChannelHighDescription(olChannel.getLongDescription());
				olChannel.setChannelLowDescription(olChannel.getLongDescription());
			} else {
				olChannel.setChannelHighDescription(getLaunchParameters().getEventChannels().getLine2Close());
				if (getLaunchParameters().getEventChannels().getLine2Open() != null) {
					olChannel.setChannelLowDescription(getLaunchParameters().getEventChannels().getLine2Open());
				}
			}
		} else {
			olChannel.setChannelHighDescription(olChannel.getLongDescription());
			olChannel.setChannelLowDescription(olChannel.getLongDescription());
		}
		olChannel.setEventOrStateName(getLaunchParameters().getEventChannels().getState2Name());

		olChannel.setReal(true);		// Completely real
		olChannel.setUsedInCalculation(false);
		m_objChannelCollection.add(olChannel);


		olChannel = new OChannel(0, 0, UF280_LINE3_OFFSET, 10, true, this);
		olChannel.setLongDescription(
				getLaunchParameters().getEventChannels().getState3Name());		// Display long label
		olChannel.setShortDescription(olChannel.getLongDescription());		// Display short label
		olChannel.setObjMeasurement(
				new OMeasurement(olChannel.getLongDescription(),
				olChannel.getShortDescription(), ""));
		// Same label rules as the first state channel.
		if (getLaunchParameters().getEventChannels().getLine3Close() != null) {
			if (getLaunchParameters().getEventChannels().getLine3Close().length() < 1) {
				olChannel.setChannelHighDescription(olChannel.getLongDescription());
				olChannel.setChannelLowDescription(olChannel.getLongDescription());
			} else {
				olChannel.setChannelHighDescription(getLaunchParameters().getEventChannels().getLine3Close());
				if (getLaunchParameters().getEventChannels().getLine3Open() != null) {
					olChannel.setChannelLowDescription(getLaunchParameters().getEventChannels().getLine3Open());
				}
			}
		} else {
			olChannel.setChannelHighDescription(olChannel.getLongDescription());
			olChannel.setChannelLowDescription(olChannel.getLongDescription());
		}
		olChannel.setEventOrStateName(getLaunchParameters().getEventChannels().getState3Name());

		olChannel.setReal(true);		// Completely real
		olChannel.setUsedInCalculation(false);
		m_objChannelCollection.add(olChannel);

		// set up event channels
		olChannel = new OChannel(0, 0, UF280_EVENT_OFFSET, 9, true, this);
		olChannel.setLongDescription(
				getLaunchParameters().getEventChannels().getEventName());		// Display long label
		olChannel.setShortDescription(getLaunchParameters().getEventChannels().getEventName());		// Display short label
		olChannel.setEventUnits(getLaunchParameters().getEventChannels().getEventUnits());
		olChannel.setObjMeasurement(
				new OMeasurement(olChannel.getLongDescription(),
				olChannel.getShortDescription(),
				olChannel.getCurrentUnit()));
		olChannel.setReal(true);		// Completely real

		olChannel.setEventStepValue(getLaunchParameters().getEventChannels().getEventStepValue());
		olChannel.setEventUnits(getLaunchParameters().getEventChannels().getEventUnits());
		olChannel.setEventOrStateName(getLaunchParameters().getEventChannels().getEventName());

		// Must follow setObjMeasurement and setEventStepValue, since the pattern is derived from
		// the step and written into the measurement.
		this.calculateRoundingPattern(olChannel);

		m_objChannelCollection.add(olChannel);

		// Always 5, whatever the mask.
		return (UF280_OFFSET_COUNT);

	}

	/**
	 *  Initializes the event channel's cumulative value to 0.0 and adds a
	 *  starting data point to it.
	 *
	 * @param objDataSet data set that holds the channels
	 * @return int   In this case always 0
	 */
	protected int parsePreProcess(ODataSet objDataSet) {

		((OChannel)objDataSet.getChannels().get(4)).setRunningEventValue(0.0);
		((OChannel)objDataSet.getChannels().get(4)).getDataOArray().addItem(0.0);
		((OChannel)objDataSet.getChannels().get(4)).getEventTimeOArray().addItem(0.0);
		// Seeds the event channel (index 4, UF280_EVENT_OFFSET) with a zero point at time 0.0 and
		// resets the running total that type 7 adds to. It must run before any events are
		// processed.
		return(0);
	}

	/**
	 * Reapplies launch settings to the existing channels. A null setting leaves the channel's
	 * current value, unlike setUpChannels, which falls back to the state name. Always returns
	 * true.
	 */
	public boolean deviceSpecificPostLaunch() {

		boolean bResult = true;

		// set the properties of the newly modified channels
		OChannel olChannel = (OChannel)getChannels().get(UF280_EVENT_OFFSET);
		if (olChannel != null) {

			olChannel.setEventStepValue(getLaunchParameters().getEventChannels().getEventStepValue());
			olChannel.setEventUnits(getLaunchParameters().getEventChannels().getEventUnits());
			olChannel.setEventOrStateName(getLaunchParameters().getEventChannels().getEventName());

		}

		OChannel olChannel1 = (OChannel)getChannels().get(UF280_LINE1_OFFSET);
		if (olChannel1 != null) {

			if (getLaunchParameters().getEventChannels().getLine1Close() != null) {
				olChannel1.setChannelHighDescription(getLaunchParameters().getEventChannels().getLine1Close());
			}

			if (getLaunchParameters().getEventChannels().getLine1Open() != null) {
				olChannel1.setChannelLowDescription(getLaunchParameters().getEventChannels().getLine1Open());
			}

			if (getLaunchParameters().getEventChannels().getState1Name() != null) {
				olChannel1.setEventOrStateName(getLaunchParameters().getEventChannels().getState1Name());
			}

		}

		OChannel olChannel2 = (OChannel)getChannels().get(UF280_LINE2_OFFSET);
		if (olChannel2 != null) {

			if (getLaunchParameters().getEventChannels().getLine2Close() != null) {
				olChannel2.setChannelHighDescription(getLaunchParameters().getEventChannels().getLine2Close());
			}

			if (getLaunchParameters().getEventChannels().getLine2Open() != null) {
				olChannel2.setChannelLowDescription(getLaunchParameters().getEventChannels().getLine2Open());
			}

			if (getLaunchParameters().getEventChannels().getState2Name() != null) {
				olChannel2.setEventOrStateName(getLaunchParameters().getEventChannels().getState2Name());
			}

		}

		OChannel olChannel3 = (OChannel)getChannels().get(UF280_LINE3_OFFSET);
		if (olChannel3 != null) {

			if (getLaunchParameters().getEventChannels().getLine3Close() != null) {
				olChannel3.setChannelHighDescription(getLaunchParameters().getEventChannels().getLine3Close());
			}

			if (getLaunchParameters().getEventChannels().getLine3Open() != null) {
				olChannel3.setChannelLowDescription(getLaunchParameters().getEventChannels().getLine3Open());
			}

			if (getLaunchParameters().getEventChannels().getState3Name() != null) {
				olChannel3.setEventOrStateName(getLaunchParameters().getEventChannels().getState3Name());
			}

		}


		return(bResult);
	}

	/**
	   This override is specific to the HOBO 3-State/1-Event Logger
		Tag data and tag group data needs to be written here for the
		logger so that it may be configured properly.
	*/
	public byte[] writeChannelConfiguration(DataOutputStream tagBytes) {

		// Each tag is a two-byte id, a one-byte length and that many data bytes; for example,
		// 0x8819 carries length 4 followed by the step value's float bits. Groups are opened by
		// 0x8888 and closed by 0x8811 and 0x8815. deviceSpecificSetup reads groups back by
		// scanning for 0x8815, then looks up 0x8817, 0x8818, 0x880A, 0x8819 and 0x8821 inside each
		// one, so the ids and layout here must stay in step with it.
		int iChanMask = 0;
		byte[] byChannelMask = new byte[9];

		try {

			tagBytes.writeShort(0x8816);
			tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8888);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x880B);
		    tagBytes.writeByte(1);
		    // Only channel 0 feeds the returned mask; with it enabled the mask is 0x0001.
		    if(getLaunchParameters().getChannel(0).isEnabled()) {

				tagBytes.writeByte(1);
				iChanMask = iChanMask | 0x0001;

		    } else {

		    	tagBytes.writeByte(0);

		    }

		    tagBytes.writeShort(0x880C);
		    tagBytes.writeByte(1);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8811);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8815);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8888);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8817);
		    tagBytes.writeByte(1);
		    tagBytes.writeByte(7);

		    // When the event name is null, the 0x8818 tag is left out of the event group.
		    // deviceSpecificSetup then builds the name from the event entry for the group's 0x8817
		    // value.
		    if(getLaunchParameters().getEventChannels().getEventName() != null) {

		    	tagBytes.writeShort(0x8818);
		    	// The length field is one byte, so a name is only read back whole up to 255
		    	// characters. writeBytes also keeps only the low eight bits of each char.
		    	tagBytes.writeByte((byte)getLaunchParameters().getEventChannels().getEventName().length());
		    	tagBytes.writeBytes(getLaunchParameters().getEventChannels().getEventName());
		    }

		    tagBytes.writeShort(0x8819);
		    tagBytes.writeByte(4);
		    // The id and length are already written, so on a failed conversion four zero bytes
		    // still fill the declared length and keep the stream aligned. Passing through
		    // Double.toString and Float.parseFloat stores the nearest float, so 0.1 goes out as
		    // the bits of 0.1f.
		    try {

		    	String strEventStepValue = Double.toString(getLaunchParameters().
		    			getEventChannels().getEventStepValue());
		        tagBytes.writeInt(Float.floatToIntBits(Float.parseFloat(strEventStepValue)));
		    } catch(Exception e) {
		        tagBytes.writeInt(0);
		    }

			if (getLaunchParameters().getEventChannels().getEventUnits() != null) {

				tagBytes.writeShort(0x8821);
				tagBytes.writeByte((byte)getLaunchParameters().getEventChannels().getEventUnits().length());
				tagBytes.writeBytes(getLaunchParameters().getEventChannels().getEventUnits());
			}

		    tagBytes.writeShort(0x8811);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8815);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8888);
		    tagBytes.writeByte(0);

			tagBytes.writeShort(0x8817);
			tagBytes.writeByte(1);
			tagBytes.writeByte(8);
			// State groups always carry 0x8818. A null label is sent as length 0 rather than
			// dropping the tag, unlike the event name above.
			tagBytes.writeShort(0x8818);

			// Code 8 carries the line 1 open label and code 9, in the next group, carries the
			// close label. The same pairing holds for codes 10/11 on line 2 and 12/13 on line 3.
			if (getLaunchParameters().getEventChannels().getLine1Open() != null) {

				tagBytes.writeByte((byte)getLaunchParameters().getEventChannels().getLine1Open().length());
				tagBytes.writeBytes(getLaunchParameters().getEventChannels().getLine1Open());
			} else {
				tagBytes.writeByte(0);
			}

			if (getLaunchParameters().getEventChannels().getState1Name() != null) {

				tagBytes.writeShort(0x880A);
				tagBytes.writeByte((byte)getLaunchParameters().getEventChannels().getState1Name().length());
		    	tagBytes.writeBytes(getLaunchParameters().getEventChannels().getState1Name());
			}

		    tagBytes.writeShort(0x8811);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8815);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8888);
		    tagBytes.writeByte(0);

			tagBytes.writeShort(0x8817);
			tagBytes.writeByte(1);
			tagBytes.writeByte(9);
			tagBytes.writeShort(0x8818);

			if (getLaunchParameters().getEventChannels().getLine1Close() != null) {

				tagBytes.writeByte((byte)getLaunchParameters().getEventChannels().getLine1Close().length());
				tagBytes.writeBytes(getLaunchParameters().getEventChannels().getLine1Close());
			} else {
				tagBytes.writeByte(0);
			}

			if (getLaunchParameters().getEventChannels().getState1Name() != null) {

				tagBytes.writeShort(0x880A);
				tagBytes.writeByte((byte)getLaunchParameters().getEventChannels().getState1Name().length());
		    	tagBytes.writeBytes(getLaunchParameters().getEventChannels().getState1Name());
			}

		    tagBytes.writeShort(0x8811);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8815);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8888);
		    tagBytes.writeByte(0);

			tagBytes.writeShort(0x8817);
			tagBytes.writeByte(1);
			tagBytes.writeByte(0xA);
			tagBytes.writeShort(0x8818);
			if (getLaunchParameters().getEventChannels().getLine2Open() != null) {

				tagBytes.writeByte((byte)getLaunchParameters().getEventChannels().getLine2Open().length());
				tagBytes.writeBytes(getLaunchParameters().getEventChannels().getLine2Open());
			} else {
				tagBytes.writeByte(0);
			}

			if (getLaunchParameters().getEventChannels().getState2Name() != null) {

				tagBytes.writeShort(0x880A);
				tagBytes.writeByte((byte)getLaunchParameters().getEventChannels().getState2Name().length());
		    	tagBytes.writeBytes(getLaunchParameters().getEventChannels().getState2Name());
			}

		    tagBytes.writeShort(0x8811);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8815);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8888);
		    tagBytes.writeByte(0);

			tagBytes.writeShort(0x8817);
			tagBytes.writeByte(1);
			tagBytes.writeByte(0xB);
			tagBytes.writeShort(0x8818);
			if (getLaunchParameters().getEventChannels().getLine2Close() != null) {

				tagBytes.writeByte((byte)getLaunchParameters().getEventChannels().getLine2Close().length());
				tagBytes.writeBytes(getLaunchParameters().getEventChannels().getLine2Close());
			} else {
				tagBytes.writeByte(0);
			}

			if (getLaunchParameters().getEventChannels().getState2Name() != null) {

				tagBytes.writeShort(0x880A);
				tagBytes.writeByte((byte)getLaunchParameters().getEventChannels().getState2Name().length());
		    	tagBytes.writeBytes(getLaunchParameters().getEventChannels().getState2Name());
			}
		    tagBytes.writeShort(0x8811);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8815);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8888);
		    tagBytes.writeByte(0);

			tagBytes.writeShort(0x8817);
			tagBytes.writeByte(1);
			tagBytes.writeByte(0xC);
			tagBytes.writeShort(0x8818);
			if (getLaunchParameters().getEventChannels().getLine3Open() != null) {

				tagBytes.writeByte((byte)getLaunchParameters().getEventChannels().getLine3Open().length());
				tagBytes.writeBytes(getLaunchParameters().getEventChannels().getLine3Open());
			} else {
				tagBytes.writeByte(0);
			}

			if (getLaunchParameters().getEventChannels().getState3Name() != null) {

				tagBytes.writeShort(0x880A);
				tagBytes.writeByte((byte)getLaunchParameters().getEventChannels().getState3Name().length());
				tagBytes.writeBytes(getLaunchParameters().getEventChannels().getState3Name());
			}

		    tagBytes.writeShort(0x8811);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8815);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8888);
		    tagBytes.writeByte(0);

			tagBytes.writeShort(0x8817);
			tagBytes.writeByte(1);
			tagBytes.writeByte(0xD);
			tagBytes.writeShort(0x8818);
			if (getLaunchParameters().getEventChannels().getLine3Close() != null) {

				tagBytes.writeByte((byte)getLaunchParameters().getEventChannels().getLine3Close().length());
				tagBytes.writeBytes(getLaunchParameters().getEventChannels().getLine3Close());
			} else {
				tagBytes.writeByte(0);
			}

			if (getLaunchParameters().getEventChannels().getState3Name() != null) {

				tagBytes.writeShort(0x880A);
				tagBytes.writeByte((byte)getLaunchParameters().getEventChannels().getState3Name().length());
		    	tagBytes.writeBytes(getLaunchParameters().getEventChannels().getState3Name());
			}

		    tagBytes.writeShort(0x8811);
		    tagBytes.writeByte(0);

		}
		catch (Exception e) {	// if there is any problem adding to stream, just return a default mask

		    // On any write failure the mask goes back to zero, so the result's leading bytes are
		    // both 0 and the stream may hold a partial configuration.
		    iChanMask = 0;

		}

		// The mask is stored big-endian in the first two of nine bytes, and the other seven stay
		// zero. For mask 0x0001 the array starts 0x00, 0x01.
		byChannelMask[0] = (byte)((iChanMask >> 8) & 0xFF);
		byChannelMask[1] = (byte)(iChanMask & 0xFF);

		return(byChannelMask);

    }

    /**
       This override is specific to the HOBO 3-State/1-Event Logger
		Sensor data needs to be written here for the
		logger so that it may be configured properly.
	*/
	public boolean constructSensorData(DataOutputStream tagBytes) {

         // Writes the same group layout as writeChannelConfiguration, but labels come from
         // getEventDescription and getEventProperty for codes 7 to 13, the scale is fixed at 1.0
         // and the units at "units". A null label or property throws on length(), and the catch
         // turns that into a false return.
         boolean bResult = true;
		try {

			tagBytes.writeShort(0x8816);
			tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8888);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x880B);
		    tagBytes.writeByte(1);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x880C);
		    tagBytes.writeByte(1);
		    tagBytes.writeByte(0);

		   tagBytes.writeShort(0x8811);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8815);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8888);
		    tagBytes.writeByte(0);


		    tagBytes.writeShort(0x8817);
		    tagBytes.writeByte(1);
		    tagBytes.writeByte(0x07);
		    tagBytes.writeShort(0x8818);
		    tagBytes.writeByte((byte)getEventProperty(7).length());
		    tagBytes.writeBytes(getEventProperty(7));

		    tagBytes.writeShort(0x8819);
		    tagBytes.writeByte(4);
		    float fTotalScale = 1.0f;
  		    tagBytes.writeInt(Float.floatToIntBits(fTotalScale));

		    tagBytes.writeShort(0x8821);
		    String strUnits = new String("units");
		    tagBytes.writeByte((byte)strUnits.length());
		    tagBytes.writeBytes(strUnits);

		    tagBytes.writeShort(0x8811);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8815);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8888);
		    tagBytes.writeByte(0);


		    // state tag 1
			tagBytes.writeShort(0x8817);
			tagBytes.writeByte(1);
			tagBytes.writeByte(0x08);
			tagBytes.writeShort(0x8818);
			tagBytes.writeByte((byte)getEventDescription(8).length());
	        tagBytes.writeBytes(getEventDescription(8));
			tagBytes.writeShort(0x880A);
			tagBytes.writeByte((byte)getEventProperty(8).length());
	        tagBytes.writeBytes(getEventProperty(8));

		    tagBytes.writeShort(0x8811);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8815);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8888);
		    tagBytes.writeByte(0);


 		    // state tag 1
			tagBytes.writeShort(0x8817);
			tagBytes.writeByte(1);
			tagBytes.writeByte(0x09);
			tagBytes.writeShort(0x8818);
			tagBytes.writeByte((byte)getEventDescription(9).length());
 	        tagBytes.writeBytes(getEventDescription(9));
			tagBytes.writeShort(0x880A);
			tagBytes.writeByte((byte)getEventProperty(9).length());
   	        tagBytes.writeBytes(getEventProperty(9));

		    tagBytes.writeShort(0x8811);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8815);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8888);
		    tagBytes.writeByte(0);


		    // state tag 2
			tagBytes.writeShort(0x8817);
			tagBytes.writeByte(1);
			tagBytes.writeByte(0x0A);
			tagBytes.writeShort(0x8818);
			tagBytes.writeByte((byte)getEventDescription(10).length());
 	        tagBytes.writeBytes(getEventDescription(10));
			tagBytes.writeShort(0x880A);
			tagBytes.writeByte((byte)getEventProperty(10).length());
   	        tagBytes.writeBytes(getEventProperty(10));

		    tagBytes.writeShort(0x8811);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8815);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8888);
		    tagBytes.writeByte(0);


 		    // state tag 2
			tagBytes.writeShort(0x8817);
			tagBytes.writeByte(1);
			tagBytes.writeByte(0x0B);
			tagBytes.writeShort(0x8818);
			tagBytes.writeByte((byte)getEventDescription(11).length());
	        tagBytes.writeBytes(getEventDescription(11));
			tagBytes.writeShort(0x880A);
			tagBytes.writeByte((byte)getEventProperty(11).length());
   	        tagBytes.writeBytes(getEventProperty(11));

		    tagBytes.writeShort(0x8811);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8815);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8888);
		    tagBytes.writeByte(0);


		    // state tag 3
			tagBytes.writeShort(0x8817);
			tagBytes.writeByte(1);
			tagBytes.writeByte(0x0C);
			tagBytes.writeShort(0x8818);
			tagBytes.writeByte((byte)getEventDescription(12).length());
	        tagBytes.writeBytes(getEventDescription(12));
			tagBytes.writeShort(0x880A);
			tagBytes.writeByte((byte)getEventProperty(12).length());
   	        tagBytes.writeBytes(getEventProperty(12));

		    tagBytes.writeShort(0x8811);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8815);
		    tagBytes.writeByte(0);

		    tagBytes.writeShort(0x8888);
		    tagBytes.writeByte(0);


 		    // state tag 3
			tagBytes.writeShort(0x8817);
			tagBytes.writeByte(1);
			tagBytes.writeByte(0x0D);
			tagBytes.writeShort(0x8818);
			tagBytes.writeByte((byte)getEventDescription(13).length());
	        tagBytes.writeBytes(getEventDescription(13));
			tagBytes.writeShort(0x880A);
			tagBytes.writeByte((byte)getEventProperty(13).length());
   	        tagBytes.writeBytes(getEventProperty(13));

		    tagBytes.writeShort(0x8811);
		    tagBytes.writeByte(0);

		}
		catch (Exception e) {

			bResult = false;

		}

		return(bResult);
	}

	/**
    *****************************************************************************
    * getCurrentReading
    *
    * This method is responsible for returning a snapshot of the battery reading
    * and the current state and event values of the logger.
    *
    * @param	iInputLength: Not used by this logger.
    * @param	convert: Indicates whether the values are intended for
     *									English or Metric Units.
    * @param	byResponseBuffer: The response received by the USB device, or null
    *								to read it from the logger.
    * @return	OParameters: The readings and the status of the request.
    ****************************************************************************
    **/
    public OParameters getCurrentReading(final int iInputLength,final boolean convert,
	byte[] byResponseBuffer) throws OException {

        // The battery value is always added first. The three state parameters and the event
        // parameter follow only when executeEVENTSTCommand reports true, yet the result is still
        // marked successful without them.
        m_iLastStatus = 0;
	    final OParameters objResponse = new OParameters(6);

	    int[] iChannelData = {0,0};			// length = 2 for this with only 1 channel of data
	    double dCurrentValue = 0.0;

	    objResponse.m_bReturnValue = false;

		if (byResponseBuffer == null) {

	        try {

    	        byResponseBuffer = executeNEWREADCommand();

	        }
	        catch (OException objODFEx) {

				getOnsetSystem().writeLoggingMessage(Level.FINER, new StringBuffer().append("Exception caught in getCurrentReading, Severity=").
				append(objODFEx.getSeverity()).append(", status code=").append(objODFEx.getStatus()).append(", message=").
				append(objODFEx.getMessage()).toString());
				// Severity 3 and above is passed on. Lower severities end the read with status
				// 2013 and m_bReturnValue left false.
				if (objODFEx.getSeverity() >= 3) {

					throw new OException(objODFEx);
				} else {

					objResponse.m_iReturnStatusCode = 2013;
					m_iLastStatus = 2013;
					return(objResponse);

				}

	        }
	    }

	    // Acquire the index for the appropriate channel
	    final DecimalFormat objFormatter = new DecimalFormat();

		int iSourceChannelIndex = UF280_BATT_OFFSET;
        // Requires setUpChannels to have filled the collection; index 0 is the battery channel.
        OChannel olChannel = (OChannel)m_objChannelCollection.get(iSourceChannelIndex);

        try {

			iChannelData[0] = OSample.intGetXBits(byResponseBuffer, olChannel.getRawBitOffset() ,
						olChannel.getBitSize());

        }
        catch(Exception e) {

			// On failure the raw value stays 0 and is still converted and reported.
			e.printStackTrace();

        }

        olChannel.setTempRawValue(iChannelData[0]);
	    String strCurrentValue;
	    String strUnit;
        OMeasurement olMeasurement;
        if ((olMeasurement = olChannel.getObjMeasurement()) != null) {

			// Xfer receives the two-element array, but only element 0 is filled here.
			dCurrentValue = olMeasurement.Xfer(iChannelData);
	    if (convert) {	// Convert the values if necessary.

			dCurrentValue = olMeasurement.convertTo(dCurrentValue,	olMeasurement.getPrefUSUnitIndex());

	    }
		olChannel.setIndividualValue(dCurrentValue);
	    strCurrentValue = olMeasurement.getLongProp();

	    if (convert) {

			strUnit = olMeasurement.getUnitOptions()[olMeasurement.getPrefUSUnitIndex()];

	    } else {

			strUnit = olMeasurement.getUnitOptions()[olMeasurement.getPrefSIUnitIndex()];

	    }

        } else {

			strCurrentValue = olChannel.getLongDescription();
			strUnit = olChannel.getCurrentUnit();

        }

        // The value shown is the channel's stored individual value, which this call only updates
        // when a measurement is set.
        objFormatter.applyPattern(olChannel.getValuePattern());
        objFormatter.format(olChannel.getIndividualValue());
	    objResponse.addParam(-1,objFormatter.format(olChannel.getIndividualValue()),
				strCurrentValue, strUnit, "",
						olChannel.isEnabled(), olChannel.getChanIdentifier());

	    String strState = "";
		String strCyclicStateUnit = "";

	    // Event information.
		// Event status is contained in the two response bytes beginning at offset 2.  Event counter
		// is contained in the two bytes beginning at offset 6.
		try {

			boolean bRunning = executeEVENTSTCommand();
			if (bRunning) {

				// Both are two-byte fields read from the EVENTST response at offsets 2 and 6.
				// Lines 1, 2 and 3 map to status bits 8, 10 and 12. With status 0x0500, lines 1
				// and 2 report their low label and "0", and line 3 reports its high label and "1".
				int iEventStatus = OLoggerUtilities.convertToInteger(m_byResponse, 2, 2);
				int iEventCount = OLoggerUtilities.convertToInteger(m_byResponse, 6, 2);
				// State 1 stuff
				// Lookup the current event state for the first state
				olChannel = (OChannel)m_objChannelCollection.get(UF280_LINE1_OFFSET);

				String strStateName = olChannel.getEventOrStateName();
				boolean close = false;
				if (((iEventStatus >> 8) & 0x01) == 1) {

					close = true;
					strState = olChannel.getChannelLowDescription();
					strCyclicStateUnit = "0";

				}

				if (!close) {

					strState = olChannel.getChannelHighDescription();
					strCyclicStateUnit = "1";

				}

				objResponse.addParam(-1, strState, strStateName,
									strCyclicStateUnit,"",true, 10);

				// State 2 stuff
				// Lookup the current event state for the second state
				olChannel = (OChannel)m_objChannelCollection.get(UF280_LINE2_OFFSET);

				strStateName = olChannel.getEventOrStateName();
				close = false;
				if (((iEventStatus >> 10) & 0x01) == 1) {

					close = true;
					strState = olChannel.getChannelLowDescription();
					strCyclicStateUnit = "0";

				}

				if (!close) {

					strState = olChannel.getChannelHighDescription();
					strCyclicStateUnit = "1";

				}

				objResponse.addParam(-1, strState, strStateName,
									strCyclicStateUnit,"",true, 10);

				// State 3 stuff
				// Lookup the current event state for the third state
				olChannel = (OChannel)m_objChannelCollection.get(UF280_LINE3_OFFSET);

				strStateName = olChannel.getEventOrStateName();
				close = false;
				if (((iEventStatus >> 12) & 0x01) == 1) {

					close = true;
					strState = olChannel.getChannelLowDescription();
					strCyclicStateUnit = "0";

				}

				if (!close) {

					strState = olChannel.getChannelHighDescription();
					strCyclicStateUnit = "1";

				}


				objResponse.addParam(-1, strState, strStateName,
									strCyclicStateUnit,"",true, 10);

				// Event stuff
				// Lookup the current event state for the running event

				olChannel = (OChannel)m_objChannelCollection.get(UF280_EVENT_OFFSET);

				strCyclicStateUnit = Double.toString(olChannel.getEventStepValue());
				String strUnitName = olChannel.getEventUnits();
				String strEventName = olChannel.getEventOrStateName();

				// Bit 7 of the counter field decides whether the step value or an empty string is
				// shown for the event.
				if (((iEventCount >> 7) & 0x01) == 1) {
					objResponse.addParam(-1, strCyclicStateUnit,
										strEventName, strUnitName,"",true, 9);
				} else {
					objResponse.addParam(-1, "",
										strEventName, strUnitName,"",true, 9);

				}

			}

		} catch (OException odfEx) {

			throw new OException(odfEx);

		} catch (Exception Ex) {

			// Any failure in the event section that is not an OException becomes status 2014.
			throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER, OMessageLibrary.getMessage(OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER));

		}


	    objResponse.m_bReturnValue = true;

	    return(objResponse);

	}

	/**
	 * This logger does not report a wrap count.
	 * @return always 0
	 */
    public short getWrapCount() {
		return(0);
	}

	/**
	   This method should be overriden when it is discovered that a channel
	   has different properties than the default set in OChannel
	 */
	public boolean hasButton() {return true;};

	/**
	   This method should be overriden when it is discovered that a channel
	   has different properties than the default set in OChannel
	 */
	public boolean hasCoupler() {return false;};

	/**
	   This method should be overriden when it is discovered that a channel
	   has different properties than the default set in OChannel
	 */
    public boolean hasLED() {return true;}

	/**
	   This method should be overriden when it is discovered that a channel
	   has different properties than the default set in OChannel
	 */
	public boolean hasStateBattery() {return false;};

	/**
	   This method should be overriden when it is discovered that a channel
	   has different properties than the default set in OChannel
	 */
	public boolean supportsTriggeredStart() {return true;};

	/**
	   This method should be overriden when it is discovered that a channel
	   has different properties than the default set in OChannel
	 */
	public boolean hasEventOrStateChannels() {return true;}

	/**
	 * Adds the value for the event and state channels.  An event adds the step value to the
	 * running value of the event channel; a state change adds 0.0 or 1.0 to its state channel.
	 *
	 * @param objDataSet data set that holds the channels
	 * @param byDataType the define channel type for the current data type
	 * @param ldTimeStamp the time stamp
	 * @return boolean	True = handled, False = unknown data type
	 */
	public boolean processEventChannelData(ODataSet objDataSet, byte byDataType, long ldTimeStamp) {

		boolean success = true;

		try {

			switch (byDataType) {

				case 7:
					// Type 7 adds one step to the running total and records the total, not the
					// step. With a step of 0.5, three events record 0.5, 1.0 and 1.5. The total
					// starts from the value parsePreProcess set. Index 4 is the event channel's
					// position, UF280_EVENT_OFFSET.
					double value = ((OChannel)objDataSet.getChannels().get(4)).getRunningEventValue();
					value += ((OChannel)objDataSet.getChannels().get(4)).getEventStepValue();
					((OChannel)objDataSet.getChannels().get(4)).setRunningEventValue(value);
					((OChannel)objDataSet.getChannels().get(4)).getDataOArray().addItem(value);
					((OChannel)objDataSet.getChannels().get(4)).getEventTimeOArray().addItem(ldTimeStamp);

					break;

				// Types 8 to 13 pair up per line: the even code records 0.0 and the odd code
				// records 1.0, for lines 1, 2 and 3 in turn. These are the same codes written
				// after tag 0x8817 in writeChannelConfiguration.
				case 8:
					((OChannel)objDataSet.getChannels().get(UF280_LINE1_OFFSET)).getDataOArray().addItem(0.0);
					((OChannel)objDataSet.getChannels().get(UF280_LINE1_OFFSET)).getEventTimeOArray().addItem(ldTimeStamp);

					break;

				case 9:
					((OChannel)objDataSet.getChannels().get(UF280_LINE1_OFFSET)).getDataOArray().addItem(1.0);
					((OChannel)objDataSet.getChannels().get(UF280_LINE1_OFFSET)).getEventTimeOArray().addItem(ldTimeStamp);

					break;

				case 10:
					((OChannel)objDataSet.getChannels().get(UF280_LINE2_OFFSET)).getDataOArray().addItem(0.0);
					((OChannel)objDataSet.getChannels().get(UF280_LINE2_OFFSET)).getEventTimeOArray().addItem(ldTimeStamp);

					break;

				case 11:
					((OChannel)objDataSet.getChannels().get(UF280_LINE2_OFFSET)).getDataOArray().addItem(1.0);
					((OChannel)objDataSet.getChannels().get(UF280_LINE2_OFFSET)).getEventTimeOArray().addItem(ldTimeStamp);

					break;

				case 12:
					((OChannel)objDataSet.getChannels().get(UF280_LINE3_OFFSET)).getDataOArray().addItem(0.0);
					((OChannel)objDataSet.getChannels().get(UF280_LINE3_OFFSET)).getEventTimeOArray().addItem(ldTimeStamp);

					break;

				case 13:
					((OChannel)objDataSet.getChannels().get(UF280_LINE3_OFFSET)).getDataOArray().addItem(1.0);
					((OChannel)objDataSet.getChannels().get(UF280_LINE3_OFFSET)).getEventTimeOArray().addItem(ldTimeStamp);

					break;

				default:
					return(false);

			}

		} catch (Exception e) {

			// A failure here is only logged and success stays true, so only an unknown type makes
			// the caller see false.
			getOnsetSystem().writeLoggingMessage(new StringBuffer().append("Exception caught in processEventChannelData, msg = ").append(e.getMessage()).toString());
		}

		return(success);

	}

	/**
	   Adds the event and state channels found in the channel tag groups
	   to the launch parameters.
	 */
	public boolean deviceSpecificSetup(byte[] byExtendedTags)
    {

       // Starts from the 0x8816 tag and takes one group per 0x8815 tag, adding each state or event
       // channel to the launch parameters. Returns true in every case.
       int iChannelIndex = 0;
	   int iSearchMode = 0;
	   String strName = new String("");
	   OTagDataGroup olSrcGroup = null;

	   // obtain first channel tag group
	   iChannelIndex = m_objTagDataList.findTag(0x8816, 0, 0);

	   while (iChannelIndex > -1) {

		String strHigh = "";

		// obtain next channel tag group
		iChannelIndex = m_objTagDataList.findTag(0x8815, iChannelIndex, iSearchMode);
		// The first search uses mode 0 from the 0x8816 position; later ones use mode 1 from the
		// last group found.
		iSearchMode = 1;
		// continue re-tests the loop condition, so a -1 here ends the scan.
		if (iChannelIndex == -1) {
			continue;
		}

		olSrcGroup = (OTagDataGroup)m_objTagDataList.getTag(iChannelIndex);

		// search for valid HWM entry to obtain state information
		OTagData olState = olSrcGroup.getTagInGroup(0x8817, 0);

		// search for descriptive entry
		OTagData olName = olSrcGroup.getTagInGroup(0x8818, 0);

		// A group without 0x8817 stops the whole scan, so no later group is read.
		if (olState == null) {
			break;
		}

		// A missing name is rebuilt from the event entry for the group's 0x8817 value.
		if (olName == null) {

			// create tag name, because tag data is missing from metastream
		    // name obtained from OEvent
			olName = new OTagData(0x8818, 0, getEventEntry((byte)olState.getTagIntValue()).getDescription().getBytes());
		}

		// search for HWM Property for state
		OTagData olThisTag = olSrcGroup.getTagInGroup(0x880A, 0);
		if (olThisTag != null) {

			strHigh = new String(olThisTag.getTagDataBytes());

		}

		getLaunchParameters().getEventChannels().addChannel(olState.getTagIntValue(),
								   new String(olName.getTagDataBytes()),
								   strHigh);



		olThisTag = olSrcGroup.getTagInGroup(0x8819, 0);
       	if (olThisTag != null) {

			try {

	          	// Going through Float.toString keeps the short decimal form, so the bits of 0.1f
	          	// give 0.1 rather than 0.10000000149011612. A bad value adds 0.0, so every 0x8819
	          	// tag still adds exactly one value.
	          	float fEventValue = Float.intBitsToFloat(olThisTag.getTagIntValue());
               	String strEventValue = Float.toString(fEventValue);
	            double dEventValue = Double.parseDouble(strEventValue);
	            getLaunchParameters().getEventChannels().addEventValue(dEventValue);

          	} catch(Exception e) {

	          	getLaunchParameters().getEventChannels().addEventValue(0.0);

           	}

         }

        // event units
        olThisTag = olSrcGroup.getTagInGroup(0x8821, 0);
        if (olThisTag != null) {

			getLaunchParameters().getEventChannels().addEventUnits(new String(olThisTag.getTagDataBytes()));
		}

	   }

	   return(true);

    }

	/**
	   Nothing device specific is serialized for this logger.
	 */
	public boolean deviceSpecificSerialize(DataOutputStream tagBytes)
		throws OException {

		return(true);
	}

	/**
	   Real-time reading is not available for this logger; the messenger is
	   completed with an error code.
	 */
	public boolean realtimeRead(final OMessenger objMessenger,
		int redirect) {

		// Reports error 3002 at 0 percent; the method always returns false.
		objMessenger.setTaskComplete();
		objMessenger.setPercentComplete(0);
		objMessenger.setErrorCode(3002);

		return(false);

	}

	public String[] getExternalSensors() {
		// Holds one slot, left null.
		String ExternalSensorList[] = new String[1];
		return ExternalSensorList;
	}

	/**
	 * Sets the display format and the decimal places of the channel's measurement
	 * from the number of decimal places in the channel's event step value.
	 *
	 * @param olChannel The channel to calculate the pattern
	 */
	public void calculateRoundingPattern(OChannel olChannel) {

		int iDecPlaces = 0;
		boolean bPrev  = false;

		// These are saved first so the catch at the end can put back the measurement's format if
		// the new pattern cannot be applied.
		String strTempPattern = olChannel.getObjMeasurement().getCurrentDisplayFormat();
		double dTempNumDecPlaces = olChannel.getObjMeasurement().getNumDecPlaces();
	try {

		double dEventStepValue = olChannel.getEventStepValue();
		DecimalFormat localDecimalFormat = new DecimalFormat("#.##########");
		// The formatter shows at most ten fraction digits and drops trailing zeros. So 0.5 counts
		// one decimal, and a step small enough to format as "0" counts none. The separator is
		// compared through the same formatter's symbols, so a comma separator under the default
		// locale is still found.
		String strTestValue1 = new String(localDecimalFormat.format(dEventStepValue));
		// count the digits after the decimal separator
		for (int counter = 0; counter < strTestValue1.length(); counter++) {

			// Counting starts on the character after the separator, so a minus sign or the integer
			// digits never add to the count.
			if (bPrev) {
				iDecPlaces++;
			}
			if (strTestValue1.charAt(counter) == localDecimalFormat.getDecimalFormatSymbols().getDecimalSeparator()) {

				bPrev = true;

			}

		}

	 } catch (Exception e) {
		// Any failure while reading or formatting the step falls back to two decimal places.
		iDecPlaces = 2;
	 }

	 try {
			// For a step of 0.25 there are two decimals, so the pattern becomes
			// "#,##0.00;-#,##0.00" and the decimal-places value becomes 0.01. With zero decimals
			// negEndString stays ".", which Double.parseDouble rejects, so the catch below
			// restores the saved format and decimal places.
			String newValuePattern = new String("#,##" + "0" + ".");
			String newNegValuePattern = new String("-#,##" + "0" + ".");
			String negEndString = new String(".");
			for (int counter = 0; counter < iDecPlaces; counter++) {

				newValuePattern = newValuePattern + "0";
				newNegValuePattern = newNegValuePattern + "0";

				if (counter == iDecPlaces - 1) {

					negEndString = negEndString + "1";

				} else {

					negEndString = negEndString + "0";

				}

			}

			newValuePattern = newValuePattern + ";" + newNegValuePattern;
			olChannel.getObjMeasurement().setDisplayFormat(newValuePattern);
			olChannel.getObjMeasurement().setNumDecPlaces(Double.parseDouble(negEndString));

		} catch (Exception e) {
			olChannel.getObjMeasurement().setDisplayFormat(strTempPattern);
			olChannel.getObjMeasurement().setNumDecPlaces(dTempNumDecPlaces);

	}
	}

}
