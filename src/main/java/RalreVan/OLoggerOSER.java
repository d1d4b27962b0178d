package RalreVan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * OLoggerOSER is the base of the loggers reached over the serial (OSER) protocol, the weather
 * stations among them: the header tag helpers of their data files, the sensor list, and the
 * serial command set. Members marked SKELETON are filled by the device issues.
 */
public class OLoggerOSER extends OLogger {

	public OLoggerOSER() {
	}

	public OLoggerOSER(OnsetSystem onsetSystem, ODevice device) {
		super(onsetSystem, device);
	}

	//---------------- header tags of serial data files (same entry format as OTagDataList) ----------------

	/** Position of the tag entry in data from start, or -1. */
	public int getTagIndex(int tagID, byte[] data, int start) {
		return new OTagDataList(this).getTagIndex(tagID, data, start);
	}

	/** Size of the tag entry's data at position, or -1. */
	public int getTagSize(int position, byte[] data) {
		return new OTagDataList(this).getTagSize(position, data);
	}

	/** Copies the tag entry's data at position into value; returns the count copied or -1. */
	public int getTagData(int position, byte[] data, byte[] value) {
		return new OTagDataList(this).getTagData(position, data, value);
	}

	/**
	 * The instant of a station time stamp. The tree does not fix the stamp's epoch; it is taken as
	 * seconds since 1970-01-01 00:00 GMT.
	 */
	public Calendar convertHWSTimeToCalendar(int seconds) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTimeInMillis((seconds & 0xFFFFFFFFL) * 1000L);
		return calendar;
	}

	//---------------- operations ----------------

	public boolean establishDependencies(ODataSet dataSet) {
		return false;
	}

	public void dumpHeaderToConsole() {
	}

	public boolean readoutLogger(OMessenger messenger, boolean stopLogger) {
		/* SKELETON */
		return false;
	}

	public boolean readoutLogger(byte[] buffer) {
		/* SKELETON */
		return false;
	}

	public int setUpChannelsFromHeader(boolean reConfigDataSet) throws OException {
		/* SKELETON */
		return 0;
	}

	public int setUpChannelsFromLogger(boolean isOEM) throws OException {
		/* SKELETON */
		return 0;
	}

	public boolean startLogger(OLaunchParameters launchParams) {
		/* SKELETON */
		return false;
	}

	public boolean launchLogger() {
		/* SKELETON */
		return false;
	}

	/** Program number of the logger type (used by the station firmware). */
	public int getProgramNumber() {
		return 0;
	}

	public int parseSensorData(ODataSet dataSet) {
		/* SKELETON */
		return 0;
	}

	/** Lists the smart sensors attached to the station (OSensor), added to and returned in sensors. */
	public ArrayList enumerateAvailableSensors(ArrayList sensors) {
		/* SKELETON */
		return sensors;
	}

	/** Reads the station's serial number; the result carries it in m_strLoggerSerialNumber. */
	public OParameters readSerialNumber() {
		/* SKELETON */
		return new OParameters(0);
	}

	/** Sends a one-byte command; returns its status (0 success). */
	public int write_Command(byte command) {
		/* SKELETON */
		return -1;
	}
}
