/*
 * Checks that ODatePicker flags a date outside its selection model's allowed range as bad and
 * clears the flag once a date inside the range is set. It also checks that verify listeners are
 * told about these checks. The model is given its single selection and its range, from one second
 * before now to three days after, before it is attached.
 */
package Milebex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.quasavik.component.date.DateSelectionModel;
import com.quasavik.component.date.DefaultDateSelectionModel;

public class ODatePickerTest
{
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void aDateOutsideTheAllowedRangeIsBadUntilCorrectedAndEachChangeIsReported() throws Exception
    {
        final boolean[] bad = new boolean[3];
        final int[] told = {0};
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ODatePicker picker = new ODatePicker(true);
                Date now = new Date();
                DefaultDateSelectionModel model = new DefaultDateSelectionModel();
                model.setSelectionMode(DateSelectionModel.SelectionMode.SINGLE);
                model.setSelectedDates(new Date[] {now});
                model.setMinimumAllowed(new Date(now.getTime() - 1000));
                model.setMaximumAllowed(new Date(now.getTime() + 3 * DAY));
                picker.setDateSelectionModel(model);
                picker.addVerifyListener(new OVerifyListener() {
                    public void verified(OVerifyEvent evt) {
                        told[0]++;
                    }
                });
                bad[0] = picker.getBadDateValue();
                // Ten days ahead is past the three-day maximum.
                picker.getDateModel().setDate(new Date(now.getTime() + 10 * DAY));
                bad[1] = picker.getBadDateValue();
                // One day ahead is back inside the allowed range.
                picker.getDateModel().setDate(new Date(now.getTime() + DAY));
                bad[2] = picker.getBadDateValue();
            }
        });
        assertFalse(bad[0]);
        assertTrue(bad[1]);
        assertFalse(bad[2]);
        // The count only has a lower bound: at least one report for each of the two date changes.
        assertTrue(told[0] >= 2);
    }
}
