/*
 * Starts the desktop application: main runs the constructor on the Swing event thread, which loads
 * startup settings from a properties file in the application folder into system properties, builds
 * the main frame, restores its saved position and size from preferences, shows it and opens a file
 * named on the command line. After the frame is shown, a background thread reads a file queue kept
 * in preferences once a second and hands each entry to the event thread for opening. An optional
 * splash thread polls until the splash closes or the frame becomes visible. The frame field is the
 * state these threads share: the constructor sets it and both background threads read it.
 */
package Milebex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

public class Milebex
{

    /**
     * Null until the constructor assigns it; the splash and polling threads read it from outside
     * the event thread, so the splash loop has to allow for it still being null.
     */
    MilebexFrame frame;
    /**
     * Applied only when no LogLevel system property exists at startup; a LogLevel line in the
     * properties file replaces it afterwards.
     */
    public static String DEFAULT_LOG_LEVEL = "2";
    public static int SAVE_FORMAT_VERSION = 5;
    public static final int ERR_NORMAL = 0;
    public static final int ERR_WRONGJVM = 1;
    public static final int ERR_READOUT = 2;
    public static final int ERR_LAUNCH = 3;
    public static final int ERR_STATUS = 4;
    public static final int ERR_STOP = 5;
    public static final int ERR_PLOT = 6;
    public static final int ERR_COMMUNICATIONS = 7;
    public static final int ERR_MEMORY = 8;

    public Milebex(String args[])
    {
        frame = null;
        try
        {
            // A LogLevel given on the command line is kept here, but loadHoboWareProperties runs
            // next and replaces it if the file has a LogLevel line.
            if(System.getProperty("LogLevel") == null)
                System.setProperty("LogLevel", DEFAULT_LOG_LEVEL);
            loadHoboWareProperties();
            System.out.println("Creating MilebexFrame");
            // The anonymous subclass turns on text antialiasing before each paint so that all text
            // the frame draws is smoothed.
            frame = new MilebexFrame(false) {

                public void paint(Graphics g)
                {
                    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                    super.paint(g);
                }

            };
            javax.swing.JFrame.setDefaultLookAndFeelDecorated(true);
            // A value of -1 means no position was stored, for example on first launch.
            double x = frame.getPreferences().getDouble("frame_x_location", -1D);
            double y = frame.getPreferences().getDouble("frame_y_location", -1D);
            frame.m_OSystem.writeLoggingMessage((new StringBuffer()).append("Pref Screen Location: X = ").append(x).append(" and Y = ").append(y).toString());
            System.out.println((new StringBuffer()).append("Pref Screen Location: X = ").append(x).append(" and Y = ").append(y).toString());
            // Computed once and used both for the log message and for choosing between the restore
            // and centering branches below.
            boolean bPrefVisible = OSwingUtilities.isPointVisibleOnScreens(x, y);
            if(bPrefVisible)
                frame.m_OSystem.writeLoggingMessage("Putting dialog is this location");
            else
                frame.m_OSystem.writeLoggingMessage("Invalid location, centering window");
            int width = frame.getPreferences().getInt("frame_width", -1);
            int height = frame.getPreferences().getInt("frame_height", -1);
            frame.m_OSystem.writeLoggingMessage((new StringBuffer()).append("Pref Size: width = ").append(width).append(" height = ").append(height).toString());
            System.out.println((new StringBuffer()).append("Pref Size: width = ").append(width).append(" height = ").append(height).toString());
            // pack gives the frame its preferred layout size; a saved size applied below replaces
            // it, and otherwise the packed size is kept.
            frame.pack();
            // The saved position is used only if both coordinates were stored and the point lies
            // on a screen.
            if(x != -1D && y != -1D && bPrefVisible)
            {
                frame.setLocation((int)x, (int)y);
                // The saved size is applied only if the bottom-right corner also lies on a screen;
                // for example x=100, y=50, width=800, height=600 requires the point (900, 650) to
                // be visible.
                if(width != -1 && height != -1 && OSwingUtilities.isPointVisibleOnScreens(x + (double)width, y + (double)height))
                    frame.setSize(new Dimension(width, height));
            } else
            {
                // Toolkit.getScreenSize gives the primary screen size; on a 1920x1080 screen a
                // saved size of 2000x900 is dropped and the packed size is centered.
                Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
                if(width != -1 && height != -1 && (double)width < dimension.getWidth() && (double)height < dimension.getHeight())
                    frame.setSize(new Dimension(width, height));
                OSwingUtilities.centerWindow(frame);
            }
            frame.m_bar.setVisible(false);
            System.out.println("Setting MilebexFrame visible...");
            frame.setVisible(true);
            // The polling thread starts only after frame is assigned and shown, so its loop reads
            // a non-null frame.
            frame.initUpdateCheck();
            pollFileOpenRequest();
            frame.runSetupAssistant();
            if(args.length != 0)
            {
                String fileToOpen = args[0];
                frame.m_OSystem.writeLoggingMessage((new StringBuffer()).append("File Open args[0] = ").append(fileToOpen).toString());
                // ext keeps the dot, so "Data.HOBO" gives ".HOBO", which is lowercased to ".hobo"
                // on the next line.
                String ext = fileToOpen.substring(fileToOpen.lastIndexOf('.'), fileToOpen.length());
                String test = ext.toLowerCase();
                // Each literal is cut to its first two letters, so the tests look for "ho" or
                // "hs", then "hp", then "dt" or "ds" anywhere in the extension; ".hobo" opens with
                // mode 0, ".hproj" with mode 4, and ".dtf" only when ENABLE_SERIAL is set.
                if(test.indexOf("hobo".substring(0, 2)) != -1 || test.indexOf("hsec".substring(0, 2)) != -1)
                    frame.handleOpenFilePC(args[0], 0);
                else
                if(test.indexOf("hproj".substring(0, 2)) != -1)
                    frame.handleOpenFilePC(args[0], 4);
                else
                if((test.indexOf("dtf".substring(0, 2)) != -1 || test.indexOf("dsec".substring(0, 2)) != -1) && MilebexFrame.ENABLE_SERIAL)
                    frame.handleOpenFilePC(args[0], 0);
            }
        }
        catch(Exception e)
        {
            // Any startup exception is printed and the constructor returns normally, so frame may
            // be null or only partly set up.
            e.printStackTrace();
        }
    }

