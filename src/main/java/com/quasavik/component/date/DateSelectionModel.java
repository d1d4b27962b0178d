package com.quasavik.component.date;

import com.quasavik.component.date.event.DateSelectionListener;

import java.util.Date;

/**
 * The selection of a date component: which date is selected, whether nothing may be selected,
 * and which dates may be selected at all.
 */
public interface DateSelectionModel {

  /**
   * How many dates a selection may hold.
   */
  public static final class SelectionMode {
    /** One date at most. */
    public static final SelectionMode SINGLE = new SelectionMode("SINGLE");

    private final String name;

    private SelectionMode(String name) {
      this.name = name;
    }

    public String toString() {
      return name;
    }
  }

  void setSelectionMode(SelectionMode mode);

  SelectionMode getSelectionMode();

  /**
   * Selects the dates from <code>first</code> to <code>last</code> as far as the selection mode
   * allows; a null <code>first</code> clears the selection. A date that is not selectable leaves
   * the selection as it was.
   */
  void setDateSelectionIterval(Date first, Date last);

  /**
   * Returns the selected dates, an empty array when nothing is selected.
   */
  Date[] getSelectedDates();

  /**
   * @exception DateSelectionException when disallowing while nothing is selected
   */
  void setEmptySelectionAllowed(boolean allowed);

  boolean isEmptySelectionAllowed();

  /**
   * Whether <code>date</code> may be selected; for null, whether the selection may be empty.
   */
  boolean isDateSelectable(Date date);

  /** The first day that may be selected, or null for no bound. */
  Date getMinimumAllowed();

  /** The last day that may be selected, or null for no bound. */
  Date getMaximumAllowed();

  void addDateSelectionListener(DateSelectionListener l);

  void removeDateSelectionListener(DateSelectionListener l);
}
