package RalreVan;

import java.util.ArrayList;

/**
 * OSensor is one smart sensor attached to a weather-station logger: its serial number, a
 * description, whether its channels can be configured, and its channels (OSensorChannel). It is
 * shown as a node of the sensor tree, so toString gives the label.
 */
public class OSensor {

	private String serialNumber;
	private String description;
	private boolean configurable;
	private ArrayList channels;

	public OSensor(String serialNumber, String description, boolean configurable) {
		this.serialNumber = serialNumber;
		this.description = description;
		this.configurable = configurable;
		this.channels = new ArrayList();
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getDescription() {
		return description;
	}

	public boolean isConfigurable() {
		return configurable;
	}

	/** The live list of this sensor's OSensorChannel objects. */
	public ArrayList getChannels() {
		return channels;
	}

	/** Tree label: description and serial number. */
	public String toString() {
		return description + " (S/N: " + serialNumber + ")";
	}
}
