package RalreVan;

/**
 * OLEvent is an entry of a logger's local event table (indexed by event code 0 to 15): the
 * description shown for the event and the property text written to the launch header.
 */
public class OLEvent {

	private String description;
	private String property;

	/** The property starts equal to the description. */
	public OLEvent(String description) {
		this.description = description;
		this.property = description;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProperty() {
		return property;
	}
}
