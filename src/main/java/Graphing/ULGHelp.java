package Graphing;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Static helpers shared by the plot and the rest of the program: conversions between calendars
 * and the plot's time values (epoch milliseconds, or seconds for the tick code), custom GMT zone
 * IDs, date formatting and parsing, and rounding to an increment.
 */
public class ULGHelp
{
	/**
	 * A calendar in the zone tzId set to the instant ms (epoch milliseconds). An unknown zone ID
	 * gives GMT, as TimeZone.getTimeZone does.
	 */
	public static Calendar DoubleMillisToDateTime(double ms, String tzId)
	{
		Calendar cal = Calendar.getInstance(ZoneFor(tzId));
		cal.setTimeInMillis((long)Math.floor(ms));
		return cal;
	}

	/**
	 * The epoch milliseconds of cal. With a zone, the calendar's date and time fields are read as
	 * a wall-clock time in that zone; with null, the calendar's own instant is used.
	 */
	public static double DateTimeToDoubleMillis(Calendar cal, TimeZone tz)
	{
		if (tz == null)
			return (double)cal.getTimeInMillis();
		Calendar inZone = Calendar.getInstance(tz);
		inZone.clear();
		inZone.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
		inZone.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
		return (double)inZone.getTimeInMillis();
	}

	/**
	 * Like DateTimeToDoubleMillis but in seconds; -1 when there is no calendar to convert.
	 */
	public static double DateTimeToDouble(Calendar cal, TimeZone tz)
	{
		if (cal == null)
			return -1;
		return DateTimeToDoubleMillis(cal, tz) / 1000.0;
	}

	/**
	 * A calendar in the zone tzId set to the instant seconds (epoch seconds).
	 */
	public static Calendar DoubleToDateTime(double seconds, String tzId)
	{
		return DoubleMillisToDateTime(seconds * 1000.0, tzId);
	}

	public static void AddMillisecondsToCalendar(Calendar cal, long ms)
	{
		cal.setTimeInMillis(cal.getTimeInMillis() + ms);
	}

	/**
	 * A custom zone ID such as "GMT-05:00" for the calendar's offset from GMT at its own instant
	 * (daylight saving included), which TimeZone.getTimeZone accepts. Setting a calendar to that
	 * zone keeps both its instant and its date and time fields.
	 */
	public static String getCustomTimeZoneID(Calendar cal)
	{
		int offsetMins = cal.getTimeZone().getOffset(cal.getTimeInMillis()) / 60000;
		char sign = '+';
		if (offsetMins < 0)
		{
			sign = '-';
			offsetMins = -offsetMins;
		}
		int hours = offsetMins / 60;
		int mins = offsetMins % 60;
		return "GMT" + sign + (hours < 10 ? "0" : "") + hours + ":" + (mins < 10 ? "0" : "") + mins;
	}

	/**
	 * Formats under the format's own lock, since a date format must not be used by two threads
	 * at once (the readout thread and the windows share some).
	 */
	public static String formatSpecial(DateFormat df, Date date)
	{
		synchronized (df)
		{
			return df.format(date);
		}
	}

	public static Date parseSpecial(SimpleDateFormat df, String text) throws ParseException
	{
		synchronized (df)
		{
			return df.parse(text);
		}
	}

	/**
	 * value rounded to the nearest multiple of increment: roundTo(12.34, 0.1) is 12.3 and
	 * roundTo(1234, 100) is 1200. A zero increment leaves the value as it is. Decimal increments
	 * are applied by multiplying with their whole reciprocal, so the result is the double nearest
	 * the decimal (0.3, not 0.30000000000000004).
	 */
	public static double roundTo(double value, double increment)
	{
		if (increment == 0)
			return value;
		double inc = Math.abs(increment);
		if (inc < 1)
		{
			double factor = Math.rint(1 / inc);
			if (Math.abs(factor * inc - 1) < 1E-9)
				return Math.rint(value * factor) / factor;
		}
		return Math.rint(value / inc) * inc;
	}

	/**
	 * roundTo, then passed through the given format and read back, so the value is exactly the
	 * one that format shows (no float tail). Throws ParseException if the format cannot read its
	 * own output.
	 */
	public static double roundToFloatSafe(double value, double increment, DecimalFormat df) throws ParseException
	{
		return df.parse(df.format(roundTo(value, increment))).doubleValue();
	}

	/**
	 * The line through (x1, y1) and (x2, y2) as {slope, intercept}, so y = slope * x + intercept.
	 */
	public static double[] computeSlopeAndIntercept(double x1, double x2, double y1, double y2)
	{
		double slope = (y2 - y1) / (x2 - x1);
		double intercept = y1 - slope * x1;
		return new double[] {slope, intercept};
	}

	private static TimeZone ZoneFor(String tzId)
	{
		if (tzId == null)
			return TimeZone.getTimeZone("GMT");
		return TimeZone.getTimeZone(tzId);
	}
}
