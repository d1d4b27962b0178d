/*
 * Checks OSpinner's bad-value flag. Text typed into the editor that is out of the number model's
 * range, or not a number, sets the flag; valid text clears it; and verify listeners are told of
 * the checks. The second test replaces the model and then calls addVerifier, so the new editor's
 * field is the one that gets checked.
 */
package Milebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.junit.Test;

public class OSpinnerTest
{
    /**
     * Fetched fresh on each call because JSpinner replaces its default editor when the model
     * changes.
     */
    private static JFormattedTextField field(OSpinner spinner)
    {
        return ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
    }

    @Test
    public void textOutsideTheModelIsBadUntilCorrectedAndEachCheckIsReported()
    {
        OSpinner spinner = new OSpinner(new SpinnerNumberModel(5, 1, 10, 1));
        final int[] told = {0};
        spinner.addVerifyListener(new OVerifyListener() {
            public void verified(OVerifyEvent evt) {
                told[0]++;
            }
        });
        assertFalse(spinner.getBadSpinnerValue());

        // 11 is above the model's maximum of 10.
        field(spinner).setText("11");
        assertTrue(spinner.getBadSpinnerValue());
        field(spinner).setText("abc");
        assertTrue(spinner.getBadSpinnerValue());
        field(spinner).setText("10");
        assertFalse(spinner.getBadSpinnerValue());
        assertTrue(told[0] > 0);
    }

    @Test
    public void afterSetModelTheVerifierChecksTheNewEditor()
    {
        OSpinner spinner = new OSpinner();
        spinner.setModel(new SpinnerNumberModel(0, 0, 3, 1));
        spinner.addVerifier();
        field(spinner).setText("4");
        assertTrue(spinner.getBadSpinnerValue());

        spinner.setBadSpinnerValue(false);
        assertFalse(spinner.getBadSpinnerValue());
        // Clearing the flag leaves the model's value at 0, not the rejected 4.
        assertEquals(new Integer(0), spinner.getValue());
    }
}
