package RalreVan;

/**
*	<code>OLoggerUF310</code> is the OLogger representation of Pro V2 Temperature
*	and RH logger.
*/
public class OLoggerUF310 extends OLoggerUF309
{
	/**
	 *	The integer ID for a Pro v2 Temp and RH Logger
	 */
	protected final short LOGGER_DEVICE_ID = 310;
	/**
	 *	The String product name for a Pro v2 Temp and RH Logger
	 */
	protected final String LOGGER_PRODUCT_NAME = "HOBO U14-002 Temp/RH";


	/**
	*	Construct a non-initialized <code>OLoggerUF310</code>.
	*	It is expected that the <code>initObject</code> method
	*	will follow this constructor.
	*/
	public OLoggerUF310()
	{
		 // The battery type is set after the parent constructor has run, so this value is the one
		 // left in place.
		 setBatteryType((byte) 4);
    }


	/**
	*	Constructs an <code>OLoggerUF310</code> with a specific
	*	system and a specific device.
	*	@param  objSystemRef A reference to the calling <code>OnsetSystem</code>
	* 	@param  objDevice A reference to the new <code>ODevice</code>
	*/
	public OLoggerUF310(OnsetSystem objSystemRef, ODevice objDevice)
	{
		super(objSystemRef, objDevice);

		 // This is set after super returns, for the same reason as in the no-argument constructor.
		 setBatteryType((byte) 4);
  }


	/**
	*	Sets up the Channel objects associated with this Logger.
	*	This logger has three channels, temperature, RH and battery, each
	*	enabled or disabled according to the enable flags. The temperature
	*	and RH channels also take their alarm settings from the launch parameters.
	*	@return 3 regardless of the number of channels enabled
	*/
	public int setUpChannels() throws OException
	{
		OChannel                objChan;
		OChannelTag		       	objTempChannel;
		int                     iEnableFlag, iCount;
		int                     iStartBitOffset;
		int                     iBit;


		// The temp channel is in slot 0, the RH channel in slot 1 and the battery channel in slot 2

		iBit = 1;
		iStartBitOffset = 0;
		iEnableFlag = 0;

		// A running logger whose header was not recovered is queried directly. Otherwise the
		// enable flags come from the tag data.
		if (isRunning() && !wasHeaderRecovered())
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
			// Three groups are read: bit 0 is temperature, bit 1 is RH and bit 2 is battery. A
			// flag of 0x5 enables temperature and battery only.
			for(iCount = 0; iCount < 3; iCount++)
			{
				objTempChannel = new OChannelTag();
				if(objTempChannel.getGroupData(m_objTagDataList.tags, iCount))
				{
					if(objTempChannel.isEnabled())
						iEnableFlag |= iBit;
				}

				iBit <<= 1;
			}
		}

		if(m_objChannelCollection.size() > 0)
			m_objChannelCollection.clear();
		// Each sample is laid out as temperature in bits 0-11, RH in bits 12-23 and battery in
		// bits 24-31, 32 bits in all.
		objChan = new OChannel(12, 0, 0, 1, (iEnableFlag & 0x1) > 0, this);
		objChan.setObjMeasurement(new OMTemp_U14_002());
		// The minimum exceeds the maximum because this channel's raw table runs inverted.
		objChan.getObjMeasurement().setMinWorkingRaw(0x38d);
		objChan.getObjMeasurement().setMaxWorkingRaw(0x0a9);
		objChan.setLongDescription(objChan.getMeasurementObj().getLongProp());
		objChan.setShortDescription(objChan.getMeasurementObj().getProp());
		objChan.setBitOffsetInChanData(0);
		objChan.setRawBitOffset(iStartBitOffset);

		// adjust the alarm
		objChan.setAlarmValues(getTempAlarmValues());

		// the temperature raw table is inverted
		objChan.setRawTableInverted(true);
		// The alarm channel's inversion flag is set to match the data channel, so alarm raw values
		// are read the same way.
		getLaunchParameters().getAlarmChannel(0).setRawTableInverted(true);

		objChan.setAlarmSupported(true);
		objChan.setHighAlarmEnabled(getLaunchParameters().getAlarmChannel(0).isHighAlarmEnabled());
		objChan.setLowAlarmEnabled(getLaunchParameters().getAlarmChannel(0).isLowAlarmEnabled());
		objChan.setNumSamplesHighAlarm(getLaunchParameters().getAlarmChannel(0).getLockoutHighAlarm());
		objChan.setNumSamplesLowAlarm(getLaunchParameters().getAlarmChannel(0).getLockoutLowAlarm());
		objChan.setAlarmMax(getLaunchParameters().getAlarmChannel(0).getAlarmMax());
		objChan.setAlarmMin(getLaunchParameters().getAlarmChannel(0).getAlarmMin());

