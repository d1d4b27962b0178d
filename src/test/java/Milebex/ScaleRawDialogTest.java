/*
 * Drives the raw-scaling dialog for a list of channels and checks what OK writes into the channel
 * objects. Each test builds the dialog on the event thread, fills a row's check box, name, units
 * and four value fields, and calls the OK handler directly. It then reads the result from the
 * channels after invokeAndWait returns. Row 0 maps to channels.get(0). A refused entry opens a
 * message box, so a watcher thread is started before the dialog work to dispose of that box.
 */
package Milebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import RalreVan.OChannel;

public class ScaleRawDialogTest
{
    /**
     * Passes null, null and false to the constructor and calls initComponents, so the per-row
     * check box and field lists that the other helpers index are filled before use.
     */
    private static ScaleRawDialog dialog(ArrayList channels)
    {
        ScaleRawDialog dialog = new ScaleRawDialog(null, null, false, channels);
        dialog.initComponents();
        return dialog;
    }

    /**
     * Expects at least four value strings. The first test shows the order: values[2] comes back as
     * the second raw scaling value and values[3] as the second real one.
     */
    private static void enter(ScaleRawDialog dialog, int row, String name, String units, String[] values)
    {
        ((JCheckBox) dialog.scaleChecks.get(row)).setSelected(true);
        ((JTextField) dialog.nameFields.get(row)).setText(name);
        ((JTextField) dialog.unitsFields.get(row)).setText(units);
        JTextField[] fields = (JTextField[]) dialog.valueFields.get(row);
        for (int i = 0; i < 4; i++)
            fields[i].setText(values[i]);
    }

    /** Closes the message box that a refused entry opens, once it shows. */
    private static void closeMessageWhenShown()
    {
        // Polls every 50 ms for up to 200 tries, about 10 s. It disposes the first showing JDialog
        // that is not the scaling dialog and then ends. An interrupt ends it quietly, and if no
        // box appears it simply runs out.
        new Thread() {
            public void run() {
                for (int i = 0; i < 200; i++) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                    Window[] windows = Window.getWindows();
                    for (int w = 0; w < windows.length; w++) {
                        if (windows[w] instanceof JDialog && windows[w].isShowing()
                                && !(windows[w] instanceof ScaleRawDialog)) {
                            windows[w].dispose();
                            return;
                        }
                    }
                }
            }
        }.start();
    }

    @Test
    public void okWritesTheLinearScaleToTheCheckedChannelsAndClearsTheOthers() throws Exception
    {
        final ArrayList channels = new ArrayList();
        OChannel raw = new OChannel();
        OChannel other = new OChannel();
        other.setLinearScaled(true);
        channels.add(raw);
        channels.add(other);
        // A one-element array lets the anonymous Runnable hand the dialog back, because a captured
        // local must be final.
        final ScaleRawDialog[] d = new ScaleRawDialog[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                d[0] = dialog(channels);
                enter(d[0], 0, "Flow", "l/s", new String[] {"0", "0", "4095", "50"});
                ((JCheckBox) d[0].scaleChecks.get(1)).setSelected(false);
                d[0].jButtonOKActionPerformed();
            }
        });
        assertTrue(d[0].accepted);
        assertTrue(raw.isLinearScaled());
        assertEquals(4095.0, raw.getSecondRawScalingValue(), 0.0);
        assertEquals(50.0, raw.getSecondRealScalingValue(), 0.0);
        assertEquals("Flow", raw.getScaledChannelName());
        assertEquals("l/s", raw.getScaledUnits());
        assertFalse(other.isLinearScaled());
    }

    @Test
    public void equalRawValuesOrAMissingNumberAreRefusedAndNothingChanges() throws Exception
    {
        final ArrayList channels = new ArrayList();
        OChannel raw = new OChannel();
        channels.add(raw);
        // The first entry gives both raw values as 10, so the two points have no raw span. The
        // second leaves the second raw value empty.
        final String[][] entries = {{"10", "0", "10", "50"}, {"10", "0", "", "50"}};
        for (int i = 0; i < entries.length; i++)
        {
            final String[] values = entries[i];
            final ScaleRawDialog[] d = new ScaleRawDialog[1];
            // A fresh watcher is started on each pass, because each refusal opens its own box.
            closeMessageWhenShown();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    d[0] = dialog(channels);
                    enter(d[0], 0, "Flow", "l/s", values);
                    d[0].jButtonOKActionPerformed();
                }
            });
            assertFalse(d[0].accepted);
            assertFalse(raw.isLinearScaled());
            // The first raw value is still NaN, so the refusal wrote nothing into the channel.
            assertTrue(Double.isNaN(raw.getFirstRawScalingValue()));
        }
    }
}
