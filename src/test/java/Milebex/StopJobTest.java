/*
 * Uses the DeviceJob helpers on the shared main frame. It attaches and launches a logger, runs
 * Stop and answers its prompt, and confirms the result by reading the device back. It then checks
 * the status window and runs Stop once more. The second Stop only meets an already stopped logger
 * because the first one ran.
 */
package Milebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

/**
 * Device > Stop: once the user agrees the logger stops logging and the status window says so; a
 * logger already stopped is left alone with a message.
 */
public class StopJobTest
{
    @After
    public void detach()
    {
        System.clearProperty("usbsim.device");
    }

    @Test(timeout = 60000)
    public void stopStopsTheLoggerAndTheStatusSaysSo() throws Exception
    {
        DeviceJob.attach("293:10000831");
        DeviceJob.launchNow(new boolean[] { true, true }, 1);
        DeviceJob.open(MilebexFrame.ACTION_STOP);
        DialogAnswer.when("Stop Logger", null, "Yes");
        DeviceJob.waitForStatus("Logger stopped.");
        assertFalse(DeviceJob.readBack().isRunning());

        DeviceJob.open(MilebexFrame.ACTION_STATUS);
        StatusDialog status = (StatusDialog) DialogAnswer.waitFor("StatusDialog");
        // Polls up to 100 times at 50 ms, because the status label may be filled after the window
        // shows.
        for (int i = 0; i < 100 && !"Logger is stopped".equals(status.currentStatusLabel.getText()); i++)
            Thread.sleep(50);
        assertEquals("Logger is stopped", status.currentStatusLabel.getText());
        DialogAnswer.when("StatusDialog", null, "OK").join();

        DeviceJob.open(MilebexFrame.ACTION_STOP);
        // This time the prompt is answered with OK, and the frame's status label carries the
        // result.
        DialogAnswer.when("Stop Logger", null, "OK").join();
        assertEquals("The logger is already stopped.", DeviceJob.frame.jLabelStatus.getText());
        assertNull(DialogAnswer.failure);
    }
}
