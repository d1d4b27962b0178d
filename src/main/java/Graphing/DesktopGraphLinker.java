package Graphing;

import Milebex.MilebexFrame;
import Milebex.Milebex;
import Milebex.HOBOware;
import Milebex.OSwingUtilities;
import Milebex.PreferencesDialog;

import javax.swing.JDialog;

/**
 * 
 * DesktopGraphLinker is the concrete instance of the GraphLinker class
 * instantiated by the desktop application when it is doing graphing.  It 
 * gives the graphing classes access to needed Milebex classes 
 * and preferences.
 *
 */
public class DesktopGraphLinker extends GraphLinker {

	public DesktopGraphLinker(){
		
		// These assignments overwrite the static fields shared by every GraphLinker, so the most
		// recently constructed linker's values apply everywhere.
		IS_APPLET = false;
		// Graphs read format settings from the desktop application's own preferences root.
		m_UserPrefs = HOBOware.m_UserPrefs;
		GENERAL = PreferencesDialog.GENERAL;
		YEAR_FORMAT = "year_format";
		iYEAR_FORMAT = 0;
		TIME_FORMAT = "time_format";
		// Both format defaults are 0 here, while the applet linker uses 1.
		iTIME_FORMAT = 0;
		SAVE_FORMAT_VERSION = Milebex.SAVE_FORMAT_VERSION;
		TWO_DIGIT_YEAR = PreferencesDialog.TWO_DIGIT_YEAR;
		FOUR_DIGIT_YEAR = PreferencesDialog.FOUR_DIGIT_YEAR;
		TWELVE_HOUR_TIME = PreferencesDialog.TWELVE_HOUR_TIME;
		TWENTYFOUR_HOUR_TIME = PreferencesDialog.TWENTYFOUR_HOUR_TIME;
		LITE_VERSION = HOBOware.LITE_VERSION;
		CHAN_TYPE_STATE = 10;
		CHAN_TYPE_EVENT = 9;
		
	}
	
	/**
	 * Logging messages are discarded on the desktop.
	 */
	public void writeLoggingMessage(String msg)
	{
	}
	
	public JDialog showGenericProgressDialog(MilebexFrame parent, boolean b, String s, String name)
	{
		return OSwingUtilities.showGenericProgressDialog(parent, b, s, name);
	}
	
	public double[] getStatistics(double[] samples, int seconds)
	{
		return OSwingUtilities.getStatistics(samples, seconds);
	}
	
	
}
