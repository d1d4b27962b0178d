package Milebex;

import java.util.ArrayList;

/**
 * The choices made in the plot setup window: which channels and event types to plot, the unit
 * of each channel and the time offset from GMT.
 */
public class OPlotParameters
{
    boolean okClicked;
    boolean[] selectedChannels;
    boolean[] selectedEventTypes;
    int[] selectedUnits;
    /** Milliseconds: the chosen offset minus the file's own offset. */
    int userSelectedGMTShift;
    /** Milliseconds from GMT. */
    int gmtOffset;
    ArrayList allEventTypes;

    public OPlotParameters(boolean okClicked, boolean[] selectedChannels, boolean[] selectedEventTypes,
            int[] selectedUnits, int userSelectedGMTShift, int gmtOffset, ArrayList allEventTypes)
    {
        this.okClicked = okClicked;
        this.selectedChannels = selectedChannels;
        this.selectedEventTypes = selectedEventTypes;
        this.selectedUnits = selectedUnits;
        this.userSelectedGMTShift = userSelectedGMTShift;
        this.gmtOffset = gmtOffset;
        this.allEventTypes = allEventTypes;
    }

    public boolean getOKClicked()
    {
        return okClicked;
    }

    public boolean[] getSelectedChannels()
    {
        return selectedChannels;
    }

    public boolean[] getSelectedEventTypes()
    {
        return selectedEventTypes;
    }

    public int[] getSelectedUnits()
    {
        return selectedUnits;
    }

    public int getUserSelectedGMTShift()
    {
        return userSelectedGMTShift;
    }

    public int getGMTOffset()
    {
        return gmtOffset;
    }

    public ArrayList getAllEventTypes()
    {
        return allEventTypes;
    }
}
