package RalreVan;

import java.util.Calendar;

/**
 * ODataSetLoggerParameters is the part of a logger's configuration that the plot needs for each
 * channel: creation, calibration and launch times and the data set the channel belongs to.
 */
public class ODataSetLoggerParameters {

	private Calendar creationDate;
	private Calendar calibrationDate;
	private Calendar launchTime;
	private ODataSet dataSet;

	public Calendar getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Calendar creationDate) {
		this.creationDate = creationDate;
	}

	/** May be null: not every logger carries a calibration date. */
	public Calendar getCalibrationDate() {
		return calibrationDate;
	}

	public Calendar getLaunchTime() {
		return launchTime;
	}

	public void setLaunchTime(Calendar launchTime) {
		this.launchTime = launchTime;
	}

	public ODataSet getDataSet() {
		return dataSet;
	}

	public void setDataSet(ODataSet dataSet) {
		this.dataSet = dataSet;
	}
}
