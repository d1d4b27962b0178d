/*
 * Reads a logger's identity and last launch from a tagged flash header, and answers most device
 * queries and operations with fixed false, zero, empty or null values. The constructor runs
 * initObject after the superclass constructor, setting a one-slot OResponseData and marking the
 * object static. getLoggerInfo looks up tags 50, 1, 30 and 51 in that order and stores product ID,
 * serial number, launch time, description and product name through inherited setters;
 * getProductIDString and getProgramNumber later read back the product ID it stored.
 */
package RalreVan;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;

public class OLoggerHFGeneric extends OLoggerOSER    
{
	public OLoggerHFGeneric(OnsetSystem controller,ODevice device)
	{
		super(controller,device);
		
		initObject(controller,device);
	}
	
	public void initObject(OnsetSystem controller,ODevice device)
	{
		super.initObject(controller,device);
		m_objResponseData = new OResponseData(1);
		this.setStatic(true);
	}

	@Override
	public boolean establishDependencies(ODataSet group)
	{
		return false;
	}
	
	@Override
	public void dumpHeaderToConsole() {
	}

	@Override
	public int getBatteryState() {
		return 0;
	}

	@Override
	public double getBatteryVoltageLevel() {
		return 0;
	}

	@Override
	public OParameters getCurrentReading(int channel, boolean unitsPref) {
		return null;
	}
	
	@Override
	public OParameters getCurrentReading(int channel, boolean unitsPref, byte[] flashData) 
	{
		// Ignores the flash data and delegates to the two-argument form, so it also yields null.
		return getCurrentReading(channel, unitsPref);
	}

	@Override
	public String[] getExternalSensors() {
		// Returns a one-element array whose only slot is null.
		return new String[1];
	}

	@Override
	public boolean getLoggerInfo(byte[] flashData) throws OException 
	{
		try
		{ //get the device data from the cache
			int index = getTagIndex(50,flashData,4); //find logger_type
			if (index <= -1)
				throw new OException(OMessageLibrary.SEVERITY_NO_LOGGER, OMessageLibrary.COULD_NOT_READ_LOGGER_HEADER, OMessageLibrary.getMessage(OMessageLibrary.COULD_NOT_READ_LOGGER_HEADER));

			//get the device type by converting bytes to string
			String id = new String(flashData,index + 2, flashData[index + 1]);
			// Tag 50's length byte sits one byte past the tag and the type text two bytes past it;
			// trimming lets surrounding spaces pass the prefix checks, so " U30" maps to product
			// ID 769, and an unmatched prefix maps to 0.
			id = id.trim();
			if (id.startsWith("H22"))
				setProductID((short)22);
			else
				if (id.startsWith("H21"))
				setProductID((short)21);
			else if (id.startsWith("U30"))
				setProductID((short)769);
			else
				setProductID((short)0);
			
			// The serial tag's payload is read as one integer and stored as its decimal string.
			index = getTagIndex(1,flashData,4); //find serial_number
			if (index <= -1)
				throw new OException(OMessageLibrary.SEVERITY_NO_LOGGER, OMessageLibrary.COULD_NOT_READ_LOGGER_HEADER, OMessageLibrary.getMessage(OMessageLibrary.COULD_NOT_READ_LOGGER_HEADER));

			byte[] serialBytes = new byte[getTagSize(index,flashData)];
			getTagData(index,flashData,serialBytes);
			setSerialNumber(Long.toString(OLoggerUtilities.convertToLong(serialBytes, 0,serialBytes.length)));
			
			index = getTagIndex(30,flashData,4); //find start_time
			if (index <= -1)
				throw new OException(OMessageLibrary.SEVERITY_NO_LOGGER, OMessageLibrary.COULD_NOT_READ_LOGGER_HEADER, OMessageLibrary.getMessage(OMessageLibrary.COULD_NOT_READ_LOGGER_HEADER));

			int actual = index;
			// A set high bit in the byte after the start_time tag means its length takes two
			// bytes, so the payload begins three bytes in rather than two; the timestamp is then
			// read at payload offset 4 and the GMT offset in minutes at offset 29.
			if ((flashData[actual+1] & 0x80) > 0)
				index = index + 3;
			else
				index = index + 2;//length is one byte
			
			int timeStamp = OLoggerUtilities.convertToInteger(flashData, index + 4, 4);
			short gmtOffset = (short)OLoggerUtilities.convertToInteger(flashData, index + 29, 4);

			// The offset minutes become a custom zone ID: 330 gives offHour 5 and offMin 30, so
			// "GMT+5:30"; -300 gives "GMT-5:00", the minus coming from offHour itself.
			int offHour = gmtOffset / 60;
			int offMin = gmtOffset % 60;

			String sMin = offMin+"";
			while (sMin.length() < 2)
				sMin = "0" + sMin;

			String timeZone = "GMT" + (offHour >= 0 ? "+" : "") + offHour
					+ ":" + sMin;

			TimeZone timeZ = TimeZone.getTimeZone(timeZone);
			Calendar startTime = convertHWSTimeToCalendar(timeStamp);
			startTime.setTimeZone(timeZ);
			
			this.setLastLaunchTime(startTime); //this is where we get the start time
			
			//Read the zero-terminated description field that follows the start_time data
			byte[] descBytes=new byte[41];
			// At most 41 bytes are copied starting at payload offset 33; count stops at the first
			// zero byte, so a terminator at position 12 gives a 12-character description.
			int count;
			for (count = 0; count < 41; count++)
			{
				if (flashData[index + 33 + count] == 0)
					break;

				descBytes[count]=flashData[index + 33 + count];
			}

			String description = new String(descBytes, 0, count);
			this.setLaunchDescription(description);
			
			this.getOnsetSystem().writeLoggingMessage(Level.FINER,"----->Description: " + description);

			index = getTagIndex(51,flashData,4); //find device name
			if (index <= -1)
				throw new OException(OMessageLibrary.SEVERITY_NO_LOGGER, OMessageLibrary.COULD_NOT_READ_LOGGER_HEADER, OMessageLibrary.getMessage(OMessageLibrary.COULD_NOT_READ_LOGGER_HEADER));

			// Tag 51 supplies the product name, trimmed of surrounding spaces.
			byte[] deviceBytes = new byte[getTagSize(index,flashData)];
			getTagData(index,flashData,deviceBytes);
			String deviceName = new String(deviceBytes);
			deviceName = deviceName.trim();
			
			this.setProductName(deviceName);
			this.getOnsetSystem().writeLoggingMessage(Level.FINER,"----->Product Name: " + deviceName);
			
			return true;
		}
		catch (Exception e)
		{
			// Any failure inside the try, including an index past the end of a short buffer or one
			// of the missing-tag exceptions above, surfaces as the same header-read OException.
			throw new OException(OMessageLibrary.SEVERITY_NO_LOGGER, OMessageLibrary.COULD_NOT_READ_LOGGER_HEADER, OMessageLibrary.getMessage(OMessageLibrary.COULD_NOT_READ_LOGGER_HEADER));	
		}
	}

