package com.quasavik.component.date;

import com.quasavik.component.date.event.DateEvent;
import com.quasavik.component.date.event.DateListener;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.event.EventListenerList;

/**
 * The usual {@link DateModel}: a value and a set flag for each Calendar field, read in the
 * model's time zone. The date is checked only when asked for, so typed fields may hold values
 * that make no date (month 13, 31 April) until they are corrected.
 */
public class DefaultDateModel implements DateModel {

  /** The fields that decide the date; the others (day of week, week of year ...) follow them. */
  private static final int[] DATE_FIELDS = new int[] {
    Calendar.ERA, Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY,
    Calendar.HOUR, Calendar.AM_PM, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND
  };

  protected EventListenerList listenerList = new EventListenerList();

  private TimeZone zone = TimeZone.getDefault();

  private int[] values = new int[Calendar.FIELD_COUNT];

  private boolean[] set = new boolean[Calendar.FIELD_COUNT];

  private boolean[] used = new boolean[Calendar.FIELD_COUNT];

  private boolean autoCentury = true;

  private int autoCenturyYear;

  /** Whether the year was last set to a value below 100 through {@link #set(int, int)}. */
  private boolean twoDigitYear;

  /**
   * Creates a model with no date. Until told otherwise, year, month and day are in use; the
   * unset fields hold today's values.
   */
  public DefaultDateModel() {
    load(new Date());
    used[Calendar.YEAR] = true;
    used[Calendar.MONTH] = true;
    used[Calendar.DATE] = true;
    // Like SimpleDateFormat: two-digit years reach up to 20 years ahead.
    autoCenturyYear = Math.min(99, Calendar.getInstance().get(Calendar.YEAR) % 100 + 20);
  }

  public Date getDate() {
    for (int i = 0; i < DATE_FIELDS.length; i++) {
      if (used[DATE_FIELDS[i]] && !set[DATE_FIELDS[i]]) {
        return null;
      }
    }
    Calendar calendar = Calendar.getInstance(zone);
    calendar.clear();
    calendar.setLenient(false);
    calendar.set(Calendar.ERA, values[Calendar.ERA]);
    calendar.set(Calendar.YEAR, getYear());
    calendar.set(Calendar.MONTH, values[Calendar.MONTH]);
    calendar.set(Calendar.DATE, values[Calendar.DATE]);
    calendar.set(Calendar.HOUR_OF_DAY, values[Calendar.HOUR_OF_DAY]);
    calendar.set(Calendar.MINUTE, values[Calendar.MINUTE]);
    calendar.set(Calendar.SECOND, values[Calendar.SECOND]);
    calendar.set(Calendar.MILLISECOND, values[Calendar.MILLISECOND]);
    try {
      return calendar.getTime();
    } catch (IllegalArgumentException e) {
      // a field out of range for the others, e.g. 30 February
      return null;
    }
  }

  public void setDate(Date date) {
    if (date != null) {
      load(date);
    }
    for (int i = 0; i < set.length; i++) {
      set[i] = date != null;
    }
    fireDateChanged(new DateEvent(this, date));
  }

  public boolean isSet(int field) {
    return set[field];
  }

  public void set(int field, int value) {
    int old = values[field];
    boolean wasSet = set[field];
    values[field] = value;
    set[field] = true;
    // Keep the three hour fields in step, whichever of them the format shows.
    if (field == Calendar.HOUR) {
      values[Calendar.HOUR_OF_DAY] = (value == 12 ? 0 : value) + 12 * values[Calendar.AM_PM];
    } else if (field == Calendar.AM_PM) {
      values[Calendar.HOUR_OF_DAY] = values[Calendar.HOUR_OF_DAY] % 12 + 12 * value;
    } else if (field == Calendar.HOUR_OF_DAY) {
      values[Calendar.HOUR] = value % 12;
      values[Calendar.AM_PM] = value / 12;
    } else if (field == Calendar.YEAR) {
      twoDigitYear = value < 100;
    }
    if (!wasSet || old != value) {
      fireDateFieldChanged(new DateEvent(this, field, old, value));
    }
  }

  public void clear(int field) {
    if (set[field]) {
      set[field] = false;
      fireDateFieldCleared(new DateEvent(this, field));
    }
  }

  public void setUsed(int field, boolean used) {
    this.used[field] = used;
  }

  /**
   * Sets the zone the fields are read in; a null zone means the default one. A complete date
   * keeps its instant and its fields are read anew.
   */
  public void setTimeZone(TimeZone zone) {
    Date date = getDate();
    this.zone = zone == null ? TimeZone.getDefault() : zone;
    if (date != null) {
      load(date);
    }
  }

  public void setAutoCentury(boolean flag) {
    autoCentury = flag;
  }

  public boolean isAutoCentury() {
    return autoCentury;
  }

  public void setAutoCenturyYear(int year) {
    autoCenturyYear = year;
  }

  public int getAutoCenturyYear() {
    return autoCenturyYear;
  }

  public void addDateListener(DateListener l) {
    listenerList.add(DateListener.class, l);
  }

  public void removeDateListener(DateListener l) {
    listenerList.remove(DateListener.class, l);
  }

  /**
   * The year field, with a typed two-digit year moved into a century: up to the pivot into the
   * current one, above it into the previous one.
   */
  private int getYear() {
    int year = values[Calendar.YEAR];
    if (autoCentury && twoDigitYear && year < 100) {
      int century = Calendar.getInstance(zone).get(Calendar.YEAR) / 100 * 100;
      year += (year <= autoCenturyYear % 100) ? century : century - 100;
    }
    return year;
  }

  private void load(Date date) {
    Calendar calendar = Calendar.getInstance(zone);
    calendar.setTime(date);
    for (int i = 0; i < values.length; i++) {
      values[i] = calendar.get(i);
    }
    twoDigitYear = false;
  }

  // The listener array holds pairs (class, listener); the last added is told first.

  protected void fireDateFieldChanged(DateEvent ev) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == DateListener.class) {
        ((DateListener)listeners[i + 1]).dateFieldChanged(ev);
      }
    }
  }

  protected void fireDateFieldCleared(DateEvent ev) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == DateListener.class) {
        ((DateListener)listeners[i + 1]).dateFieldCleared(ev);
      }
    }
  }

  protected void fireDateChanged(DateEvent ev) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == DateListener.class) {
        ((DateListener)listeners[i + 1]).dateChanged(ev);
      }
    }
  }
}
