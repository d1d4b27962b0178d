package RalreVan;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The OLaunchParameters class stores the settings used to launch the logger.  It is kept
 * separate from the logger's OChannel objects.
 */

public class OLaunchParameters
{ //constructors

	/**
	 * The logger passed in supplies the channel collection and maximum memory size used later.
	 * Event channels are created only for OLoggerUSBEvt loggers; for any other logger they stay
	 * null until setEventChannels is called.
	 */
	public OLaunchParameters (OLogger logger)
	{
		this.logger = logger;
		this.channels = new ArrayList ();
		this.tagCollection = new ArrayList ();
		intervals = new ArrayList ();
		
		// The check is against OLoggerUSBEvt, but the initializer below casts to OLoggerUSB and
		// reads m_localEvents entries 7 to 13. That array must hold at least 14 entries, or
		// construction fails with an index exception.
		if (logger instanceof OLoggerUSBEvt)
			eventChannels = new OEventChannels()
			{//inline class to implement event channels for -EVT loggers
			 //event indices: 7 = local event, 8-13 = line 1-3 open/close
				private OLoggerUSB usbLogger;
				private String		eventName;
				private String		eventUnits;
				private String		line1Open;
				private String 		line1Close;
				private String		state1Name;
				private String		line2Open;
				private String 		line2Close;
				private String		state2Name;
				private String		line3Open;
				private String 		line3Close;
				private String		state3Name;
				private double		eventStepValue;

				{//instance initializer block
					// The logger here is the constructor parameter captured by the anonymous
					// class. Each description starts as the logger's own local event description
					// and can be overridden later through addChannel.
					usbLogger = ((OLoggerUSB) logger);
					this.setEventName (usbLogger.m_localEvents[7].getDescription ());

					// State names start as empty strings, not null.
					this.setState1Name ("");
					this.setLine1Open (usbLogger.m_localEvents[8].getDescription ());
					this.setLine1Close (usbLogger.m_localEvents[9].getDescription ());
					
					this.setState2Name ("");
					this.setLine2Open (usbLogger.m_localEvents[10].getDescription ());
					this.setLine2Close (usbLogger.m_localEvents[11].getDescription ());
					
					this.setState3Name ("");
					this.setLine3Open (usbLogger.m_localEvents[12].getDescription ());
					this.setLine3Close (usbLogger.m_localEvents[13].getDescription ());

					this.eventUnits = "";
					this.eventStepValue = 0;
				}

					
				//put the user set channel description right into the object 
				public void addChannel (int channelIndex, String userSet, String state)
				{
					// Indices outside 7 to 13 are ignored without error. Each line's open and
					// close cases write the same state name, so the later call decides it.
					switch (channelIndex)
					{
						case 7:
							setEventName (userSet);
							break;

						case 8:
							setLine1Open (userSet);
							setState1Name (state);
							break;
							
						case 9:
							setLine1Close (userSet);
							setState1Name (state);
							break;
							
						case 10:
							setLine2Open (userSet);
							setState2Name (state);
							break;
							
						case 11:
							setLine2Close (userSet);
							setState2Name (state);
							break;
							
						case 12:
							setLine3Open (userSet);
							setState3Name (state);
							break;
							
						case 13:
							setLine3Close (userSet);
							setState3Name (state);
							break;
					}//end switch
				}

				public String getChannelDescription(int index)
				{
					switch (index)
					{
						case 7:
							return getEventName ();
							
						case 8:
							return getLine1Open ();
							
						case 9:
							return getLine1Close ();
							
						case 10:
							return getLine2Open ();
							
						case 11:
							return getLine2Close ();
					
						case 12:
							return getLine3Open ();
							
						case 13:
							return getLine3Close ();
							
						// Other indices are read straight from the logger's local events. An
						// out-of-range index, or any other exception from the lookup, yields
						// "Unknown Event=" plus the index instead of throwing.
						default:
						try
						{
							return usbLogger.m_localEvents[index].getDescription ();
						}
						catch (Exception e)
						{
							return "Unknown Event="+index;
						}
					}//end switch
				
				}
				
				// This replaces the stored step value; it does not add to it. addEventUnits below
				// likewise replaces the units.
				public void addEventValue(double val)
				{
					eventStepValue = val;
				}

				public void addEventUnits(String val)
				{
					eventUnits = val;
				}

				public String getEventName()
				{
					return eventName;
				}

				public void setEventName (String val)
				{
					eventName = val;
				}
				
				public String getLine1Open()
				{
					return line1Open;
				}

				public void setLine1Open(String val)
				{
					line1Open = val;
				}

				public String getLine1Close ()
				{
					return line1Close;
				}

				public void setLine1Close (String val)
				{
					line1Close = val;
				}

				public String getLine2Open()
				{
					return line2Open;
				}

				public void setLine2Open(String val)
				{
					line2Open = val;
				}

				public String getLine2Close ()
				{
					return line2Close;
				}

				public void setLine2Close (String val)
				{
					line2Close = val;
				}

				public String getLine3Open()
				{
					return line3Open;
				}

				public void setLine3Open(String val)
				{
					line3Open = val;
				}

				public String getLine3Close ()
				{
					return line3Close;
				}

				public void setLine3Close (String val)
				{
					line3Close = val;
				}
				
				public double getEventStepValue()
				{
					return eventStepValue;
				}
				
				public String getEventUnits()
				{
					return eventUnits;
				}

				public String getState1Name ()
				{
					return state1Name;
				}

				public void setState1Name (String state1Name)
				{
					this.state1Name = state1Name;
				}

				public String getState2Name ()
				{
					return state2Name;
				}

				public void setState2Name (String state2Name)
				{
					this.state2Name = state2Name;
				}

				public String getState3Name ()
				{
					return state3Name;
				}

				public void setState3Name (String state3Name)
				{
					this.state3Name = state3Name;
				}
				
			};//end anonymous OEventChannels
		
		// The alarm channel list is created for every logger type, so it is non-null after
		// construction.
		this.m_objAlarmChannels = new ArrayList<OChannel>();
	}

