package com.quasavik.component.date.event;

/**
 * A {@link DateListener} whose methods do nothing, to be overridden as needed.
 */
public abstract class DateAdapter implements DateListener {

  public void dateFieldChanged(DateEvent ev) {
  }

  public void dateFieldCleared(DateEvent ev) {
  }

  public void dateChanged(DateEvent ev) {
  }
}
