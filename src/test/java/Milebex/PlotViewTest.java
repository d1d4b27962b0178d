/*
 * Plots a data set through PlotFixture and checks the result: the shared time axis, the unit axis,
 * the legend, the details tree and the table. It also checks how OPlotManager.channelTimes builds
 * sample times, and how a unit change converts only the plotted series. Finally, it pastes a
 * series into a plot whose data set is in another time zone. The frame is built once with the
 * HOBOware.inDesktop property set, and the property is cleared after the class. Changes made to a
 * plot run on the event thread through PlotFixture.onEventThread.
 */
package Milebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Graphing.LGAxis;
import Graphing.LGLegend;
import Graphing.LGSeries;
import Graphing.LGView;
import Graphing.PlotControl;

import RalreVan.OChannel;
import RalreVan.ODataSet;

import java.util.ArrayList;
import java.util.TimeZone;

import javax.swing.JTable;
import javax.swing.tree.TreeNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 11: the plot of a data set, and the rules its series rest on. */
public class PlotViewTest
{
    /**
     * Shared by every test; each test adds its own plots and finds them through the PlotControl it
     * gets back.
     */
    static MilebexFrame frame;

    @BeforeClass
    public static void openFrame()
    {
        // the program's own linker, which allows copy and paste of series
        System.setProperty("HOBOware.inDesktop", "true");
        frame = new MilebexFrame(false);
    }

    @AfterClass
    public static void dropLinker()
    {
        // Cleared so that test classes run later in the same JVM do not inherit the setting.
        System.clearProperty("HOBOware.inDesktop");
    }

    @Test
    public void plotShowsTheSeriesOverTheDataWithLegendDetailsAndPoints() throws Exception
    {
        ODataSet ds = PlotFixture.dataSet(frame);
        PlotControl pc = PlotFixture.plot(frame, ds);
        LGView view = pc.plotViewState.view;
        LGSeries temp = PlotFixture.series(pc, "Temp");
        LGSeries rh = PlotFixture.series(pc, "RH");

        // GetRealBounds fills the array with the axis minimum at 0 and maximum at 1.
        double[] bounds = new double[2];
        temp.GetAxis(0).GetRealBounds(bounds);
        // The axis must span the hourly temperatures from T0 to T0 + 7 h (7 × 3600000 ms).
        assertTrue(bounds[0] <= PlotFixture.T0 && bounds[1] >= PlotFixture.T0 + 7 * 3600000L);
        // Both series sit on one time axis object, not on two equal ones.
        assertSame(temp.GetAxis(0), rh.GetAxis(0));
        // The time axis name carries the data set's zone, GMT-05:00.
        assertEquals("Time, GMT-05:00", temp.GetAxis(0).getName());
        assertEquals("\u00b0C", temp.GetAxis(1).getName());
        boolean legend = false;
        // The legend is found by scanning every pane of the view, since its position is not fixed.
        for (int i = 0; i < view.GetNumPanes(); i++)
            legend |= view.GetPaneAtIndex(i) instanceof LGLegend;
        assertTrue(legend);

        TreeNode root = (TreeNode) frame.getPlotManager().detailsTree.getModel().getRoot();
        // Four nodes, with the series first and the event last at index 3.
        assertEquals(4, root.getChildCount());
        assertEquals("Series: Temp, \u00b0C", root.getChildAt(0).toString());
        assertEquals("Event: End Of File", root.getChildAt(3).toString());

        // a row per time of any series: hourly temperatures, humidity at 0.5, 1.5 and 2.5 h
        JTable table = pc.getTable();
        // 11 rows: eight hourly temperatures (0 to 7 h) plus the three humidity times. In time
        // order, row 3 is the 1.5 h humidity time, so its temperature cell is empty.
        assertEquals(11, table.getRowCount());
        assertEquals("21.00", table.getValueAt(2, 2));
        assertEquals("", table.getValueAt(3, 2));
        assertEquals("45.00", table.getValueAt(3, 3));
        assertEquals("Logged", table.getValueAt(4, 4));
    }