	//---------------- public methods ----------------
	
    public ArrayList getTagCollection()
    {
		return this.tagCollection;
	}
	
	/**
	 * Returns false instead of throwing when the add fails, for example after deleteLaunchParams
	 * has set the tag collection to null.
	 */
	public boolean addTagToCollection(OTagData tagData)
	{
		try
		{
			this.getTagCollection().add(tagData);
		}
		catch (Exception e)
		{
			return false;
		}
		
		return true;
	}

    /**
     * After this call the channel and tag collections are null. Any later call that uses them
     * throws NullPointerException, including addChannel, getNumberOfChannels, setChannels and
     * setUpLaunchParamChannels; addTagToCollection returns false. Intervals and alarm channels are
     * left as they are.
     */
    public void deleteLaunchParams()
    {//clear and release the internal channel and tag collections
        if (this.channels != null)
        {
            this.channels.clear();
            this.channels = null;
        }
        
        if (this.tagCollection != null)
        {
            this.tagCollection.clear();
            this.tagCollection = null;
        }
    }//end deleteLaunchParams

    public void setUpLaunchParamChannels()
    {//fills the local channels array list with pointers to the logger's OChannel objects.
        // The list is rebuilt as its own ArrayList, but it holds the same OChannel objects as the
        // logger. A change to a channel is visible through both, while adding or removing entries
        // affects only this list.
        if (this.channels.size() > 0)
        {//if the channels collection is already filled, clear it!
            this.channels.clear();
        }

		for (int i=0; i<this.logger.m_objChannelCollection.size(); i++)
		{
			this.channels.add(this.logger.m_objChannelCollection.get(i));
		}
		
    }//end setUpLaunchParamChannels

	
	
	//get/set methods for OLaunchParameter field variables------------------------------------
	
	//--BOOLEAN VALUES
	public boolean isTZisDST ()
	{//is the time zone of this logger using Daylight Savings Time?
		return tzIsDST;
	}

	public void setTZisDST (boolean tzIsDST)
	{
		this.tzIsDST = tzIsDST;
	}

	public ArrayList getChannels ()
	{//returns the channels collection itself, not a copy
		return channels;
	}

	public Calendar getCreationDate ()
	{
		return creationDate;
	}

	public void setCreationDate (Calendar creationDate)
	{
		this.creationDate = creationDate;
	}

	public double getStartBattery ()
	{//the battery level when this logger was launched
		return startBattery;
	}

	public void setStartBattery (double startBattery)
	{
		this.startBattery = startBattery;
	}

	public int getDelay ()
	{//the delay between launch time and first sample time.
		return delay;
	}

	public void setDelay (int delay)
	{
		this.delay = delay;
	}

	public int getHeaderSize ()
	{
		return headerSize;
	}

	public void setHeaderSize (int headerSize)
	{
		this.headerSize = headerSize;
	}

	public int getDeploymentCount ()
	{//the total number of times this logger has been run.
		return deploymentCount;
	}

