package dataassistants;

import Milebex.OPlotDialog;
import Milebex.OProcessor;

import RalreVan.OChannel;
import RalreVan.ODataSet;
import RalreVan.OMeasurement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.ImageIcon;

/**
 * Stand-in for a Data Assistant plug-in (the program's Data Assistants ship separately as jars
 * for its Processors folder). For each series checked in the plot setup it adds a channel with
 * that series' rate of change per hour: the change between two samples divided by the time
 * between them, stamped at the later sample.
 */
public class RateOfChangeAssistant extends OProcessor
{
    public String getShortDescription()
    {
        return "Rate of Change";
    }

    public String getLongDescription()
    {
        return "Rate of Change Assistant";
    }

    public String getDescription()
    {
        return "Adds, for each checked series, a series of its rate of change\n"
                + "per hour between successive samples.";
    }

    public ImageIcon getIcon()
    {
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(40, 90, 160));
        g.setStroke(new BasicStroke(2));
        g.drawLine(2, 17, 9, 9);
        g.drawLine(9, 9, 12, 12);
        g.drawLine(12, 12, 18, 3);
        g.dispose();
        return new ImageIcon(image);
    }

    public String getVersion()
    {
        return "1.0.0";
    }

    public boolean isSupported(int appVersion)
    {
        return appVersion >= 200;
    }

    public boolean isProcessorUsable(ODataSet dataSet)
    {
        ArrayList channels = dataSet.getChannels();
        for (int i = 0; i < channels.size(); i++)
        {
            if (isUsable((OChannel) channels.get(i)))
                return true;
        }
        return false;
    }

    /** A logged channel of values with at least two samples. */
    static boolean isUsable(OChannel ch)
    {
        return ch.isEnabled() && ch.isReal() && ch.getSensorData() != null && count(ch) >= 2
                && ch.getChanIdentifier() != OChannel.CHAN_TYPE_EVENT && ch.getChanIdentifier() != OChannel.CHAN_TYPE_STATE;
    }

    static int count(OChannel ch)
    {
        int n = ch.getSampleCount();
        return (n <= 0 || n > ch.getSensorData().length) ? ch.getSensorData().length : n;
    }

    public boolean process(OPlotDialog plotDialog)
    {
        ODataSet dataSet = plotDialog.getDataSet();
        ArrayList channels = dataSet.getChannels();
        boolean[] checked = plotDialog.getSelectedChannels();
        int sources = Math.min(checked.length, channels.size());
        boolean added = false;
        for (int i = 0; i < sources; i++)
        {
            OChannel source = (OChannel) channels.get(i);
            if (checked[i] && isUsable(source))
            {
                channels.add(rateChannel(source));
                added = true;
            }
        }
        return added;
    }

    /** The rate of change channel of a source channel, in its unit per hour. */
    static OChannel rateChannel(OChannel source)
    {
        int n = count(source);
        double[] values = source.getSensorData();
        double[] offsets = source.getTimeArray();
        boolean timed = offsets != null && offsets.length >= n;
        double step = source.getLogIntervalSeconds(0);
        if (step <= 0 && source.getOLogger() != null)
            step = source.getOLogger().getLoggingInterval();

        double[] rates = new double[n - 1];
        double[] times = timed ? new double[n - 1] : null;
        for (int i = 1; i < n; i++)
        {
            double ms = timed ? offsets[i] - offsets[i - 1] : step * 1000.0;
            rates[i - 1] = (ms > 0) ? (values[i] - values[i - 1]) * 3600000.0 / ms : Double.NaN;
            if (timed)
                times[i - 1] = offsets[i] - offsets[1];
        }

        String name = source.getShortDescription();
        String unit = source.getCurrentUnit() + "/h";
        OChannel rate = new OChannel();
        rate.setObjMeasurement(new OMeasurement("Rate of Change of " + name, name + " Rate", unit));
        rate.setShortDescription(name + " Rate");
        rate.setLongDescription("Rate of Change of " + name);
        rate.setEnabled(true);
        rate.setOLogger(source.getOLogger());
        rate.addSensorData(rates, rates.length);
        Calendar first = (Calendar) source.getFirstSampleTime().clone();
        first.setTimeInMillis(first.getTimeInMillis() + (long) (timed ? offsets[1] : step * 1000.0));
        rate.setFirstSampleTime(first);
        if (timed)
            rate.setTimeArray(times);
        else
            rate.addIntervalItem(step, rates.length);
        return rate;
    }
}
