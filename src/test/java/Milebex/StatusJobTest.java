package Milebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Device > Status on a logging stand-in logger: the status window shows it logging, its last
 * launch, battery and the current readings, and follows a changed reading; closing it frees the
 * main window.
 */
public class StatusJobTest
{
    @After
    public void detach()
    {
        System.clearProperty("usbsim.device");
        System.clearProperty("usbsim.raw.0");
        System.clearProperty("usbsim.events");
    }

    /** Waits up to 10 s until a label of the window's readings shows text. */
    static void waitForReading(StatusDialog status, String text) throws InterruptedException
    {
        for (int i = 0; i < 200 && !DeviceJob.texts(status.readingsPanel).contains(text); i++)
            Thread.sleep(50);
        assertTrue(DeviceJob.texts(status.readingsPanel).toString(), DeviceJob.texts(status.readingsPanel).contains(text));
    }

    @Test(timeout = 60000)
    public void theStatusWindowShowsTheLoggerLoggingAndFollowsItsReadings() throws Exception
    {
        DeviceJob.attach("293:10000821");
        System.setProperty("usbsim.raw.0", "2048");
        DeviceJob.frame().getPreferences().putBoolean("us_units", true);
        DeviceJob.launchNow(new boolean[] { true, true }, 1);
        DeviceJob.open(MilebexFrame.ACTION_STATUS);
        StatusDialog status = (StatusDialog) DialogAnswer.waitFor("StatusDialog");
        waitForReading(status, "76.95");
        assertEquals("Launched, Logging", status.currentStatusLabel.getText());
        assertTrue(status.lastLaunchedValueLabel.getText().length() > 0);
        assertTrue(DeviceJob.texts(status).contains("97 %"));
        assertTrue(DeviceJob.frame.m_bBlockAll);

        System.setProperty("usbsim.raw.0", "3000");
        waitForReading(status, "34.86");
        DialogAnswer.when("StatusDialog", null, "OK").join();
        assertFalse(DeviceJob.frame.m_bBlockAll);
        assertNull(DialogAnswer.failure);
    }

    /** The event row counts the steps of the events seen in separate polls since it opened. */
    @Test(timeout = 60000)
    public void theEventRowCountsTheStepsSinceTheWindowOpened() throws Exception
    {
        DeviceJob.attach("280:20000822");
        DeviceJob.frame().getPreferences().putDouble("status_interval", 1);
        DeviceJob.launchNow(new boolean[] { true }, 1, 0.2);
        DeviceJob.open(MilebexFrame.ACTION_STATUS);
        StatusDialog status = (StatusDialog) DialogAnswer.waitFor("StatusDialogEvtState");
        waitForReading(status, "0*");
        for (int events = 1; events <= 3; events++)
        {
            System.setProperty("usbsim.events", Integer.toString(events));
            waitForReading(status, "0." + 2 * events + "*");
        }
        // polls without an event keep the count
        Thread.sleep(2500);
        assertTrue(DeviceJob.texts(status.readingsPanel).contains("0.6*"));
        DialogAnswer.when("StatusDialogEvtState", null, "OK").join();
        assertNull(DialogAnswer.failure);
    }
}
