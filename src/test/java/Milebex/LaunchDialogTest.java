/*
 * Checks the range rules of two spinner panels inside LaunchDialog. Each test builds the panel on
 * the event thread and copies the values it reads into arrays, so the assertions run on the test
 * thread.
 */
package Milebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class LaunchDialogTest
{
    private static MilebexFrame frame;

    @BeforeClass
    public static void openFrame()
    {
        frame = new MilebexFrame(false);
    }

    /**
     * invokeAndWait blocks until the runnable finishes, so the arrays are filled before the test
     * reads them.
     */
    private static void onEventThread(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
    }

    @Test
    public void intervalSpinnersOutOfRangeFallBackToDefaults() throws Exception
    {
        final int[] v = new int[4];
        onEventThread(new Runnable() {
            public void run() {
                LaunchDialog dialog = new LaunchDialog(frame, Boolean.TRUE);
                // With a five-hour cap in place, initComponents is given 1, 75 and 80, where 75
                // and 80 lie outside the minute and second ranges.
                dialog.maxHours = 5;
                LaunchDialog.JSpinnerPanel panel = dialog.new JSpinnerPanel();
                panel.initComponents(1, 75, 80);
                v[0] = panel.getValue(0);
                v[1] = panel.getValue(1);
                v[2] = panel.getValue(2);
                v[3] = panel.getInterval();
            }
        });
        assertEquals(1, v[0]);
        assertEquals(0, v[1]);
        assertEquals(1, v[2]);
        // 3601 seconds is 1 h, 0 min and 1 s (3600 + 0 + 1), so the out-of-range 75 and 80 were
        // replaced by 0 and 1.
        assertEquals(3601, v[3]);
    }

    @Test
    public void samplingIntervalStaysBetweenOneSecondAndFourMinutes() throws Exception
    {
        final int[] v = new int[4];
        final boolean[] enabled = new boolean[1];
        onEventThread(new Runnable() {
            public void run() {
                LaunchDialog.JSamplingIntvPanel panel = new LaunchDialog(frame, Boolean.TRUE).samplingIntervalPanel;
                panel.initComponents(0, 0, 0);
                // Read right after initComponents(0, 0, 0); the minute spinner is expected to be
                // disabled at that point.
                enabled[0] = panel.jSpinnerMin.isEnabled();
                panel.setAllValues(0, 4, 30);
                v[0] = panel.getValue(1);
                v[1] = panel.getValue(2);
                panel.setValue(1, 0);
                panel.setValue(2, 0);
                v[2] = panel.getValue(1);
                v[3] = panel.getValue(2);
            }
        });
        assertFalse(enabled[0]);
        assertEquals(4, v[0]);
        // Setting 4 min 30 s reads back as 4 and 0, so the seconds are dropped at the four-minute
        // top.
        assertEquals(0, v[1]);
        assertEquals(0, v[2]);
        // Setting both minutes and seconds to 0 leaves the seconds at 1, which keeps the interval
        // at one second or more.
        assertEquals(1, v[3]);
    }
}
