package RalreVan;

import java.util.Calendar;

/**
 * OLoggerConfigParameters is a logger's configuration as a file or readout describes it (vendor,
 * serial number, firmware version, memory size, launch description, deployment, first sample
 * time, time zone offsets). It is the type OChannel keeps as its logger parameters.
 */
public class OLoggerConfigParameters extends ODataSetLoggerParameters {

	private String vendorName;
	private String serialNumber;
	private int version;
	private int memorySize;
	private String launchDescription;
	private int deploymentNumber;
	private Calendar firstSampleTime;
	private int rawTZOffset;
	private int tzOffset;

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setMemorySize(int memorySize) {
		this.memorySize = memorySize;
	}

	public String getLaunchDescription() {
		return launchDescription;
	}

	public void setLaunchDescription(String launchDescription) {
		this.launchDescription = launchDescription;
	}

	public void setDeploymentNumber(int deploymentNumber) {
		this.deploymentNumber = deploymentNumber;
	}

	public void setFirstSampleTime(Calendar firstSampleTime) {
		this.firstSampleTime = firstSampleTime;
	}

	/** Offset in milliseconds without daylight saving. */
	public void setRawTZOffset(int rawTZOffset) {
		this.rawTZOffset = rawTZOffset;
	}

	/** Offset in milliseconds including daylight saving. */
	public void setTZOffset(int tzOffset) {
		this.tzOffset = tzOffset;
	}
}
