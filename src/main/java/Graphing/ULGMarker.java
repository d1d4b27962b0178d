/*
 * Builds locale-based date and time pattern strings and computes axis intervals, scaled ranges and
 * tick positions for graphs of plain values and of times held in milliseconds.
 * generateLocalPatterns reads the default locale's short date and medium time patterns, records
 * part order and separators in static arrays and assembles the static Pattern_ strings, which
 * several formatting methods build on first use when still empty. Time intervals are picked from
 * intervalLadder, whose entries are seconds, by how often they fit in a millisecond range.
 * GetTimeFloor aligns times to calendar boundaries for CalcTimeTicks and SmartScaleTime. All state
 * is static and shared by every caller.
 */
package Graphing;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JOptionPane;

public class ULGMarker {

    /**
     * Pattern_ strings hold localized SimpleDateFormat patterns assembled by
     * generateLocalPatterns; they stay empty until it first runs, and GetTimeFormatString,
     * DateTimePartSecStr and DateTimeStr test an empty value to trigger that run.
     */
    public static String Pattern_HourMinSec = "";
    public static String Pattern_HourMinSecAmPm = "";
    public static String Pattern_MinSec = "";
    public static String Pattern_Sec = "";
    public static String Pattern_SecMilliSec = "";
    public static String Pattern_MilliSec = "";
    public static String Pattern_TimeZone = "";
    public static String Pattern_MonthDay = "";
    public static String Pattern_MonthDay4Year = "";
    public static String Pattern_MonthDay2Year = "";
    public static String Pattern_Month4Year = "";
    public static String Pattern_Month2Year = "";
    public static String Pattern_4Year = "";
    public static String Pattern_2Year = "";
    public static String Pattern_DateTime4Year = "";
    public static String Pattern_DateTime4YearTZ = "";
    public static String Pattern_DateTime4YearAmPm = "";
    public static String Pattern_DateTime4YearAmPmTZ = "";
    public static String Pattern_DateTime2Year = "";
    public static String Pattern_DateTime2YearTZ = "";
    public static String Pattern_DateTime2YearAmPm = "";
    public static String Pattern_DateTime2YearAmPmTZ = "";

    /**
     * Format codes 0 to 7. SmartCalcValueInterval and SmartCalcTimeInterval take the first three
     * as intervalType: SHORT picks a finer interval, MEDIUM the default one and LONG a coarser
     * one.
     */
    public static final int SHORT_DATE_FORMAT       = 0;
    public static final int MEDIUM_DATE_FORMAT      = 1;
    public static final int LONG_DATE_FORMAT        = 2;
    public static final int FULL_DATE_FORMAT        = 3;
    public static final int DATE_ONLY_FORMAT        = 4;
    public static final int TIME_ONLY_FORMAT        = 5;
    public static final int FULL_TIME_ONLY_FORMAT   = 6;
    public static final int FULL_TIME_MS_ONLY_FORMAT = 7;
    /**
     * LAST_DATE_FORMAT equals the highest code, FULL_TIME_MS_ONLY_FORMAT.
     */
    public static final int LAST_DATE_FORMAT        = 7;

    /**
     * Sizes of the order arrays: three date parts (year, month, day) and up to four time parts.
     */
    public static final int NUM_DATE_COMPONENTS = 3;
    public static final int NUM_TIME_COMPONENTS = 4;

    /**
     * Filled by generateLocalPatterns in the order the parts appear in the short date pattern,
     * with 1 for year, 2 for month and 3 for day; for a pattern M/d/yy it becomes {2, 3, 1}.
     */
    public static int[] iOrderDateArray = new int[NUM_DATE_COMPONENTS];
    /**
     * Filled with the index into the local pattern characters of each time part in pattern order:
     * 15 for the 1-12 hour, 5 for the 0-23 hour, 6 minutes, 7 seconds, 14 AM/PM marker. For
     * h:mm:ss a it becomes {15, 6, 7, 14}; slots past the last part found are not written.
     */
    public static int[] iOrderTimeArray = new int[NUM_TIME_COMPONENTS];

    /**
     * Each holds the first punctuation character found outside quotes in the time or date pattern
     * and joins parts in the Pattern_ strings; each stays a space if no such character is found.
     */
    public static char   chTimeSeparator = ' ';
    public static char   chDateSeparator = ' ';

    /**
     * Default locale the Pattern_ strings were last built for; null until generateLocalPatterns
     * first runs.
     */
    protected static Locale m_localePatterns = null;

    /** Ladder of values (in seconds) used to provide smart viewing intervals on the graph */
    static double[] intervalLadder = {1E-10, 1E-9, 1E-8, 1E-7, 1E-6, 1E-5, 1E-4, 1E-3,
                                              1E-2, 1E-1, 1, 2, 5, 10, 20, 1*60, 2*60, 5*60, 10*60, 20*60, 1*60*60, 2*60*60, 6*60*60,
                                              12*60*60, 1*24*60*60, 2*24*60*60, 5*24*60*60, 10*24*60*60, 31*24*60*60,
                                              62*24*60*60, 186*24*60*60, 366.0*24*60*60, 732.0*24*60*60, 1830.0*24*60*60, 3660.0*24*60*60,
                                              7320.0*24*60*60, 18300.0*24*60*60, 36600.0*24*60*60, 366000.0*24*60*60};

    /**
     * True only when the patterns were built for the current default locale, so
     * formatTimeAndYearStrings rebuilds them after a locale change; before any build the stored
     * locale is null and the result is false.
     */
    public static boolean areLocalPatterns() {
        if (Locale.getDefault().equals(m_localePatterns))
            return true;
        return false;
    }

