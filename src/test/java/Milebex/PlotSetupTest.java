/*
 * Runs the plot setup dialog that the frame's plot manager opens from addPlotControl, and checks
 * which channels and events it lists, which it ticks, and what gets plotted. Each test first
 * registers a DialogAnswer step under the dialog's name. The step inspects or changes the open
 * dialog and then presses a named button. plotThroughSetup then starts the setup on the event
 * thread and returns whether a plot was added. The frame is shared by every test, while each test
 * gets a new data set and a cleared DialogAnswer.failure.
 */
package Milebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Graphing.LGSeries;
import Graphing.PlotControl;

import RalreVan.ODataSet;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import dataassistants.RateOfChangeAssistant;

/** Job 10: the plot setup window. */
public class PlotSetupTest
{
    /**
     * Built once for the class, so plots added by earlier tests stay in it; that is why the
     * refusal test compares tab counts before and after.
     */
    static MilebexFrame frame;
    ODataSet ds;

    @BeforeClass
    public static void openFrame()
    {
        frame = new MilebexFrame(false);
    }

    @Before
    public void newDataSet()
    {
        // Cleared so a failure recorded during an earlier test cannot trip the assertNull in
        // plotThroughSetup.
        DialogAnswer.failure = null;
        ds = PlotFixture.dataSet(frame);
    }

    boolean plotThroughSetup() throws Exception
    {
        // A one-element array lets the anonymous Runnable hand its result back, since it can only
        // read final locals.
        final boolean[] plotted = new boolean[1];
        PlotFixture.onEventThread(new Runnable() {
            public void run()
            {
                plotted[0] = frame.getPlotManager().addPlotControl(ds, null, "greenhouse.hobo", null, 0, false);
            }
        });
        // A problem recorded while answering the dialog fails the test here, before the result is
        // used.
        assertNull(DialogAnswer.failure);
        return plotted[0];
    }

    /**
     * Collects the text of the container's direct JLabel children only, not labels nested deeper;
     * an empty container gives an empty list.
     */
    static ArrayList labels(java.awt.Container panel)
    {
        ArrayList texts = new ArrayList();
        Component[] c = panel.getComponents();
        for (int i = 0; i < c.length; i++)
        {
            if (c[i] instanceof JLabel)
                texts.add(((JLabel) c[i]).getText());
        }
        return texts;
    }

    @Test
    public void setupListsChannelsAndEventsAndPlotsTheCheckedChannels() throws Exception
    {
        // Filled in order by the step: series panel labels at 0, event panel labels at 1, and the
        // first three check box states at 2.
        final ArrayList seen = new ArrayList();
        DialogAnswer.when("OPlotDialog", new DialogAnswer.Step() {
            public void run(Window w)
            {
                OPlotDialog d = (OPlotDialog) w;
                seen.add(labels(d.seriesPanel));
                seen.add(labels(d.eventPanel));
                boolean[] state = new boolean[3];
                for (int i = 0; i < 3; i++)
                    state[i] = ((JCheckBox) d.channelCheckBoxes.get(i)).isSelected();
                seen.add(state);
            }
        }, "Plot");
        assertTrue(plotThroughSetup());

        // containsAll, so the order of the labels and any extra labels do not matter.
        assertTrue(((ArrayList) seen.get(0)).containsAll(java.util.Arrays.asList(new String[] { "Temp", "RH", "Batt" })));
        assertTrue(((ArrayList) seen.get(1)).containsAll(java.util.Arrays.asList(new String[] { "Host Connected", "End Of File" })));
        // the battery channel was not logged
        assertArrayEquals(new boolean[] { true, true, false }, (boolean[]) seen.get(2));
        PlotControl pc = frame.getPlotManager().getFocusedPlotControl();
        LGSeries temp = PlotFixture.series(pc, "Temp");
        assertNotNull(PlotFixture.series(pc, "RH"));
        // Batt was left unticked by the setup, so no series is made for it.
        assertNull(PlotFixture.series(pc, "Batt"));
        assertNotNull(PlotFixture.series(pc, "End Of File"));
        // in the preferred (US) unit
        assertEquals("\u00b0F", temp.getUnitName());
        // 68.9 is the first temperature, 20.5 °C, converted: 20.5 × 1.8 + 32 = 68.9.
        assertEquals(68.9, temp.y[0], 1E-9);
    }

