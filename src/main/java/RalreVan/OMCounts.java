package RalreVan;

/**
 * OMCounts is a plain count (pulses, events) read from text files; its one unit is "#" and the
 * values are whole numbers.
 */
public class OMCounts extends OMeasurement {

	public OMCounts() {
		super("Counts", "Counts", "#");
		if (!m_bDisplayRaw) {
			setDisplayFormat("#,##0;-#,##0");
			setNumDecPlaces(1);
		}
	}
}
