package Milebex;

import RalreVan.ODataSet;

import javax.swing.ImageIcon;

/**
 * A Data Assistant: a plug-in, loaded from a jar in the Processors folder, that derives new
 * series from a data set in the plot setup window. initObject is called before it is used.
 */
public abstract class OProcessor
{
    protected MilebexFrame frame;
    protected boolean usUnits;

    public void initObject(MilebexFrame frame, boolean usUnits)
    {
        this.frame = frame;
        this.usUnits = usUnits;
    }

    /** Name shown in the list of Data Assistants. */
    public abstract String getShortDescription();

    public abstract String getLongDescription();

    /** Text shown by the "What's this" button. */
    public abstract String getDescription();

    public abstract ImageIcon getIcon();

    /** Dotted version, e.g. "1.0.2". */
    public abstract String getVersion();

    /** Whether it works with the program version given as an integer (e.g. 250 for 2.5.0). */
    public abstract boolean isSupported(int appVersion);

    /** Whether the data set has the channels it needs. */
    public abstract boolean isProcessorUsable(ODataSet dataSet);

    /** Runs on the plot setup window's data set; false when nothing was made. */
    public abstract boolean process(OPlotDialog plotDialog);
}
