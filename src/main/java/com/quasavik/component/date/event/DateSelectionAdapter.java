package com.quasavik.component.date.event;

/**
 * A {@link DateSelectionListener} whose methods do nothing, to be overridden as needed.
 */
public abstract class DateSelectionAdapter implements DateSelectionListener {

  public void selectionModeChanged(DateSelectionEvent ev) {
  }

  public void emptySelectionAllowedChanged(DateSelectionEvent ev) {
  }

  public void dateSelectionChanged(DateSelectionEvent ev) {
  }

  public void disabledDatesChanged(DateSelectionEvent ev) {
  }

  public void disabledDateSelectionAttempted(DateSelectionEvent ev) {
  }
}
