package com.quasavik.component.date;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Turns free text typed into a date component into a date.
 */
public interface DateParser {

  /**
   * Parses <code>text</code> with <code>format</code>; <code>reference</code> (the current date,
   * may be null) supplies what the text leaves out.
   *
   * @exception ParseException when the text is not a date in that format
   */
  Date parse(String text, Date reference, DateFormat format) throws ParseException;
}
