/*
 * Exercises the sensor window and the channel configurator on the fixture's network weather
 * station. stationChannel enumerates the sensors again on each call, so the checks see the
 * station's current state, not a dialog's copy. Dialogs are created and driven on the event
 * thread. Their modal choosers and messages are answered by DialogAnswer threads started before
 * the call that opens them. Saving and loading go through an .hcfg folder set in the preferences,
 * and two tests check how a chosen part maps to the channel's part index and warm-up.
 */
package Milebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

import RalreVan.OSensor;
import RalreVan.PartNumberValue;
import RalreVan.OSensorChannel;

/**
 * Job 16 with a weather station on the network: the sensor window lists the station's sensors
 * and channels, disabling a channel reaches the station, and the configurator sets a channel's
 * properties on the station and saves and loads them as a .hcfg file.
 */
public class HWSSensorConfigurationTest extends StationFixture
{
    /** The channel as the station holds it now. */
    static OSensorChannel stationChannel(int sensor, int channel)
    {
        // The sensor index comes first, then the channel index within that sensor; for example (2,
        // 0) is the first channel of the third sensor.
        ArrayList sensors = logger().enumerateAvailableSensors(null);
        return (OSensorChannel) ((OSensor) sensors.get(sensor)).getChannels().get(channel);
    }

    static JTree waitForTree(SelectSensorDialog dialog) throws InterruptedException
    {
        // Polls up to 15 s (300 × 50 ms). A tree in the viewport alone is not enough: the refresh
        // button must be enabled again before the tree counts as loaded.
        for (int i = 0; i < 300; i++)
        {
            if (dialog.scrollPane.getViewport().getView() instanceof JTree && dialog.refreshButton.isEnabled())
                return (JTree) dialog.scrollPane.getViewport().getView();
            Thread.sleep(50);
        }
        throw new IllegalStateException("no sensor tree");
    }