		// Low and high alarm levels are filled only when enabled; otherwise they keep their prior
		// values.
		if (getLaunchParameters().getAlarmChannel(0).isLowAlarmEnabled())
		{
			objChan.setAlarmLowRaw(getLaunchParameters().getAlarmChannel(0).getAlarmLowRaw());
			// The raw alarm level is turned into a temperature through the alarm values set above,
			// so setAlarmValues must come first.
			objChan.setAlarmLow(OChannel.convertRawToTemp(objChan.getAlarmValues(),getLaunchParameters().getAlarmChannel(0).getAlarmLowRaw()));
		}
		if (getLaunchParameters().getAlarmChannel(0).isHighAlarmEnabled())
		{
			objChan.setAlarmHighRaw(getLaunchParameters().getAlarmChannel(0).getAlarmHighRaw());
			objChan.setAlarmHigh(OChannel.convertRawToTemp(objChan.getAlarmValues(),getLaunchParameters().getAlarmChannel(0).getAlarmHighRaw()));
		}
		m_objChannelCollection.add(objChan);


		objChan = new OChannel(12, 0, 1, 2, (iEnableFlag & 0x2) > 0, this);
		objChan.setObjMeasurement(new OMRH_U14_002());

		objChan.setLongDescription(objChan.getMeasurementObj().getLongProp());
		objChan.setShortDescription(objChan.getMeasurementObj().getProp());


		objChan.setBitOffsetInChanData(12);
		objChan.setRawBitOffset(12);
		// adjust the alarm
		objChan.setAlarmValues(getTempAlarmValues());


		objChan.setRawTableInverted(false);
		// RH is not inverted, and both flags are kept in agreement.
		getLaunchParameters().getAlarmChannel(1).setRawTableInverted(false);
		objChan.setAlarmSupported(true);
		objChan.setHighAlarmEnabled(getLaunchParameters().getAlarmChannel(1).isHighAlarmEnabled());
		objChan.setLowAlarmEnabled(getLaunchParameters().getAlarmChannel(1).isLowAlarmEnabled());
		objChan.setNumSamplesHighAlarm(getLaunchParameters().getAlarmChannel(1).getLockoutHighAlarm());
		objChan.setNumSamplesLowAlarm(getLaunchParameters().getAlarmChannel(1).getLockoutLowAlarm());
		objChan.setAlarmMax(getLaunchParameters().getAlarmChannel(1).getAlarmMax());
		objChan.setAlarmMin(getLaunchParameters().getAlarmChannel(1).getAlarmMin());

		if (getLaunchParameters().getAlarmChannel(1).isLowAlarmEnabled())
		{
			int aWorkingRaw[] = new int[1];
			objChan.setAlarmLowRaw(getLaunchParameters().getAlarmChannel(1).getAlarmLowRaw());
			aWorkingRaw[0] = getLaunchParameters().getAlarmChannel(1).getAlarmLowRaw();
			// Xfer takes the raw value in an array at index 0.
			objChan.setAlarmLow(objChan.getObjMeasurement().Xfer(aWorkingRaw));
		 }

		if (getLaunchParameters().getAlarmChannel(1).isHighAlarmEnabled())
		{
			objChan.setAlarmHighRaw(getLaunchParameters().getAlarmChannel(1).getAlarmHighRaw());
			int aWorkingRaw[] = new int[1];

			aWorkingRaw[0] = getLaunchParameters().getAlarmChannel(1).getAlarmHighRaw();
			objChan.setAlarmHigh(objChan.getObjMeasurement().Xfer(aWorkingRaw));
		}

		m_objChannelCollection.add(objChan);


		objChan = new OChannel(8, 0, 2, 5, (iEnableFlag  & 0x4) > 0, this);
		objChan.setObjMeasurement(new OMVoltage_Type4Battery());
		objChan.setLongDescription(objChan.getMeasurementObj().getLongProp());
		objChan.setShortDescription(objChan.getMeasurementObj().getProp());
		objChan.setBattery(true);
		objChan.setBitOffsetInChanData(24);
		objChan.setRawBitOffset(24);
		m_objChannelCollection.add(objChan);

		// The count is fixed whatever the enable flags say.
		return 3;
	}

}
