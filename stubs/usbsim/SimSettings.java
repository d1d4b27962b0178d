package usbsim;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in part: the settings of the simulated USB bus (see SimUSBBus). Every key is looked up
 * first in the properties file named by the system property usbsim.settings (read again whenever
 * the file changes, so a running program sees edits), then in the system properties.
 */
public class SimSettings {

	private static File file;
	private static long fileStamp = -1;
	private static long fileLength = -1;
	private static Properties fileValues = new Properties();

	/** The value of key, or def when it is set nowhere. */
	public static synchronized String get(String key, String def) {
		reloadFile();
		String value = fileValues.getProperty(key);
		if (value == null)
			value = System.getProperty(key);
		return value == null ? def : value.trim();
	}

	/** The value of key as a number, or def when it is unset or not a number. */
	public static int getInt(String key, int def) {
		try {
			return Integer.parseInt(get(key, Integer.toString(def)));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static void reloadFile() {
		String name = System.getProperty("usbsim.settings");
		if (name == null || name.trim().length() == 0) {
			file = null;
			fileValues = new Properties();
			return;
		}
		File f = new File(name.trim());
		if (f.equals(file) && f.lastModified() == fileStamp && f.length() == fileLength)
			return;
		file = f;
		fileStamp = f.lastModified();
		fileLength = f.length();
		Properties p = new Properties();
		try {
			InputStream in = new FileInputStream(f);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// a missing or unreadable file sets nothing
		}
		fileValues = p;
	}
}