    @Test
    public void seriesTimesComeFromTheTimeArrayOrTheLoggingIntervals()
    {
        // A channel built on its own; channelTimes needs no frame or plot.
        OChannel c = new OChannel();
        c.setFirstSampleTime(PlotFixture.at(PlotFixture.T0));
        // The time array holds offsets in milliseconds from the first sample time, so 1500 becomes
        // T0 + 1500.
        c.setTimeArray(new double[] { 0, 1500, 4000 });
        assertArrayEquals(new double[] { PlotFixture.T0, PlotFixture.T0 + 1500, PlotFixture.T0 + 4000 },
                OPlotManager.channelTimes(c, 3), 0);

        // three samples a minute apart, then every five minutes
        c.setTimeArray(null);
        // Each interval item is a step in seconds with a count. Six times are asked for although
        // the counts add to five, and the sixth expected time, 720000 + 300000 = 1020000,
        // continues the 300 s step.
        c.addIntervalItem(60, 3);
        c.addIntervalItem(300, 2);
        assertArrayEquals(new double[] { PlotFixture.T0, PlotFixture.T0 + 60000, PlotFixture.T0 + 120000,
                PlotFixture.T0 + 420000, PlotFixture.T0 + 720000, PlotFixture.T0 + 1020000 },
                OPlotManager.channelTimes(c, 6), 0);
    }

    @Test
    public void unitChangeConvertsTheSeriesAndMovesItToItsUnitsAxis() throws Exception
    {
        ODataSet ds = PlotFixture.dataSet(frame);
        final PlotControl pc = PlotFixture.plot(frame, ds);
        final LGSeries temp = PlotFixture.series(pc, "Temp");
        final LGAxis celsius = temp.GetAxis(1);
        PlotFixture.onEventThread(new Runnable() {
            public void run()
            {
                // Cloned so that removing temp leaves the series group's own list untouched;
                // others is every series except temp.
                ArrayList others = (ArrayList) pc.plotViewState.view.GetSeriesGroup().getAllSeries().clone();
                others.remove(temp);
                frame.getPlotManager().changeUnitsInSeries(temp, 1, pc.plotViewState.view, others);
            }
        });
        assertEquals("\u00b0F", temp.getUnitName());
        assertEquals(1, temp.getCurrentUnitIndex());
        // 20.5 °C × 1.8 + 32 = 68.9; likewise 68.45 at index 7 is 20.25 °C.
        assertEquals(68.9, temp.y[0], 1E-9);
        assertEquals(68.45, temp.y[7], 1E-9);
        assertEquals("\u00b0F", temp.GetAxis(1).getName());
        // The new units axis takes the place where the old °C axis was.
        assertEquals(celsius.getLocation(), temp.GetAxis(1).getLocation());
        double[] bounds = new double[2];
        temp.GetAxis(1).GetRealBounds(bounds);
        // 73.4 °F is 23 °C, so the new axis covers the converted range.
        assertTrue(bounds[0] <= 68.9 && bounds[1] >= 73.4);
        // no other series used the old axis
        assertFalse(pc.plotViewState.view.getPanes().contains(celsius));
        // the data set keeps its own units
        OChannel channel = (OChannel) ds.getChannels().get(0);
        // The sensor data still holds 20.5 °C, so only the series' copy of the values was
        // converted.
        assertEquals(20.5, channel.getSensorData()[0], 0);
        assertEquals("\u00b0C", channel.getCurrentUnit());
    }

    @Test
    public void seriesPastedFromAnotherZoneJoinsThePlotsTimeAxis() throws Exception
    {
        // Both data sets come from the same fixture, which is in GMT-05:00; only the second one's
        // zone is changed, before it is plotted.
        final PlotControl east = PlotFixture.plot(frame, PlotFixture.dataSet(frame));
        ODataSet other = PlotFixture.dataSet(frame);
        other.getFirstSampleTime().setTimeZone(TimeZone.getTimeZone("GMT+01:00"));
        final PlotControl west = PlotFixture.plot(frame, other);
        final LGSeries rh = PlotFixture.series(east, "RH");
        PlotFixture.onEventThread(new Runnable() {
            public void run()
            {
                // Clears every selection first, so that only RH is copied.
                east.plotViewState.view.GlobalSelect(null, false);
                rh.SetSelectedFlag(true);
                east.copySelectedSeries();
                west.pasteSeriesIfAvailable();
            }
        });
        LGView view = west.plotViewState.view;
        // The pasted series is appended as the last one in the group.
        LGSeries pasted = view.GetSeriesGroup().GetSeriesAtIndex(view.GetSeriesGroup().GetNumSeries() - 1);
        assertEquals("RH", pasted.getName());
        assertEquals("GMT+01:00", pasted.getTimeZoneID());
        assertSame(PlotFixture.series(west, "Temp").GetAxis(0), pasted.GetAxis(0));
        // The x values are absolute instants, so they match exactly across the zones.
        assertArrayEquals(rh.x, pasted.x, 0);
        // 60 minutes is the +01:00 offset of the plot the series was pasted into.
        assertEquals(60, pasted.m_HOBOseries.getGMTMinsUser());
        // the copied series keeps its zone
        assertEquals("GMT-05:00", rh.getTimeZoneID());
    }
}
