package RalreVan;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
*	<code>OLoggerUF293</code> is the OLogger representation of a TidbiT
*	Temperature Logger.
*/
public class OLoggerUF293 extends OLoggerUSB
{

	/**
	 *	The integer ID for a TidbiT Logger
	 */
	protected final short LOGGER_DEVICE_ID = 293;
	/**
	 * 	The String manufacturer name for a TidbiT Logger
	 */
	protected final String LOGGER_MFG_NAME = "Example Instruments Inc.";
	/**
	 *	The String product name for a TidbiT Logger
	 */
	protected final String LOGGER_PRODUCT_NAME = "TidbiT UTBI-001 Temp";
	/**
	 * 	The current version number for a TidbiT Logger
	 */
	protected final short LOGGER_VERSION_NUMBER = 1;
	/**
	 *	The DTF Code Behavior for a TidbiT Logger
	 */
	protected final short LOGGER_DTF_BEHAVIOR = 0x2002;
	/**
	 * 	The DTF file version for a TidbiT Logger
	 */
	protected final short LOGGER_DTF_VERSION = 1;
	/**
	 *	The starting battery level for a TidbiT Logger
	 */
	protected final float  LOGGER_START_BATTERY = 3.02f;
	/**
	 * 	The LOGGER_BLOCK_SIZE is the number of 8-bit bytes which are read
	 *	from the file system in a read or write operation
	 */
	protected final int LOGGER_BLOCK_SIZE = 64;
	/**
	 *	The LOGGER_MEMORY_SIZE is the number of 8-bit bytes that this Logger's
	 *	memory can store
	 */
	protected final int LOGGER_MEMORY_SIZE = 65536;

	protected final int CFR_SIGNATURE_SIZE = 256;
	/**
	*	Number of bits that the temperature channel data occupies in the
	* 	raw block of data
	*/
	protected final int UF293_TEMP_CHAN_BITS = 12;
	/**
	*	Number of bits that the battery channel data occupies in the
	* 	raw block of data
	*/
	protected final int UF293_BATT_CHAN_BITS = 8;
	/**
	*	The array offset in the channel array for the temperature data
	*/
	protected final int UF293_TEMP_OFFSET = 0;
	/**
	*	The array offset in the channel array for the battery level data
	*/
	protected final int UF293_BATT_OFFSET = 1;
	/**
	*	The number of channels
	*/
	protected final int UF293_CHAN_COUNT = 2;
	/**
	*	The bit offset for the start of the temperature data in the raw data
	*	block
	*/
	protected final int UF293_TEMP_BIT_OFFSET = 0;
	/**
	*	The bit offset for the battery level data in the raw data block
	*/
	protected final int UF293_BATT_BIT_OFFSET = 12;
	/**
	*	The maximum number of intervals that may occur in this logger
	*/
	protected final int MAXIMUM_INTERVAL_COUNT = 8;
	/**
	 * 	The packet size for intervals
	 */
	protected final int INTERVAL_SIZE = 23;

	/**
	*	Construct a non-initialized <code>OLoggerUF293</code>.
	*	It is expected that the <code>initObject</code> method
	*	will follow this constructor.
	*/
	public OLoggerUF293()
	{

	}


	/**
	*	Constructs an <code>OLoggerUF293</code> with a specific
	*	system and a specific device.
	*	@param  objSystemRef A reference to the calling <code>OnsetSystem</code>
	* 	@param  objDevice A reference to the new <code>ODevice</code>
	*/
	public OLoggerUF293(OnsetSystem objSystemRef, ODevice objDevice)
	{
		super(objSystemRef, objDevice);
		initObject(objSystemRef, objDevice);
	}


