package RalreVan;

/**
 * OEventChannels is the event and state channel description of an event/state logger: the event
 * name, units and step value and the names of the three state lines. OLaunchParameters supplies
 * the implementation; this class declares what callers use beyond OChannel.
 */
public abstract class OEventChannels extends OChannel {

	/** Sets the description of event index 7 to 13 and the name of its state line. */
	public abstract void addChannel(int channelIndex, String description, String stateName);

	public abstract String getChannelDescription(int index);

	public abstract void addEventValue(double value);

	public abstract void addEventUnits(String units);

	/** The event name and, for state lines 1 to 3, the state name and the open and closed texts. */
	public abstract String getEventName();

	public abstract String getLine1Open();

	public abstract String getLine1Close();

	public abstract String getLine2Open();

	public abstract String getLine2Close();

	public abstract String getLine3Open();

	public abstract String getLine3Close();

	public abstract String getState1Name();

	public abstract String getState2Name();

	public abstract String getState3Name();
}
