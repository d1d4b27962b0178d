package com.quasavik.component.date;

import com.quasavik.component.date.event.DateListener;

import java.util.Date;
import java.util.TimeZone;

/**
 * A date being edited field by field. Each Calendar field holds a value and a flag telling
 * whether it is set; the date exists only when every field in use is set and together they make
 * a real date.
 */
public interface DateModel {

  /**
   * Returns the date the fields make, or null when a field in use is not set or the fields do
   * not make a real date.
   */
  Date getDate();

  /**
   * Sets every field from <code>date</code> (null clears them all) and fires
   * <code>dateChanged</code>.
   */
  void setDate(Date date);

  /** Whether the Calendar field holds a value. */
  boolean isSet(int field);

  /** Sets one Calendar field and fires <code>dateFieldChanged</code>. */
  void set(int field, int value);

  /** Clears one Calendar field and fires <code>dateFieldCleared</code>. */
  void clear(int field);

  /** Marks whether the Calendar field is shown, and so must be set for a date to exist. */
  void setUsed(int field, boolean used);

  void setTimeZone(TimeZone zone);

  /**
   * Sets whether a year below 100 is taken as a two-digit year and moved into the current or
   * previous century.
   */
  void setAutoCentury(boolean flag);

  boolean isAutoCentury();

  /**
   * Sets the pivot for two-digit years: the last two-digit year that still falls into the
   * current century; later ones fall into the previous century.
   */
  void setAutoCenturyYear(int year);

  int getAutoCenturyYear();

  void addDateListener(DateListener l);

  void removeDateListener(DateListener l);
}
