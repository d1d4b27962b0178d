/*
 * Checks ULGHelp's time and rounding helpers: the fixed GMT-offset ID for a calendar's zone at its
 * date, conversion of calendar fields read in another zone to epoch milliseconds and back, and
 * roundTo rounding to a multiple of an increment.
 */
package Graphing;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class ULGHelpTest
{
	@Test
	public void customZoneIdsKeepTheWallClockAndRoundingHitsTheIncrement()
	{
		Calendar summer = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
		summer.clear();
		summer.set(2021, Calendar.JULY, 4, 9, 30);
		// New York is four hours behind GMT in July and five in January.
		assertEquals("GMT-04:00", ULGHelp.getCustomTimeZoneID(summer));
		Calendar fixed = (Calendar)summer.clone();
		fixed.setTimeZone(TimeZone.getTimeZone(ULGHelp.getCustomTimeZoneID(summer)));
		// A calendar switched to the fixed-offset zone still reads 9:30.
		assertEquals(9, fixed.get(Calendar.HOUR_OF_DAY));
		summer.set(Calendar.MONTH, Calendar.JANUARY);
		assertEquals("GMT-05:00", ULGHelp.getCustomTimeZoneID(summer));

		// the fields 2021-01-04 09:30 read in GMT+02:00
		double ms = ULGHelp.DateTimeToDoubleMillis(summer, TimeZone.getTimeZone("GMT+02:00"));
		// 09:30 at two hours ahead of GMT is 07:30 GMT.
		assertEquals(7, ULGHelp.DoubleMillisToDateTime(ms, "GMT").get(Calendar.HOUR_OF_DAY));

		assertEquals(12.3, ULGHelp.roundTo(12.34, 0.1), 0);
		// Rounding to 1E-10 removes the binary error of 0.1 + 0.2, giving exactly 0.3.
		assertEquals(0.3, ULGHelp.roundTo(0.1 + 0.2, 1E-10), 0);
		assertEquals(1200, ULGHelp.roundTo(1234, 100), 0);
	}
}
