/*
 * Drives a JDatePicker shown in a frame, all on the event dispatch thread. The tests pick a day in
 * its month view, type dates into its text field with a two-digit-year pivot, and type text that
 * is no date. Setup installs a single-selection model with wide bounds that forbids an empty
 * selection. It counts selectedDate property changes and selection events, and the tests compare
 * these counts to the changes actually made. Newly picked or typed days keep START's time of day.
 */
package com.quasavik.component.date.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.quasavik.component.date.DateSelectionModel;
import com.quasavik.component.date.DefaultDateSelectionModel;
import com.quasavik.component.date.event.DateSelectionAdapter;
import com.quasavik.component.date.event.DateSelectionEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A picker set up as the launch and axis format windows set theirs up, shown in a window.
 */
public class JDatePickerTest {

  /**
   * The first selection; its time of day carries over to later picks.
   */
  private static final Date START = date(2024, 3, 15, 10, 30);

  private JFrame frame;

  private JDatePicker picker;

  private JTextField field;

  /**
   * The counters change only on the event dispatch thread, so tests read them there or after
   * invokeAndWait returns.
   */
  private int propertyChanges;

  private int selectionChanges;

  private static Date date(int year, int month, int day, int hour, int minute) {
    Calendar calendar = Calendar.getInstance();
    calendar.clear();
    calendar.set(year, month - 1, day, hour, minute);
    return calendar.getTime();
  }

  private static void onEdt(Runnable task) throws Exception {
    // invokeAndWait runs the task on the event dispatch thread and waits for it; an exception or
    // failed assertion inside comes back wrapped in InvocationTargetException and fails the test.
    SwingUtilities.invokeAndWait(task);
  }

  @Before
  public void showPicker() throws Exception {
    onEdt(new Runnable() {
      public void run() {
        picker = new JDatePicker(true);
        picker.setSelectedDate(START);
        picker.setEmptySelectionAllowed(false);
        picker.setLocale(Locale.US);
        picker.setDateFormat(DateFormat.SHORT);
        DefaultDateSelectionModel model = new DefaultDateSelectionModel();
        model.setSelectionMode(DateSelectionModel.SelectionMode.SINGLE);
        model.setMinimumAllowed(date(1920, 1, 1, 0, 0));
        model.setMaximumAllowed(date(2040, 12, 31, 0, 0));
        model.setSelectedDates(new Date[] {START});
        model.setEmptySelectionAllowed(false);
        // Listeners are added after the model is installed, so changes made during setup are not
        // counted.
        picker.setDateSelectionModel(model);
        picker.addPropertyChangeListener("selectedDate", new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent ev) {
            propertyChanges++;
          }
        });
        picker.addDateSelectionListener(new DateSelectionAdapter() {
          public void dateSelectionChanged(DateSelectionEvent ev) {
            selectionChanges++;
          }
        });
        frame = new JFrame();
        frame.getContentPane().add(picker);
        frame.setSize(400, 300);
        frame.setVisible(true);
        // The field is looked up once the frame is visible, because find accepts only showing
        // components.
        field = (JTextField)find(picker, JTextField.class);
      }
    });
  }

  @After
  public void dispose() throws Exception {
    onEdt(new Runnable() {
      public void run() {
        frame.dispose();
      }
    });
  }

  /**
   * Depth-first search for the first showing component of the type; null if there is none.
   */
  private static Component find(Container container, Class type) {
    Component[] children = container.getComponents();
    for (int i = 0; i < children.length; i++) {
      if (type.isInstance(children[i]) && children[i].isShowing()) {
        return children[i];
      }
      if (children[i] instanceof Container) {
        Component found = find((Container)children[i], type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Types over the whole field and commits as Enter does. */
  private void typeAndCommit(final String text) throws Exception {
    onEdt(new Runnable() {
      public void run() {
        field.selectAll();
        field.replaceSelection(text);
        field.postActionEvent();
      }
    });
  }

  @Test
  public void aDayPickedInTheCalendarIsSelected() throws Exception {
    onEdt(new Runnable() {
      public void run() {
        // Opening the calendar and searching for it are separate tasks, so the popup is shown
        // before the search.
        picker.setCalendarVisible(true);
      }
    });
    onEdt(new Runnable() {
      public void run() {
        JMonthView monthView = null;
        // The month view is in a window of its own, so every open window is searched.
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length && monthView == null; i++) {
          monthView = (JMonthView)find(windows[i], JMonthView.class);
        }
        assertNotNull("calendar shown", monthView);
        Date fifth = date(2024, 3, 5, 0, 0);
        // Scans point by point for the first one whose date is the fifth and presses there; if no
        // point matches, nothing is pressed and the next task's assertions fail.
        for (int y = 0; y < monthView.getHeight(); y++) {
          for (int x = 0; x < monthView.getWidth(); x++) {
            if (fifth.equals(monthView.getDateAt(x, y))) {
              // Only a press is sent, with no release or click.
              monthView.dispatchEvent(new MouseEvent(monthView, MouseEvent.MOUSE_PRESSED,
                  System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
              return;
            }
          }
        }
      }
    });
    // A further task, so the press has been handled before its effects are checked.
    onEdt(new Runnable() {
      public void run() {
        // The day comes from the press and the time of day from the previous selection; one
        // property change, one selection event, the calendar closed and the field in short US
        // form.
        assertEquals(date(2024, 3, 5, 10, 30), picker.getSelectedDate());
        assertEquals(1, propertyChanges);
        assertEquals(1, selectionChanges);
        assertFalse(picker.isCalendarVisible());
        assertEquals("3/5/24", field.getText());
      }
    });
  }

  @Test
  public void typedFieldsMakeTheDateWithTwoDigitYearsAroundThePivot() throws Exception {
    onEdt(new Runnable() {
      public void run() {
        // With 30 as the pivot, a typed "30" reads as 2030 and "31" as 1931.
        picker.setAutoCenturyYear(30);
      }
    });
    typeAndCommit("7/4/30");
    assertEquals(date(2030, 7, 4, 10, 30), picker.getSelectedDate());
    typeAndCommit("7/4/31");
    assertEquals(date(1931, 7, 4, 10, 30), picker.getSelectedDate());
    // Two commits give two property changes.
    assertEquals(2, propertyChanges);

    // emptying the day clears it; typing a new one takes its place
    onEdt(new Runnable() {
      public void run() {
        // Position 3 is just after the day in "7/4/31"; deleting the previous character blanks the
        // day and leaves an edit that is not valid.
        field.setCaretPosition(3);
        field.getActionMap().get("delete-previous").actionPerformed(new ActionEvent(field, 0, null));
        assertEquals("7/ /31", field.getText());
        assertFalse(picker.isEditValid());
        // The typed 9 fills the blank day, and the commit selects the 9th.
        field.replaceSelection("9");
        field.postActionEvent();
      }
    });
    assertEquals(date(1931, 7, 9, 10, 30), picker.getSelectedDate());
  }

  @Test
  public void textThatIsNoDateLeavesTheLastGoodDate() throws Exception {
    onEdt(new Runnable() {
      public void run() {
        field.selectAll();
        // 13 is no month and 45 no day, so the edit is not valid; committing it must leave START
        // selected, fire nothing and restore the text.
        field.replaceSelection("13/45/24");
        assertFalse(picker.isEditValid());
        field.postActionEvent();
      }
    });
    onEdt(new Runnable() {
      public void run() {
        assertEquals(START, picker.getSelectedDate());
        assertEquals(0, propertyChanges);
        assertEquals(0, selectionChanges);
        assertEquals("3/15/24", field.getText());
      }
    });
  }
}