	/**
	*	Initializes the new <code>OLoggerUF293</code>:
	*	memory size, identification, time zone, battery and
	*	event descriptions.
	*	@param objSystemRef A reference to the calling <code>OnsetSystem</code>
	* 	@param objDevice A reference to the device of the new logger
	*/
	public void initObject(OnsetSystem objSystemRef, ODevice objDevice)
	{
		super.initObject(objSystemRef, objDevice);

		m_ODeviceRef = objDevice;
		getConnection(objSystemRef, objDevice);
		//set memory size value to it can be used in OLoggerBase initObject()
		setMemorySize(LOGGER_MEMORY_SIZE);
		setNativeMemorySize(LOGGER_MEMORY_SIZE);

		// With 65536 bytes in 64-byte blocks this comes to 1024. The memory size must be set above
		// first, or the count is taken from the old value.
		m_iLastBlock		= (super.getMemorySize()/LOGGER_BLOCK_SIZE);

		m_objChannelCollection = new ArrayList(UF293_CHAN_COUNT);

		// The buffer holds the signature area plus the full memory image: 256 + 65536 = 65792
		// bytes.
		m_objResponseData = new OResponseData(CFR_SIGNATURE_SIZE + LOGGER_MEMORY_SIZE);

		setProductID(LOGGER_DEVICE_ID);
		setVersionNumber(LOGGER_VERSION_NUMBER);
		setManufacturer(new String(LOGGER_MFG_NAME));
		setProductName(new String(LOGGER_PRODUCT_NAME));
		setDeploymentCount(0);
		setReadDelay(100);

		setCreationDate(Calendar.getInstance());

		TimeZone oTZ = TimeZone.getDefault();

		// getRawOffset is in milliseconds and leaves out daylight saving, so dividing gives
		// seconds; for example, -18000000 ms becomes -18000.
		setStartTZOffset(oTZ.getRawOffset()/1000);

		// This reads the creation date set above, so setCreationDate must run before it.
		setTZisDST(oTZ.inDaylightTime(getCreationDate().getTime()));
		setStartTZString(new String(oTZ.getDisplayName()));
		setDTFBehavior(LOGGER_DTF_BEHAVIOR);
		setDTFVersion(LOGGER_DTF_VERSION);
		setStartBattery(LOGGER_START_BATTERY);

		// The battery channel for a Tidbit is always in slot 1
		setBatteryChannel(1);

		//set the event descriptions
		OLEvent evntNew = getEventEntry((byte)0);
		// Event entries 0 and 1 carry the coupler detach and attach descriptions.
		evntNew.setDescription("Coupler Detached");
		evntNew = getEventEntry((byte)1);
		evntNew.setDescription("Coupler Attached");

	}

	/**
	*	Sets up the Channel objects associated with this Logger.
	*	This TidbiT has two channels, temperature and battery, each
	*	enabled or disabled according to the enable flags.
	*	@return 2 regardless of the number of channels enabled
	*/
	public int setUpChannels() throws OException
	{
		OChannel                objChan;
		OChannelTag		      	objTempChannel;
		int                     iEnableFlag, iCount;
		int                     iStartBitOffset;
		int                     iBit;


		// The temp channel is always in slot 0; the battery channel is always in slot 1

		iBit = 1;
		iStartBitOffset = 0;

		iEnableFlag = 0;

		// A running logger whose header was not recovered is asked for its enable flags directly.
		// Otherwise the flags come from the stored tag data.
		if( isRunning() && !wasHeaderRecovered() )
		{
			try
			{
				iEnableFlag = executeGETCHANCommand();
			}
			catch(Exception err)
			{
				// Only the message of the cause is kept in the new exception.
				throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER, err.getMessage());
			}
		}
		else 	// read the enable flags from the tag data
		{
			for(iCount = 0; iCount < UF293_CHAN_COUNT; iCount++)
			{
				objTempChannel = new OChannelTag();
				// A group missing from the tag data leaves its bit clear, so that channel is built
				// disabled.
				if(objTempChannel.getGroupData(m_objTagDataList.tags, iCount))
				{
					if(objTempChannel.isEnabled())
						iEnableFlag |= iBit;
				}

				// Bit 0 is temperature and bit 1 is battery; a flag of 0x3 enables both.
				iBit <<= 1;
			}
		}

		// The list is cleared so that repeated calls rebuild it rather than append to it.
		if( m_objChannelCollection.size() > 0 )
			m_objChannelCollection.clear();

		// Temperature takes bits 0-11 of each sample and battery takes bits 12-19, 20 bits in all.
		// The offsets here and below must stay in step with the bit widths.
		objChan = new OChannel(UF293_TEMP_CHAN_BITS, 0, 0, 1, (iEnableFlag & 0x1) > 0, this);
		objChan.setObjMeasurement(new OMTemp_Thermistor());
		objChan.setLongDescription(objChan.getMeasurementObj().getLongProp());
		objChan.setShortDescription(objChan.getMeasurementObj().getProp());
		objChan.setBitOffsetInChanData(0);
		objChan.setRawBitOffset(iStartBitOffset);
		m_objChannelCollection.add(objChan);

