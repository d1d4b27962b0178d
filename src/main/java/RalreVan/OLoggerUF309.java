package RalreVan;

import Milebex.UIMessageLibrary;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class OLoggerUF309 extends OLoggerUSB
{
	protected final short LOGGER_DEVICE_ID = 309;
	protected final String LOGGER_PRODUCT_NAME = "HOBO U14-001 Temp/RH";
	protected final short LOGGER_VERSION_NUMBER = 1;
	protected final short LOGGER_DTF_BEHAVIOR = 8194;  // 00100000 00000010 in binary
	protected final short LOGGER_DTF_VERSION = 1;
	protected final float LOGGER_START_BATTERY = 4.5f;
	protected final short DEFAULT_LOCKOUT_LOW = 1;
	protected final short DEFAULT_LOCKOUT_HIGH = 1;
	protected final double DEFAULT_TEMP_FOR_RH = 10.0d;
	protected final int LOGGER_BLOCK_SIZE = 64;
	protected final int LOGGER_MEMORY_SIZE = 64 * 1024;
	
	protected final int DEFAULT_SENSOR_INDEX = 0;
	
	// Constants for determining battery state
	protected final double FULL_BATTERY_VOLTAGE = 4.5d;
	protected final double LOW_BATTERY_VOLTAGE = 3.7d;
	protected final double DEAD_BATTERY_VOLTAGE = 2.4d;
	
	// Constants for determining displayable battery level (number of LEDs lit)
	protected final double FOUR_LED_BATTERY_VOLTAGE = 4.29d;
	protected final double THREE_LED_BATTERY_VOLTAGE = 3.978d;
	protected final double TWO_LED_BATTERY_VOLTAGE = 2.925d;
	protected final double ONE_LED_BATTERY_VOLTAGE = 2.4d;
	
	protected final int UF309_TEMP_CHAN_BITS = 12;
	protected final int UF309_RH_CHAN_BITS = 12;
	protected final int UF309_BATT_CHAN_BITS = 8;
	protected final int BITS_PER_SAMPLE_DFLT = 32;
	protected final int UF309_TEMP_OFFSET = 0;
	protected final int UF309_RH_OFFSET = 1;
	protected final int UF309_BATT_OFFSET = 2;
	protected final int UF309_CHAN_COUNT = 3;
	protected final int UF309_TEMP_BIT_OFFSET = 0;
	protected final int UF309_RH_BIT_OFFSET = UF309_TEMP_CHAN_BITS;
	/**
	 * Bit offsets 0, 12 and 24 pack 12 + 12 + 8 = 32 bits, the BITS_PER_SAMPLE_DFLT sample width.
	 */
	protected final int UF309_BATT_BIT_OFFSET = UF309_TEMP_CHAN_BITS + UF309_RH_CHAN_BITS;

	public final int ALARM_CHANNEL_COUNT = 2;
	static protected final int LOGGER_NEWREAD_PAUSE = 600;
	
    /**
     * Base Constructor for <code>OLoggerUF309</code> class instances.
     */
    public OLoggerUF309()
    {
        // This constructor does not call initObject, so memory, channels and alarm tables are not
        // set up here; only the battery type is set.
        super();
        setBatteryType((byte)4);
    }	// End of OLoggerUF309(void)
    
	/*============================================================================
	* function OLoggerUF309 -- publicly callable class constructor
	*==========================================================================*/
	public OLoggerUF309(OnsetSystem dependentSys, ODevice dependentDevice)
	{
		super(dependentSys, dependentDevice);
		initObject(dependentSys, dependentDevice);
		setBatteryType((byte)4);
	}
	
	/*============================================================================
	* function initobject - initialize class member variables
	* This method is called from the constructor.
	*==========================================================================*/
	public void initObject(OnsetSystem dependentSys, ODevice tmpODevice)
	{
		super.initObject(dependentSys, tmpODevice);
		m_ODeviceRef = tmpODevice;
		getConnection(dependentSys, tmpODevice);
		// Increase the read timeout.
		((OConnectUSB)getOConnect()).setUSBReadTimeout((short)500);
		setMemorySize(LOGGER_MEMORY_SIZE);
		setNativeMemorySize(LOGGER_MEMORY_SIZE);
		// 64 * 1024 bytes in 64-byte blocks gives 1024 blocks.
		m_iLastBlock = (super.getMemorySize() / LOGGER_BLOCK_SIZE);
		m_objChannelCollection = new ArrayList(5);
		m_objResponseData = new OResponseData(LOGGER_MEMORY_SIZE);
		setProductID(LOGGER_DEVICE_ID);
		setVersionNumber((short)tmpODevice.getVersionNumber());
		setManufacturer("Example Instruments");
		setProductName(LOGGER_PRODUCT_NAME);
		setDeploymentCount(0);
		setReadDelay(100);
		setCreationDate(Calendar.getInstance());
		TimeZone tz = TimeZone.getDefault();
		// getRawOffset is in milliseconds and excludes daylight saving. UTC-5 gives -18000000 ms,
		// which becomes -18000 s. Daylight saving is recorded separately below.
		int offset = tz.getRawOffset();
		offset = offset/1000; //Convert value to seconds

		// Logger time zone should be the same as platform time zone.	
		setStartTZOffset(offset);
		// Uses the creation date, so setCreationDate must run before this line.
		setTZisDST(tz.inDaylightTime(getCreationDate().getTime()));
		setStartTZString(tz.getDisplayName());
		setDTFBehavior(LOGGER_DTF_BEHAVIOR);
		setDTFVersion(LOGGER_DTF_VERSION);	

		// Set battery percentage constants.
		setStartBattery(LOGGER_START_BATTERY);
		setBatteryChannel(UF309_BATT_OFFSET);
		
		// Create Temp array of sensor values
		setTempAlarmSupported(true);
		createTemperatureArray();
		
		// Create RH array of sensor values
		setRHAlarmSupported(true);
		int tempVal;
		// The RH table is built from the raw equivalent of 10.0 degrees, which is looked up in the
		// temperature table. createTemperatureArray must therefore run before this line.
		tempVal = OChannel.convertSensorValueToRaw(this.getTempAlarmValues(), DEFAULT_TEMP_FOR_RH);
		createRHArray(tempVal);
	}

	/*============================================================================
	* function getDeadBatteryVoltage
	*==========================================================================*/
	protected double getDeadBatteryVoltage()
	{
		return DEAD_BATTERY_VOLTAGE;
	} // end getDeadBatteryVoltage
	
	/*============================================================================
	* function getLowBatteryVoltage
	*==========================================================================*/
	protected double getLowBatteryVoltage()
	{
		return LOW_BATTERY_VOLTAGE;
	} // end getLowBatteryVoltage
	
	/*============================================================================
	* function getFullBatteryVoltage
	*==========================================================================*/
	protected double getFullBatteryVoltage()
	{
		return FULL_BATTERY_VOLTAGE;
	} // end getFullBatteryVoltage
	
	/**
	 * function getDisplayableBatteryLevel -- Returns the number of green LEDs that
	 * should be illuminated for a battery voltage read from the logger.
	 * @param resVal The battery voltage in volts (V)
	 * @return The number of green LEDs that should be illuminated.
	 */
	public int getDisplayableBatteryLevel(double resVal)
	{
		// Thresholds are tested from the highest down and the first match wins. 4.0 V gives 3
		// LEDs, and anything below 2.4 V gives 0.
		if (resVal >= FOUR_LED_BATTERY_VOLTAGE)
		{
			return 4;
		}
		
		if (resVal >= THREE_LED_BATTERY_VOLTAGE)
		{
			return 3;
		}
		
		if (resVal >= TWO_LED_BATTERY_VOLTAGE)
		{
			return 2;
		}
		
		if (resVal >= ONE_LED_BATTERY_VOLTAGE)
		{
			return 1;
		}
		
		return 0;
	} // end getDisplayableBatteryLevel(double)

	/*===========================================================================
	* function getBatteryPercentage
	*==========================================================================*/
	public double getBatteryPercentage()
	{
		// The voltage is clamped to 2.4–4.5 V, so the result is always 0 to 100. For example, 3.7
		// V gives (3.7 - 2.4) / 2.1 ≈ 61.9%.
		double computedPercentage = 0.0d;
		double recordedBatteryVoltage = 0.0d;
		
		// Get battery voltage in volts.
		recordedBatteryVoltage = getBatteryVoltageLevel();
		
		// The percentage starts at 100% if the current battery is higher than the full
		// battery level.
		if (recordedBatteryVoltage > getFullBatteryVoltage())
		{
			recordedBatteryVoltage = getFullBatteryVoltage();
		}
		
		// The percentage is reset to 0 if the current battery level is less than
		//  the minimum battery level voltage.
		if (recordedBatteryVoltage < getDeadBatteryVoltage())
		{
			recordedBatteryVoltage = getDeadBatteryVoltage();
		}
		
		// Linear position of the voltage between dead and full.
		computedPercentage = (recordedBatteryVoltage - getDeadBatteryVoltage()) /
			(getFullBatteryVoltage() - getDeadBatteryVoltage());
		
		// Convert to a true percentage value.
		computedPercentage *= 100.0d;
		
		return computedPercentage;
	} // end getBatteryPercentage(void)
	
	/*============================================================================
	 * function getNEWREADPause - Get the amount of time to pause when reading a
	 * new device.
	 *==========================================================================*/
	public int getNEWREADPause()
	{
		return LOGGER_NEWREAD_PAUSE;
	}	// End of getNewReadPause	
	
	/**
	 * Returns the number of alarm channels of this logger.
	 */
	public int getAlarmChannelCount()
	{
		return ALARM_CHANNEL_COUNT;
	}
	
	/*===========================================================================
	* function setUpChannels -- Set up all the channel information for the logger.
	*
	* If the logger is running and the header was not recovered, the enabled
	* channels are read from the logger; otherwise they are taken from the
	* channel tag data.  The temperature, RH and battery channels are then
	* created together with their alarm settings.
	*==========================================================================*/
	public int setUpChannels() throws OException
	{
		int loggerEnabledChannels = 0;
		OChannel objChannel = null;
		
		// A running logger whose header was not recovered is asked for its enabled channels
		// directly. Any failure there is rethrown as OException with the original message.
		if (isRunning() && !wasHeaderRecovered())
		{
			try
			{
				loggerEnabledChannels = executeGETCHANCommand();
			} catch (Exception e) {
			    throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER, e.getMessage());
			}
		} else {
			loggerEnabledChannels = 0;
			OChannelTag tag = null;
			int curChanMask = 0x01;
			// Tag group j sets bit j: 0x01 for temperature, 0x02 for RH, 0x04 for battery. A group
			// that cannot be read leaves its bit clear, so that channel comes out disabled.
			for (int j = 0; j < 3; j++) {
				tag = new OChannelTag();
				if (tag.getGroupData(m_objTagDataList.tags, j)) {
					if (tag.isEnabled())
						loggerEnabledChannels |= curChanMask;
				}
				curChanMask = curChanMask << 1;
			}
		}
		
		// Cleared so that a repeated call rebuilds the three channels instead of appending to
		// them.
		if (m_objChannelCollection.size() > 0)
		{
			m_objChannelCollection.clear();
		} 
		
		// channel 1 -- TEMPERATURE -------------------------------------
		objChannel = new OChannel(UF309_TEMP_CHAN_BITS,
				    0, 					// Channel offset
				    0, 					// Channel index
				    1, 					// Channel identifier.
				    ((loggerEnabledChannels & 0x01) > 0) , 				// Channel enabled
				    this);  			// The owner object

		objChannel.setObjMeasurement(new OMTemp_Thermistor());
		objChannel.getObjMeasurement().setMinWorkingRaw(909);
		// The minimum working raw is above the maximum, matching the temperature raw table being
		// marked inverted below.
		objChannel.getObjMeasurement().setMaxWorkingRaw(169);
		objChannel.setLongDescription(objChannel.getMeasurementObj().getLongProp());
		objChannel.setShortDescription(objChannel.getMeasurementObj().getProp());
		objChannel.setBitOffsetInChanData(UF309_TEMP_BIT_OFFSET);
		objChannel.setRawBitOffset(UF309_TEMP_BIT_OFFSET);
		objChannel.setAlarmValues(this.getTempAlarmValues());
		objChannel.setRawTableInverted(true);
		// The inversion flag is set both on the channel and on launch alarm channel 0, so the two
		// agree.
		this.getLaunchParameters().getAlarmChannel(0).setRawTableInverted(true);
		objChannel.setAlarmSupported(true);
		objChannel.setHighAlarmEnabled(this.getLaunchParameters().getAlarmChannel(0).isHighAlarmEnabled());
		objChannel.setLowAlarmEnabled(this.getLaunchParameters().getAlarmChannel(0).isLowAlarmEnabled());
		objChannel.setNumSamplesHighAlarm(this.getLaunchParameters().getAlarmChannel(0).getLockoutHighAlarm());
		objChannel.setNumSamplesLowAlarm(this.getLaunchParameters().getAlarmChannel(0).getLockoutLowAlarm());
		objChannel.setAlarmMax(this.getLaunchParameters().getAlarmChannel(0).getAlarmMax());
		objChannel.setAlarmMin(this.getLaunchParameters().getAlarmChannel(0).getAlarmMin());
		// Alarm thresholds are converted only for enabled alarms; otherwise they are not set here.
		if (this.getLaunchParameters().getAlarmChannel(0).isLowAlarmEnabled()) {
			objChannel.setAlarmLowRaw(this.getLaunchParameters().getAlarmChannel(0).getAlarmLowRaw());
			objChannel.setAlarmLow(OChannel.convertRawToTemp(objChannel.getAlarmValues(),
				   this.getLaunchParameters().getAlarmChannel(0).getAlarmLowRaw()));
		}
		if (this.getLaunchParameters().getAlarmChannel(0).isHighAlarmEnabled()) {
			objChannel.setAlarmHighRaw(this.getLaunchParameters().getAlarmChannel(0).getAlarmHighRaw());
			objChannel.setAlarmHigh(OChannel.convertRawToTemp(objChannel.getAlarmValues(),
				   this.getLaunchParameters().getAlarmChannel(0).getAlarmHighRaw()));
		}
		
		objChannel.setUseAsSingle(true);
		objChannel.setTempRawValue(10);
		String key = "Temperature channel is disabled, setting the hard-coded raw temp value of " + 
					 "10\u221e C, " + objChannel.getTempRawValue();
	    getOnsetSystem().writeLoggingMessage(key);
		m_objChannelCollection.add(objChannel);
		
		// Channel 2  -- RELATIVE HUMIDITY ---------------------------------------
		objChannel = new OChannel(UF309_RH_CHAN_BITS,
			    0, 					// Channel offset
			    1, 					// Channel index
			    2, 					// Channel identifier.
			    ((loggerEnabledChannels & 0x02) > 0) , 				// Channel enabled
			    this);  			// The owner object

		objChannel.setObjMeasurement(new OMRH_U14());
		objChannel.setLongDescription(objChannel.getMeasurementObj().getLongProp());
		objChannel.setShortDescription(objChannel.getMeasurementObj().getProp());
		objChannel.setBitOffsetInChanData(UF309_RH_BIT_OFFSET);
		objChannel.setRawBitOffset(UF309_RH_BIT_OFFSET);
		objChannel.setAlarmValues(this.getTempAlarmValues());
		objChannel.setRawTableInverted(false);
		this.getLaunchParameters().getAlarmChannel(1).setRawTableInverted(false);
		objChannel.setAlarmSupported(true);
		objChannel.setHighAlarmEnabled(this.getLaunchParameters().getAlarmChannel(1).isHighAlarmEnabled());
		objChannel.setLowAlarmEnabled(this.getLaunchParameters().getAlarmChannel(1).isLowAlarmEnabled());
		objChannel.setNumSamplesHighAlarm(this.getLaunchParameters().getAlarmChannel(1).getLockoutHighAlarm());
		objChannel.setNumSamplesLowAlarm(this.getLaunchParameters().getAlarmChannel(1).getLockoutLowAlarm());
		objChannel.setAlarmMax(this.getLaunchParameters().getAlarmChannel(1).getAlarmMax());
		objChannel.setAlarmMin(this.getLaunchParameters().getAlarmChannel(1).getAlarmMin());
		if (this.getLaunchParameters().getAlarmChannel(1).isLowAlarmEnabled()) {
			objChannel.setAlarmLowRaw(this.getLaunchParameters().getAlarmChannel(1).getAlarmLowRaw());
			int[] intArg = new int[1];
			intArg[0] = this.getLaunchParameters().getAlarmChannel(1).getAlarmLowRaw();
			// RH alarm raws are converted through the measurement's Xfer with a one-element array,
			// not through a table lookup.
			objChannel.setAlarmLow(objChannel.getObjMeasurement().Xfer(intArg));
		}
		if (this.getLaunchParameters().getAlarmChannel(1).isHighAlarmEnabled()) {
			objChannel.setAlarmHighRaw(this.getLaunchParameters().getAlarmChannel(1).getAlarmHighRaw());
			int[] intArg = new int[1];
			intArg[0] = this.getLaunchParameters().getAlarmChannel(1).getAlarmHighRaw();
			objChannel.setAlarmHigh(objChannel.getObjMeasurement().Xfer(intArg));
		}
		
		m_objChannelCollection.add(objChannel);

		// Channel 3  -- Battery  ----------------------------------
		objChannel = new OChannel(UF309_BATT_CHAN_BITS, 
			   0, 	// Channel offset
			   2, 	// Channel index
			   5, 	// Channel identifier.
			   ((loggerEnabledChannels & 0x04) > 0) , 		// Channel enabled
			   this);  	// The owner object
		objChannel.setObjMeasurement(new OMVoltage_Type4Battery());
		objChannel.setLongDescription(objChannel.getMeasurementObj().getLongProp());
		objChannel.setShortDescription(objChannel.getMeasurementObj().getProp());
		objChannel.setBattery(true);
		objChannel.setBitOffsetInChanData(UF309_BATT_BIT_OFFSET);
		objChannel.setRawBitOffset(UF309_BATT_BIT_OFFSET);
		m_objChannelCollection.add(objChannel);
		
		// Always 3, however many channels are enabled.
		return UF309_CHAN_COUNT;
	} // end setUpChannels
	
	/*============================================================================
	* method supportsTriggeredStart
	*==========================================================================*/
	public boolean supportsTriggeredStart()
	{
		return false;
	} // end supportsTriggeredStart	

	/*============================================================================
	* method getPotentialHeaderSize
	*	a method for returning size of the header buffer
	*	@return the number of bytes needed for a header read
	*==========================================================================*/
	public int  getPotentialHeaderSize()
	{
		int potentialSize = 0;
		try {
		   // A failing base size is ignored and counted as 0. 48 bytes are added either way, so a
		   // base of 100 gives 148.
		   potentialSize = super.getPotentialHeaderSize();
		} catch (Exception e) {
			//supress here
		}
		potentialSize += 24;
		potentialSize += 24;
		return potentialSize;
	} // end getPotentialHeaderSize  

	/*============================================================================
	* method writeChannelConfiguration
	* Writes the channel, alarm, logger option and EEPROM tags for a launch.
	* @return the mask of enabled channels followed by padding bytes,
	*	or null if the EEPROM could not be read or an error occurred.
	*==========================================================================*/
	public byte[] writeChannelConfiguration(DataOutputStream dataStream)
	{
		short enabledMask = 0;
		byte[] padding = new byte[7];
		// Any exception returns null, and whatever was already written stays in the caller's
		// stream.
		try
		{
			// Channel 1 -- TEMPERATURE -------------------------------------
			dataStream.writeShort(34838);
			dataStream.writeByte(0);
			dataStream.writeShort(34952);
			dataStream.writeByte(0);
			dataStream.writeShort(34827);
			dataStream.writeByte(1);
			// The enabled bits follow the mask used in setUpChannels: bit 0 for temperature, bit 1
			// for RH, bit 2 for battery.
			if (((OChannel)getLaunchParameters().getChannels().get(0)).isEnabled())
			{
				dataStream.writeByte(1);
				enabledMask = 1;
			}
			else
			{
				dataStream.writeByte(0);
			}
			dataStream.writeShort(34828);
			dataStream.writeByte(1);
			dataStream.writeByte(0);
			if (getLaunchParameters().getAlarmChannel(0).isHighAlarmEnabled())
			{
				dataStream.writeShort(34854);
				dataStream.writeByte(2);
				// The logger stores raw alarm values in reverse table order.
				short rawValue = (short)OChannel.convertSensorValueToRaw(getTempAlarmValues(),
						getLaunchParameters().getAlarmChannel(0).getAlarmHigh());
				// The logger stores alarm raws in reverse table order. For a table of n entries,
				// |raw - n| - 1 turns index k into n-1-k. With the 4095-entry temperature table,
				// raw 0 is written as 4094 and raw 4094 as 0. deviceSpecificSetup applies the same
				// formula to undo it. A raw equal to n would come out as -1, the value written for
				// a disabled alarm.
				dataStream.writeShort((short)(Math.abs(rawValue - getTempAlarmValues().length) - 1));
				dataStream.writeShort(34851);
				dataStream.writeByte(2);
				dataStream.writeShort(getLaunchParameters().getAlarmChannel(0).getLockoutHighAlarm());
			}
			else
			{
				// A disabled alarm is written as raw -1 with a lockout of 1. deviceSpecificSetup
				// treats a stored -1 as disabled.
				dataStream.writeShort(34854);
				dataStream.writeByte(2);
				dataStream.writeShort(-1);
				dataStream.writeShort(34851);
				dataStream.writeByte(2);
				dataStream.writeShort(1);
			}
			if (getLaunchParameters().getAlarmChannel(0).isLowAlarmEnabled())
			{
				dataStream.writeShort(34853);
				dataStream.writeByte(2);
				short rawValue = (short)OChannel.convertSensorValueToRaw(getTempAlarmValues(),
						getLaunchParameters().getAlarmChannel(0).getAlarmLow());
				dataStream.writeShort((short)(Math.abs(rawValue - getTempAlarmValues().length) - 1));
				dataStream.writeShort(34852);
				dataStream.writeByte(2);
				dataStream.writeShort(getLaunchParameters().getAlarmChannel(0).getLockoutLowAlarm());
			}
			else
			{
				dataStream.writeShort(34853);
				dataStream.writeByte(2);
				dataStream.writeShort(-1);
				dataStream.writeShort(34852);
				dataStream.writeByte(2);
				dataStream.writeShort(1);
			}
			dataStream.writeShort(34833);
			dataStream.writeByte(0);

			// Channel 2 -- RELATIVE HUMIDITY -------------------------------
			dataStream.writeShort(34838);
			dataStream.writeByte(0);
			dataStream.writeShort(34952);
			dataStream.writeByte(0);
			dataStream.writeShort(34827);
			dataStream.writeByte(1);
			if (((OChannel)getLaunchParameters().getChannels().get(1)).isEnabled())
			{
				dataStream.writeByte(1);
				enabledMask |= 2;
			}
			else
			{
				dataStream.writeByte(0);
			}
			dataStream.writeShort(34828);
			dataStream.writeByte(1);
			dataStream.writeByte(0);
			if (getLaunchParameters().getAlarmChannel(1).isHighAlarmEnabled())
			{
				dataStream.writeShort(34854);
				dataStream.writeByte(2);
				short rawValue = (short)OChannel.convertSensorValueToRaw(getRHAlarmValues(),
						getLaunchParameters().getAlarmChannel(1).getAlarmHigh());
				dataStream.writeShort((short)(Math.abs(rawValue - getRHAlarmValues().length) - 1));
				dataStream.writeShort(34851);
				dataStream.writeByte(2);
				dataStream.writeShort(getLaunchParameters().getAlarmChannel(1).getLockoutHighAlarm());
			}
			else
			{
				dataStream.writeShort(34854);
				dataStream.writeByte(2);
				dataStream.writeShort(-1);
				dataStream.writeShort(34851);
				dataStream.writeByte(2);
				dataStream.writeShort(1);
			}
			if (getLaunchParameters().getAlarmChannel(1).isLowAlarmEnabled())
			{
				dataStream.writeShort(34853);
				dataStream.writeByte(2);
				short rawValue = (short)OChannel.convertSensorValueToRaw(getRHAlarmValues(),
						getLaunchParameters().getAlarmChannel(1).getAlarmLow());
				dataStream.writeShort((short)(Math.abs(rawValue - getRHAlarmValues().length) - 1));
				dataStream.writeShort(34852);
				dataStream.writeByte(2);
				dataStream.writeShort(getLaunchParameters().getAlarmChannel(1).getLockoutLowAlarm());
			}
			else
			{
				dataStream.writeShort(34853);
				dataStream.writeByte(2);
				dataStream.writeShort(-1);
				dataStream.writeShort(34852);
				dataStream.writeByte(2);
				dataStream.writeShort(1);
			}
			dataStream.writeShort(34833);
			dataStream.writeByte(0);

			// Channel 3 -- Battery -----------------------------------------
			dataStream.writeShort(34838);
			dataStream.writeByte(0);
			dataStream.writeShort(34952);
			dataStream.writeByte(0);
			dataStream.writeShort(34827);
			dataStream.writeByte(1);
			if (((OChannel)getLaunchParameters().getChannels().get(2)).isEnabled())
			{
				dataStream.writeByte(1);
				enabledMask |= 4;
			}
			else
			{
				dataStream.writeByte(0);
			}
			dataStream.writeShort(34828);
			dataStream.writeByte(1);
			dataStream.writeByte(0);
			dataStream.writeShort(34833);
			dataStream.writeByte(0);

			// Logger options
			dataStream.writeShort(34908);
			dataStream.writeByte(1);
			dataStream.writeByte(getLaunchParameters().getContactsNormallyClosed() ? 1 : 0);
			dataStream.writeShort(34909);
			dataStream.writeByte(1);
			dataStream.writeByte(getLaunchParameters().getAlarmUntilHostContact() ? 1 : 0);
			dataStream.writeShort(34910);
			dataStream.writeByte(1);
			dataStream.writeByte(getLaunchParameters().getLowBatteryAlarms() ? 1 : 0);
			dataStream.writeShort(34911);
			dataStream.writeByte(1);
			// The flag is inverted: US units are written as 0 and other units as 1.
			// deviceSpecificSetup reads 0 back as US units.
			dataStream.writeByte(getLaunchParameters().getUSUnits() ? 0 : 1);

			// EEPROM data
			byte[] eepromData = readEEPROMData();
			// readEEPROMData throws instead of returning null on a failed read. That case reaches
			// the catch below and returns null with no dialog.
			if (eepromData == null)
			{
				JOptionPane.showMessageDialog(null, UIMessageLibrary.getMessage(UIMessageLibrary.ERROR_READING_EEPROM));
				getOnsetSystem().writeLoggingMessage("Error reading EEPROM device.");
				return null;
			}
			// The first three EEPROM bytes must match this fixed header before any EEPROM data is
			// added to the stream.
			if (eepromData[0] != -120 || eepromData[1] != 96 || eepromData[2] != 9)
			{
				JOptionPane.showMessageDialog(null, UIMessageLibrary.getMessage(UIMessageLibrary.ERROR_EEPROM_DATA));
				getOnsetSystem().writeLoggingMessage("EEPROM data is corrupted: ");
				return null;
			}
			dataStream.writeShort(34864);
			dataStream.writeByte(0);
			dataStream.writeShort(34952);
			dataStream.writeByte(0);
			// Only the first 12 of the 16 bytes read are passed on, placed between the 34952 tag
			// and the closing tag.
			dataStream.write(eepromData, 0, 12);
			dataStream.writeShort(34833);
			dataStream.writeByte(0);
		}
		catch (Exception e) { return null;}

		// Nine bytes: the enabled-channel mask, big-endian, in the first two, then the seven zero
		// bytes of padding. With temperature and battery enabled the mask is 5, giving 00 05
		// followed by seven zeros.
		byte[] result = new byte[9];
		result[0] = (byte)(enabledMask >> 8 & 0xff);
		result[1] = (byte)(enabledMask & 0xff);
		for (int i = 0, j = 2; i < padding.length; i++, j++)
		{
			result[j] = padding[i];
		}
		return result;
	} // end writeChannelConfiguration
	
	/*============================================================================
	* method hasButton
	*	returns true if the button is a part of the hardware/launch interface
	*	false if it not part of the support hardware
	*==========================================================================*/
	public boolean hasButton()
	{
		return false;
	}

	/*============================================================================
	* method hasLED
	*	returns true if the LED is a part of the hardware/launch interface
	*	false if it not part of the support hardware
	*==========================================================================*/
	public boolean hasLED()
	{
		return false;
	}

	/*============================================================================
	* method hasCoupler
	*	returns true if the Coupler is a part of the hardware/launch interface
	*	false if it not part of the support hardware
	*==========================================================================*/
	public boolean hasCoupler()
	{
		return false;
	}

	/*============================================================================
	* method hasStateBattery
	*	returns true if the hardware supports a true state battery
	*==========================================================================*/
	public boolean hasStateBattery()
	{
		return false;
	}

	/**
	 * @return true since this logger has alarm channels.
	 */
	public boolean hasAlarmChannels()
	{
		return true;
	}
	
	/**
	 * @return true since ASCII RD is supported.
	 */
	public boolean isASCIIRDSupported()
	{
		return true;
	}

	/*============================================================================
	* method constructSensorData
	* Writes the default channel, alarm and logger option tags: alarms disabled
	* for the temperature and RH channels, battery channel disabled and all
	* logger options off.
	*==========================================================================*/
	public boolean constructSensorData (DataOutputStream dataStream) {
		try
		{
			// Channel 1 -- TEMPERATURE
			dataStream.writeShort(34838);
			dataStream.writeByte(0);
			dataStream.writeShort(34952);
			dataStream.writeByte(0);
			dataStream.writeShort(34827);
			dataStream.writeByte(1);
			dataStream.writeByte(1);
			dataStream.writeShort(34828);
			dataStream.writeByte(1);
			dataStream.writeByte(0);
			dataStream.writeShort(34854);
			dataStream.writeByte(2);
			dataStream.writeShort(-1);
			dataStream.writeShort(34853);
			dataStream.writeByte(2);
			dataStream.writeShort(-1);
			dataStream.writeShort(34851);
			dataStream.writeByte(2);
			dataStream.writeShort(1);
			dataStream.writeShort(34852);
			dataStream.writeByte(2);
			dataStream.writeShort(1);
			dataStream.writeShort(34833);
			dataStream.writeByte(0);

			// Channel 2 -- RELATIVE HUMIDITY
			dataStream.writeShort(34838);
			dataStream.writeByte(0);
			dataStream.writeShort(34952);
			dataStream.writeByte(0);
			dataStream.writeShort(34827);
			dataStream.writeByte(1);
			dataStream.writeByte(1);
			dataStream.writeShort(34828);
			dataStream.writeByte(1);
			dataStream.writeByte(0);
			dataStream.writeShort(34854);
			dataStream.writeByte(2);
			dataStream.writeShort(-1);
			dataStream.writeShort(34853);
			dataStream.writeByte(2);
			dataStream.writeShort(-1);
			dataStream.writeShort(34851);
			dataStream.writeByte(2);
			dataStream.writeShort(1);
			dataStream.writeShort(34852);
			dataStream.writeByte(2);
			dataStream.writeShort(1);
			dataStream.writeShort(34833);
			dataStream.writeByte(0);

			// Channel 3 -- Battery
			dataStream.writeShort(34838);
			dataStream.writeByte(0);
			dataStream.writeShort(34952);
			dataStream.writeByte(0);
			dataStream.writeShort(34827);
			dataStream.writeByte(1);
			dataStream.writeByte(0);
			dataStream.writeShort(34828);
			dataStream.writeByte(1);
			dataStream.writeByte(0);
			dataStream.writeShort(34833);
			dataStream.writeByte(0);

			// Logger options
			dataStream.writeShort(34908);
			dataStream.writeByte(1);
			dataStream.writeByte(0);
			dataStream.writeShort(34909);
			dataStream.writeByte(1);
			dataStream.writeByte(0);
			dataStream.writeShort(34910);
			dataStream.writeByte(1);
			dataStream.writeByte(0);
			dataStream.writeShort(34911);
			dataStream.writeByte(1);
			dataStream.writeByte(0);
		}
		catch (Exception e) { return false;}
		return true;
	} // end constructSensorData
	
	
	/*============================================================================
	* method getExternalSensors -- This logger has no external sensors, so an
	* array of length 1 with an empty (null) element is returned.
	*==========================================================================*/
	public String[] getExternalSensors()
	{
		String[] strReturnArray = new String[1];
		
		return strReturnArray;
	} // end getExternalSensors

	/*============================================================================
	* function getWrapCount - Get the number of times the memory has been wrapped.
	*==========================================================================*/
	public short getWrapCount()
	{
		return 0;
	}	// End of getWrapCount
	/**
	 * @return false since this logger cannot blink.
	 */
	 public static boolean isBlinkable()
	{
		return false;
	} // end isBlinkable
	
	 /**
	 * 
	  * @return true to indicate there are external alarm channels.
	 */
	public boolean isThereExtraAlarmSupport()
	{
		return true;
	} // isThereExtraAlarmSupport


	/*============================================================================
	* method deviceSpecificSetup -- 
	* Reads the logger options and the temperature and RH alarm channel settings
	* from the logger tag data.
	* @param alarmData -- not used by this logger.
	*==========================================================================*/
	public boolean deviceSpecificSetup(byte[] alarmData)
	{
		byte tmp = 0;
		tmp = m_objTagDataList.getTagByteValue(34908);
		// getTagByteValue gives a signed byte, so only 0 to 127 change a setting. A negative
		// result leaves the launch setting as it was.
		if (tmp >=0)
		{
			getLaunchParameters().setContactsNormallyClosed(tmp > 0); //Normally closed if non disable
		}

		tmp = m_objTagDataList.getTagByteValue(34909);
		if (tmp >=0)
		{
			getLaunchParameters().setAlarmUntilHostContact(tmp > 0); //0 disable, 1 enable
		}

		tmp = m_objTagDataList.getTagByteValue(34910);
		if (tmp >=0)
		{
			getLaunchParameters().setLowBatteryAlarms(tmp >0); //0 disable, 1 enable
		}

		tmp = m_objTagDataList.getTagByteValue(34911);
		if (tmp >=0)
		{
			// 0 means US units, mirroring the value written by writeChannelConfiguration.
			getLaunchParameters().setUSUnits(tmp == 0); //0 for F, disable, 1 for C
		}
		if (getLaunchParameters() == null) {
			getOnsetSystem().writeLoggingMessage("deviceSpecificSetup failed on OAlarmChannel Temp object creation");
			return  false;
		}
		// The temperature alarm channel is added to the list before its tag group is looked up, so
		// a false return below still leaves it in the list.
		OChannel alarmChannel = new OChannel();
		alarmChannel.setAlarmSupported(true);
		alarmChannel.setChannelNumber(0);
		alarmChannel.setChanIdentifier(1);
		getLaunchParameters().getAlarmChannelList().add(alarmChannel);

		// TEMPERATURE ALARM ---------------------------------------
		int i = m_objTagDataList.findTag(34838, 0, 0);
		if (i == -1) return false;
		OTagDataGroup tagData = (OTagDataGroup)m_objTagDataList.getTag(i);
		if (  tagData != null) {
			OTagData tag;
			tag = tagData.getTagInGroup(34851, 0);
			if ( tag != null) {
				alarmChannel.setLockoutHighAlarm(tag.getTagShortValue());
			}
			tag = tagData.getTagInGroup(34852, 0);
			if ( tag != null) {
				alarmChannel.setLockoutLowAlarm(tag.getTagShortValue());
			}
			tag = tagData.getTagInGroup(34854, 0);
			if ( tag != null) {
				short tmpRaw = tag.getTagShortValue();
				if (tmpRaw != -1) {
					// Reverses the order applied when the alarm was written, so a stored 4094
					// reads back as raw 0. The -1 marker is left as it is, so the alarm reads as
					// disabled.
					tmpRaw = (short)(Math.abs(tmpRaw - getTempAlarmValues().length) - 1);
				}	
				alarmChannel.setAlarmHighRaw(tmpRaw);
				if ( alarmChannel.getAlarmHighRaw() != -1) {
					alarmChannel.setHighAlarmEnabled(true);
				} else {
					alarmChannel.setHighAlarmEnabled(false);
					alarmChannel.setAlarmHighRaw((short)(getTempAlarmValues().length-1));
				}	
				alarmChannel.setAlarmHigh(OChannel.convertRawToTemp(getTempAlarmValues(), alarmChannel.getAlarmHighRaw()));
			}
			tag = tagData.getTagInGroup(34853, 0);
			if ( tag != null) {
				short tmpRaw = tag.getTagShortValue();
				if (tmpRaw != -1) {
					tmpRaw = (short)(Math.abs((tmpRaw) - getTempAlarmValues().length) - 1);
				}	
				alarmChannel.setAlarmLowRaw(tmpRaw);
				if ( alarmChannel.getAlarmLowRaw() != -1) {
					alarmChannel.setLowAlarmEnabled(true);
				} else {
					alarmChannel.setLowAlarmEnabled(false);
					// With the low alarm disabled, the raw is set to 0, so the low alarm value
					// becomes the first table entry.
					alarmChannel.setAlarmLowRaw((short)0);
				}	
				alarmChannel.setAlarmLow(OChannel.convertRawToTemp(getTempAlarmValues(), alarmChannel.getAlarmLowRaw()));
			}
			// Alarm limits are the first and last entries of the sorted table.
			alarmChannel.setAlarmMin(getTempAlarmValues()[0]);
			alarmChannel.setAlarmMax(getTempAlarmValues()[getTempAlarmValues().length-1]);

			//2nd Channel Object RH
			if (getLaunchParameters() == null) {
				getOnsetSystem().writeLoggingMessage("deviceSpecificSetup failed on OAlarmChannel RH object creation");
				return  false;
			}
			OChannel rhAlarmChannel = new OChannel();
			rhAlarmChannel.setAlarmSupported(true);
			rhAlarmChannel.setChannelNumber(1);
			rhAlarmChannel.setChanIdentifier(2);
			getLaunchParameters().getAlarmChannelList().add(rhAlarmChannel);

			// RELATIVE HUMIDITY ALARM ---------------------------------------
			int j = m_objTagDataList.findTag(34838, i, 1);
			if (j == -1) {
				return false;
			}
			OTagDataGroup tagData2 = (OTagDataGroup)m_objTagDataList.getTag(j);
			if (  tagData2 != null) {
				tag = tagData2.getTagInGroup(34851, 0);
				if ( tag != null) {
					rhAlarmChannel.setLockoutHighAlarm(tag.getTagShortValue());
				}
				tag = tagData2.getTagInGroup(34852, 0);
				if ( tag != null) {
					rhAlarmChannel.setLockoutLowAlarm(tag.getTagShortValue());
				}
				tag = tagData2.getTagInGroup(34854, 0);
				if ( tag != null) {
					short tmpRaw = tag.getTagShortValue();
					if (tmpRaw != -1) {
						tmpRaw = (short)(Math.abs(tmpRaw - getRHAlarmValues().length) - 1);
					}	
					rhAlarmChannel.setAlarmHighRaw(tmpRaw);
					if ( rhAlarmChannel.getAlarmHighRaw() != -1) {
						rhAlarmChannel.setHighAlarmEnabled(true);
					} else {
						rhAlarmChannel.setHighAlarmEnabled(false);
						rhAlarmChannel.setAlarmHighRaw((short)(getRHAlarmValues().length-1));
					}	
					rhAlarmChannel.setAlarmHigh(OChannel.convertRawToTemp(getRHAlarmValues(), rhAlarmChannel.getAlarmHighRaw()));
				}
				tag = tagData2.getTagInGroup(34853, 0);
				if ( tag != null) {
					short tmpRaw = tag.getTagShortValue();
					if (tmpRaw != -1) {
						tmpRaw = (short)(Math.abs(tmpRaw - getRHAlarmValues().length) - 1);
					}	
					rhAlarmChannel.setAlarmLowRaw(tmpRaw);
					if ( rhAlarmChannel.getAlarmLowRaw() != -1) {
						rhAlarmChannel.setLowAlarmEnabled(true);
					} else {
						rhAlarmChannel.setLowAlarmEnabled(false);
						rhAlarmChannel.setAlarmLowRaw((short)0);
					}	
					rhAlarmChannel.setAlarmLow(OChannel.convertRawToTemp(getRHAlarmValues(), rhAlarmChannel.getAlarmLowRaw()));
				}
				// For the RH table these limits are 0.0 and 100.0.
				rhAlarmChannel.setAlarmMin(getRHAlarmValues()[0]);
				rhAlarmChannel.setAlarmMax(getRHAlarmValues()[getRHAlarmValues().length-1]);
			} // if (tagData2 != null)
		} // if (tagData != null)
		return true;
	} // end deviceSpecificSetup
	

	/*============================================================================
	* method deviceSpecificSerialize -- 
	* Not implemented for this logger; only a log message is written.
	* @return boolean -- True if written out ok.
	*==========================================================================*/
	public boolean deviceSpecificSerialize(DataOutputStream myStream) throws OException
	{
		getOnsetSystem().writeLoggingMessage(Level.ALL, "Maybe TODO Implement  deviceSpecificSerialize  in OLoggerUF309.java");
		return true;
	} // end deviceSpecificSerialize
	
	/**
	 * Builds the sorted table of temperature values for all thermistor raw values
	 * and logs the table before and after sorting.
	 */
	protected void createTemperatureArray()
	{
	    int[] intRef = new int[2];
		int arrayIndex;
		int i;

		// 2^12 - 1 gives 4095 entries, for raw counts 0 to 4094, while the thermistor is built
		// with the full count 4096. This length is the n used by every reverse-order temperature
		// alarm conversion.
		arrayIndex = (int)(Math.pow(2, UF309_TEMP_CHAN_BITS)-1);

		m_dblTempAlarmValues = new double[arrayIndex];
		OMTemp_Thermistor myTherm = new OMTemp_Thermistor((arrayIndex+1), -1);
		for ( i = 0; i < arrayIndex; i++) {
			intRef[0] = i;
			try {
				m_dblTempAlarmValues[i] = myTherm.Xfer(intRef);
			} catch (Exception e) {
				// A raw the thermistor cannot convert is stored as NaN and the loop goes on.
				// Arrays.sort places NaN after every number, so such entries end up at the top of
				// the table.
				m_dblTempAlarmValues[i] = Double.NaN;
			}
		}
		for (i = 0; i < m_dblTempAlarmValues.length;i ++) {
			getOnsetSystem().writeLoggingMessage("Raw=" + i +", realC=" + m_dblTempAlarmValues[i]);
		}
		// After sorting, the table is ascending. The index in the second log is a table position,
		// no longer the raw count logged in the first pass.
		Arrays.sort(getTempAlarmValues());
		for (i = 0; i < m_dblTempAlarmValues.length;i ++) {
		getOnsetSystem().writeLoggingMessage("Raw=" + i +", realC=" + m_dblTempAlarmValues[i]);
		}
		return;
	}	// End of createTemperatureArray

	protected void createRHArray(int raw)
	{
		int[] intRef = new int[2];
		int arrayIndex;

		// 4001 entries in steps of 1/40: index 0 is 0.0, index 1000 is 25.0 and index 4000 is
		// 100.0. This is the n for RH alarm raws, so an RH raw of 0 is written as 4000.
		arrayIndex = 4001;
		intRef[0] = raw;
		m_dblRHAlarmValues = new double[arrayIndex];
		for (int i = 0; i < arrayIndex; i++)
		{
			m_dblRHAlarmValues[i] = i/40.0d;
		}
		for (int i = 0; i < m_dblRHAlarmValues.length;i ++) {
			getOnsetSystem().writeLoggingMessage("Raw=" + i +", realRH=" + m_dblRHAlarmValues[i]);
		}
	}	// end createRHArray
	
	/**
	 * Returns the display interval.
	 */
	public int getDisplayInterval()
	{
		return  30;
	}

	/**
	 * Reads the first 16 bytes of EEPROM data.
	 * @throws OException if the EEPROM could not be read.
	 */
	public byte[] readEEPROMData() throws OException
	{
		byte eepromData[] = new byte[16];
		getOnsetSystem().writeLoggingMessage(Level.FINER,"Reading EEPROM data from EEPROM");
		try {
			if (executeEEREADCommand(0) == false)
			{
				throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.COULD_NOT_READ_EEPROM_DATA, OMessageLibrary.getMessage(OMessageLibrary.COULD_NOT_READ_EEPROM_DATA));
			}
			// A response shorter than 16 bytes makes arraycopy throw. That is reported as the same
			// OException 1010 as a failed read.
			System.arraycopy(m_byResponse, 0, eepromData, 0, 16);  //First 16 bytes
		} catch (Exception e) {
			throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.COULD_NOT_READ_EEPROM_DATA, OMessageLibrary.getMessage(OMessageLibrary.COULD_NOT_READ_EEPROM_DATA));
		}
		return eepromData;
	}	// end readEEPROMData  
} // end OLoggerUF309
