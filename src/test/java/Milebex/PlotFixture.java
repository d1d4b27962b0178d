package Milebex;

import Graphing.LGLabel;
import Graphing.LGSeries;
import Graphing.LGView;
import Graphing.PlotControl;

import RalreVan.OChannel;
import RalreVan.ODataSet;
import RalreVan.OEvent;
import RalreVan.OLoggerUSB;
import RalreVan.OMTemp_Thermistor;
import RalreVan.OMeasurement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.SwingUtilities;

/**
 * Test support for the plot jobs: a data set made the way the loggers make one (DialogAnswer
 * answers the program's modal windows).
 */
public class PlotFixture
{
    /** 2021-06-01 10:00 at GMT-05:00, the first sample of the fixture's channels. */
    static final long T0;
    static final TimeZone ZONE = TimeZone.getTimeZone("GMT-05:00");
    /** Temperatures in degrees C, one an hour. */
    static final double[] TEMP = { 20.5, 21, 22.25, 23, 22.5, 21.75, 21, 20.25 };
    /** Humidity at irregular offsets (ms after the first sample). */
    static final double[] RH = { 40, 42.5, 45, 44 };
    static final double[] RH_OFFSETS = { 0, 1800000, 5400000, 9000000 };

    static
    {
        Calendar c = Calendar.getInstance(ZONE);
        c.clear();
        c.set(2021, Calendar.JUNE, 1, 10, 0, 0);
        T0 = c.getTimeInMillis();
    }

    static Calendar at(long t)
    {
        Calendar c = Calendar.getInstance(ZONE);
        c.setTimeInMillis(t);
        return c;
    }

    /**
     * A readout of three channels (hourly temperature, humidity with its time array, a battery
     * channel that was not logged) and two event types, held by the frame's logger.
     */
    static ODataSet dataSet(MilebexFrame frame)
    {
        OLoggerUSB logger = new OLoggerUSB();
        logger.setLaunchDescription("Greenhouse");
        ArrayList channels = new ArrayList();

        OChannel temp = new OChannel(12, 0, 1, OChannel.CHAN_TYPE_TEMPERATURE, true, logger);
        temp.setObjMeasurement(new OMTemp_Thermistor());
        temp.addSensorData((double[]) TEMP.clone(), TEMP.length);
        temp.addIntervalItem(3600, TEMP.length);
        temp.setFirstSampleTime(at(T0));
        channels.add(temp);

        OChannel rh = new OChannel(12, 1, 2, OChannel.CHAN_TYPE_RH, true, logger);
        rh.setObjMeasurement(new OMeasurement("Relative Humidity", "RH", "%"));
        rh.addSensorData((double[]) RH.clone(), RH.length);
        rh.setTimeArray((double[]) RH_OFFSETS.clone());
        rh.setFirstSampleTime(at(T0));
        channels.add(rh);

        OChannel battery = new OChannel(12, 2, 3, OChannel.CHAN_TYPE_BATTERY, false, logger);
        battery.setObjMeasurement(new OMeasurement("Battery", "Batt", "V"));
        channels.add(battery);

        ODataSet ds = new ODataSet(channels, logger);
        ds.setFirstSampleTime(at(T0));
        ds.setLastLaunchTime(at(T0 - 600000));
        ds.setTZOffset(ZONE.getRawOffset());
        ds.addEvent(event(1, "Host Connected", T0 + 2 * 3600000L));
        ds.addEvent(event(15, "End Of File", T0 + 7 * 3600000L));
        ds.addEvent(event(1, "Host Connected", T0 + 5 * 3600000L));
        logger.addDataSet(ds);
        frame.m_OLogger = logger;
        return ds;
    }

    static OEvent event(int type, String description, long t)
    {
        OEvent e = new OEvent();
        e.setEventType((byte) type);
        e.setDescription(description);
        e.setDateTime(at(t));
        return e;
    }

    /** Plots temperature and humidity and both event types without the setup window. */
    static PlotControl plot(final MilebexFrame frame, final ODataSet ds) throws Exception
    {
        final ArrayList types = new ArrayList();
        types.add(new Integer(1));
        types.add(new Integer(15));
        onEventThread(new Runnable() {
            public void run()
            {
                frame.getPlotManager().addPlotControl(ds, new OPlotParameters(true, new boolean[] { true, true, false },
                        new boolean[] { true, true }, new int[] { 0, 0, 0 }, 0, ZONE.getRawOffset(), types),
                        "greenhouse.hobo", null, 0, false);
            }
        });
        return frame.getPlotManager().getFocusedPlotControl();
    }

    static LGSeries series(PlotControl pc, String name)
    {
        LGView view = pc.plotViewState.view;
        for (int i = 0; i < view.GetSeriesGroup().GetNumSeries(); i++)
        {
            if (view.GetSeriesGroup().GetSeriesAtIndex(i).getName().equals(name))
                return view.GetSeriesGroup().GetSeriesAtIndex(i);
        }
        return null;
    }

    /** The view's label (the view moves its legend and title about as it lays out). */
    static LGLabel label(LGView view)
    {
        for (int i = 0; i < view.GetNumPanes(); i++)
        {
            if (view.GetPaneAtIndex(i) instanceof LGLabel)
                return (LGLabel) view.GetPaneAtIndex(i);
        }
        return null;
    }

    static void onEventThread(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
    }
}
