package RalreVan;

/**
 * OLoggerSF22 is the weather station of product 22 on the serial protocol: smart sensor
 * configuration and sensor excitation, both as in OLoggerOSER.
 */
public class OLoggerSF22 extends OLoggerOSER {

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

	/** Program number of the logger type (used by the station firmware). */
	public int getProgramNumber() {
		return 4;
	}
}
