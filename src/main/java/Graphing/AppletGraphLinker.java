/*
 * Fills GraphLinker's shared static settings for applet use: preferences from this class's package
 * node, fixed format codes, logging to standard output and empty statistics. Constructing it
 * overwrites any settings another linker stored.
 */
package Graphing;

import java.util.prefs.Preferences;

public class AppletGraphLinker extends GraphLinker
{
	static Class ownClass;
	public AppletGraphLinker()
	{
		IS_APPLET = true;
		// Looks the class up by name once and caches it in ownClass; a lookup failure surfaces as
		// NoClassDefFoundError.
		m_UserPrefs = Preferences.userNodeForPackage(ownClass == null ? (ownClass = classForName("Graphing.AppletGraphLinker")) : ownClass);
		GENERAL = "General";
		YEAR_FORMAT = "year_format";
		TIME_FORMAT ="time_format";
		iYEAR_FORMAT = 1;
		iTIME_FORMAT = 1;
		SAVE_FORMAT_VERSION = 5;
		TWO_DIGIT_YEAR = 0;
		FOUR_DIGIT_YEAR = 1;
		TWELVE_HOUR_TIME = 0;
		TWENTYFOUR_HOUR_TIME = 1;
		LITE_VERSION = false;
		CHAN_TYPE_EVENT = 9;
		CHAN_TYPE_STATE = 10;
	}
	public void writeLoggingMessage(String msg)
	{
		System.out.println(msg);
	}
	
	public static boolean isLiteVersion()
	{
		return LITE_VERSION;
	}
	
	public static Preferences getPreferences()
	{
		return m_UserPrefs;
	}
	
	public static boolean isOSXAnd142()
    {
        boolean flag = false;
        // True only if mrj.version is set and java.version contains "1.4.2".
        if (System.getProperty("mrj.version") == null || System.getProperty("java.version").indexOf("1.4.2") == -1)
            return false;
        flag = true;
        return flag;
    }
    public static String getVendorName()
    {
    	return "Example Instruments Inc.";
    }
    public double[] getStatistics(double[] samples, int seconds)
    {
    	// Ignores its input and returns an empty array.
    	return new double[0];
    }
    
    private static Class classForName(final String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex)
        {
            throw rethrow(new NoClassDefFoundError().initCause(ex));
        }
    }
    /**
     * The unchecked cast to T lets any Throwable escape undeclared; the return type only lets
     * callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T
    {
        throw (T)t;
    }
}
