package RalreVan;

/**
 * OLoggerUFGeneric is the logger object of a USB logger's data file (and of imported text files)
 * when no specific logger class applies: it reads the file header (getLoggerInfo, in OLoggerUSB)
 * and holds what it says, which tells OIO the product that wrote the file.
 */
public class OLoggerUFGeneric extends OLoggerUSB {

	public OLoggerUFGeneric(OnsetSystem onsetSystem, ODevice device) {
		super(onsetSystem, device);
		initObject(onsetSystem, device);
	}

	public void initObject(OnsetSystem onsetSystem, ODevice device) {
		super.initObject(onsetSystem, device);
		setStatic(true);
	}

	/** A fresh, empty configuration for the channels of this logger. */
	public OLoggerConfigParameters getEmptyParameters() {
		return new OLoggerConfigParameters();
	}
}
