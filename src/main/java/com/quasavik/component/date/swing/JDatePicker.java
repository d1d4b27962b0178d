package com.quasavik.component.date.swing;

import com.quasavik.component.date.swing.plaf.basic.BasicDatePickerUI;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JButton;

/**
 * A date field with a calendar button that opens a month calendar below it. Typed dates are
 * committed when the field loses the focus, on Enter, or when the calendar opens; a day picked in
 * the calendar is selected at once. The calendar settings (title colour, week numbers, today mark,
 * day renderer) are bound properties that the UI hands to its month view.
 * <p>
 * The UI is installed by {@link #init()}, which the constructor calls once this class's state is
 * set; subclasses may override it to adjust the parts it builds.
 */
public class JDatePicker extends JDateEditComponent {

  /** Whether the calendar shows a button that selects today. */
  protected boolean todayButtonVisible;

  /** The button that selects today, made by {@link #createTodayButton()}. */
  protected JButton todayButton;

  protected boolean calendarVisible;

  protected Color calendarTitleBackground;

  protected boolean calendarWeekNumbersVisible;

  protected boolean calendarDisplayToday;

  protected DateRenderer calendarDateRenderer;

  /**
   * Set by init(). JDateEditComponent's constructor calls updateUI() before the fields of this
   * class are set, so no UI is installed until then.
   */
  private boolean initialized;

  /**
   * Creates a date picker showing today.
   *
   * @param todayButtonVisible whether the calendar has a button that selects today
   */
  public JDatePicker(boolean todayButtonVisible) {
    super();
    this.todayButtonVisible = todayButtonVisible;
    calendarWeekNumbersVisible = true;
    calendarDisplayToday = false;
    init();
  }

  /**
   * Builds the parts: the today button, then the UI with the field and the calendar button.
   */
  public void init() {
    todayButton = createTodayButton();
    todayButton.setVisible(todayButtonVisible);
    initialized = true;
    updateUI();
  }

  /**
   * Creates the button that selects today and closes the calendar.
   */
  public JButton createTodayButton() {
    JButton button = new JButton("Today");
    button.setFocusable(false);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        setSelectedDate(new Date());
        setCalendarVisible(false);
      }
    });
    return button;
  }

  public JButton getTodayButton() {
    return todayButton;
  }

  /**
   * Returns the button that opens the calendar, or null before the UI is installed.
   */
  public AbstractButton getCalendarButton() {
    return (ui instanceof BasicDatePickerUI) ? ((BasicDatePickerUI)ui).getCalendarButton() : null;
  }

  public void updateUI() {
    if (initialized) {
      setUI(BasicDatePickerUI.createUI(this));
    }
  }

  public String getUIClassID() {
    return "DatePickerUI";
  }

  /**
   * Passes on to the selection model.
   *
   * @exception com.quasavik.component.date.DateSelectionException when disallowing while nothing
   *            is selected
   */
  public void setEmptySelectionAllowed(boolean allowed) {
    dateSelectionModel.setEmptySelectionAllowed(allowed);
  }

  public boolean isCalendarVisible() {
    return calendarVisible;
  }

  /** Opens or closes the calendar. */
  public void setCalendarVisible(boolean flag) {
    boolean old = calendarVisible;
    calendarVisible = flag;
    firePropertyChange("calendarVisible", old, flag);
  }

  public Color getCalendarTitleBackground() {
    return calendarTitleBackground;
  }

  public void setCalendarTitleBackground(Color color) {
    Color old = calendarTitleBackground;
    calendarTitleBackground = color;
    firePropertyChange("calendarTitleBackground", old, color);
  }

  public boolean isCalendarWeekNumbersVisible() {
    return calendarWeekNumbersVisible;
  }

  public void setCalendarWeekNumbersVisible(boolean flag) {
    boolean old = calendarWeekNumbersVisible;
    calendarWeekNumbersVisible = flag;
    firePropertyChange("calendarWeekNumbersVisible", old, flag);
  }

  public boolean isCalendarDisplayToday() {
    return calendarDisplayToday;
  }

  public void setCalendarDisplayToday(boolean flag) {
    boolean old = calendarDisplayToday;
    calendarDisplayToday = flag;
    firePropertyChange("calendarDisplayToday", old, flag);
  }

  public DateRenderer getCalendarDateRenderer() {
    return calendarDateRenderer;
  }

  /** Sets the calendar's day renderer; null means the default one. */
  public void setCalendarDateRenderer(DateRenderer renderer) {
    DateRenderer old = calendarDateRenderer;
    calendarDateRenderer = renderer;
    firePropertyChange("calendarDateRenderer", old, renderer);
  }
}
