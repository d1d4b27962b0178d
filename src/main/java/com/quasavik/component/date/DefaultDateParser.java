/*
 * Parses text into a Date through a strict copy of the caller's DateFormat. Blank text gives null,
 * and a ParseException is thrown unless the whole trimmed text is used. When the format prints no
 * time-of-day field, the parsed day takes the reference date's hour, minute, second and
 * millisecond, read in the format's time zone.
 */
package com.quasavik.component.date;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

/**
 * The usual {@link DateParser}: the whole text must match the format strictly. Blank text means
 * no date. When the format shows no time of day, the reference date's time of day is kept.
 */
public class DefaultDateParser implements DateParser {

  private static final int[] TIME_FIELDS = new int[] {
    DateFormat.HOUR_OF_DAY0_FIELD, DateFormat.HOUR_OF_DAY1_FIELD, DateFormat.HOUR0_FIELD,
    DateFormat.HOUR1_FIELD, DateFormat.MINUTE_FIELD, DateFormat.SECOND_FIELD,
    DateFormat.MILLISECOND_FIELD
  };

  public DefaultDateParser() {
  }

  public Date parse(String text, Date reference, DateFormat format) throws ParseException {
    String trimmed = text == null ? "" : text.trim();
    if (trimmed.length() == 0) {
      return null;
    }
    // The clone lets leniency be turned off without changing the caller's format.
    DateFormat strict = (DateFormat)format.clone();
    strict.setLenient(false);
    ParsePosition position = new ParsePosition(0);
    Date date = strict.parse(trimmed, position);
    // Trailing unmatched text stops the parse short of the end and is refused. The error offset is
    // the larger of the error index (-1 when unset) and the stop index.
    if (date == null || position.getIndex() != trimmed.length()) {
      throw new ParseException("not a date: " + text, Math.max(position.getErrorIndex(), position.getIndex()));
    }
    if (reference != null && !showsTime(strict)) {
      Calendar parsed = Calendar.getInstance(strict.getTimeZone());
      parsed.setTime(date);
      Calendar time = Calendar.getInstance(strict.getTimeZone());
      time.setTime(reference);
      parsed.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
      parsed.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
      parsed.set(Calendar.SECOND, time.get(Calendar.SECOND));
      parsed.set(Calendar.MILLISECOND, time.get(Calendar.MILLISECOND));
      date = parsed.getTime();
    }
    return date;
  }

  /**
   * Formats a probe date once per time field. A field the pattern lacks leaves its end index at 0,
   * so any positive end means the field is printed.
   */
  private static boolean showsTime(DateFormat format) {
    Date probe = new Date();
    for (int i = 0; i < TIME_FIELDS.length; i++) {
      FieldPosition position = new FieldPosition(TIME_FIELDS[i]);
      format.format(probe, new StringBuffer(), position);
      if (position.getEndIndex() > 0) {
        return true;
      }
    }
    return false;
  }
}