	public void setDeploymentCount (int deploymentCount)
	{
		this.deploymentCount = deploymentCount;
	}
	
	public ArrayList getIntervals()
	{//get the interval collection
		return intervals;
	}

	/**
	 * Adding or removing entries in the copy leaves the stored list unchanged, but the
	 * OIntervalItem objects are shared, so edits to an item show up in both.
	 */
	public ArrayList getIntervalsClone()
	{//get a shallow copy of the interval collection
		return (ArrayList)intervals.clone();
	}
	
	public void clearIntervals()
	{//delete all entries in Stored Intervals
		if (getIntervals() != null)
			getIntervals().clear();
	}

	public int getIntervalCount()
	{//get the number of interval entries
		if (getIntervals() != null)
			return getIntervals().size();
		else
			return 0;
	}
	
	public void setLoggingInterval(double interval)
	{//adds an interval item that uses the passed value as both the logging interval and the sample interval
		addIntervalItem(interval, -1);//-1 is correct for loggers that didn't support multiple intervals
	}

	/**
	 * Requires at least one interval item. With none, getIntervalItem returns null and this throws
	 * NullPointerException, whereas getLoggingInterval returns 0. setSamplingInterval below has
	 * the same requirement.
	 */
	public double getSamplingInterval()
	{
		return getIntervalItem(0).getSampleIntervalSeconds();
	}

	public void setSamplingInterval(double seconds)
	{
		getIntervalItem(0).setSampleIntervalSeconds(seconds);
	}
	
	public void addIntervalItem(double logInterval, int seqNum)
	{//creates a new interval item based on the passed in value and adds it to the collection.  Assumes that logging interval and sample interval are a 1:1 ratio
		OIntervalItem newItem = new OIntervalItem(logInterval, seqNum);
		newItem.setSampleIntervalSeconds(logInterval);//logInterval is passed as both the sample and log value

		intervals.add(newItem);
	}
	
	public void addIntervalItem(double logIntSecondsIn, double sampIntSecondsIn, int seqNum)
	{//creates a new interval item based on the passed in value and adds it to the collection.
		OIntervalItem newItem = new OIntervalItem(logIntSecondsIn, sampIntSecondsIn, seqNum);
					
		intervals.add(newItem);
	}
	
	public void addIntervalItem(double logInterval, int seqNum, String intervalDescription)
	{//creates a new interval item based on the passed in value and adds it to the collection.  Also sets the parent description for the interval
		OIntervalItem newItem = new OIntervalItem(logInterval, seqNum);
		newItem.setSampleIntervalSeconds(logInterval);//here we assume a 1:1 ratio between logInterval and sampleInterval

		newItem.setIntervalDescription(intervalDescription);

		intervals.add(newItem);
	}

	/**
	 * seqNum is used as a list position; the item's own sequence number is never compared. Any
	 * position outside the list returns null.
	 */
	public OIntervalItem getIntervalItem(int seqNum)
	{
		if ((seqNum >= 0) && (seqNum < intervals.size()))
			return (OIntervalItem)intervals.get(seqNum);
		else
			return null;
	}
	
	/**
	 * Returns 0 when no intervals have been added. The seqNum getters below also return 0 for any
	 * out-of-range position.
	 */
	public double getLoggingInterval()
	{//gets the logging interval value from sequence number 0
		return getLogIntervalSeconds(0);
	}
	
	public double getLogIntervalSeconds(int seqNum)
	{
		if ((seqNum >= 0) && (seqNum < intervals.size()))
			return ((OIntervalItem)intervals.get(seqNum)).getLogIntervalSeconds();
		else
			return 0;
	}
	
	public double getSampleIntervalSeconds(int seqNum)
	{
		if ((seqNum >= 0) && (seqNum < intervals.size()))
			return ((OIntervalItem)intervals.get(seqNum)).getSampleIntervalSeconds();
		else
			return 0;
	}
	
	public int getIntervalSamples(int seqNum)
	{
		if ((seqNum >= 0) && (seqNum < intervals.size()))
			return ((OIntervalItem)intervals.get(seqNum)).getSamplesToTake();
		else
			return 0;
	}
	
	public int getMemorySize ()
	{
		return memorySize;
	}

	/**
	 * Example: with a logger maximum of 64000, passing 70000 or -5 stores 64000, while 0 and 64000
	 * are stored unchanged.
	 */
	public void setMemorySize (int memorySize)
	{
		if ((memorySize < 0) || (memorySize > logger.getMaxMemorySize()))
			this.memorySize = logger.getMaxMemorySize();//out-of-range values fall back to the logger's maximum memory size
		else
			this.memorySize = memorySize;
	}

