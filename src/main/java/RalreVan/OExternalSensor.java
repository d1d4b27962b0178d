package RalreVan;

/**
 * OExternalSensor is a sensor a logger can take on an external input: its name and whether its
 * readings are scaled by the user (which makes the launch window mark the channel raw).
 * OLoggerUSB.OExternalSensor is this same class seen from the logger.
 */
public class OExternalSensor {

	private String name;
	private boolean scalable;

	public OExternalSensor(String name, boolean scalable) {
		this.name = name;
		this.scalable = scalable;
	}

	public String getName() {
		return name;
	}

	public boolean isScalable() {
		return scalable;
	}
}
