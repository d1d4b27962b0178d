package com.quasavik.component.date;

import com.quasavik.component.date.event.DateSelectionEvent;
import com.quasavik.component.date.event.DateSelectionListener;

import java.util.Calendar;
import java.util.Date;

import javax.swing.event.EventListenerList;

/**
 * The usual {@link DateSelectionModel}: one selected date, an optional empty selection, and an
 * optional range of allowed days. The bounds are compared by whole days, so any time on the first
 * or last allowed day may be selected.
 */
public class DefaultDateSelectionModel implements DateSelectionModel {

  protected EventListenerList listenerList = new EventListenerList();

  private SelectionMode selectionMode = SelectionMode.SINGLE;

  /** A new model has nothing selected, so it starts out allowing that. */
  private boolean emptySelectionAllowed = true;

  /** The selected date, or null. */
  private Date selectedDate;

  private Date minimumAllowed;

  private Date maximumAllowed;

  public DefaultDateSelectionModel() {
  }

  public void setSelectionMode(SelectionMode mode) {
    if (mode == null) {
      throw new IllegalArgumentException("null mode");
    }
    if (mode != selectionMode) {
      selectionMode = mode;
      fireSelectionModeChanged(new DateSelectionEvent(this, selectedDate, selectedDate));
    }
  }

  public SelectionMode getSelectionMode() {
    return selectionMode;
  }

  public void setDateSelectionIterval(Date first, Date last) {
    // A single selection keeps only the interval's first date.
    if (!isDateSelectable(first)) {
      fireDisabledDateSelectionAttempted(new DateSelectionEvent(this, first, last));
      return;
    }
    select(first);
  }

  /**
   * Sets the selection as it is given, without asking {@link #isDateSelectable(Date)}; the
   * single selection mode keeps the first date.
   *
   * @exception DateSelectionException when <code>dates</code> is empty and an empty selection is
   *            not allowed
   */
  public void setSelectedDates(Date[] dates) {
    Date date = (dates == null || dates.length == 0) ? null : dates[0];
    if (date == null && !emptySelectionAllowed) {
      throw new DateSelectionException("empty selection not allowed");
    }
    select(date);
  }

  public Date[] getSelectedDates() {
    return selectedDate == null ? new Date[0] : new Date[] {new Date(selectedDate.getTime())};
  }

  public void setEmptySelectionAllowed(boolean allowed) {
    if (allowed == emptySelectionAllowed) {
      return;
    }
    if (!allowed && selectedDate == null) {
      throw new DateSelectionException("nothing is selected");
    }
    emptySelectionAllowed = allowed;
    fireEmptySelectionAllowedChanged(new DateSelectionEvent(this, selectedDate, selectedDate));
  }

  public boolean isEmptySelectionAllowed() {
    return emptySelectionAllowed;
  }

  public boolean isDateSelectable(Date date) {
    if (date == null) {
      return emptySelectionAllowed;
    }
    Date min = getMinimumAllowed();
    Date max = getMaximumAllowed();
    long day = startOfDay(date);
    return (min == null || day >= startOfDay(min)) && (max == null || day <= startOfDay(max));
  }

  /**
   * Sets the first allowed day; the current selection is kept even if it falls outside.
   */
  public void setMinimumAllowed(Date date) {
    minimumAllowed = date;
    fireDisabledDatesChanged(new DateSelectionEvent(this, minimumAllowed, maximumAllowed));
  }

  public Date getMinimumAllowed() {
    return minimumAllowed;
  }

  /**
   * Sets the last allowed day; the current selection is kept even if it falls outside.
   */
  public void setMaximumAllowed(Date date) {
    maximumAllowed = date;
    fireDisabledDatesChanged(new DateSelectionEvent(this, minimumAllowed, maximumAllowed));
  }

  public Date getMaximumAllowed() {
    return maximumAllowed;
  }

  public void addDateSelectionListener(DateSelectionListener l) {
    listenerList.add(DateSelectionListener.class, l);
  }

  public void removeDateSelectionListener(DateSelectionListener l) {
    listenerList.remove(DateSelectionListener.class, l);
  }

  /** Replaces the selection and tells the listeners, unless nothing changes. */
  private void select(Date date) {
    if (date == null ? selectedDate == null : date.equals(selectedDate)) {
      return;
    }
    selectedDate = date == null ? null : new Date(date.getTime());
    fireDateSelectionChanged(new DateSelectionEvent(this, selectedDate, selectedDate));
  }

  private static long startOfDay(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTimeInMillis();
  }

  // The listener array holds pairs (class, listener); the last added is told first.

  protected void fireSelectionModeChanged(DateSelectionEvent ev) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == DateSelectionListener.class) {
        ((DateSelectionListener)listeners[i + 1]).selectionModeChanged(ev);
      }
    }
  }

  protected void fireEmptySelectionAllowedChanged(DateSelectionEvent ev) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == DateSelectionListener.class) {
        ((DateSelectionListener)listeners[i + 1]).emptySelectionAllowedChanged(ev);
      }
    }
  }

  protected void fireDateSelectionChanged(DateSelectionEvent ev) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == DateSelectionListener.class) {
        ((DateSelectionListener)listeners[i + 1]).dateSelectionChanged(ev);
      }
    }
  }

  protected void fireDisabledDatesChanged(DateSelectionEvent ev) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == DateSelectionListener.class) {
        ((DateSelectionListener)listeners[i + 1]).disabledDatesChanged(ev);
      }
    }
  }

  protected void fireDisabledDateSelectionAttempted(DateSelectionEvent ev) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == DateSelectionListener.class) {
        ((DateSelectionListener)listeners[i + 1]).disabledDateSelectionAttempted(ev);
      }
    }
  }
}
