package com.quasavik.component.date.swing;

import java.util.Calendar;
import java.util.Date;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * What a {@link JMonthView} shows: the displayed month and the date taken as today. Listeners
 * hear of every change.
 */
public class MonthModel {

  protected EventListenerList listenerList = new EventListenerList();

  private int year;

  /** 0-based, like Calendar.MONTH. */
  private int month;

  private Date today;

  /**
   * Creates a model showing the current month.
   */
  public MonthModel() {
    Calendar calendar = Calendar.getInstance();
    year = calendar.get(Calendar.YEAR);
    month = calendar.get(Calendar.MONTH);
    today = calendar.getTime();
  }

  public int getYear() {
    return year;
  }

  public int getMonth() {
    return month;
  }

  /**
   * Shows another month; a month outside 0..11 carries into the year.
   */
  public void setMonth(int year, int month) {
    year += Math.floor(month / 12.0);
    month = ((month % 12) + 12) % 12;
    if (year != this.year || month != this.month) {
      this.year = year;
      this.month = month;
      fireStateChanged();
    }
  }

  /** Moves the displayed month by <code>count</code> months. */
  public void addMonths(int count) {
    setMonth(year, month + count);
  }

  public Date getToday() {
    return today;
  }

  public void setToday(Date today) {
    this.today = today;
    fireStateChanged();
  }

  public void addChangeListener(ChangeListener l) {
    listenerList.add(ChangeListener.class, l);
  }

  public void removeChangeListener(ChangeListener l) {
    listenerList.remove(ChangeListener.class, l);
  }

  protected void fireStateChanged() {
    ChangeEvent ev = new ChangeEvent(this);
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ChangeListener.class) {
        ((ChangeListener)listeners[i + 1]).stateChanged(ev);
      }
    }
  }
}