	public int getStartTZOffset ()
	{
		return startTZOffset;
	}

	public void setStartTZOffset (int startTZOffset)
	{
		this.startTZOffset = startTZOffset;
	}
	
	public short getDTFBehavior()
	{
		return dtfBehavior;
	}
	
	public void setDTFBehavior(short dtfBehavior)
	{
		this.dtfBehavior = dtfBehavior;
	}
	
	public short getDTFVersion()
	{
		return dtfVersion;
	}
	
	public void setDTFVersion(short dtfVersion)
	{
		this.dtfVersion = dtfVersion;
	}
	
	public short getProductID ()
	{//product ID for the logger
		return productID;
	}

	public void setProductID (short productID)
	{
		this.productID = productID;
	}

	public short getVendorID ()
	{//manufacturer specific value that identifies the manufacturer of the device.
		return vendorID;
	}

	public void setVendorID (short vendorID)
	{
		this.vendorID = vendorID;
	}

	public short getVersionNumber ()
	{
		return versionNumber;
	}

	public void setVersionNumber (short versionNumber)
	{
		this.versionNumber = versionNumber;
	}

	/**
	 * Throws NullPointerException if no launch time has been set. The setter stores a clone, so
	 * later changes to the caller's Calendar do not affect the stored value.
	 */
	public Calendar getLastLaunchTime ()
	{//gets a clone of the current value for "last launch time."
		return (Calendar) lastLaunchTime.clone();
	}

	public void setLastLaunchTime (Calendar newLaunchTime)
	{
		this.lastLaunchTime = (Calendar) newLaunchTime.clone();
	}

	public String getManufacturer ()
	{//manufacturing identifier as a string instead of an integer
		return manufacturer;
	}

	public void setManufacturer (String man)
	{
		this.manufacturer = man;
	}

	public String getProductName ()
	{//the name of the product instead of an integer "productID"
		return productName;
	}

	public void setProductName (String product)
	{
		this.productName = product;
	}
	
	public String getSerialNumber ()
	{
		return serialNumber;
	}

	public void setSerialNumber (String serialNumber)
	{
		this.serialNumber = serialNumber;
	}
	
	public String getStartTZString ()
	{
		return startTZString;
	}

	public void setStartTZString(String tz)
	{
		this.startTZString = tz;
	}


	
	//-------------------
	//general methods
	public void addChannel (OChannel channel)
	{
		channels.add (channel);
	}

	public int getNumberOfChannels ()
	{
		return channels.size ();
	}

	public OChannel getChannel (int index)
	{
		return (OChannel)channels.get (index);
	}
	
	public String getLaunchDescription()
	{
		return m_strLaunchDescription;
	}
	
	public int getLaunchType ()
	{
		return launchType;
	}
	public Calendar getNewLaunchTime()
	{//returns a clone copy, not the reference
		return (Calendar)newLaunchTime.clone();
	}
	/**
	 * Copies the element references after clearing this list. Passing the list returned by
	 * getChannels empties it, because the source is the same object and is cleared before copying.
	 */
	public void setChannels (ArrayList channels)
	{
		if (this.channels.size () > 0)
		{//if the channels collection is already filled, clear it!
			this.channels.clear ();
		}
		
		for (int i=0; i<channels.size (); i++)
		{
			this.channels.add (channels.get (i));
		}
	}

	/**
	 * The argument must be non-null. A clone is kept so the caller's Calendar can change without
	 * affecting this value.
	 */
	public void setNewLaunchTime (Calendar newLaunchTime)
	{
		this.newLaunchTime = (Calendar) newLaunchTime.clone();
	}

	public void setLaunchType (int launchType)
	{
		this.launchType = launchType;
	}

	public void setLaunchDescription(String desc)
	{
		this.m_strLaunchDescription = desc;
	}
	
	//--------------------------------
	// device-specific launch settings
	public String getBatteryState()
	{
		return this.batteryState;
	}
	
	public void setBatteryState(String state)
	{
		this.batteryState = state;
	}
	
	public OEventChannels getEventChannels()
	{
		return this.eventChannels;
	}
	
	public void setEventChannels(OEventChannels evtChannel)
	{
		this.eventChannels = evtChannel;
	}

	public String getDeployNotes()
	{//gets notes about this deployment.
		return this.deployNotes;
	}
	
	public void setDeployNotes(String notes)
	{
		this.deployNotes = notes;
	}
	
