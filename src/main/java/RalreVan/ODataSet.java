package RalreVan;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * ODataSet holds what one readout or one opened/imported file produced: the channels (OChannel),
 * the events (OEvent), the first sample and launch times, the time zone offset and the raw logger
 * image the data came from.
 */
public class ODataSet {

	/** The raw logger image (memory read out or file read in); saved byte for byte. */
	public OResponseData m_loggerImage;

	private ArrayList channels;
	private ArrayList events;
	private OLogger logger;
	private Calendar firstSampleTime;
	private Calendar lastLaunchTime;
	private int tzOffset;

	/**
	 * Keeps the given channel list itself (callers replace entries in it afterwards) and takes the
	 * logger's response buffer as the image.
	 */
	public ODataSet(ArrayList channels, OLogger logger) {
		this.channels = channels;
		this.logger = logger;
		this.events = new ArrayList();
		this.firstSampleTime = Calendar.getInstance();
		if (logger != null)
			m_loggerImage = logger.m_objResponseData;
	}

	/** The live channel list. */
	public ArrayList getChannels() {
		return channels;
	}

	public ArrayList getEvents() {
		return events;
	}

	public void addEvent(OEvent event) {
		events.add(event);
	}

	/** The live Calendar: the parsers move it in place. */
	public Calendar getFirstSampleTime() {
		return firstSampleTime;
	}

	public void setFirstSampleTime(Calendar firstSampleTime) {
		this.firstSampleTime = firstSampleTime;
	}

	public Calendar getLastLaunchTime() {
		return lastLaunchTime;
	}

	public void setLastLaunchTime(Calendar lastLaunchTime) {
		this.lastLaunchTime = lastLaunchTime;
	}

	/** Time zone offset in milliseconds. */
	public int getTZOffset() {
		return tzOffset;
	}

	public void setTZOffset(int tzOffset) {
		this.tzOffset = tzOffset;
	}

	/** The logger's logging interval in seconds, 0 without a logger. */
	public double getInterval() {
		return logger == null ? 0 : logger.getLoggingInterval();
	}

	public OLogger getLogger() {
		return logger;
	}

	public OResponseData getLoggerImage() {
		return m_loggerImage;
	}
}