    @Test
    public void sensorWindowListsTheSensorsAndDisablingAChannelReachesTheStation() throws Exception
    {
        final SelectSensorDialog[] dialog = new SelectSensorDialog[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                dialog[0] = new SelectSensorDialog(frame, false, false);
            }
        });
        JTree tree = waitForTree(dialog[0]);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        // Three sensors: child 0 is the temperature/RH sensor and child 2 is the rain gauge.
        assertEquals(3, root.getChildCount());
        assertEquals("Temperature/RH Sensor (S/N: 30000001)", root.getChildAt(0).toString());
        assertEquals("Rain Gauge (S/N: 30000003)", root.getChildAt(2).toString());
        DefaultMutableTreeNode rh = (DefaultMutableTreeNode) root.getChildAt(0).getChildAt(1);
        assertEquals("2.  RH", rh.toString());

        // enableDisableSensor acts on the current selection, so RH is selected first. The tree is
        // then rebuilt, which is why the test waits for it again and reads a new root.
        tree.setSelectionPath(new javax.swing.tree.TreePath(rh.getPath()));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                dialog[0].enableDisableSensor();
            }
        });
        tree = waitForTree(dialog[0]);
        root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        assertTrue(root.getChildAt(0).getChildAt(1).toString().indexOf("--DISABLED--") > 0);
        // On the station only channel 1 of sensor 0 is disabled; channel 0 stays enabled.
        assertFalse(stationChannel(0, 1).isEnabled());
        assertTrue(stationChannel(0, 0).isEnabled());
        dialog[0].closeButton.doClick();
    }

    static HWSConfiguratorDialog openConfigurator(final OSensorChannel channel) throws Exception
    {
        final HWSConfiguratorDialog[] dialog = new HWSConfiguratorDialog[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                // Built on the event thread with an empty list as the last argument.
                dialog[0] = new HWSConfiguratorDialog(frame, null, false, channel, new ArrayList());
            }
        });
        return dialog[0];
    }

    static void onEventThread(final DialogAnswer.Step step, final HWSConfiguratorDialog dialog) throws Exception
    {
        // invokeAndWait reports the wrapped exception to the test thread as an
        // InvocationTargetException, so a failing step fails the test.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                try
                {
                    step.run(dialog);
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Test
    public void configuratorSetsAChannelOnTheStationAndSavesAndLoadsItAsHcfg() throws Exception
    {
        // The nanoTime suffix gives each run a new folder. The preference value ends in a
        // separator so that file names can follow it directly.
        File folder = new File(System.getProperty("java.io.tmpdir"), "hcfg" + System.nanoTime());
        frame.getPreferences().put("hcfg_directory", folder.getPath() + File.separator);
        final HWSConfiguratorDialog dialog = openConfigurator(stationChannel(2, 0));
        onEventThread(new DialogAnswer.Step() {
            public void run(java.awt.Window w)
            {
                dialog.measurementLowField.setValue(new Double(5));
                dialog.measurementHighField.setValue(new Double(55));
            }
        }, dialog);

        // The Save chooser is answered with its default name, which the assertion below expects to
        // be Configuration.hcfg.
        DialogAnswer.when("Save", null, "Save");
        onEventThread(new DialogAnswer.Step() {
            public void run(java.awt.Window w)
            {
                dialog.jButtonSaveActionPerformed(null);
            }
        }, dialog);
        assertTrue(new File(folder, "Configuration.hcfg").isFile());

        // configureSensor writes to the station and shows a success message with the title from
        // the message library; OK closes it before the fresh read below.
        DialogAnswer.when(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_SUCCESS_TITLE), null, "OK");
        onEventThread(new DialogAnswer.Step() {
            public void run(java.awt.Window w)
            {
                dialog.configureSensor();
            }
        }, dialog);
        OSensorChannel rain = stationChannel(2, 0);
        assertEquals(5, rain.getUserLow(), 1e-6);
        assertEquals(55, rain.getUserHigh(), 1e-6);

        // A second dialog on the channel now stored. Its low value is changed to -1 so the load
        // must visibly put back 5.
        final HWSConfiguratorDialog again = openConfigurator(rain);
        onEventThread(new DialogAnswer.Step() {
            public void run(java.awt.Window w)
            {
                again.measurementLowField.setValue(new Double(-1));
            }
        }, again);
        // The load chooser is found by its class name and answered with Load, which restores the 5
        // and 55 saved earlier.
        DialogAnswer.when("LoadConfigurationDialog", null, "Load");
        onEventThread(new DialogAnswer.Step() {
            public void run(java.awt.Window w)
            {
                again.jButtonLoadActionPerformed(null);
            }
        }, again);
        assertNull(DialogAnswer.failure);
        assertEquals(5.0, ((Number) again.measurementLowField.getValue()).doubleValue(), 1e-6);
        assertEquals(55.0, ((Number) again.measurementHighField.getValue()).doubleValue(), 1e-6);
        assertTrue(again.channel.isConfigurable());
        again.dispose();
        dialog.dispose();
    }

    /** A part that fixes only the warm-up (-1 for none); everything else is left open. */
    static PartNumberValue part(int partIndex, int warmUp)
    {
        // Float.NEGATIVE_INFINITY fills the four float fields the part leaves open.
        float open = Float.NEGATIVE_INFINITY;
        return new PartNumberValue(partIndex, "P-" + partIndex, "", "", -1, open, open, open, open, warmUp);
    }

    @Test
    public void choosingAPartStoresThePartIndexNotTheListPosition() throws Exception
    {
        OSensorChannel channel = stationChannel(2, 0);
        ArrayList parts = new ArrayList();
        // Part indices 5 and 7 sit at list positions 0 and 1. Choosing position 1 must store 7,
        // not 1.
        parts.add(part(5, -1));
        parts.add(part(7, -1));
        channel.m_OnsetPartValues = parts;
        channel.setPartNumberSelected(5);
        final HWSConfiguratorDialog dialog = openConfigurator(channel);
        onEventThread(new DialogAnswer.Step() {
            public void run(java.awt.Window w)
            {
                dialog.partNumberComboBox.setSelectedIndex(1);
            }
        }, dialog);
        assertEquals(7, dialog.channel.getPartNumberSelected());
        dialog.dispose();
    }

    @Test
    public void loadingIntoAChannelWithAFixedWarmUpPartGivesTheLoadedChannelThatWarmUp() throws Exception
    {
        File folder = new File(System.getProperty("java.io.tmpdir"), "hcfg" + System.nanoTime());
        frame.getPreferences().put("hcfg_directory", folder.getPath() + File.separator);
        // Saves the channel's plain configuration first, so that there is a file to load below.
        final HWSConfiguratorDialog plain = openConfigurator(stationChannel(2, 0));
        DialogAnswer.when("Save", null, "Save");
        onEventThread(new DialogAnswer.Step() {
            public void run(java.awt.Window w)
            {
                plain.jButtonSaveActionPerformed(null);
            }
        }, plain);
        plain.dispose();

        OSensorChannel channel = stationChannel(2, 0);
        ArrayList parts = new ArrayList();
        // A single part with index 4 and a fixed warm-up of 3. After the load the channel keeps
        // part 4 and takes that warm-up.
        parts.add(part(4, 3));
        channel.m_OnsetPartValues = parts;
        channel.setPartNumberSelected(4);
        final HWSConfiguratorDialog dialog = openConfigurator(channel);
        // Reset because answer threads from earlier tests in this class share this static field.
        DialogAnswer.failure = null;
        DialogAnswer.when("LoadConfigurationDialog", null, "Load");
        onEventThread(new DialogAnswer.Step() {
            public void run(java.awt.Window w)
            {
                dialog.jButtonLoadActionPerformed(null);
            }
        }, dialog);
        assertNull(DialogAnswer.failure);
        assertEquals(4, dialog.channel.getPartNumberSelected());
        assertEquals(3, dialog.channel.getWarmUp());
        dialog.dispose();
    }
}
