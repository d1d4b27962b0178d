package Milebex;

import RalreVan.OnsetSystem;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Locale;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.UIManager;

/**
 * <p>Main container for Milebex.</p>
 */
public class HOBOware {

  /**
   * <p>Name, edition and version of HOBOware</p>
   */
  public static String APP_NAME = "HOBOware";
  public static boolean LITE_VERSION = true;
  /**
   * Evaluated once, when the class initializes, from the value LITE_VERSION has at that moment.
   * Setting LITE_VERSION later leaves the modifier unchanged.
   */
  public static String APP_MODIFIER = LITE_VERSION?"Lite":"Pro";
  public static String APP_VERSION = "2.5.0";
  public static String BUILD_DESCRIPTOR_MAC = "";
  public static String BUILD_DESCRIPTOR_PC = "";
  public static String BUILD = "_20";
  public static boolean RELEASE_CANDIDATE = true;

  public static Preferences m_UserPrefs;

  // Instance variables for the single-instance lock
  private File lockFile;
  private FileChannel lockChannel;
  private FileLock appLock;

  /**
   * The order matters. System properties and the look and feel are set before any window exists.
   * The prefs node is chosen by edition before the single-instance check, so a second launch can
   * queue its file and exit before any splash is shown.
   */
  public HOBOware(String[] args) {

    // Set the system properties.
    setSystemProperties();

    // Retrieve the external user prefs.
    Preferences genPref = null;

    // Get the user preferences
    if (isLiteVersion())
      m_UserPrefs = Preferences.userNodeForPackage((milebexLiteClass != null) ? milebexLiteClass : (milebexLiteClass = loadClass("MilebexLite.MilebexLite")));
    else
      m_UserPrefs = Preferences.userNodeForPackage((milebexClass != null) ? milebexClass : (milebexClass = loadClass("Milebex.Milebex")));

    // Get the "general" sub-node.
    try {
      // If this fails, genPref stays null and the splash falls back to being shown.
      genPref = m_UserPrefs.node(PreferencesDialog.GENERAL);
    } catch (Exception e) {
      System.out.println("Error retrieving general node...");
      e.printStackTrace();
    }
    System.out.println("Got GENERAL prefs node.");

    // Check if an instance of Milebex is already running.
    // If yes, add the file to ready queue and exit.
    // If no, continue.
    boolean bIsAppActive = isAppActive();
    if (bIsAppActive) {
      System.out.println("App is already active.");
      if (args.length != 0) {
        System.out.println("File arg: " + args[0]);

        // Append the path to the queue:
        String fileReadyStr = "";

        // file_ready holds queued paths joined by FILE_READY_SEPARATOR. A missing or empty value
        // starts the list with this path; otherwise the path is appended, e.g. "a" then "b" gives
        // "a" + separator + "b". Only args[0] is queued and further arguments are ignored.
        if (((fileReadyStr = m_UserPrefs.get("file_ready", PreferencesDialog.strFILE_READY)) == null) || fileReadyStr.equals(""))
          fileReadyStr = args[0];
        else
          fileReadyStr += PreferencesDialog.FILE_READY_SEPARATOR + args[0];

        m_UserPrefs.put("file_ready", fileReadyStr);
        try {
          // Flushed before System.exit so the queued path reaches the backing store. A
          // BackingStoreException is swallowed, and the path may then not be stored.
          m_UserPrefs.flush();
        } catch (BackingStoreException bse) {
        }

      }
      // if
      System.out.println("exiting app");
      System.exit(0);
    } else {
      System.out.println("App is NOT already active.");
      // The first instance starts with an empty queue. This put is not flushed here.
      m_UserPrefs.put("file_ready", "");
      System.out.println("Stored FILE_READY pref");
    }


    // Show the splash
    boolean showSplash = true;
    if (genPref != null)
      showSplash = genPref.getBoolean("show_splash", true);
    else
      System.out.println("General node is NULL");

    System.out.println("showSplash pref: " + showSplash);

    // Show the Splash:
    if (showSplash)
      SplashWindow.splash(null, false);

    SplashWindow.invokeMain("Milebex.Milebex", args);

    if (showSplash)
      SplashWindow.disposeSplash();
  }

  public static void main(String[] args) {
    HOBOware hobo = new HOBOware(args);
  }

  /**
   * <p>Returns the Application's name</p>
   */
  public static String getApplicationName() {
    return APP_NAME;
  }

  /**
   * <p>Returns the Application's Lite Version Status</p>
   */
  public static boolean isLiteVersion() {
    return LITE_VERSION;
  }

  /**
   * <p>Returns the Full Application's name (Application and Modifier)</p>
   */
  public static String getFullApplicationName() {
    return (getApplicationName() + " " + getApplicationModifier());
  }

  /**
   * <p>Returns the Application's modifier</p>
   */
  public static String getApplicationModifier() {
    return APP_MODIFIER;
  }

  /**
   * <p>Returns the Application's version</p>
   */
  public static String getApplicationVersion() {
    return APP_VERSION;
  }

  public static int getApplicationVersionAsInt() {
    return OnsetSystem.removeTheChars(APP_VERSION, '.');
  }

  /**
   * <p>Returns the Application's build</p>
   */
  public static String getBuildNumber() {
    return BUILD;
  }