    @Test
    public void uncheckingEveryChannelAndEventIsRefused() throws Exception
    {
        final String[] message = new String[1];
        final boolean[] stillOpen = new boolean[1];
        // Registered before the setup step, so an answer is already waiting when the Plot click
        // raises the message.
        DialogAnswer.when("Nothing To Plot", new DialogAnswer.Step() {
            public void run(Window w)
            {
                message[0] = ((JLabel) firstLabel(w)).getText();
            }
        }, "Yes");
        DialogAnswer.when("OPlotDialog", new DialogAnswer.Step() {
            public void run(Window w)
            {
                OPlotDialog d = (OPlotDialog) w;
                // The handlers are called directly with a null event, which unticks every channel
                // and then every event.
                d.jButtonNoChannelsActionPerformed(null);
                d.jButtonNoEventsActionPerformed(null);
                d.plotButton.doClick();
                // Read right after the click: if the dialog is still showing, the empty plot was
                // refused; the step's Cancel then closes it, so addPlotControl returns false.
                stillOpen[0] = d.isShowing();
            }
        }, "Cancel");
        // Counted first because the shared frame already holds plots from other tests.
        int tabs = frame.getPlotManager().plotTabs.getTabCount();
        assertFalse(plotThroughSetup());
        assertTrue(message[0].startsWith("No plot can be created"));
        assertTrue(stillOpen[0]);
        assertEquals(tabs, frame.getPlotManager().plotTabs.getTabCount());
    }

    /**
     * Returns the first JLabel with non-null text among those DialogAnswer.all finds, or null if
     * there is none.
     */
    static Component firstLabel(java.awt.Container c)
    {
        ArrayList labels = DialogAnswer.all(c, JLabel.class);
        for (int i = 0; i < labels.size(); i++)
        {
            if (((JLabel) labels.get(i)).getText() != null)
                return (Component) labels.get(i);
        }
        return null;
    }

    @Test
    public void dataAssistantAddsItsSeries() throws Exception
    {
        // Removed again in the finally block, so later tests see an empty processor list even if
        // plotting fails.
        frame.m_oProcessorList.add(new RateOfChangeAssistant());
        final int[] rows = new int[1];
        DialogAnswer.when("OPlotDialog", new DialogAnswer.Step() {
            public void run(Window w)
            {
                OPlotDialog d = (OPlotDialog) w;
                // Index 0 is the assistant just added, because the list is cleared after each use.
                d.processorList.setSelectedIndex(0);
                d.JButtonProcessActionPerformed(null);
                rows[0] = d.channelCheckBoxes.size();
            }
        }, "Plot");
        try
        {
            assertTrue(plotThroughSetup());
        }
        finally
        {
            frame.m_oProcessorList.clear();
        }
        // a rate channel for each checked channel, listed and plotted
        assertEquals(5, rows[0]);
        LGSeries rate = PlotFixture.series(frame.getPlotManager().getFocusedPlotControl(), "RH Rate");
        assertEquals("%/h", rate.getUnitName());
        assertArrayEquals(new double[] { 5, 2.5, -1 }, rate.y, 1E-9);
        // The rate times fall at 0.5, 1.5 and 2.5 h after T0 (1800000, 5400000 and 9000000 ms).
        assertArrayEquals(new double[] { PlotFixture.T0 + 1800000, PlotFixture.T0 + 5400000, PlotFixture.T0 + 9000000 }, rate.x, 0);
    }
}
