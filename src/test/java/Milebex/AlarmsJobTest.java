/*
 * Drives the launch window of a MilebexFrame through DeviceJob and DialogAnswer. DeviceJob
 * attaches a logger by its device string, opens a frame action and waits for a status.
 * DialogAnswer.when replies to the named window when it appears, with an optional Step that fills
 * in fields before the named button is pressed. Replies are registered before the click that opens
 * their window, and such clicks go through invokeLater so the JUnit thread stays free to answer.
 * The first test follows the limits into the launch parameters and back from the logger; the
 * second builds an AlarmsDialog directly to check an empty list selection.
 */
package Milebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import RalreVan.OChannel;

/**
 * The Alarms window of the launch window, on the stand-in alarm logger (product 291): it refuses
 * to open with no alarm channel chosen, writes the limits entered into the launch parameters'
 * alarm channel, and the launch puts them in the logger.
 */
public class AlarmsJobTest
{
    @After
    public void detach()
    {
        System.clearProperty("usbsim.device");
        // The first test switches us_units off; this puts it back for later tests.
        DeviceJob.frame().getPreferences().putBoolean("us_units", true);
    }

    @Test(timeout = 90000)
    public void theAlarmLimitsEnteredGoIntoTheAlarmChannelAndTheLogger() throws Exception
    {
        DeviceJob.attach("291:40000851");
        DeviceJob.frame().getPreferences().putBoolean("us_units", false);
        DeviceJob.frame.getPreferences().putInt("launch_contents", 0);
        // a logger never launched: its alarm channel comes from the device layer
        DeviceJob.open(MilebexFrame.ACTION_LAUNCH);
        final LaunchDialog launch = (LaunchDialog) DialogAnswer.waitFor("LaunchDialog");
        // With no alarm channel chosen yet, the Alarms button brings up a message window, which
        // this reply answers with OK.
        DialogAnswer.when("Alarms", null, "OK");
        DeviceJob.onEventThread(new Runnable() {
            public void run()
            {
                launch.alarmsButton.doClick();
            }
        });
        // Checks the first channel, then opens the Alarms window for it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                ((JCheckBox) launch.channelCheckBoxes.get(0)).doClick();
                launch.alarmsButton.doClick();
            }
        });
        DialogAnswer.when("AlarmsDialog", new DialogAnswer.Step() {
            public void run(Window w)
            {
                AlarmsDialog alarms = (AlarmsDialog) w;
                alarms.highAlarmCheck.doClick();
                alarms.highAlarmField.setValue(new Double(30));
                alarms.highSamplesSpinner.setValue(new Integer(3));
            }
        }, "OK").join();
        // The limits are already in the launch parameters' first alarm channel before anything is
        // sent to the logger.
        OChannel alarm = launch.launchParameters.getAlarmChannel(0);
        assertTrue(alarm.isHighAlarmEnabled());
        assertEquals(30.0, alarm.getAlarmHigh(), 0.1);
        assertEquals(3, alarm.getNumSamplesHighAlarm());
        assertFalse(alarm.isLowAlarmEnabled());

        DialogAnswer.when("LaunchDialog", null, "Launch");
        DeviceJob.waitForStatus("Logger launched");
        // read from the header the launch wrote
        alarm = DeviceJob.readBack().getLaunchParameters().getAlarmChannel(0);
        assertTrue(alarm.isHighAlarmEnabled());
        // After the round trip through the logger, the high limit is accepted within 0.5 rather
        // than 0.1.
        assertEquals(30.0, alarm.getAlarmHigh(), 0.5);
        assertFalse(alarm.isLowAlarmEnabled());
        assertNull(DialogAnswer.failure);
    }

    @Test(timeout = 90000)
    public void controlClickingTheSelectedChannelOffLeavesTheListWindowWorking() throws Exception
    {
        DeviceJob.attach("291:40000852");
        DeviceJob.frame.getPreferences().putInt("launch_contents", 0);
        DeviceJob.open(MilebexFrame.ACTION_LAUNCH);
        final LaunchDialog launch = (LaunchDialog) DialogAnswer.waitFor("LaunchDialog");
        final AlarmsDialog[] alarms = new AlarmsDialog[1];
        final Throwable[] thrown = new Throwable[1];
        DeviceJob.onEventThread(new Runnable() {
            public void run()
            {
                // two channels: the window shows its channel list
                ArrayList channels = new ArrayList();
                channels.add(launch.launchParameters.getAlarmChannel(0));
                // Adding the same channel twice gives a two-entry list.
                channels.add(launch.launchParameters.getAlarmChannel(0));
                alarms[0] = new AlarmsDialog(DeviceJob.frame(), launch, false, channels);
                alarms[0].initComponents();
                try
                {
                    // what a control-click on the selected row does
                    alarms[0].channelList.clearSelection();
                    alarms[0].okButton.doClick();
                }
                catch (Throwable t)
                {
                    // Kept so the JUnit thread can assert below that no exception was thrown.
                    thrown[0] = t;
                }
            }
        });
        assertNull(thrown[0]);
        // With no row selected, OK keeps index 0 and still accepts the window.
        assertEquals(0, alarms[0].selectedIndex);
        assertTrue(alarms[0].accepted);
        alarms[0].dispose();
        // Cancels the launch window so the logger is not launched.
        DialogAnswer.when("LaunchDialog", null, "Cancel").join();
    }
}