		objChan = new OChannel(UF293_BATT_CHAN_BITS, 0, 1, 5, (iEnableFlag & 0x2) > 0, this);
		objChan.setObjMeasurement(new OMVoltage_StdBattery());
		objChan.setLongDescription(objChan.getMeasurementObj().getLongProp());
		objChan.setShortDescription(objChan.getMeasurementObj().getProp());
		objChan.setBattery(true);
		objChan.setBitOffsetInChanData(UF293_TEMP_CHAN_BITS);
		objChan.setRawBitOffset(UF293_TEMP_CHAN_BITS);
		m_objChannelCollection.add(objChan);

		return 2;
	}

	/************************************************************
	 This method constructs the sensor layers in the sensor data portion
	 of the startup data, one set of layers per channel
	 ***********************************************************/
	public boolean constructSensorData(DataOutputStream outStream)
	{
		try
		{
			// The two layer sets differ only in the byte written after 0x880b: 1 in the first set,
			// 0 in the second.
			outStream.writeShort(0x8816);
			outStream.writeByte(0x00);
			outStream.writeShort(0x8888);
			outStream.writeByte(0x0);
			outStream.writeShort(0x880b);
			outStream.writeByte(0x1);
			outStream.writeByte(1);

			outStream.writeShort(0x880c);
			outStream.writeByte(1);
			outStream.writeByte(1);

			outStream.writeShort(0x8811);
			outStream.writeByte(0x0);


			outStream.writeShort(0x8816);
			outStream.writeByte(0x00);
			outStream.writeShort(0x8888);
			outStream.writeByte(0x0);
			outStream.writeShort(0x880b);
			outStream.writeByte(0x1);
			outStream.writeByte(0);

			outStream.writeShort(0x880c);
			outStream.writeByte(1);
			outStream.writeByte(1);

			outStream.writeShort(0x8811);
			outStream.writeByte(0x0);
		}
		catch(Exception objE)
		{
			// Any write failure returns false, and bytes already written stay in the stream.
			return false;
		}

		return true;
	}


	public String[] getExternalSensors()
	{
		String arList[];

		// This logger can not have external sensors
		arList = new String[1];

		return arList;
	}

   /**
	*	Returns the number of times that the memory has wrapped
	*	for this logger
	*/
	public short getWrapCount()
	{
		// This logger never reports a wrap.
		return 0;
	}

	/**
	 * Returns true if the logger supports a triggered start
	 */
	public boolean supportsTriggeredStart()
	{
		boolean bResult = false;
		// Supported from firmware version 265 on
		if (getDevice().getVersionNumber() >= 265)
			bResult = true;
		return bResult;
	}

	/**
	 * 	Returns if the Logger has a button
	 */
	public boolean hasButton()
	{
		return false;
	}

	/**
	*	Returns if the logger has a coupler or not
	*/
	public boolean hasCoupler()
	{
		return true;
	}

	/**
	*	Returns true if this logger has an LED and false if not
	*/
	public boolean hasLED()
	{
		return true;
	}

	/**
	*	Returns if the Logger can be blinked or not
	*/
	public static boolean isBlinkable()
	{
		return false;
	}

	/**
	*	Returns if the logger is battery state capable
	*/
	public boolean hasStateBattery()
	{
		return false;
	}

	/** The battery of this logger is not field replaceable. */
	public boolean isBatteryFieldReplaceable()
	{
		return false;
	}


	/**
	 * ASCII realtime reads are supported by this logger
	 */
	public boolean isASCIIRDSupported()
	{
		return true;
	}

	/**
	 * Realtime reads are not implemented for this logger; the task is
	 * completed at once with an error code.
	 */
	public boolean realtimeRead(OMessenger objReply, int iMaxIterations)
	{
		// The task is completed at once with error 3002 and nothing is read.
		objReply.setTaskComplete();
		objReply.setPercentComplete(0);
		objReply.setErrorCode(3002);
		return false;
	}


    public int getPotentialHeaderSize()
    {
		int iSize;
		try
		{
			iSize = super.getPotentialHeaderSize();
		}
		catch(Exception objE)
		{
			// If the base size cannot be had, counting starts from 0, which gives 177.
			iSize = 0;
		}

		// The net change over the base header size is +177.
		iSize -= 7;
		iSize += 184;
		return iSize;
    }


	public int getMaxIntervals()
	{
		return MAXIMUM_INTERVAL_COUNT;
	}
}
