package com.quasavik.component.date;

/**
 * Thrown when a change would break a rule of a date selection model, e.g. disallowing an empty
 * selection while nothing is selected. Unchecked, as callers set up models outside any try.
 */
public class DateSelectionException extends RuntimeException {

  public DateSelectionException(String message) {
    super(message);
  }
}
