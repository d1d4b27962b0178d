package com.quasavik.component.date.event;

import java.util.Date;
import java.util.EventObject;

/**
 * An event from a date selection model, carrying the first and last date concerned (either may
 * be null, e.g. for an empty selection or an open bound).
 */
public class DateSelectionEvent extends EventObject {

  private Date firstDate;

  private Date lastDate;

  public DateSelectionEvent(Object source, Date firstDate, Date lastDate) {
    super(source);
    this.firstDate = firstDate;
    this.lastDate = lastDate;
  }

  public Date getFirstDate() {
    return firstDate;
  }

  public Date getLastDate() {
    return lastDate;
  }
}