  public static boolean isRC() {
    return RELEASE_CANDIDATE;
  }

  public static String getMacBuildDescriptor() {
    return BUILD_DESCRIPTOR_MAC;
  }

  public static String getPCBuildDescriptor() {
    return BUILD_DESCRIPTOR_PC;
  }

  public static Preferences getPreferences() {
    return m_UserPrefs;
  }

  /**
   * <p>Sets the system properties, the look and feel and, on Mac OS, the locale.</p>
   */
  public static void setSystemProperties() {
    System.setProperty("HOBOware.inDesktop", "true");

    // Set the new look and feel.
    if (System.getProperty("mrj.version") == null) {
      try {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception e) {
        return;
      }
    }

    if (System.getProperty("mrj.version") != null) {
      try {
        OLocale bLocale = new OLocale();
        System.out.println("Locale before: " + Locale.getDefault().getCountry());
        // The language comes from user.language and the country from OLocale. Any failure leaves
        // the default locale untouched.
        Locale.setDefault(new Locale(System.getProperty("user.language"), bLocale.getCountryCode()));
        System.out.println("Locale after: " + Locale.getDefault().getCountry());
      } catch (Exception le) {
        System.out.println("Problem with JNI Lib");
      }

      // Mac OS X Lookups:
      System.setProperty("com.apple.mrj.application.apple.menu.about.name", getApplicationName());
      System.out.println("Setting system properties");

      System.setProperty("apple.awt.com.apple.macos.use-file-dialog-packages", "true");
      System.out.println("Getting application name...");
      System.setProperty("com.apple.mrj.application.apple.menu.about.name", getApplicationName());
      System.out.println("Application name: " + getApplicationName());
      System.setProperty("com.apple.mrj.application.growbox.intrudes", "false");
      System.setProperty("apple.awt.showGrowBox", "false");
      System.setProperty("apple.awt.window.position.forceSafeCreation", "false");
      System.setProperty("apple.awt.window.position.forceSafeUserPositioning", "false");

      System.setProperty("apple.awt.antialiasing", "on");
      System.setProperty("apple.awt.rendering", "speed");
      System.setProperty("apple.awt.graphics.UseQuartz", "false");
      System.out.println("user: " + System.getProperty("user.name"));
      System.out.println("currentDir: " + System.getProperty("user.dir"));
      // This only takes effect if set before the first AWT window is created, which is why the
      // constructor calls this method first.
      System.setProperty("apple.laf.useScreenMenuBar", "true");
      System.setProperty("apple.awt.grahics.EnableLazyDrawing", "true");
      System.setProperty("apple.awt.graphics.OptimizeShapes", "true");
      System.out.println("Done setting system properties");

		}
  }

  /**
   * Check to see if an instance of the Milebex application is already active.
   * This works by trying to lock a tmp file in the user's home directory.
   * If the lock was unsuccessful, an instance is already running.
   *
   */
  public boolean isAppActive() {
    // Returns true when another process holds the lock, when this JVM already holds it, or on any
    // error. A failure to create the lock file therefore also ends startup as if another instance
    // were running. On success, the lock and channel stay open until the shutdown hook releases
    // them and deletes the file.
    try {
      lockFile = new File(System.getProperty("user.home"), getApplicationName() + ".tmp");

      lockChannel = new RandomAccessFile(lockFile, "rw").getChannel();
      try {
        System.out.println("Trying lock");
        // Returns null when another process holds the lock. It throws OverlappingFileLockException
        // when this JVM already does.
        appLock = lockChannel.tryLock();
        System.out.println("Lock succeeded");
      } catch (OverlappingFileLockException e) {
        releaseLock();
        return true;
      }
      if (appLock == null) {
        System.out.println("closing lock...");
        releaseLock();
        return true;
      }

      // Destroy the lock when the JVM is closing
      Runtime.getRuntime().addShutdownHook(new Thread() {
        public final void run() {
          releaseLock();
          deleteLockFile();
        }
      });
      return false;
    } catch (Exception e) {
      e.printStackTrace();
      releaseLock();
      return true;
    }
  } // isAppActive()

  /**
   * Each step is caught separately, so a failed release still closes the channel. The fields are
   * not cleared afterwards.
   */
  private void releaseLock() {
    try {
      if (appLock != null)
        appLock.release();
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      if (lockChannel != null)
        lockChannel.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  } // releaseLock()

  private void deleteLockFile() {
    try {
      lockFile.delete();
    } catch (Exception e) {

    }
  } // deleteLockFile()

  /**
   * A missing class becomes a NoClassDefFoundError. Any Throwable is then passed on unchecked, so
   * callers need no throws clause.
   */
  private static Class loadClass(String className)  {
    try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError().initCause(e);
      }
    } catch (Throwable catchedExceptionObject) {
      throw rethrow(catchedExceptionObject);
    }
  }

  /**
   * The cast to T is erased, so the original throwable is thrown unwrapped. This method never
   * returns; the RuntimeException return type only lets callers write "throw rethrow(...)".
   */
  private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
      throw (T) t;
  }

  /**
   * Filled on first use by the constructor and reused after that.
   */
  static Class milebexLiteClass;
  static Class milebexClass;
} // HOBOware
