package Milebex;

import java.math.BigDecimal;

import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * The status window for event/state loggers. It is the common status window; StatusDialog shows
 * the note about event channels only for this kind. The event channel's row shows, marked with
 * the note's asterisk, the total of the steps the logger reported since this window opened: each
 * poll in which an event occurred reports one step.
 */
public class StatusDialogEvtState extends StatusDialog
{
    /** Channel identifier of the event reading (OLoggerUF280.getCurrentReading). */
    private static final String EVENT_CHANNEL = String.valueOf(9);

    private BigDecimal eventCount = BigDecimal.ZERO;

    public StatusDialogEvtState(MilebexFrame appFrame, JDialog parent, Boolean aModal)
    {
        super(appFrame, parent, aModal);
    }

    public StatusDialogEvtState(MilebexFrame appFrame, Boolean aModal)
    {
        super(appFrame, aModal);
    }

    /**
     * The event row starts at zero: the events the first poll reports came before the window
     * opened.
     */
    protected void initChannelValue(JLabel label, String chanIdentifier, String initialValue)
    {
        if (EVENT_CHANNEL.equals(chanIdentifier))
        {
            eventCount = BigDecimal.ZERO;
            label.setText(eventCount.toPlainString() + "*");
        }
    }

    /** Adds the step a poll reports (blank when no event occurred) to the event row's count. */
    protected String updateChannelValue(JLabel label, String chanIdentifier, String newValue)
    {
        if (!EVENT_CHANNEL.equals(chanIdentifier))
            return newValue;
        if (newValue.length() > 0)
            eventCount = eventCount.add(new BigDecimal(newValue));
        return eventCount.toPlainString() + "*";
    }
}
