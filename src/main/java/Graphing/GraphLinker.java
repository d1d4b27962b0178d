package Graphing;

import Milebex.MilebexFrame;

import java.util.prefs.Preferences;

import javax.swing.JDialog;

/**
*
* GraphLinker subclasses are used by the graphing vectors as the linking 
* between graphing classes and the Milebex classes that use them.  For 
* each Milebex class that uses the graphing vectors, there will be a 
* different instance of the GraphLinker.
*/
public abstract class GraphLinker {
	
	//data fields that will be available
	public static boolean IS_APPLET=true;
	/**
	 * This stays null until a subclass constructor runs. LGAbsTimeAxis dereferences it while
	 * drawing, so a linker must be constructed first.
	 */
	public static Preferences m_UserPrefs;
	public static String GENERAL;
	public static String YEAR_FORMAT;
	public static String TIME_FORMAT;
	/**
	 * These are the default values passed to getInt when the format keys are absent from the
	 * GENERAL node.
	 */
	public static int iYEAR_FORMAT;
	public static int iTIME_FORMAT;
	public static int SAVE_FORMAT_VERSION;
	public static int TWO_DIGIT_YEAR;
	public static int FOUR_DIGIT_YEAR;
	public static int TWELVE_HOUR_TIME;
	public static int TWENTYFOUR_HOUR_TIME;
	public static boolean LITE_VERSION;
	public static int CHAN_TYPE_STATE;
	public static int CHAN_TYPE_EVENT;
	
	
	public static boolean isLiteVersion()
	{
		return LITE_VERSION;
	}
	
	public abstract void writeLoggingMessage(String s);
	
	public static Preferences getPreferences()
	{
		return m_UserPrefs;
	}
	
	/**
	 * Only subclasses that override this show a dialog. Callers must accept null.
	 */
	public JDialog showGenericProgressDialog(MilebexFrame parent, boolean b, String s, String name)
	{
		return null;
	}
	
	public static boolean isOSXAnd142()
    {
        boolean flag = false;
        // True only when the mrj.version property exists and java.version contains "1.4.2", e.g.
        // "1.4.2_05".
        if (System.getProperty("mrj.version") == null || System.getProperty("java.version").indexOf("1.4.2") == -1)
            return false;
        flag = true;
        return flag;
    }
	
	public abstract double[] getStatistics(double[] samples, int seconds);
    
    public static String getVendorName()
    {
    	return "Example Instruments Inc.";
    }
}