	public boolean getWrapEnabled()
	{//gets whether or not wrap (infinite logging) is enabled
		return this.wrapEnabled;
	}
	
	public void setWrapEnabled(boolean bWrap)
	{//sets the wrap status for this launch param.
		this.wrapEnabled = bWrap;
	}
	
	public int getWrapCount()
	{//gets the number of times samples will be wrapped in memory
		return wrapCount;
	}
	
	public void setWrapCount(int wraps)
	{//sets the number of times samples will be wrapped in memory
		this.wrapCount = wraps;
	}

	public void setLogBattery(boolean battery)
	{
		logBattery = battery;
	}
	
	public boolean getLogBattery()
	{
		return logBattery;
	}
	
	public void setSubInterval(int subInterval)
	{
		this.subInterval = subInterval;
	}
	
	public int getSubInterval()
	{//simply returns the value of the sub interval, which will be zero unless set.
		return subInterval;
	}
	
	/**
	 * Returns null when the list is empty or num is out of range; the exception from get is
	 * swallowed.
	 */
	public OChannel getAlarmChannel(int num)
	{
		OChannel channel = null;
		try
		{
			if (this.m_objAlarmChannels!=null && this.m_objAlarmChannels.size()>0)
			{
				channel = (OChannel)this.m_objAlarmChannels.get(num);
			}
		}
		catch (Exception e)
		{
		}
		
		return channel;
	}
	
	public ArrayList getAlarmChannelList()
	{
		return this.m_objAlarmChannels;
	}

	public byte getGain()
	{//returns the gain value for this launch configuration.
		return this.gain;
	}
	
	public void setGain(byte newGain)
	{
		this.gain = newGain;
	}

	public String getLaunchingUserName()
	{//gets the username for the person that last launched this logger
		return this.launchingUserName;
	}

	/**
	 * A null name throws NullPointerException; an empty name is stored as "Unknown username".
	 */
	public void setLaunchingUserName(String name)
	{
		if (name.length() <= 0 )
			name = "Unknown username";
		this.launchingUserName = name;
	}
	
	public void setContactsNormallyClosed(boolean bVal)
	{
		this.contactsNormallyClosed = bVal;
	}
	
	public boolean getContactsNormallyClosed()
	{
		return this.contactsNormallyClosed;
	}
	
	public void setAlarmUntilHostContact(boolean bVal)
	{
		this.alarmUntilHostContact = bVal;
	}
	
	public boolean getAlarmUntilHostContact()
	{
		return this.alarmUntilHostContact;
	}

	public void setLowBatteryAlarms(boolean bVal)
	{
		this.lowBatteryAlarms = bVal;
	}
	
	public boolean getLowBatteryAlarms()
	{
		return this.lowBatteryAlarms;
	}
	
	public void setUSUnits(boolean bVal)
	{
		this.usUnits = bVal;
	}
	
	public boolean getUSUnits()
	{
		return this.usUnits;
	}
	
	//---------------------------------------- constants	
	public final static int IMMEDIATE_LAUNCH = 0;
	public final static int LAUNCH_ON_NEXT_INTERVAL = 1;
	public final static int BUTTON_START = 2;
	public final static int DELAYED_START = 3;
	public final static int SAVE_SETTINGS = 4;	//save these settings for the next launch

	//---------------------------------------- fields
	private OLogger logger = null;

	private ArrayList channels = null;
	private ArrayList tagCollection;
	protected String m_strLaunchDescription;

    private ArrayList intervals; //contains all the interval items
	private int	subInterval = 0;//device specific sub interval

	private int launchType;
	private byte gain;
	private Calendar newLaunchTime;
	private short vendorID;
	private short productID;
	private short versionNumber;
	
	private String manufacturer;
	private String productName;
	private String serialNumber;
	private Calendar lastLaunchTime;
	private int	delay;
	private int deploymentCount;
	private Calendar creationDate;
	private int startTZOffset;
	private boolean tzIsDST;
	private String	startTZString;
	private short	dtfBehavior;
	private short	dtfVersion;
	private double	startBattery;
	private int		memorySize;
	private int headerSize;
	private String	batteryState; //The state of the battery when the logger was launched.
	private String 	deployNotes;
	private boolean	wrapEnabled;
	private int		wrapCount;
	private boolean	logBattery;
	private OEventChannels eventChannels;
	
	private String  launchingUserName;

	private boolean contactsNormallyClosed;
	private boolean alarmUntilHostContact;
	private boolean lowBatteryAlarms;
	public ArrayList m_objAlarmChannels;
	private boolean usUnits;
	
}//end class OLaunchParameters
