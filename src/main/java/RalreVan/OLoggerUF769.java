package RalreVan;

/**
 * OLoggerUF769 is the cellular weather station (product 769) on the serial protocol: relays,
 * sensor excitation, the cellular module's identity and the keep-alive time query. Device work is
 * SKELETON, filled by the device issues.
 */
public class OLoggerUF769 extends OLoggerOSER {

	public OLoggerUF769() {
	}

	public OLoggerUF769(OnsetSystem onsetSystem, ODevice device) {
		super(onsetSystem, device);
		initObject(onsetSystem, device);
	}

	public void initObject(OnsetSystem onsetSystem, ODevice device) {
		super.initObject(onsetSystem, device);
		setProductID((short) 769);
	}

	public boolean hasRelays() {
		return true;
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

	public void setExcitationState(boolean on) {
		/* SKELETON */
	}

	/** Asks the cellular module for its identity (IMEI, IMSI). */
	public boolean writeGetCGMInfoCommand() {
		/* SKELETON */
		return false;
	}

	public String getCellularIMEI() {
		/* SKELETON */
		return "";
	}

	public String getCellularIMSI() {
		/* SKELETON */
		return "";
	}

	/** Reads the relay state; returns it, or -1 on failure. */
	public int writeGetCurrentRelayStateCommand() {
		/* SKELETON */
		return -1;
	}

	/** Reads the station clock; used as keep-alive. */
	public boolean writeGetSystemTimeCommand() {
		/* SKELETON */
		return false;
	}
}