    public static void main(String args[])
    {
        try
        {
            final String args2[] = args;
            // invokeAndWait blocks main until the constructor has finished on the event thread, so
            // all frame setup happens on that thread.
            SwingUtilities.invokeAndWait(new Runnable() {

                public final void run()
                {
                    new Milebex(args2);
                }

            });
        }
        catch(InterruptedException ie) { }
        catch(InvocationTargetException ite)
        {
            // An exception escaping the constructor arrives wrapped in InvocationTargetException
            // and is rethrown as an InternalError whose cause is that wrapper.
            InternalError error = new InternalError();
            error.initCause(ite);
            throw error;
        }
        return;
    }

    /**
     * Reads the file line by line and sets system properties from it; a key is matched anywhere in
     * the line, and its value is everything after the first space, so "LogLevel 3" sets LogLevel
     * to "3". A line without a space yields the whole line as the value, and a later matching line
     * replaces an earlier one. A missing file is printed and leaves the properties as they were.
     */
    private void loadHoboWareProperties()
    {
        BufferedReader br;
        br = null;
        StringBuffer sb = new StringBuffer();
        try
        {
            File file = new File((new StringBuffer()).append(getAppFolderPath()).append("hoboware.properties").toString());
            br = new BufferedReader(new FileReader(file));
            String osTextString = null;
            while((osTextString = br.readLine()) != null) 
            {
                sb.append(osTextString);
                sb.append(System.getProperty("line.separator"));
                if(osTextString.indexOf("LogLevel") != -1)
                {
                    int iLevelIndex = osTextString.indexOf(" ");
                    System.setProperty("LogLevel", osTextString.substring(osTextString.indexOf(" ") + 1));
                }
                if(osTextString.indexOf("DbM") != -1)
                    System.setProperty("DebugMenu", osTextString.substring(osTextString.indexOf(" ") + 1));
                if(osTextString.indexOf("DevM") != -1)
                    System.setProperty("DevToolsMenu", osTextString.substring(osTextString.indexOf(" ") + 1));
                if(osTextString.indexOf("DataRate") != -1)
                    System.setProperty("DataRate", osTextString.substring(osTextString.indexOf(" ") + 1));
                if(osTextString.indexOf("USBReadTimeout") != -1)
                {
                    String timeoutVal = osTextString.substring(osTextString.indexOf(" ") + 1);
                    // Values of 99 or less are ignored: "USBReadTimeout 250" is applied and
                    // "USBReadTimeout 50" is not. A non-numeric value is reported and ignored, and
                    // reading continues.
                    try
                    {
                    if(Integer.parseInt(timeoutVal) > 99)
                    {
                        System.setProperty("USBReadTimeout", timeoutVal);
                        System.out.println((new StringBuffer()).append("Setting USB I/O timeout value from hoboware.properties to ").append(timeoutVal).toString());
                    }
                    }
                    catch(NumberFormatException nfe)
                    {
                        nfe.printStackTrace();
                    }
                }
            }
        }
        catch(FileNotFoundException fnfe)
        {
            fnfe.printStackTrace();
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
        }
        finally
        {
            try
            {
                if(br != null)
                    br.close();
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Inside a bundle, the path is cut just after ".app/" (index + 5). For example,
     * "/opt/Foo.app/Contents/lib/a.jar" gives "/opt/Foo.app/Contents/Resources/Java/". Otherwise
     * the working directory plus a separator is used. The location is decoded, so escapes such
     * as %20 become the characters they stand for.
     */
    protected String getAppFolderPath()
    {
        String s = System.getProperty("file.separator");
        Class c = getClass();
        ProtectionDomain p = c.getProtectionDomain();
        CodeSource source = p.getCodeSource();
        String codeSourceStr = source.getLocation().getPath();
        // If the location cannot be turned into a URI, the raw path from getPath, with its escapes
        // still encoded, is kept.
        try { codeSourceStr = source.getLocation().toURI().getPath(); } catch(java.net.URISyntaxException use) { }
        System.out.println((new StringBuffer()).append("CodeSource Location = ").append(codeSourceStr).toString());
        String appFolderPath = null;
        int appNameIndex = codeSourceStr.indexOf(".app/");
        if(appNameIndex != -1)
        {
            appFolderPath = (new StringBuffer()).append(codeSourceStr.substring(0, appNameIndex + 4 + 1)).append("Contents/Resources/Java/").toString();
        } else
        {
            // Outside a bundle the result depends on the working directory the program was started
            // from, not on where the jar lies.
            String userDirPath = System.getProperty("user.dir");
            appFolderPath = (new StringBuffer()).append(userDirPath).append(s).toString();
        }
        System.out.println((new StringBuffer()).append("App Folder path = ").append(appFolderPath).toString());
        return appFolderPath;
    }

    public static boolean isLiteVersion()
    {
        return HOBOware.isLiteVersion();
    }

    public static Color getApplicationColor()
    {
        return new Color(50, 50, 50);
    }

    public static Color getErrorColor()
    {
        return Color.yellow;
    }

    public static String getApplicationName()
    {
        return HOBOware.getApplicationName();
    }

    public static String getFullApplicationName()
    {
        return HOBOware.getFullApplicationName();
    }

    public static String getApplicationVersion()
    {
        return HOBOware.getApplicationVersion();
    }

    public static int getApplicationVersionAsInt()
    {
        return HOBOware.getApplicationVersionAsInt();
    }

    public static String getBuildNumber()
    {
        return HOBOware.getBuildNumber();
    }

    public static String getMacBuildDescriptor()
    {
        return HOBOware.getMacBuildDescriptor();
    }

    public static String getPCBuildDescriptor()
    {
        return HOBOware.getPCBuildDescriptor();
    }

    public static String getVendorName()
    {
        return "Example Devices Ltd.";
    }

    public void showSplashScreen()
    {
        System.out.println("Grabbing GENERAL prefs node...");
        System.out.println("Got GENERAL prefs node.");
        System.out.println("General node is NULL");
        // showSplash is always true here and is only printed.
        boolean showSplash = true;
        System.out.println((new StringBuffer()).append("showSplash pref: ").append(showSplash).toString());
        // The splash loop runs on its own thread so it can sleep and poll without holding up the
        // caller.
        Thread splashThread = new Thread(new Runnable() {

            public final void run()
            {
                System.out.println("Calling showSplashScreenThread...");
                Milebex.startSplashScreenThread(Milebex.this);
            }

        });
        splashThread.setName("Main Launch Thread");
        System.out.println("Starting splash screen thread");
        splashThread.start();
    }

    /**
     * Wakes every 500 ms and stops once the splash is no longer visible or the frame is visible; a
     * NullPointerException from reading frame before the constructor has assigned it is ignored
     * and polling continues.
     */
    private void showSplashScreenThread()
    {
        System.out.println("Generating SplashDialog...");
        SplashDialog splash = new SplashDialog(null);
        System.out.println("Done creating SplashDialog");
        try
        {
            do
            {
                Thread.sleep(500L);
                if(!splash.isVisible())
                    break;
                try
                {
                    if(frame.isVisible())
                        break;
                }
                catch(NullPointerException e) { }
            } while(true);
        }
        catch(InterruptedException e)
        {
            OSwingUtilities.printStackTrace(e, frame.m_OSystem);
        }
        // The splash is disposed only if the loop stopped while it was still showing, such as when
        // the frame appeared.
        if(splash.isVisible())
            splash.dispose();
    }

    /**
     * Starts a thread that runs until frame.m_bClosed is set and, while m_bBlockAll is not set,
     * takes at most one entry from the "file_ready" queue per second.
     */
    public void pollFileOpenRequest()
    {
        Thread pollingThread = new Thread(new Runnable() {

            public final void run()
            {
                try
                {
                    while(!frame.m_bClosed) 
                    {
                        Thread.sleep(1000L);
                        if(!frame.m_bBlockAll)
                        {
                            Preferences prefs = HOBOware.getPreferences();
                            // Another start of the program adds to the queue from its own VM; sync reads it in.
                            try { prefs.sync(); } catch(java.util.prefs.BackingStoreException bse) { }
                            String fileData = prefs.get("file_ready", PreferencesDialog.strFILE_READY);
                            if(fileData != null && !fileData.equals(""))
                            {
                                String fileToOpen = fileData;
                                // The queue is a single string of names joined by the delimiter;
                                // for "a.hobo" then "b.hproj" joined this way, "a.hobo" is opened
                                // now and "b.hproj" is written back for the next pass.
                                int delimIndex = fileData.indexOf(PreferencesDialog.FILE_READY_DELIMITER);
                                if(delimIndex > 0)
                                {
                                    fileToOpen = fileData.substring(0, delimIndex);
                                    prefs.put("file_ready", fileData.substring(fileData.indexOf(PreferencesDialog.FILE_READY_DELIMITER) + 1, fileData.length()));
                                } else
                                {
                                    // Without a delimiter, or with one at index 0, the whole
                                    // string is taken as a single name and the queue is cleared.
                                    prefs.put("file_ready", "");
                                }
                                final String requestedFile = fileToOpen;
                                // Opening is posted to the event thread because it touches the
                                // frame's Swing components, while this thread goes back to
                                // sleeping.
                                SwingUtilities.invokeLater(new Runnable() {

                                    public final void run()
                                    {
                                frame.toFront();
                                int dotIndex = requestedFile.lastIndexOf('.');
                                // Unlike the constructor, a name without a dot gets an empty
                                // extension, which matches none of the tests below, so nothing is
                                // opened.
                                String ext = dotIndex != -1 ? requestedFile.substring(dotIndex, requestedFile.length()) : "";
                                String test = ext.toLowerCase();
                                if(test.indexOf("hobo".substring(0, 2)) != -1 || test.indexOf("hsec".substring(0, 2)) != -1)
                                    frame.handleOpenFilePC(requestedFile, 0);
                                else
                                if(test.indexOf("hproj".substring(0, 2)) != -1)
                                    frame.handleOpenFilePC(requestedFile, 4);
                                else
                                if((test.indexOf("dtf".substring(0, 2)) != -1 || test.indexOf("dsec".substring(0, 2)) != -1) && MilebexFrame.ENABLE_SERIAL)
                                    frame.handleOpenFilePC(requestedFile, 0);
                                    }

                                });
                            }
                        }
                    }
                }
                catch(InterruptedException e)
                {
                    OSwingUtilities.printStackTrace(e, frame.m_OSystem);
                }
            }

        });
        pollingThread.setName("Open File Request Thread");
        pollingThread.start();
    }

    /**
     * Static bridge used by the splash thread's Runnable to call the private
     * showSplashScreenThread on this instance.
     */
    static void startSplashScreenThread(Milebex app)
    {
        app.showSplashScreenThread();
    }


}
