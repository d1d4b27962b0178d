/*
 * Tests the launch window against loggers attached through DeviceJob: which window class the frame
 * opens for a logger kind, the settings that reach the logger, and when saved settings come back
 * under the "launch_contents" preference. The first two tests open windows through the frame and
 * answer them with DialogAnswer. The rest build the window with the window helper without showing
 * it, set its controls on the event thread, and read getUserSelections, launchParameters or
 * labels. Each window is closed with thisWindowClosing or a Cancel button. detach clears the
 * "usbsim.device" property after every test.
 */
package Milebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JCheckBox;

import org.junit.After;
import org.junit.Test;

import RalreVan.OLaunchParameters;
import RalreVan.OLogger;

/**
 * Device > Launch on the stand-in loggers: the window the frame opens for the logger's kind, the
 * launch with the settings chosen in it, the next window starting from them, and the rules the
 * window rests on (what Start hands over, the saved settings, the sample capacity, the checks).
 */
public class LaunchJobTest
{
    /**
     * JUnit runs this after each test, whether the test passed or failed.
     */
    @After
    public void detach()
    {
        System.clearProperty("usbsim.device");
    }

    /**
     * Returns tomorrow at 08:30:00.000 local time. Because it lies in the future, a scheduled
     * launch leaves the logger on delay, as the first test checks.
     */
    static Calendar tomorrowAt830()
    {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 1);
        start.set(Calendar.HOUR_OF_DAY, 8);
        start.set(Calendar.MINUTE, 30);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }

    /**
     * Casts the first interval panel; every test here works only with index 0.
     */
    static LaunchDialog.JIntervalPanel interval(LaunchDialog dialog)
    {
        return (LaunchDialog.JIntervalPanel) dialog.intervalPanels.get(0);
    }

    /**
     * Returns the enable box for channel i, counted from 0.
     */
    static JCheckBox channel(LaunchDialog dialog, int i)
    {
        return (JCheckBox) dialog.channelCheckBoxes.get(i);
    }

    @Test(timeout = 90000)
    public void theWindowLaunchesWithTheChosenSettingsAndTheNextWindowStartsFromThem() throws Exception
    {
        DeviceJob.attach("293:10000811");
        // With 0, the window does not restore saved settings; with 1, it shows headerLabel and
        // restores them, as the saved-settings test checks both ways.
        DeviceJob.frame().getPreferences().putInt("launch_contents", 0);
        DeviceJob.open(MilebexFrame.ACTION_LAUNCH);
        final LaunchDialog dialog = (LaunchDialog) DialogAnswer.waitFor("LaunchDialog");
        final Calendar start = tomorrowAt830();
        DeviceJob.onEventThread(new Runnable() {
            public void run()
            {
                assertEquals("Simulated temperature logger (293)", dialog.deviceDescriptionLabel.getText());
                assertEquals("10000811", dialog.serialNumberLabel.getText());
                assertTrue(dialog.batteryLedLabels[0].getText().endsWith("%"));
                // Each doClick toggles a box, and the read-back expects channels 0 and 1 both
                // enabled after these two clicks.
                channel(dialog, 0).doClick();
                channel(dialog, 1).doClick();
                dialog.descriptionField.setText("launch job");
                // Index 2 is the seconds spinner; this gives the 5-second interval that
                // getLoggingInterval reports as 5.0.
                interval(dialog).spinnerPanel.setValue(2, 5);
                dialog.scheduledButton.doClick();
                dialog.datePicker.setSelectedDate(start.getTime());
                dialog.timeSpinner.setValue(start.getTime());
                DialogAnswer.button(dialog, "Launch").doClick();
            }
        });
        // Waits until the frame's status reads the launch message that carries the description.
        DeviceJob.waitForStatus("Logger launched: launch job");

        OLogger logger = DeviceJob.readBack();
        OLaunchParameters lp = logger.getLaunchParameters();
        assertTrue(logger.isOnDelay());
        assertEquals("launch job", lp.getLaunchDescription());
        assertEquals(5.0, lp.getLoggingInterval(), 0);
        assertTrue(lp.getChannel(0).isEnabled() && lp.getChannel(1).isEnabled());
        // The last launch time plus the delay (in seconds, times 1000) must equal the chosen start
        // to the millisecond, so the date picker and time spinner were combined exactly.
        assertEquals(start.getTimeInMillis(), logger.getLastLaunchTime().getTimeInMillis() + logger.getDelay() * 1000L);

        DeviceJob.frame.getPreferences().putInt("launch_contents", 1);
        DeviceJob.open(MilebexFrame.ACTION_LAUNCH);
        // The logger is still waiting for its delayed start, so a question window comes up first
        // and is answered Yes.
        DialogAnswer.when("Logger Waiting For Delayed Start", null, "Yes");
        final LaunchDialog next = (LaunchDialog) DialogAnswer.waitFor("LaunchDialog");
        DeviceJob.onEventThread(new Runnable() {
            public void run()
            {
                // With the preference at 1, the header is shown and the fields checked below come
                // from the previous launch.
                assertTrue(next.headerLabel.isVisible());
                assertEquals("launch job", next.descriptionField.getText());
                assertTrue(channel(next, 0).isSelected() && channel(next, 1).isSelected());
                assertEquals(5, interval(next).spinnerPanel.getInterval());
                assertTrue(next.scheduledButton.isSelected());
                Calendar date = Calendar.getInstance();
                date.setTime(next.datePicker.getSelectedDate());
                assertEquals(start.get(Calendar.DAY_OF_YEAR), date.get(Calendar.DAY_OF_YEAR));
                // The time spinner holds the exact start Date from the last launch.
                assertEquals(start.getTime(), next.timeSpinner.getValue());
                DialogAnswer.button(next, "Cancel").doClick();
            }
        });
        assertNull(DialogAnswer.failure);
    }

    @Test(timeout = 60000)
    public void anEventStateLoggerGetsTheEventStateLaunchAndStatusWindows() throws Exception
    {
        DeviceJob.attach("280:20000812");
        DeviceJob.open(MilebexFrame.ACTION_LAUNCH);
        LaunchDialogEvtState launch = (LaunchDialogEvtState) DialogAnswer.waitFor("LaunchDialogEvtState");
        // The event-state kind of logger gets LaunchDialogEvtState with three state panels.
        assertEquals(3, launch.statePanels.size());
        // join blocks until DialogAnswer has pressed Cancel, so the status window is opened only
        // afterwards.
        DialogAnswer.when("LaunchDialogEvtState", null, "Cancel").join();
        DeviceJob.open(MilebexFrame.ACTION_STATUS);
        DialogAnswer.waitFor("StatusDialogEvtState");
        DialogAnswer.when("StatusDialogEvtState", null, "OK").join();
        assertNull(DialogAnswer.failure);
    }

    /** The launch window for the attached logger, built as the frame builds it but not shown. */
    static LaunchDialog window(String device) throws Exception
    {
        DeviceJob.attach(device);
        final MilebexFrame frame = DeviceJob.frame();
        final LaunchDialog[] dialog = new LaunchDialog[1];
        DeviceJob.onEventThread(new Runnable() {
            public void run()
            {
                try
                {
                    // The window is built only after the frame has accepted the first listed
                    // device and its condition checks have returned true.
                    assertTrue(frame.setDeviceAndLogger(frame.getOnsetSystem().listDevices(1)[0]));
                    assertTrue(frame.testVariousConditions());
                    dialog[0] = new LaunchDialog(frame, Boolean.TRUE);
                    dialog[0].initComponents();
                }
                catch (Exception e)
                {
                    // Runnable.run cannot throw checked exceptions, so they are wrapped to fail
                    // the test instead.
                    throw new RuntimeException(e);
                }
            }
        });
        // The one-element array carries the window out of the runnable; it is read after
        // onEventThread returns.
        return dialog[0];
    }

    @Test(timeout = 60000)
    public void startHandsOverTheStartOptionChannelsAndIntervalChosen() throws Exception
    {
        DeviceJob.frame().getPreferences().putInt("launch_contents", 0);
        final LaunchDialog dialog = window("293:10000813");
        final Calendar start = tomorrowAt830();
        DeviceJob.onEventThread(new Runnable() {
            public void run()
            {
                channel(dialog, 1).doClick();
                // 0 h, 2 min, 0 s is handed over as one interval of 120 seconds.
                interval(dialog).spinnerPanel.setAllValues(0, 2, 0);
                dialog.scheduledButton.doClick();
                dialog.datePicker.setSelectedDate(start.getTime());
                dialog.timeSpinner.setValue(start.getTime());
                OLaunchParameters lp = dialog.getUserSelections();
                // The launch types asserted in this test are 3 for a scheduled start, 2 for
                // delayed, 1 for saved time and 0 for start now.
                assertEquals(3, lp.getLaunchType());
                assertEquals(start.getTimeInMillis(), lp.getNewLaunchTime().getTimeInMillis());
                assertFalse(lp.getChannel(0).isEnabled());
                assertTrue(lp.getChannel(1).isEnabled());
                assertEquals(1, lp.getIntervalCount());
                assertEquals(120.0, lp.getLoggingInterval(), 0);

                dialog.delayedButton.doClick();
                assertEquals(2, dialog.getUserSelections().getLaunchType());
            }
        });
        // the window's clock has worked out the start at the next whole interval by now
        Thread.sleep(1500);
        DeviceJob.onEventThread(new Runnable() {
            public void run()
            {
                dialog.savedTimeButton.doClick();
                OLaunchParameters lp = dialog.getUserSelections();
                assertEquals(1, lp.getLaunchType());
                assertEquals(dialog.calendar, lp.getNewLaunchTime());
                // The seconds field is 0 to 59, so a value of 0 mod 120 means the start fell on a
                // whole minute. For example, 0 % 120 = 0, while 30 % 120 = 30 would fail.
                assertEquals(0, dialog.calendar.get(Calendar.SECOND) % 120);
                dialog.startNowRadio.doClick();
                assertEquals(0, dialog.getUserSelections().getLaunchType());

                // no channel: the interval is not handed over, the logging is event dependent
                channel(dialog, 1).doClick();
                // With no channel enabled, the interval count falls to 0.
                assertEquals(0, dialog.getUserSelections().getIntervalCount());
                dialog.thisWindowClosing();
            }
        });
    }

    @Test(timeout = 60000)
    public void savedSettingsComeBackOnlyWhenThePreferenceAsksForThem() throws Exception
    {
        final MilebexFrame frame = DeviceJob.frame();
        frame.getPreferences().putInt("launch_contents", 0);
        final LaunchDialog dialog = window("293:10000814");
        DeviceJob.onEventThread(new Runnable() {
            public void run()
            {
                // launchParameters is the dialog's own object. Scaling for channel 0 is written
                // straight into it, without going through any control.
                OLaunchParameters lp = dialog.launchParameters;
                dialog.descriptionField.setText("saved");
                channel(dialog, 0).doClick();
                interval(dialog).spinnerPanel.setValue(2, 30);
                lp.getChannel(0).setLinearScaled(true);
                lp.getChannel(0).setScaledChannelName("Level");
                lp.getChannel(0).setScaledUnits("cm");
                lp.getChannel(0).setFirstRawScalingValue(0);
                lp.getChannel(0).setSecondRawScalingValue(4095);
                lp.getChannel(0).setFirstRealScalingValue(-10);
                lp.getChannel(0).setSecondRealScalingValue(30);
                // Saves what Start would hand over; the next window for the same device string
                // reads it back.
                dialog.updatePrefs(dialog.getUserSelections());
                dialog.thisWindowClosing();
            }
        });
        frame.getPreferences().putInt("launch_contents", 1);
        // Uses the same device string as the saved window, now with the preference at 1.
        LaunchDialog restored = window("293:10000814");
        OLaunchParameters lp = restored.launchParameters;
        assertEquals("saved", lp.getLaunchDescription());
        assertTrue(lp.getChannel(0).isEnabled());
        assertFalse(lp.getChannel(1).isEnabled());
        assertTrue(lp.getChannel(0).isLinearScaled());
        assertEquals("Level", lp.getChannel(0).getScaledChannelName());
        assertEquals("cm", lp.getChannel(0).getScaledUnits());
        assertEquals(4095, lp.getChannel(0).getSecondRawScalingValue(), 0);
        // The saved scaling comes back with both of its raw and real end values (4095 raw maps to
        // 30).
        assertEquals(30, lp.getChannel(0).getSecondRealScalingValue(), 0);
        assertEquals(30.0, lp.getLoggingInterval(), 0);
        restored.thisWindowClosing();

        // another model's window does not take them
        LaunchDialog other = window("275:10000817");
        // The other device string's window is expected not to carry the saved description.
        assertFalse("saved".equals(other.launchParameters.getLaunchDescription()));
        other.thisWindowClosing();

        frame.getPreferences().putInt("launch_contents", 0);
        LaunchDialog current = window("293:10000814");
        // With the preference back at 0, the header is hidden and nothing is restored, even for
        // the same device.
        assertFalse(current.headerLabel.isVisible());
        assertFalse("saved".equals(current.launchParameters.getLaunchDescription()));
        current.thisWindowClosing();
    }

    @Test(timeout = 60000)
    public void theSampleCapacityFollowsTheChannelsAndTheDurationTheInterval() throws Exception
    {
        DeviceJob.frame().getPreferences().putInt("launch_contents", 0);
        final LaunchDialog dialog = window("293:10000815");
        DeviceJob.onEventThread(new Runnable() {
            public void run()
            {
                OLogger logger = dialog.logger;
                // The memory that can hold samples: total memory less the header size the logger
                // may write.
                int memory = logger.getMemorySize() - logger.getPotentialHeaderSize();
                // With no channel enabled, the capacity is reported as -1.
                assertEquals(-1, dialog.getMaxSamples());
                channel(dialog, 0).doClick();
                assertEquals((long) (memory / 1.5), dialog.getMaxSamples());
                channel(dialog, 1).doClick();
                long samples = dialog.getMaxSamples();
                // One channel gives memory / 1.5 samples and two give memory / 2.5. For example,
                // 1500 bytes gives 1000 samples, then 600.
                assertEquals((long) (memory / 2.5), samples);
                assertEquals(String.valueOf(samples), interval(dialog).emptyLabel.getText());

                // one hour a sample: the last sample comes (samples - 1) hours after the first
                interval(dialog).spinnerPanel.setAllValues(1, 0, 0);
                // Recomputes the stop time after the spinners change.
                dialog.updateAllIntervalComponents();
                long hours = samples - 1;
                // For example, 600 samples make hours 599, which is 24 days and 23 hours, giving
                // "24 Days, 23 Hr 00 Min 00 Sec".
                assertEquals((hours / 24) + " Days, " + two(hours % 24) + " Hr 00 Min 00 Sec",
                        interval(dialog).stopTimeLabel.getText());
                dialog.thisWindowClosing();
            }
        });
    }

    static String two(long n)
    {
        // Pads to two digits: 7 becomes "07", and 23 stays "23".
        return (n < 10 ? "0" : "") + n;
    }

    @Test(timeout = 60000)
    public void anIntervalOutOfRangeKeepsLaunchOffAndAZeroIntervalBecomesOneSecond() throws Exception
    {
        DeviceJob.frame().getPreferences().putInt("launch_contents", 0);
        final LaunchDialog dialog = window("293:10000816");
        DeviceJob.onEventThread(new Runnable() {
            public void run()
            {
                channel(dialog, 0).doClick();
                LaunchDialog.JSpinnerPanel spinners = interval(dialog).spinnerPanel;
                ((javax.swing.JSpinner.DefaultEditor) spinners.jSpinnerSec.getEditor()).getTextField().setText("75");
                assertFalse(dialog.startButton.isEnabled());
                ((javax.swing.JSpinner.DefaultEditor) spinners.jSpinnerSec.getEditor()).getTextField().setText("0");
                assertTrue(dialog.startButton.isEnabled());
                spinners.setValue(2, 0);
                // A zero seconds value comes back as an interval of 1 second.
                assertEquals(1, spinners.getInterval());
                dialog.thisWindowClosing();
            }
        });
    }
}