	@Override
	public String getProductIDString() 
	{
		return Short.toString(this.getProductID());
	}

	@Override
	public boolean hasCoupler() {
		return false;
	}

	@Override
	public boolean hasButton() {
		return false;
	}

	@Override
	public boolean hasLED() {
		return false;
	}

	@Override
	public boolean hasStateBattery() {
		return false;
	}

	public boolean readLoggerStatus() {
		return false;
	}

	@Override
	public boolean readoutLogger(OMessenger messenger,boolean abortRead) {
		return false;
	}

	@Override
	public boolean readoutLogger(byte[] ASCIIBuffer) {
		return false;
	}

	@Override
	public int setUpChannelsFromHeader(boolean reConfigDS) throws OException {
		return 0;
	}

	@Override
	public int setUpChannelsFromLogger(boolean isOEM) throws OException {
		return 0;
	}

	@Override
	public boolean startLogger(OLaunchParameters launchParams) {
		return false;
	}

	@Override
	public boolean stopLogger() {
		return false;
	}

	public short readWrapCountFromHeader()
	{
		return 0;
	}

	@Override
	public boolean launchLogger() {
		return false;
	}

	@Override
	public boolean supportsTriggeredStart() {
		return false;
	}

	@Override
	public byte[] signLoggerData() {
		return null;
	}
	
	@Override
	public int getProgramNumber()
	{
		// Matches by substring of the decimal product ID, checking "21" before "22": 21 gives 3,
		// 22 gives 4, and 769 or 0 give 0.
		String  strDevID = this.getProductIDString();
		
		if (strDevID.indexOf("21") > -1)
			return 3;
		else if (strDevID.indexOf("22") > -1)
			return 4;
		else
			return 0;
	}

	@Override
	public int parseSensorData(ODataSet dataSet) 
	{
		return 0;
	}

}
