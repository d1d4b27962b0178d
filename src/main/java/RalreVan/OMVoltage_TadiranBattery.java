package RalreVan;

/**
 * OMVoltage_TadiranBattery is the battery channel of loggers with a 3.6 V lithium (Tadiran) cell.
 * The tree holds no separate scale for it, so it reads the 8-bit channel at the standard battery
 * scale of OMVoltage_StdBattery (6.6 V over 256 counts), which covers the cell's voltage.
 */
public class OMVoltage_TadiranBattery extends OMVoltage_StdBattery {

	public OMVoltage_TadiranBattery() {
		super();
	}
}
