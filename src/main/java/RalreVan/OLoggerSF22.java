package RalreVan;

/**
 * OLoggerSF22 is the weather station of product 22 on the serial protocol: smart sensor
 * configuration and sensor excitation. Device work is SKELETON, filled by the device issues.
 */
public class OLoggerSF22 extends OLoggerOSER {

	private boolean excitationOn;

	public OLoggerSF22() {
	}

	public OLoggerSF22(OnsetSystem onsetSystem, ODevice device) {
		super(onsetSystem, device);
		initObject(onsetSystem, device);
	}

	public void initObject(OnsetSystem onsetSystem, ODevice device) {
		super.initObject(onsetSystem, device);
		setProductID((short) 22);
	}

	/** Writes a sensor channel's configuration; -1 on failure. */
	public int configureChannel(OSensorChannel channel) {
		/* SKELETON */
		return -1;
	}

	public int setSensorChannelEnabled(OSensorChannel channel, boolean enabled) {
		/* SKELETON */
		return -1;
	}

	/** Whether the sensors' excitation power was last switched on. */
	public boolean getExcitationState() {
		return excitationOn;
	}

	public void setExcitationState(boolean on) {
		/* SKELETON */
		excitationOn = on;
	}
}
