package RalreVan;

/**
 * OIntervalItem is one step of a logging schedule: the logging interval, the sampling interval
 * (both in seconds), how many samples to take at this interval, and a text description.
 */
public class OIntervalItem {

	private double logIntervalSeconds;
	private double sampleIntervalSeconds;
	private int samplesToTake;
	private String intervalDescription;

	public OIntervalItem() {
		this(0, 0, 0);
	}

	/** The sample interval starts equal to the log interval. */
	public OIntervalItem(double logIntervalSeconds, int samplesToTake) {
		this(logIntervalSeconds, logIntervalSeconds, samplesToTake);
	}

	public OIntervalItem(double logIntervalSeconds, double sampleIntervalSeconds, int samplesToTake) {
		this.logIntervalSeconds = logIntervalSeconds;
		this.sampleIntervalSeconds = sampleIntervalSeconds;
		this.samplesToTake = samplesToTake;
		this.intervalDescription = "";
	}

	public double getLogIntervalSeconds() {
		return logIntervalSeconds;
	}

	public void setLogIntervalSeconds(double logIntervalSeconds) {
		this.logIntervalSeconds = logIntervalSeconds;
	}

	public double getSampleIntervalSeconds() {
		return sampleIntervalSeconds;
	}

	public void setSampleIntervalSeconds(double sampleIntervalSeconds) {
		this.sampleIntervalSeconds = sampleIntervalSeconds;
	}

	public int getSamplesToTake() {
		return samplesToTake;
	}

	public void setSamplesToTake(int samplesToTake) {
		this.samplesToTake = samplesToTake;
	}

	public String getIntervalDescription() {
		return intervalDescription;
	}

	public void setIntervalDescription(String intervalDescription) {
		this.intervalDescription = intervalDescription;
	}
}
