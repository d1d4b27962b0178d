package com.quasavik.component.date.event;

import java.util.Date;
import java.util.EventObject;

/**
 * An event from a date model: either one Calendar field changed (with its old and new value),
 * one field was cleared, or the whole date was replaced.
 */
public class DateEvent extends EventObject {

  /** The Calendar field concerned, or -1 for a whole-date change. */
  private int field;

  /** The field's value before the change. */
  private int oldValue;

  /** The field's value after the change. */
  private int newValue;

  /** The new date of a whole-date change. */
  private Date date;

  /**
   * Creates an event telling that a field changed its value.
   */
  public DateEvent(Object source, int field, int oldValue, int newValue) {
    super(source);
    this.field = field;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }

  /**
   * Creates an event telling that the whole date changed; <code>date</code> may be null.
   */
  public DateEvent(Object source, Date date) {
    super(source);
    this.field = -1;
    this.date = date;
  }

  /**
   * Creates an event telling that a field was cleared.
   */
  public DateEvent(Object source, int field) {
    super(source);
    this.field = field;
  }

  public int getField() {
    return field;
  }

  public int getOldValue() {
    return oldValue;
  }

  public int getNewValue() {
    return newValue;
  }

  public Date getDate() {
    return date;
  }
}