    /**
     * Strips every occurrence of the default locale's time-zone pattern letter, found at index 17
     * of the local pattern characters. The letter is passed to replaceAll as a regular expression,
     * which matches an ordinary letter literally.
     */
    public static String removeTimeZoneChars(String s) {
        SimpleDateFormat dtf = (SimpleDateFormat)SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.LONG);
        DateFormatSymbols dfs = dtf.getDateFormatSymbols();
        char pc[] = dfs.getLocalPatternChars().toCharArray();
        char tz = pc[17];
        return(s.replaceAll(new String( new char [] {tz} ), ""));
    }

    /**
     * Rewrites the pattern strings in str in place. yearType iYEAR_FORMAT narrows four-letter year
     * groups to two and iYEAR_FORMAT + 1 widens them; timeType iTIME_FORMAT switches to the 1-12
     * hour letter and adds the AM/PM marker, iTIME_FORMAT + 1 switches to the 0-23 hour letter and
     * removes the marker. Other values leave that aspect unchanged.
     */
    public static void formatTimeAndYearStrings(String[] str, int yearType, int timeType)
    {
        String localPatternChars;
        SimpleDateFormat dtf = (SimpleDateFormat)SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.FULL);
        // By the standard order of the local pattern characters, index 1 is the year, 5 the 0-23
        // hour, 15 the 1-12 hour, 7 seconds, 8 milliseconds and 14 the AM/PM marker; the edits
        // below rely on these letters, whatever the variable names say.
        char pc[] = (localPatternChars = dtf.getDateFormatSymbols().getLocalPatternChars()).toCharArray();

        char yearChar = pc[1];
        char timeChar = pc[5];
        char ampmChar = pc[15];
        char monthChar = pc[7];
        char dateChar = pc[8];
        char timeZoneSymbolChar = pc[14];

        // Groups used as replaceAll arguments: a four- and a two-letter year, two seconds letters,
        // three millisecond letters and two 1-12 hour letters.
        String yearGroup1 = new String(new char[] {yearChar, yearChar, yearChar, yearChar});
        String yearGroup2 = new String(new char[] {yearChar, yearChar});

        String monthGroup = new String(new char[] {monthChar, monthChar});
        String monthGroup1 = new String(new char[] {dateChar, dateChar, dateChar});
        String ampmGroup = new String(new char[] {ampmChar, ampmChar});

        String timeZoneSymbol = new String(new char[] {timeZoneSymbolChar});

        int i;
        // The hour-style edits read iOrderTimeArray, so the order arrays must match the current
        // locale first.
        if(!areLocalPatterns()) generateLocalPatterns();


        // Determine if the system is in 12- or 24-hour time
        boolean bHas24Hour = false;
        boolean bIsAMPM = false;
        for(i = 0; i < iOrderTimeArray.length; i++)
        {
            if(iOrderTimeArray[i] == 14)
            {
                bHas24Hour = true;
                break;
            }
        }
        // bIsAMPM becomes true when the medium time pattern has no AM/PM marker or has it as its
        // last part; the 12-hour edit then appends the marker after the seconds, otherwise it
        // places it before the hour.
        if(bHas24Hour == false || iOrderTimeArray[iOrderTimeArray.length - 1] == 14)
        {
            bIsAMPM = true;
        }


        // Only the first five entries get the year edit; a shorter array or a null entry throws
        // inside the try, which is swallowed, leaving entries handled before it changed.
        if(yearType == GraphLinker.iYEAR_FORMAT)
        {
            try
            {
                for(i = 0; i < 5; i++)
                {
                    str[i] = str[i].replaceAll(yearGroup1, yearGroup2);
                }
            } catch(Exception e)
            {
            }

        }
        else if(yearType == GraphLinker.iYEAR_FORMAT + 1)
        {
            // The two-letter group is widened only where no four-letter group exists, so yyyy
            // never grows to yyyyyyyy; for example MM/dd/yy becomes MM/dd/yyyy.
            try
            {
                for(i = 0; i < 5; i++)
                {
                    if(str[i].indexOf(yearGroup1) == -1)
                        str[i] = str[i].replaceAll(yearGroup2, yearGroup1);
                }
            } catch(Exception e)
            {
            }
        }

        if(timeType == GraphLinker.iTIME_FORMAT)
        {
            for(i = 0; i < str.length; i++)
            {
                // Entry 4 is skipped by both hour-style edits.
                if(i != 4)
                {
                    // Entries already holding the AM/PM marker are left alone, so running this
                    // edit twice does not add a second marker.
                    if(str[i].indexOf(timeZoneSymbol) == -1)
                    {
                        // Every 0-23 hour letter becomes the 1-12 hour letter, then the marker is
                        // inserted. Example with the marker last: HH:mm:ss becomes hh:mm:ss, no
                        // three-letter millisecond group exists, so ss is replaced by ss a, giving
                        // hh:mm:ss a.
                        str[i] = str[i].replace(timeChar, ampmChar);
                        if(bIsAMPM == true)
                        {
                            if(str[i].indexOf(monthGroup1) >= 0)
                                str[i] = str[i].replaceAll(monthGroup1, monthGroup1 + " " + timeZoneSymbol);
                            else
                                str[i] = str[i].replaceAll(monthGroup, monthGroup + " " + timeZoneSymbol);
                        }
                        else
                            str[i] = str[i].replaceAll(ampmGroup, timeZoneSymbol + " " + ampmGroup);
                    }
                }
            }
        }
        else if(timeType == GraphLinker.iTIME_FORMAT + 1)
        {
            for(i = 0; i < str.length; i++)
            {
                if(i != 4)
                {
                    // Reverses the 12-hour edit: each 1-12 hour letter becomes the 0-23 letter and
                    // every marker letter is removed, leaving any space that preceded it.
                    str[i] = str[i].replace(ampmChar, timeChar);
                    str[i] = str[i].replaceAll(timeZoneSymbol, "");
                }
            }
        }
    }

    /**
     * Builds the order arrays, separators and all Pattern_ strings from the default locale's short
     * date and medium time patterns, then records that locale in m_localePatterns. Each new run of
     * a part letter writes the next array slot, so the date pattern is expected to hold at most
     * three and the time pattern at most four distinct parts.
     */
    public static void generateLocalPatterns()
    {
        SimpleDateFormat dtf = (SimpleDateFormat)SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
        SimpleDateFormat dtf_time = (SimpleDateFormat)SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM);

        // Localized patterns use the locale's own pattern letters, which is why every comparison
        // below goes through getLocalPatternChars rather than fixed letters.
        String pattern = dtf.toLocalizedPattern();
        String time_pattern = dtf_time.toLocalizedPattern();

        DateFormatSymbols dfs = dtf.getDateFormatSymbols();
        String pc = dfs.getLocalPatternChars();

        int numInstances = 0;
        int i;
        char current = '\0';
        char last = '\0';
        boolean bInQuote = false;
        boolean bInSep = false;
        for(i = 0; i < pattern.length(); i++)
        {
            last = current;
            current = pattern.charAt(i);
            // A quote toggles literal mode; letters inside quoted text are not counted as parts.
            if(current == '\'') bInQuote = (bInQuote ? false : true);
            if(bInQuote == false)
            {
                if(current == pc.charAt(1))
                {
                    // A part is recorded only when its letter differs from the previous character,
                    // so a run such as yy counts once; the first character compares against the
                    // null character.
                    if(current != last)
                        iOrderDateArray[numInstances++] = 1;
                }
                else if(current == pc.charAt(2))
                {
                    if(current != last)
                        iOrderDateArray[numInstances++] = 2;
                }
                else if(current == pc.charAt(3))
                {
                    if(current != last)
                        iOrderDateArray[numInstances++] = 3;
                }
                else if((Character.isLetterOrDigit(current) == false) &&
                        (Character.isWhitespace(current) == false) &&
                        (bInSep == false))
                {
                    bInSep = true;
                    chDateSeparator = current;
                }
            }
        }

        // The time scan reuses current, last and bInQuote from the date scan, so the first time
        // character is compared against the last date character.
        numInstances = 0;
        boolean bInTimeSep = false;
        for(i = 0; i < time_pattern.length(); i++)
        {
            last = current;
            current = time_pattern.charAt(i);
            if(current == '\'') bInQuote = (bInQuote ? false : true);
            if(bInQuote == false)
            {
                if(current == pc.charAt(15)) //Hour (1-12)
                {
                    if(current != last)
                        iOrderTimeArray[numInstances++] = 15;
                }
                else if(current == pc.charAt(5)) //Hour
                {
                    if(current != last)
                        iOrderTimeArray[numInstances++] = 5;
                }
                else if(current == pc.charAt(6)) //Minutes
                {
                    if(current != last)
                        iOrderTimeArray[numInstances++] = 6;
                }
                else if(current == pc.charAt(7)) //Seconds
                {
                    if(current != last)
                        iOrderTimeArray[numInstances++] = 7;
                }
                else if(current == pc.charAt(14)) //AM/PM marker
                {
                    if(current != last)
                        iOrderTimeArray[numInstances++] = 14;
                }
                else if((Character.isLetterOrDigit(current) == false) &&
                        (Character.isWhitespace(current) == false) &&
                        (bInTimeSep == false))
                {
                    bInTimeSep = true;
                    chTimeSeparator = current;
                }
            }
        }

        // temp is indexed like the local pattern characters; each used slot holds that letter
        // doubled, for example index 6 gives mm, except the AM/PM marker at 14, which is single.
        String[] temp = new String[pc.length()];
        char c[] = new char[2];
        c[0] = pc.charAt(7);
        c[1] = pc.charAt(7);
        temp[7] = new String(c);

        c[0] = c[1] = pc.charAt(6);
        temp[6] = new String(c);

        c[0] = c[1] = pc.charAt(5);
        temp[5] = new String(c);

        c[0] = c[1] = pc.charAt(15);
        temp[15] = new String(c);

        c[0] = pc.charAt(14);
        temp[14] = new String(String.valueOf(c[0]));

        c[0] = c[1] = pc.charAt(17);
        temp[17] = new String(c);

        c[0] = c[1] = pc.charAt(3);
        temp[3] = new String(c);

        c[0] = c[1] = pc.charAt(2);
        temp[2] = new String(c);

        c[0] = c[1] = pc.charAt(1);
        temp[1] = new String(c);

        Pattern_HourMinSec = "";
        Pattern_HourMinSecAmPm = "";
        Pattern_MinSec = "";
        Pattern_Sec = "";
        Pattern_TimeZone = "";
        Pattern_MonthDay = "";
        Pattern_MonthDay4Year = "";
        Pattern_MonthDay2Year = "";
        Pattern_Month4Year = "";
        Pattern_Month2Year = "";
        Pattern_4Year = "";
        Pattern_2Year = "";
        // bIsAMPM here means a 0-23 hour part was seen; case 5 sets it and falls through to case
        // 15, so either hour letter adds the 0-23 hour to Pattern_HourMinSec and the 1-12 hour to
        // Pattern_HourMinSecAmPm.
        boolean bIsAMPM = false;
        for(i = 0; i < iOrderTimeArray.length; i++)
        {
            switch(iOrderTimeArray[i])
            {
                //Pattern_HourMinSec
                case 5:
                    bIsAMPM = true;
                case 15:
                    // A separator is added only between parts, never at the start or after a
                    // trailing space. Trace for h:mm:ss a with separator colon: HH, then HH:mm,
                    // then HH:mm:ss; the AM/PM form grows hh, hh:mm, hh:mm:ss.
                    if(!Pattern_HourMinSec.equals("") && !Character.isWhitespace(Pattern_HourMinSec.charAt(Pattern_HourMinSec.length() - 1)))
                        Pattern_HourMinSec += chTimeSeparator;
                    Pattern_HourMinSec += temp[5];

                    if(!Pattern_HourMinSecAmPm.equals("") && !Character.isWhitespace(Pattern_HourMinSecAmPm.charAt(Pattern_HourMinSecAmPm.length() - 1)))
                        Pattern_HourMinSecAmPm += chTimeSeparator;
                    Pattern_HourMinSecAmPm += temp[15];
                    break;
                case 6:
                    if(!Pattern_MinSec.equals("") && !Character.isWhitespace(Pattern_MinSec.charAt(Pattern_MinSec.length() - 1)))
                        Pattern_MinSec += chTimeSeparator;
                    Pattern_MinSec += temp[6];

                    if(!Pattern_HourMinSec.equals("") && !Character.isWhitespace(Pattern_HourMinSec.charAt(Pattern_HourMinSec.length() - 1)))
                        Pattern_HourMinSec += chTimeSeparator;
                    Pattern_HourMinSec += temp[6];

                    if(!Pattern_HourMinSecAmPm.equals("") && !Character.isWhitespace(Pattern_HourMinSecAmPm.charAt(Pattern_HourMinSecAmPm.length() - 1)))
                        Pattern_HourMinSecAmPm += chTimeSeparator;
                    Pattern_HourMinSecAmPm += temp[6];
                    break;
                case 7:
                    Pattern_Sec = temp[7];
                    if(!Pattern_MinSec.equals("") && !Character.isWhitespace(Pattern_MinSec.charAt(Pattern_MinSec.length() - 1)))
                        Pattern_MinSec += chTimeSeparator;
                    Pattern_MinSec += Pattern_Sec;

                    if(!Pattern_HourMinSec.equals("") && !Character.isWhitespace(Pattern_HourMinSec.charAt(Pattern_HourMinSec.length() - 1)))
                        Pattern_HourMinSec += chTimeSeparator;
                    Pattern_HourMinSec += Pattern_Sec;

                    if(!Pattern_HourMinSecAmPm.equals("") && !Character.isWhitespace(Pattern_HourMinSecAmPm.charAt(Pattern_HourMinSecAmPm.length() - 1)))
                        Pattern_HourMinSecAmPm += chTimeSeparator;
                    Pattern_HourMinSecAmPm += Pattern_Sec;
                    break;
                // The marker goes after earlier parts with a leading space, or first with a
                // trailing space when nothing precedes it, so hh:mm:ss becomes hh:mm:ss a.
                case 14:
                    if(!Pattern_HourMinSecAmPm.equals("") && !Character.isWhitespace(Pattern_HourMinSecAmPm.charAt(Pattern_HourMinSecAmPm.length() - 1)))
                        Pattern_HourMinSecAmPm += (" " + temp[14]);
                    else
                        Pattern_HourMinSecAmPm += (temp[14] + " ");

                    break;
            }
        }
        // A time pattern using the 0-23 hour supplies no marker position, so one is appended at
        // the end of the 12-hour form.
        if(bIsAMPM)
        {
            Pattern_HourMinSecAmPm += (" " + temp[14]);
        }

        // Date forms are built in locale order with chDateSeparator. Trace for M/d/yy with
        // separator slash: month gives MM in every form, day adds dd to the forms that have it,
        // then year gives MM/yy, MM/yyyy, MM/dd/yy and MM/dd/yyyy, while Pattern_MonthDay stays
        // MM/dd.
        for(i = 0; i < iOrderDateArray.length; i++)
        {
            switch(iOrderDateArray[i])
            {
                case 1:
                    Pattern_2Year = temp[1];
                    // The four-letter year is the two-letter group doubled.
                    Pattern_4Year = Pattern_2Year + Pattern_2Year;
                    if(Pattern_Month2Year.equals("") == false) Pattern_Month2Year += chDateSeparator;
                    Pattern_Month2Year += Pattern_2Year;
                    if(Pattern_Month4Year.equals("") == false) Pattern_Month4Year += chDateSeparator;
                    Pattern_Month4Year += Pattern_4Year;
                    if(Pattern_MonthDay2Year.equals("") == false) Pattern_MonthDay2Year += chDateSeparator;
                    Pattern_MonthDay2Year += Pattern_2Year;
                    if(Pattern_MonthDay4Year.equals("") == false) Pattern_MonthDay4Year += chDateSeparator;
                    Pattern_MonthDay4Year += Pattern_4Year;
                    break;
                case 2:
                    if(Pattern_MonthDay.equals("") == false) Pattern_MonthDay += chDateSeparator;
                    Pattern_MonthDay += temp[2];
                    if(Pattern_Month2Year.equals("") == false) Pattern_Month2Year += chDateSeparator;
                    Pattern_Month2Year += temp[2];
                    if(Pattern_Month4Year.equals("") == false) Pattern_Month4Year += chDateSeparator;
                    Pattern_Month4Year += temp[2];
                    if(Pattern_MonthDay2Year.equals("") == false) Pattern_MonthDay2Year += chDateSeparator;
                    Pattern_MonthDay2Year += temp[2];
                    if(Pattern_MonthDay4Year.equals("") == false) Pattern_MonthDay4Year += chDateSeparator;
                    Pattern_MonthDay4Year += temp[2];
                    break;
                case 3:
                    if(Pattern_MonthDay.equals("") == false) Pattern_MonthDay += chDateSeparator;
                    Pattern_MonthDay += temp[3];
                    if(Pattern_MonthDay2Year.equals("") == false) Pattern_MonthDay2Year += chDateSeparator;
                    Pattern_MonthDay2Year += temp[3];
                    if(Pattern_MonthDay4Year.equals("") == false) Pattern_MonthDay4Year += chDateSeparator;
                    Pattern_MonthDay4Year += temp[3];
                    break;
            }
        }

        // Date-time forms join a month-day-year form and a time form with a space, the TZ variants
        // adding a space and the doubled time-zone letter.
        Pattern_TimeZone = temp[17];

        Pattern_DateTime4Year = Pattern_MonthDay4Year + " " + Pattern_HourMinSec;
        Pattern_DateTime4YearTZ = Pattern_MonthDay4Year + " " + Pattern_HourMinSec + " " + Pattern_TimeZone;

        Pattern_DateTime4YearAmPm = Pattern_MonthDay4Year + " " + Pattern_HourMinSecAmPm;
        Pattern_DateTime4YearAmPmTZ = Pattern_MonthDay4Year + " " + Pattern_HourMinSecAmPm + " " + Pattern_TimeZone;

        Pattern_DateTime2Year = Pattern_MonthDay2Year + " " + Pattern_HourMinSec;
        Pattern_DateTime2YearTZ = Pattern_MonthDay2Year + " " + Pattern_HourMinSec + " " + Pattern_TimeZone;

        Pattern_DateTime2YearAmPm = Pattern_MonthDay2Year + " " + Pattern_HourMinSecAmPm;
        Pattern_DateTime2YearAmPmTZ = Pattern_MonthDay2Year + " " + Pattern_HourMinSecAmPm + " " + Pattern_TimeZone;

        // Recording the locale last means areLocalPatterns reports true only after every string
        // above is set.
        m_localePatterns = Locale.getDefault();
    }

    /* Returns the largest power of ten not above the value range,
     * with the range first scaled according to the interval type. */
    public static double SmartCalcValueInterval(double min, double max, int intervalType)
    {
        double returnVal = 0;
        double divisor = 1;
        switch(intervalType)
        {
            case SHORT_DATE_FORMAT: //divide by 10
                divisor = 0.1;
                break;
            case MEDIUM_DATE_FORMAT: //divide by 1
                divisor = 1;
                break;
            case LONG_DATE_FORMAT: //divide by 1/10
                divisor = 10;
                break;
        }
        // Example with min 0 and max 250: MEDIUM gives log10 250 = 2.39, floored to 2, result 100;
        // SHORT scales to 25 and gives 10; LONG scales to 2500 and gives 1000. Any other
        // intervalType keeps divisor 1. A zero range makes the logarithm negative infinity and the
        // result 0.
        double range = (max - min) * divisor;
        returnVal = Math.log(range) / Math.log(10);
        returnVal = Math.floor(returnVal);
        return (Math.pow(10, returnVal));
    }

    public static double SmartCalcValueLabelInterval(double min, double max)
    {
        // Starts from the largest power of ten not above the range, then drops to a half or a
        // fifth of it so the range holds at least five intervals. Range 250: 100 fits 2.5 times,
        // 50 fits 5 times, result 50. Range 30: result 5. Range 12: 10 fits 1.2 times, 5 fits 2.4
        // times, result 2.
        double range = max - min;
        double returnVal = Math.log(range) / Math.log(10);
        returnVal = Math.floor(returnVal);
        returnVal = Math.pow(10, returnVal);
        if(range / returnVal < 5) //label roughly every 1/5th of the range
        {
            if(range / (returnVal / 2) < 5)
                return returnVal / 5;
            return returnVal / 2;
        }
        if(range / returnVal > 10)
        {
            if(range / (returnVal * 2) > 10)
                return returnVal * 5;
            return returnVal * 2;
        }
        return returnVal;
    }

    /**
     * Counts, and writes into ticks when it is not null, every multiple of step from the first one
     * at or above min up to max; ticks must be long enough for the count. Example min 3, max 250,
     * step 50: floor(3 / 50) = 0 gives start 0, below min, so start becomes 50 and the ticks are
     * 50, 100, 150, 200, 250, count 5.
     */
    public static short CalcValueTicks(double min, double max, double step, double[] ticks)
    {
        short nCount = 0;
        double start = 0;
        double temp = 0;
        double maxticks = 200;

        // More than 200 steps in the range returns 0 without writing ticks; a zero step gives an
        // infinite ratio and also returns 0.
        if(((max - min) / step) > maxticks)
            return 0;

        temp = min / step;
        temp = Math.floor(temp);

        start = temp * step;
        start = RoundValue(start);
        if(start < min)
          start += step;

        if(start < min)
            return 0;

        start = RoundValue(start);
        // Each next tick goes through RoundValue so accumulated floating error does not drift the
        // sequence or drop max.
        for (double j = start; j <= max; j = RoundValue(j + step)) {

            if (ticks != null) {
                ticks[nCount] = j;
            }
            nCount++;
        }
        return nCount;
    }

    /**
     * Widens minmax in place to whole multiples of the label interval. Example 3 and 247: range
     * 244 gives interval 20, so the ends become 0 and 260. Both then pass through ULGHelp.roundTo
     * with 1E-10.
     */
    public static void SmartScaleValue(double[] minmax)
    {
        double step = SmartCalcValueLabelInterval(minmax[0], minmax[1]);
        minmax[0] = Math.floor(minmax[0] / step) * step;
        minmax[1] = Math.ceil(minmax[1] / step) * step;
        minmax[0] = ULGHelp.roundTo(minmax[0], 1E-10);
        minmax[1] = ULGHelp.roundTo(minmax[1], 1E-10);
    }

    /**
     * Value-axis rounding used by CalcValueTicks; RoundTime is the time-axis counterpart and
     * passes 1E-5 instead.
     */
    public static double RoundValue(double value)
    {
        return ULGHelp.roundTo(value, 1E-10);
    }

    /**
     * min and max are milliseconds and the result is seconds.
     */
    public static double SmartCalcTimeInterval(double min, double max, int intervalType)
    {
        int i = 38;
        double finalPlace = 0;
        double defaultval = 0;
        // Searches down from the largest ladder entry for the first one that fits at least three
        // times in the range, stopping at index 7. Example: a two-hour range (7,200,000 ms) fits
        // 3600 s only twice, so the search passes it and stops at 1200 s, index 19.
        while( i > 7 && !( ( (max - min) / (intervalLadder[i]*1000)) >= 3))
        {
            i--;
        }

        defaultval = intervalLadder[i];

        // Index 10 is one second; at or below it the ladder is set aside and the power-of-ten
        // interval is computed on milliseconds and converted to seconds. Example range 2500 ms
        // with MEDIUM: 1000 ms, returned as 1.
        if(i <= 10) //use secs
        {
            return SmartCalcValueInterval(min, max, intervalType) / 1000;
        }

        // Above one second the choice moves along the ladder to calendar-friendly steps. For the
        // two-hour range at index 19, MEDIUM returns 1200 s, LONG jumps to index 20 (3600 s) and
        // SHORT falls to index 15 (60 s). Any other intervalType returns 0.
        switch(intervalType)
        {
            case MEDIUM_DATE_FORMAT: //use default
                return defaultval;
            case LONG_DATE_FORMAT: //try above
                // Target indexes 15, 20, 24, 28 and 31 are one minute, one hour, one day, 31 days
                // and 366 days; 37 and 38 are the two largest entries.
                if(i <= 14)
                    finalPlace = 15;
                else if(i <= 19)
                    finalPlace = 20;
                else if(i <= 23)
                    finalPlace = 24;
                else if(i <= 27)
                    finalPlace = 28;
                else if(i <= 30)
                    finalPlace = 31;
                else if(i <= 36)
                    finalPlace = 37;
                else
                    finalPlace = 38;
                break;
            case SHORT_DATE_FORMAT: // try below
                // Each target here is at or below the default index, for example 10 (one second),
                // 12 (5 s) or 17 (300 s).
                if(i <= 14)
                    finalPlace = 10;
                else if(i == 15)
                    finalPlace = 12;
                else if(i <= 19)
                    finalPlace = 15;
                else if(i == 20)
                    finalPlace = 17;
                else if(i <= 23)
                    finalPlace = 20;
                else if(i == 24)
                    finalPlace = 23;
                else if(i <= 27)
                    finalPlace = 24;
                else if(i == 28)
                    finalPlace = 26;
                else if(i <= 31)
                    finalPlace = 28;
                else if(i <= 34)
                    finalPlace = 31;
                else if(i <= 36)
                    finalPlace = 33;
                else if(i == 37)
                    finalPlace = 34;
                else
                    finalPlace = 37;
                break;
            default:
                return 0;
        }

        return intervalLadder[(int)finalPlace];
    }

    /**
     * Same search as SmartCalcTimeInterval but returns the fitting ladder entry directly. When
     * even index 8 (0.01 s) fits fewer than three times, it falls back to the value label interval
     * on milliseconds, converted to seconds.
     */
    public static double SmartCalcTimeLabelInterval(double min, double max)
    {
        int i = 38;
        while( i > 7 )
        {
            if( ( ( (max - min) / (intervalLadder[i]*1000)) >= 3))
                return intervalLadder[i];
            i--;
        }
       return SmartCalcValueLabelInterval(min, max) / 1000;
    }

    /**
     * Fills ticks with tick times in milliseconds between min and max and returns their count;
     * step is in seconds. A positive minVisible starts ticks there, continuous starts at min,
     * otherwise the start is aligned to a multiple of the step below one second, or to a calendar
     * boundary from GetTimeFloor above it.
     */
    public static short CalcTimeTicks(double min, double max, double step, double[] ticks,
                                      boolean continuous, double minVisible)
    {
        short nCount = 0;
        double start = 0;
        double temp = 0;
        double maxticks = 200;
        double stepMs;


        stepMs = step * 1000;

        // More than 200 steps in the range returns 0.
        if(((max - min) / stepMs) > maxticks)
            return 0;

        // Below one second ticks are plain multiples of stepMs passed through RoundTime. Example
        // min 1030, max 1500, step 0.1: floor(10.3) * 100 = 1000 is below min, so start is 1100
        // and the ticks run 1100 to 1500, count 5.
        if(step < intervalLadder[10]) //if less than a second
        {
            temp = min / stepMs;
            if(minVisible > 0)
                start = minVisible;
            else if(continuous)
                start = min;
            else
                start = Math.floor(temp) * stepMs;

            start = RoundTime(start);
            if(start < min)
              start += stepMs;
            if(start < min)
                return 0;

            start = RoundTime(start);
            for(double j = start; j <= max; j = RoundTime(j + stepMs))
            {
                if(ticks != null)
                {
                    // An index past the end of ticks prints a stack trace and is skipped, but
                    // nCount still counts it.
                    try
                    {
                        ticks[nCount] = j;
                    }
                    catch(java.lang.ArrayIndexOutOfBoundsException e)
                    {
                        e.printStackTrace();
                    }
                }
                nCount++;
                // stop once the step no longer advances the tick
                if( (j + stepMs) <= j) break;
            }
        } //end small case, milisecs
        else
        {
            double curTick = 0;

            // GetTimeFloor takes the millisecond time and returns a value scaled here by 1000; a
            // result of 0 marks a failed floor and ends with no ticks.
            if(minVisible > 0)
                curTick = minVisible;
            else if(continuous)
                curTick = min;
            else
                curTick = GetTimeFloor(min, step) * 1000;


            if(curTick == 0)
                return 0;
            curTick = RoundTime(curTick);
            // The 0.01 ms margin admits a tick that lands on max apart from floating error.
            while((curTick) <= (max + .01))
            {

                if(curTick >= min && curTick <= (max + .01))
                {
                    //add this tick to the list
                    if(ticks != null)
                    {
                        try
                        {
                            // In this branch an overflow of ticks ends the loop instead of
                            // continuing.
                            ticks[nCount] = curTick;
                        } catch(java.lang.ArrayIndexOutOfBoundsException e)
                        {
                            if(curTick >= max)
                                break;
                            e.printStackTrace();
                            break;
                        }

                    }
                    nCount++;
                }

                // Non-continuous ticks step to the calendar floor of the next tick time, so month
                // and year ticks stay on month and year starts though months differ in length.
                // Example with a 31-day step: a tick on 1 February plus 31 days lands in early
                // March and is floored back to 1 March.
                if(continuous)
                    curTick += stepMs;
                else
                {
                    // Stops once the next time in seconds would exceed Integer.MAX_VALUE.
                    if(((curTick + stepMs) / 1000) > 2147483647)
                        break;
                    temp = GetTimeFloor((curTick + stepMs), step);
                    if(temp != 0)
                        temp *= 1000;
                    else
                        break;


                    // If the floor lands on the current tick, it floors two steps ahead instead so
                    // the loop does not stall on one tick; a floor of 0 has already ended the
                    // loop.
                    if(curTick > temp)
                        temp = GetTimeFloor((curTick + stepMs), step) * 1000;
                    else if(temp == curTick)
                        temp = GetTimeFloor((curTick + (stepMs * 2)), step) * 1000;
                    curTick = temp;


                }

            } //end while lined up to an increment
        } //end else large scale
        return nCount;
    }

    /**
     * Widens minmax in place to label-interval boundaries, all in milliseconds. Below one second
     * both ends round to multiples of the step; above it the start is floored to a calendar
     * boundary and the end is floored one step past itself. A floor of 0 leaves that end
     * unchanged.
     */
    public static void SmartScaleTime(double[] minmax)
    {
        double start = minmax[0];
        double end = minmax[1];
        double stepSecs = SmartCalcTimeLabelInterval(start, end);
        double step = stepSecs*1000;
        if(stepSecs < intervalLadder[10])
        {
            start = Math.floor(start / (step)) * (step);
            end = Math.ceil(end / (step)) * (step);
            start = ULGHelp.roundTo(start, 1E-10);
            end = ULGHelp.roundTo(end, 1E-10);
        }
        else
        {
            if(GetTimeFloor(start, stepSecs) != 0)
            {
                start = GetTimeFloor(start, stepSecs) * 1000;
            }
            if(GetTimeFloor(end + (stepSecs*1000), stepSecs) != 0)
            {
                end = GetTimeFloor(end + (stepSecs * 1000), stepSecs)*1000;
            }
        }
        minmax[0] = start;
        minmax[1] = end;
    }

    /* This routine takes in an interval size for finding the largest time
     * unit less than or equal to the passed in time that is divisible by
     * the passed in interval for accurate offsets for ticks on grid. */
    public static double GetTimeFloor(double timeSecs, double interval)
    {
        if(interval < intervalLadder[10]) //0 if interval less than one second,
            return 0;                        //shouldn't be called that way

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Calendar permCal;
        permCal = Calendar.getInstance();
        permCal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        double time = 0;
        Calendar cal2;
        // timeSecs is treated as milliseconds: DateTimePartSec divides it by 1000 and only the
        // whole seconds are used, so the fractional second is dropped.
        double temp[] = DateTimePartSec(timeSecs);

        cal2 = ULGHelp.DoubleToDateTime(temp[0], "GMT");
        Calendar zeroCal;
        zeroCal = Calendar.getInstance();
        // zeroCal is the earliest date the default calendar allows; a converted time equal to it
        // returns 0, the failure value callers test for.
        zeroCal.set(zeroCal.getMinimum(Calendar.YEAR), zeroCal.getMinimum(Calendar.MONTH),
                zeroCal.getMinimum(Calendar.DATE), zeroCal.getMinimum(Calendar.HOUR_OF_DAY),
                zeroCal.getMinimum(Calendar.MINUTE), zeroCal.getMinimum(Calendar.SECOND));
        zeroCal.set(Calendar.MILLISECOND, 0);
        if(cal2.getTimeInMillis() == zeroCal.getTimeInMillis())
        {
            return (double)0;
        }
        cal2.set(Calendar.MILLISECOND, 0);
        // The cascade clears every field finer than the interval's unit. Over a minute clears
        // seconds, over an hour minutes, over a day the hour; over 31 days sets day 1, and from
        // 366 days up sets January.
        if(interval > intervalLadder[15]) //greater than one min
            cal2.set(Calendar.SECOND, 0);
        if(interval > intervalLadder[20])
        {
            cal2.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH),
                     cal2.get(Calendar.DAY_OF_MONTH), cal2.get(Calendar.HOUR_OF_DAY),
                     0, 0);
        }
        if(interval > intervalLadder[24])
        {
            cal2.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH),
                     cal2.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        }
        if(interval > intervalLadder[28])
        {
            cal2.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH),
                     1, 0, 0, 0);
        }
        if(interval >= intervalLadder[31])
        {
            cal2.set(cal2.get(Calendar.YEAR), 0,
                     1, 0, 0, 0);
        }
        // The chain then rounds the unit matching the interval down to a multiple of the interval
        // in that unit; at shared range ends the first match wins. Examples: 20 s turns second 47
        // into 40; 300 s turns minute 37 into 35; 6 hours turns hour 14 into 12; one day gives
        // hour 0, as hour minus hour % 24 is 0.
        if((interval >= intervalLadder[10]) && (interval <= intervalLadder[15]))
        {
            int sec = cal2.get(Calendar.SECOND);
            cal2.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH),
                     cal2.get(Calendar.DAY_OF_MONTH), cal2.get(Calendar.HOUR_OF_DAY),
                     cal2.get(Calendar.MINUTE), sec -(sec %
                                                      (int)(interval / intervalLadder[10])));
        } else if((interval >= intervalLadder[15]) && (interval <= intervalLadder[20]))
        {
            int min = cal2.get(Calendar.MINUTE);
            cal2.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH),
                     cal2.get(Calendar.DAY_OF_MONTH), cal2.get(Calendar.HOUR_OF_DAY),
                     min - (min % (int)(interval / intervalLadder[15])), cal2.get(Calendar.SECOND));
        } else if((interval >= intervalLadder[20]) && (interval <= intervalLadder[24]))
        {
            int hour = cal2.get(Calendar.HOUR_OF_DAY);
            cal2.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH),
                     cal2.get(Calendar.DAY_OF_MONTH),
                     hour - (hour %
                             (int)(interval / intervalLadder[20])), cal2.get(Calendar.MINUTE),
                             cal2.get(Calendar.SECOND));
        } else if((interval >= intervalLadder[24]) && (interval <= intervalLadder[28]))
        {
            // From one to ten days the day is kept and only the cascade's midnight applies; the
            // 31-day interval moves to day 1, since 1 + (day - 1) / 31 * 31 is 1 for any day of a
            // month.
            if(interval == intervalLadder[28])
            {
                int day = cal2.get(Calendar.DAY_OF_MONTH);
                day = 1 +
                        (day-1)/(int)(interval / intervalLadder[24])*(int)(interval / intervalLadder[24]);
                cal2.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH),
                         day,
                         cal2.get(Calendar.HOUR_OF_DAY), cal2.get(Calendar.MINUTE),
                         cal2.get(Calendar.SECOND));
           }
        } else if((interval >= intervalLadder[28]) && (interval <= intervalLadder[31]))
        {
            // Months count from 0, so 62 days (two months) keeps January, March, May and so on,
            // and 186 days (six) keeps January and July; the day was already set to 1 above.
            int month = cal2.get(Calendar.MONTH);
            cal2.set(cal2.get(Calendar.YEAR),
                     month/(int)(interval / intervalLadder[28])*(int)(interval / intervalLadder[28]),
                     cal2.get(Calendar.DAY_OF_MONTH),
                     cal2.get(Calendar.HOUR_OF_DAY), cal2.get(Calendar.MINUTE),
                     cal2.get(Calendar.SECOND));
        } else if((interval >= intervalLadder[31]) && (interval <= intervalLadder[38]))
        {
            int year = cal2.get(Calendar.YEAR);
            // Years round down to a multiple of interval / 366 days, so 1830 days (5) maps 2023 to
            // 2020; month and day are already January 1.
            cal2.set(year -(year%(int)(interval / intervalLadder[31])), cal2.get(Calendar.MONTH),
                     cal2.get(Calendar.DAY_OF_MONTH),
                     cal2.get(Calendar.HOUR_OF_DAY), cal2.get(Calendar.MINUTE),
                     cal2.get(Calendar.SECOND));
        } else
        {
            // Intervals above the largest ladder entry return 0.
            return (double)0;
        }
        // A conversion result of -1 is turned into the failure value 0.
        time = ULGHelp.DateTimeToDouble(cal2, null);
		if (time == -1)
		   return (double) 0;
        return time;
    }

    /**
     * minSec and maxSec are milliseconds. The pattern coarsens as the range grows: above 11 years
     * of 366 days the year only, above 11 months of 31 days month and year, above 32 days month,
     * day and year, above 72 hours month and day, above 61 minutes hours to seconds, above 61
     * seconds minutes and seconds, otherwise seconds. Example: a five-day range gives
     * Pattern_MonthDay.
     */
    public static String GetTimeFormatString(double minSec, double maxSec)
    {
        if(Pattern_HourMinSec.equals("")) generateLocalPatterns();

        String strFormat = Pattern_HourMinSec;
        double range;

        range = maxSec - minSec;
        if(range > intervalLadder[31] * 11. * 1000.)
            strFormat = Pattern_4Year;
        else if(range > intervalLadder[28] * 11. * 1000.)
            strFormat = Pattern_Month4Year;
        else if(range > intervalLadder[24] * 32 * 1000.)
            strFormat = Pattern_MonthDay4Year;
        else if(range > intervalLadder[20] * 72 * 1000.)
            strFormat = Pattern_MonthDay;
        else if(range > intervalLadder[15] * 61 * 1000.)
            strFormat = Pattern_HourMinSec;
        else if(range > intervalLadder[10] * 61 * 1000.)
            strFormat = Pattern_MinSec;
        else
            strFormat = Pattern_Sec;

        return strFormat;
    }

    /**
     * Same tiers as the other overload, with year width and hour style set by flags: the year tier
     * compares yearFormat with GraphLinker.TWO_DIGIT_YEAR, the month tiers pick two-digit years
     * when yearFormat is 0, and the hour tier uses the AM/PM form for
     * GraphLinker.TWELVE_HOUR_TIME.
     */
    public static String GetTimeFormatString(int yearFormat, int timeFormat, double minSec,
                                             double maxSec)
    {
        if(Pattern_HourMinSec.equals("")) generateLocalPatterns();

        String strFormat = Pattern_HourMinSec;
        double range;

        range = maxSec - minSec;
        if(range > intervalLadder[31] * 11. * 1000.)
            if(yearFormat == GraphLinker.TWO_DIGIT_YEAR)
                strFormat = Pattern_2Year;
            else
                strFormat = Pattern_4Year;
        else if(range > intervalLadder[28] * 11. * 1000.)
            if(yearFormat == 0)
                strFormat = Pattern_Month2Year;
            else
                strFormat = Pattern_Month4Year;
        else if(range > intervalLadder[24] * 32 * 1000.)
            if(yearFormat == 0)
                strFormat = Pattern_MonthDay2Year;
            else
                strFormat = Pattern_MonthDay4Year;
        else if(range > intervalLadder[20] * 72 * 1000.)
            strFormat = Pattern_MonthDay;
        else if(range > intervalLadder[15] * 61 * 1000.)
            if(timeFormat == GraphLinker.TWELVE_HOUR_TIME)
                strFormat = Pattern_HourMinSecAmPm;
            else
                strFormat = Pattern_HourMinSec;
        else if(range > intervalLadder[10] * 61 * 1000.)
            strFormat = Pattern_MinSec;
        else
            strFormat = Pattern_Sec;

        return strFormat;
    }

    /**
     * Breaks a millisecond duration into days, hours, minutes and fractional seconds, leaving out
     * leading zero units. Example 90,061,500 gives 1 day, 1 hour, 1 minute and 1.5 s, printed as
     * 1d 01h 01m 01.5s; 45,250 prints 45.25s. Seconds keep at most two decimals.
     */
    public static String getElapsedTimeString(double left)
    {
        DecimalFormat df2 = new DecimalFormat("#00");
        DecimalFormat df4 = new DecimalFormat("00.##");
        long elapseDays = (long)(left / (1000 * 60 * 60 * 24));
        double remainder = left - elapseDays * (1000.0 * 60 * 60 * 24);
        long elapseHrs = (long)(remainder / (1000 * 60 * 60));
        remainder = remainder - elapseHrs * (1000.0 * 60 * 60);
        long elapseMins = (long)(remainder / (1000 * 60));
        remainder = remainder - elapseMins * (1000.0 * 60);
        double elapseSecs = remainder / (1000);
        String elapsedTime;
        if(elapseDays > 0)
            elapsedTime = new DecimalFormat("###").format(elapseDays) + "d " +
                    df2.format(elapseHrs) + "h " +
                    df2.format(elapseMins) + "m " +
                    df4.format(elapseSecs) + "s";
        else if(elapseHrs > 0)
            elapsedTime = df2.format(elapseHrs) + "h " + df2.format(elapseMins) + "m " +
                    df4.format(elapseSecs) + "s";
        else if(elapseMins > 0)
            elapsedTime = df2.format(elapseMins) + "m " + df4.format(elapseSecs) + "s";
        else
            elapsedTime = df4.format(elapseSecs) + "s";

        return elapsedTime;

    }

    /**
     * Formats a millisecond time in the named time zone. The pattern is tried first as a localized
     * pattern, matching how the Pattern_ strings are built, then as a standard pattern; if both
     * are rejected the formatter keeps its default pattern.
     */
    public static String GetTimeString(double minSec, String strFormat, String timeZone)
    {
        SimpleDateFormat sdf;
        Calendar cal;
        cal = ULGHelp.DoubleMillisToDateTime(minSec, timeZone);
        sdf = new SimpleDateFormat();
        try
        {
            sdf.applyLocalizedPattern(strFormat);
        } catch(java.lang.IllegalArgumentException e)
        {
            try
            {
                sdf.applyPattern(strFormat);
                sdf.toLocalizedPattern();
            } catch(java.lang.IllegalArgumentException e2)
            {
            }
        }
        // The zone is set on the formatter as well as used for the Calendar, so the printed fields
        // are in that zone.
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return ULGHelp.formatSpecial(sdf, new Date(cal.getTimeInMillis()));
    }

    /**
     * @param minSec double
     * @return String
     */

    public static String DateTimePartSecStr(int yearFormat, int timeFormat, double minSec,
                                            String timeZone)
    {
        //returns a date and time string
        if(Pattern_DateTime4Year.equals("")) generateLocalPatterns();

        // Default is a four-digit year with 24-hour time; only GraphLinker.TWO_DIGIT_YEAR and
        // GraphLinker.TWELVE_HOUR_TIME change it.
        String pattern = Pattern_DateTime4Year;

        if(yearFormat == GraphLinker.TWO_DIGIT_YEAR)

        {
            if(timeFormat == GraphLinker.TWELVE_HOUR_TIME)
            {
                pattern = Pattern_DateTime2YearAmPm;
            } else
            {
                pattern = Pattern_DateTime2Year;
            }

        } else
        {
            if(timeFormat == GraphLinker.TWELVE_HOUR_TIME)
            {
                pattern = Pattern_DateTime4YearAmPm;
            }
        }

        return ULGMarker.GetTimeString(minSec, pattern, timeZone);
    }

    /**
     * Splits a millisecond time into whole seconds and the fractional second, both doubles.
     * Example 1,234,567 gives {1234, 0.567}; -1500 gives {-2, 0.5}, since floor rounds toward
     * negative infinity and keeps the fraction of finite input in [0, 1).
     */
    public static double[] DateTimePartSec(double time)
    {
        double decimalPart;
        double intervalTime = time;
        double temp = intervalTime / 1000;
        double i = Math.floor(temp);
        decimalPart = temp - i;
		if (decimalPart < 0)
		   JOptionPane.showMessageDialog(null,"Internal Error: Splitting Partial Seconds Failed","Graphing Error",JOptionPane.ERROR_MESSAGE);
        double[] ret = new double[] {i, decimalPart};
        return ret;
    }

    /**
     * Like DateTimePartSecStr, but the timeZone flag also selects the forms ending in the
     * time-zone letters; formatting uses the same localized-then-standard pattern fallback as
     * GetTimeString.
     */
    public static String DateTimeStr(int yearFormat, int timeFormat, boolean timeZone, double
                                     minSec, String strTimeZone)
    {
        String pattern;
        if(Pattern_DateTime4Year.equals("")) generateLocalPatterns();
        pattern = null;
        String returnStr;
        Calendar cal;
        cal = ULGHelp.DoubleMillisToDateTime(minSec, strTimeZone);

        if(yearFormat == GraphLinker.TWO_DIGIT_YEAR)
        {
            if(timeFormat == GraphLinker.TWELVE_HOUR_TIME)
            {
                pattern = (timeZone ? Pattern_DateTime2YearAmPmTZ : Pattern_DateTime2YearAmPm);
            } else
            {
                pattern = (timeZone ? Pattern_DateTime2YearTZ : Pattern_DateTime2Year);
            }
        }
        else
        {
            if(timeFormat == GraphLinker.TWELVE_HOUR_TIME)
            {
                pattern = (timeZone ? Pattern_DateTime4YearAmPmTZ : Pattern_DateTime4YearAmPm);
            } else
                {
                pattern = (timeZone ? Pattern_DateTime4YearTZ : Pattern_DateTime4Year);
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat();
        try
        {
            sdf.applyLocalizedPattern(pattern);
        } catch(java.lang.IllegalArgumentException e)
        {
            try
            {
                sdf.applyPattern(pattern);
                sdf.toLocalizedPattern();
            } catch(java.lang.IllegalArgumentException e2)
            {
            }
        }
        sdf.setTimeZone(TimeZone.getTimeZone(strTimeZone));
        returnStr = ULGHelp.formatSpecial(sdf, new Date(cal.getTimeInMillis()));
        return returnStr;
    }

    /**
     * Time-axis rounding applied to tick times in CalcTimeTicks, passing 1E-5 to ULGHelp.roundTo
     * against 1E-10 for value ticks.
     */
    public static double RoundTime(double timeIn)
    {
        timeIn = ULGHelp.roundTo(timeIn, 1E-5);
        return timeIn;
    }

}
