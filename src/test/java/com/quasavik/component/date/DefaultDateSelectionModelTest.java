/*
 * Checks the selection rules of DefaultDateSelectionModel. A new model keeps only one date even
 * when given several. Dates outside the allowed days are refused with a notice to listeners. An
 * empty selection can be forbidden only while something is selected; after that a null interval is
 * ignored and an empty array throws.
 */
package com.quasavik.component.date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quasavik.component.date.event.DateSelectionAdapter;
import com.quasavik.component.date.event.DateSelectionEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class DefaultDateSelectionModelTest {

  /**
   * Builds a local date with seconds and milliseconds zero; month is 1-based here, unlike
   * Calendar.
   */
  private static Date date(int year, int month, int day, int hour, int minute) {
    Calendar calendar = Calendar.getInstance();
    calendar.clear();
    calendar.set(year, month - 1, day, hour, minute);
    return calendar.getTime();
  }

  @Test
  public void singleSelectionKeepsTheFirstDate() {
    DefaultDateSelectionModel model = new DefaultDateSelectionModel();
    Date a = date(2024, 3, 15, 10, 30);
    Date b = date(2024, 3, 18, 9, 0);
    // Given two dates, a new model keeps only the first, so single selection is its default mode.
    model.setSelectedDates(new Date[] {a, b});
    assertArrayEquals(new Date[] {a}, model.getSelectedDates());
    // An interval from b back to a selects its first end, b, although b is the later date.
    model.setDateSelectionIterval(b, a);
    assertArrayEquals(new Date[] {b}, model.getSelectedDates());
  }

  @Test
  public void onlyDaysWithinTheAllowedRangeAreSelectable() {
    DefaultDateSelectionModel model = new DefaultDateSelectionModel();
    Date selected = date(2024, 3, 15, 10, 30);
    model.setSelectedDates(new Date[] {selected});
    // Records each refused date that the listener reports.
    final List attempts = new ArrayList();
    model.addDateSelectionListener(new DateSelectionAdapter() {
      public void disabledDateSelectionAttempted(DateSelectionEvent ev) {
        attempts.add(ev.getFirstDate());
      }
    });
    model.setMinimumAllowed(date(2024, 3, 10, 12, 0));
    model.setMaximumAllowed(date(2024, 3, 20, 8, 0));

    // whole days count, whatever the bounds' time of day
    assertTrue(model.isDateSelectable(date(2024, 3, 10, 0, 0)));
    assertTrue(model.isDateSelectable(date(2024, 3, 20, 23, 59)));
    assertFalse(model.isDateSelectable(date(2024, 3, 9, 23, 59)));

    Date tooLate = date(2024, 3, 21, 0, 0);
    // The refused interval leaves the selection as it was and fires disabledDateSelectionAttempted
    // once, with the refused date as its first date.
    model.setDateSelectionIterval(tooLate, tooLate);
    assertArrayEquals(new Date[] {selected}, model.getSelectedDates());
    assertEquals(1, attempts.size());
    assertEquals(tooLate, attempts.get(0));

    // narrowing the range does not drop a selection already made
    model.setMaximumAllowed(date(2024, 3, 12, 0, 0));
    assertArrayEquals(new Date[] {selected}, model.getSelectedDates());
  }

  @Test
  public void anEmptySelectionIsRefusedOnceDisallowed() {
    DefaultDateSelectionModel model = new DefaultDateSelectionModel();
    try {
      // Forbidding an empty selection while none exists throws DateSelectionException.
      model.setEmptySelectionAllowed(false);
      fail("disallowed while nothing is selected");
    } catch (DateSelectionException expected) {
    }
    Date selected = date(2024, 3, 15, 10, 30);
    model.setSelectedDates(new Date[] {selected});
    model.setEmptySelectionAllowed(false);

    // A null interval is ignored rather than rejected, while clearing through an empty array
    // throws.
    model.setDateSelectionIterval(null, null);
    assertArrayEquals(new Date[] {selected}, model.getSelectedDates());
    try {
      model.setSelectedDates(new Date[0]);
      fail("cleared while an empty selection is disallowed");
    } catch (DateSelectionException expected) {
    }
  }
}
