/*
 * Builds and runs the program's main window and is the hub that the other windows call back into.
 * The constructor opens the preferences root, creates m_OSystem, routes the close box to
 * exitApplication, builds the menus and loads Data Assistant jars. Device menu items go through
 * selectLogger, whose dialog is given an ACTION_ constant. m_OLogger and m_ODevice hold the
 * current logger and device: opening or importing a file, setDeviceAndLogger and
 * forceOffloadUSBLogger replace them, and the launch, status, stop and readout jobs use them. Jobs
 * that talk to a logger for long run on worker threads, with setAllBlocked and the status bar
 * keeping the user out meanwhile, and they report back to the event thread through
 * SwingUtilities.invokeLater. The nested OExportDialog gathers export choices, which
 * saveToMultiExcel reads once that modal window closes.
 */
package Milebex;

import RalreVan.ODataSet;
import RalreVan.ODevice;
import RalreVan.OIO;
import RalreVan.OLaunchParameters;
import RalreVan.OLogger;
import RalreVan.OLoggerOSER;
import RalreVan.OLoggerUSBEvt;
import RalreVan.OMeasurement;
import RalreVan.OMessageLibrary;
import RalreVan.OMessenger;
import RalreVan.OException;
import RalreVan.OnsetSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AbstractDocument;

/**
 * The program's main window: its menus reach every job (files, devices, plots, tools, help),
 * it holds the current device and logger, the preferences root and the device library, and it
 * saves its place and size when it closes.
 */
public class MilebexFrame extends JFrame
{
    // Build switches for the device kinds and the raw display modes.
    public static boolean ENABLE_SERIAL = true;
    public static boolean ENABLE_TCP = true;
    public static boolean ENABLE_RAW_MEASUREMENT_MODE = false;
    public static boolean ENABLE_RAW_PRESSURE = false;

    /**
     * Colour of the status-bar progress bar and of the bar in the launch progress window.
     */
    public static final Color PROGRESS_COLOR = new Color(51, 102, 204);
    public static final Color EVEN_COLOR = Color.white;
    public static final Color ODD_COLOR = new Color(237, 243, 254);

    // Resource paths of the help button icons used on the Mac.
    public static final String HELP_PNG = "Milebex/Images/help.png";
    public static final String HELP_HOVER_PNG = "Milebex/Images/help_hover.png";
    public static final String HELP_PRESSED_PNG = "Milebex/Images/help_pressed.png";

    // Device actions handed to SelectDeviceDialog2 and back to deviceSelectedCallback.
    public static final int ACTION_SELECT = -1;
    /**
     * The negative actions and ACTION_EEPROM have no case in deviceSelectedCallback and fall
     * through its default without effect; showEEPROMDialog, forceOffloadUSBLogger and
     * updateUSBFirmware take the chosen ODevice directly instead.
     */
    public static final int ACTION_FORCE_OFFLOAD = -2;
    public static final int ACTION_FIRMWARE = -3;
    /**
     * deviceSelectedCallback switches on these non-negative values; besides them, any action of 10
     * or more also leads to a readout there.
     */
    public static final int ACTION_LAUNCH = 0;
    public static final int ACTION_STATUS = 1;
    public static final int ACTION_READOUT = 2;
    public static final int ACTION_STOP = 3;
    public static final int ACTION_EEPROM = 4;
    public static final int ACTION_SENSORS = 5;
    public static final int ACTION_SHUTTLE = 6;

    /** Number of entries kept in the recent files menu. */
    public static final int MAX_RECENT_FILES = 5;

    /**
     * Created in the constructor before anything is logged; it writes the log messages and creates
     * the logger objects for devices.
     */
    public OnsetSystem m_OSystem;
    /**
     * The same Preferences node as the static one that getPreferences returns, so reading through
     * either gives the same values.
     */
    public Preferences m_UserPrefs;
    /**
     * The current logger, null until a file is opened or imported or a device is chosen; every
     * device job and the plot setup read it.
     */
    public OLogger m_OLogger;
    /**
     * The device that m_OLogger belongs to; it is set together with the logger, except by
     * forceOffloadUSBLogger, which changes only this one.
     */
    public ODevice m_ODevice;

    /**
     * Set by exitApplication before the window goes away; volatile, so a thread other than the
     * event thread reads the latest value.
     */
    public volatile boolean m_bClosed = false;
    /**
     * Mirrors the last setAllBlocked call; volatile for the same reason as m_bClosed.
     */
    public volatile boolean m_bBlockAll = false;
    /**
     * Fixed at construction from isOnMac; OExportDialog reads it to give its help button icons
     * instead of text.
     */
    public boolean m_bOnMac;
    /**
     * Only stored here, from the constructor's argument.
     */
    public boolean m_bManufLaunch;
    public boolean m_bShuttleLaunched = false;

    // Data Assistants and measurement classes loaded from the Processors folder.
    public ArrayList m_oProcessorList = new ArrayList();
    /**
     * Objects from the Processors jars that are OMeasurement but not OProcessor; loadProcessors
     * puts every OProcessor into m_oProcessorList before this test is reached.
     */
    public ArrayList m_oMeasurementList = new ArrayList();
    /**
     * The launch progress window while a launch runs; killProgress disposes it and clears the
     * field, which is what ends the modal wait in launchOKClicked.
     */
    public JDialog m_ProgressDialog;

    /**
     * The progress bar at the right of the status line; readoutLogger and stopLogger show it and
     * killProgress hides it again.
     */
    public JProgressBar m_bar = new JProgressBar();
    /**
     * The status line; the OMessenger objects of the launch and of the firmware update write into
     * it as well.
     */
    public JLabel jLabelStatus = new JLabel("Ready.");
    /**
     * The large centred text of the window, changed through updateDeviceCallback.
     */
    JLabel jLabelDevice = new JLabel("No device selected.");
    public JCheckBoxMenuItem useSerialNumberOption = new JCheckBoxMenuItem("Use Serial Number as Description");

    /**
     * Built on first use by getPlotManager; exitApplication tests the field itself so that no plot
     * manager is made only to be hidden.
     */
    OPlotManager m_PlotManager;
    /**
     * Handed in by setLaunchParameters; launchOKClicked reads it, so it must be set before Start
     * is pressed in a launch window.
     */
    OLaunchParameters m_LaunchParameters;
    /**
     * The most recent readout window, kept so that getStaticTemp can make it the owner of its
     * question.
     */
    ReadoutDialog m_ReadoutDialog;
    /**
     * Raised only through setNumberOfUntitledPlots; never lowered here.
     */
    int m_iUntitledPlots = 0;
    ThreadGroup m_ThreadGroup = new ThreadGroup("Milebex Threads");

    /**
     * Refilled from the preferences by rebuildRecentMenu every time the list changes.
     */
    JMenu recentMenu = new JMenu("Recent Files");
    /**
     * A field rather than a local so that setSaveHoboFileEnabled can switch it; it starts
     * disabled.
     */
    JMenuItem saveItem = new JMenuItem("Save");
    /**
     * A field so that its visibility can be set after its items are added; it is shown only when
     * the DevToolsMenu property is on.
     */
    JMenu toolsMenu = new JMenu("Tools");

    public MilebexFrame(boolean bManufLaunch)
    {
        super(Milebex.getFullApplicationName());
        m_bManufLaunch = bManufLaunch;
        m_bOnMac = isOnMac();
        // The preferences root is made once and shared: a lite build keeps its settings in a node
        // of its own, so the two builds do not read each other's values.
        if (HOBOware.m_UserPrefs == null)
            HOBOware.m_UserPrefs = Preferences.userRoot().node(HOBOware.isLiteVersion() ? "/MilebexLite" : "/Milebex");
        m_UserPrefs = HOBOware.m_UserPrefs;
        // The system object gets the frame and must exist before the logging call below and before
        // anything in initComponents or loadProcessors logs.
        m_OSystem = new OnsetSystem(this);
        m_OSystem.writeLoggingMessage("Starting " + Milebex.getFullApplicationName() + " " + Milebex.getApplicationVersion());

        // With DO_NOTHING_ON_CLOSE the close box does not end the program by itself; the listener
        // sends it through exitApplication, which saves the geometry first.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                exitApplication();
            }
        });
        // Builds the menus, which already calls getPlotManager for the grid items, so the plot
        // manager exists once the constructor returns.
        initComponents();
        // Runs after the window is built, so a jar that fails to load is only logged and leaves
        // the menus intact.
        loadProcessors();
    }

    // =========================================================================
    // Window
    // =========================================================================

    void initComponents()
    {
        // The menu bar is set before the panels so that setAllBlocked finds it whenever it is
        // called later.
        setJMenuBar(createMenuBar());

        JPanel devicePanel = new JPanel(new BorderLayout());
        devicePanel.setBorder(new EmptyBorder(14, 14, 14, 14));
        jLabelDevice.setHorizontalAlignment(JLabel.CENTER);
        devicePanel.add(jLabelDevice, BorderLayout.CENTER);

        JPanel statusPanel = new JPanel(new BorderLayout(5, 0));
        statusPanel.setBorder(new EmptyBorder(2, 5, 2, 5));
        m_bar.setForeground(PROGRESS_COLOR);
        statusPanel.add(jLabelStatus, BorderLayout.CENTER);
        statusPanel.add(m_bar, BorderLayout.EAST);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(devicePanel, BorderLayout.CENTER);
        getContentPane().add(statusPanel, BorderLayout.SOUTH);
        // Only a preferred size; it becomes the real size when the frame is packed.
        setPreferredSize(new Dimension(560, 220));
    }

    JMenuBar createMenuBar()
    {
        JMenuBar bar = new JMenuBar();

        JMenu fileMenu = new JMenu("File");
        // menuItem turns the key into an accelerator with the platform's shortcut modifier; a key
        // of 0 gives an item without one.
        fileMenu.add(menuItem("Open Datafile...", KeyEvent.VK_O, new ActionListener() {
            public void actionPerformed(ActionEvent e) { openFile(); }
        }));
        fileMenu.add(menuItem("Import Text File...", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) { importTextFile(); }
        }));
        // The Save item is wired by hand because it is the field that setSaveHoboFileEnabled
        // switches on and off.
        saveItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { saveHoboFile(); }
        });
        saveItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        saveItem.setEnabled(false);
        fileMenu.add(saveItem);
        fileMenu.add(menuItem("Export Table Data...", KeyEvent.VK_E, new ActionListener() {
            // With a null file name the export names its files after the description of the plot
            // in front.
            public void actionPerformed(ActionEvent e) { saveToMultiExcel(null); }
        }));
        fileMenu.addSeparator();
        fileMenu.add(menuItem("Preferences...", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) { showPreferences(); }
        }));
        fileMenu.addSeparator();
        fileMenu.add(recentMenu);
        // Fills the recent files submenu from the preferences as the program starts.
        rebuildRecentMenu();
        fileMenu.addSeparator();
        fileMenu.add(menuItem("Exit", KeyEvent.VK_Q, new ActionListener() {
            public void actionPerformed(ActionEvent e) { exitApplication(); }
        }));
        bar.add(fileMenu);

        JMenu deviceMenu = new JMenu("Device");
        // Each device item opens the device chooser with its action; the job itself starts only
        // after a device is chosen.
        deviceMenu.add(deviceItem("Select Device...", ACTION_SELECT));
        deviceMenu.addSeparator();
        deviceMenu.add(deviceItem("Launch...", ACTION_LAUNCH));
        deviceMenu.add(deviceItem("Status...", ACTION_STATUS));
        deviceMenu.add(deviceItem("Readout...", ACTION_READOUT));
        deviceMenu.add(deviceItem("Stop...", ACTION_STOP));
        deviceMenu.addSeparator();
        deviceMenu.add(deviceItem("Manage Shuttle...", ACTION_SHUTTLE));
        deviceMenu.add(deviceItem("Select Sensors...", ACTION_SENSORS));
        deviceMenu.addSeparator();
        deviceMenu.add(useSerialNumberOption);
        bar.add(deviceMenu);

        JMenu plotMenu = new JMenu("Plot");
        plotMenu.add(menuItem("Show Plots", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) { getPlotManager().setPlotContainerVisible(true); }
        }));
        plotMenu.addSeparator();
        // The key code is handed to selectPlotTool to name the tool; these items get no
        // accelerator, since menuItem is called with 0.
        plotMenu.add(plotToolItem("Pointer Tool", KeyEvent.VK_A));
        plotMenu.add(plotToolItem("Zoom Tool", KeyEvent.VK_Z));
        plotMenu.add(plotToolItem("Hand Tool", KeyEvent.VK_H));
        plotMenu.add(plotToolItem("Cross-hair Tool", KeyEvent.VK_C));
        // the statistics tool is not part of the lite version
        if (!HOBOware.isLiteVersion())
            plotMenu.add(plotToolItem("Statistics Tool", KeyEvent.VK_S));
        plotMenu.addSeparator();
        plotMenu.add(menuItem("Show Graph at Full Scale", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) { getPlotManager().showFullScale(); }
        }));
        plotMenu.add(menuItem("Add Graph Label...", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) { getPlotManager().addLabel(); }
        }));
        plotMenu.add(menuItem("Filter Series...", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) { getPlotManager().filterSelectedSeries(); }
        }));
        plotMenu.add(menuItem("Copy Series", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) { getPlotManager().copySeries(); }
        }));
        plotMenu.add(menuItem("Paste Series", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) { getPlotManager().pasteSeries(); }
        }));
        plotMenu.addSeparator();
        // The grid check boxes are items owned by the plot manager, so this line creates the
        // manager if it does not yet exist.
        plotMenu.add(getPlotManager().horizontalGridItem);
        plotMenu.add(getPlotManager().verticalGridItem);
        plotMenu.addSeparator();
        plotMenu.add(menuItem("Save Project...", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) { getPlotManager().savePlotProject(); }
        }));
        plotMenu.add(menuItem("Print Plot...", KeyEvent.VK_P, new ActionListener() {
            public void actionPerformed(ActionEvent e) { getPlotManager().printFocusedPlot(); }
        }));
        plotMenu.add(menuItem("Close Plot", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) { getPlotManager().closeFocusedPlot(); }
        }));
        bar.add(plotMenu);

        toolsMenu.add(menuItem("USB Command Console...", 0, new ActionListener() {
            // The consoles are opened non-modal, so the main window stays usable beside them.
            public void actionPerformed(ActionEvent e) { new USBCommandConsole(MilebexFrame.this, false).showWindow(); }
        }));
        toolsMenu.add(menuItem("HT Command Console...", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) { new HTCommandConsole(MilebexFrame.this, false).showWindow(); }
        }));
        toolsMenu.add(menuItem("OSER Command Console...", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) { new OSERCommandConsole(MilebexFrame.this, false).showWindow(); }
        }));
        toolsMenu.addSeparator();
        toolsMenu.add(menuItem("Calibrate Accelerometer...", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) { showCalibrationDialog(); }
        }));
        toolsMenu.add(deviceItem("View EEPROM...", ACTION_EEPROM));
        toolsMenu.add(deviceItem("Force Offload...", ACTION_FORCE_OFFLOAD));
        toolsMenu.add(deviceItem("Update Firmware...", ACTION_FIRMWARE));
        // Hidden by default; the items stay in the menu, only the menu is not shown.
        toolsMenu.setVisible(isPropertyOn("DevToolsMenu"));
        bar.add(toolsMenu);

        JMenu helpMenu = new JMenu("Help");
        helpMenu.add(menuItem(Milebex.getApplicationName() + " Help", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) { showWebHelp("index.htm"); }
        }));
        helpMenu.add(menuItem("Check for Updates...", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // The check reads a network address, so it runs off the event thread;
                // checkForUpdate shows its result through invokeLater.
                new Thread(new Runnable() {
                    public void run() { checkForUpdate(true); }
                }, "Update Check Thread").start();
            }
        }));
        helpMenu.addSeparator();
        helpMenu.add(menuItem("About " + Milebex.getApplicationName(), 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) { showAbout(); }
        }));
        bar.add(helpMenu);
        return bar;
    }

    /**
     * The shortcut mask is the platform's menu key, for example Ctrl on Windows and Command on the
     * Mac, combined with the given key.
     */
    JMenuItem menuItem(String text, int key, ActionListener action)
    {
        JMenuItem item = new JMenuItem(text);
        if (key != 0)
            item.setAccelerator(javax.swing.KeyStroke.getKeyStroke(key, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        item.addActionListener(action);
        return item;
    }

    /**
     * The action is final so that the listener made here can pass it to selectLogger when the item
     * is picked.
     */
    JMenuItem deviceItem(String text, final int deviceAction)
    {
        return menuItem(text, 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) { selectLogger(deviceAction); }
        });
    }

    JMenuItem plotToolItem(String text, final int keyCode)
    {
        return menuItem(text, 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) { getPlotManager().selectPlotTool(keyCode); }
        });
    }

    /** A property from the command line or hoboware.properties counts as on for true, on, yes or 1. */
    static boolean isPropertyOn(String name)
    {
        // System properties come from the command line or from what the start loads into them; an
        // unset property counts as off.
        String value = System.getProperty(name);
        if (value == null)
            return false;
        value = value.trim();
        // The value is trimmed and compared without case, so " Yes " is on and "2" or "enabled" is
        // off.
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("on") || value.equalsIgnoreCase("yes") || value.equals("1");
    }

    /**
     * Saves the window's place and size to the preferences the start reads back, stops the
     * file-open polling and ends the program.
     */
    public void exitApplication()
    {
        // The geometry is saved first, while the frame still has its place and size.
        saveWindowGeometry();
        // Set before dispose so that any loop watching m_bClosed sees it while the window is going
        // away.
        m_bClosed = true;
        // Hides the plot windows only if a plot manager was ever made.
        if (m_PlotManager != null)
            m_PlotManager.setPlotContainerVisible(false);
        dispose();
        // System.exit ends every thread, including a launch, stop or update thread still running.
        System.exit(Milebex.ERR_NORMAL);
    }

    void saveWindowGeometry()
    {
        // The keys live in the root node; the program's start reads them back to place the window.
        Preferences prefs = getPreferences();
        prefs.putDouble("frame_x_location", getLocation().getX());
        prefs.putDouble("frame_y_location", getLocation().getY());
        prefs.putInt("frame_width", getWidth());
        prefs.putInt("frame_height", getHeight());
        try
        {
            // Flushed at once because System.exit follows; a failure is only logged and the
            // program still ends.
            prefs.flush();
        }
        catch (BackingStoreException e)
        {
            OSwingUtilities.printStackTrace(e, m_OSystem);
        }
    }

    // =========================================================================
    // Shared state
    // =========================================================================

    public Preferences getPreferences()
    {
        // Returns the shared static node, not m_UserPrefs, though both point to the same node once
        // the constructor has run.
        return HOBOware.m_UserPrefs;
    }

    public OnsetSystem getOnsetSystem()
    {
        return m_OSystem;
    }

    public OLogger getOLogger()
    {
        return m_OLogger;
    }

    public ODevice getODevice()
    {
        return m_ODevice;
    }

    public ThreadGroup getThreadGroup()
    {
        return m_ThreadGroup;
    }

    public static boolean isOnMac()
    {
        // The mrj.version property is set only by the Mac's Java runtime, so its presence marks
        // the Mac.
        return System.getProperty("mrj.version") != null;
    }

    /** True when values are shown in US units (°F ...), false for SI. */
    public boolean getUnitsPreference()
    {
        // An unset preference counts as US units.
        return getPreferences().getBoolean("us_units", true);
    }

    /**
     * A new formatter for dates and times in the year and time formats chosen in the
     * preferences. Styles 0-3 (DateFormat.FULL ... SHORT) give date and time, the longer ones
     * with the zone; 100 the date, 101 the short date, 103 the time and 104 the time with zone.
     */
    public SimpleDateFormat getDateFormat(int style)
    {
        Preferences general = getPreferences().node(PreferencesDialog.GENERAL);
        // Both settings come from the GENERAL node, with a two-digit year and twelve-hour time
        // when unset.
        boolean fourDigitYear = general.getInt("year_format", PreferencesDialog.TWO_DIGIT_YEAR) == PreferencesDialog.FOUR_DIGIT_YEAR;
        boolean hours24 = general.getInt("time_format", PreferencesDialog.TWELVE_HOUR_TIME) == PreferencesDialog.TWENTYFOUR_HOUR_TIME;
        String date = fourDigitYear ? "MM/dd/yyyy" : "MM/dd/yy";
        String time = hours24 ? "HH:mm:ss" : "hh:mm:ss a";
        String pattern;
        // For example, style 3 with a four-digit year and twelve-hour time gives "MM/dd/yyyy
        // hh:mm:ss a"; styles 0, 1, 2 and any unlisted value such as 102 get the default with the
        // zone; 101 always has a two-digit year.
        switch (style)
        {
            case 100: pattern = date; break;
            case 101: pattern = "MM/dd/yy"; break;
            case 103: pattern = time; break;
            case 104: pattern = time + " z"; break;
            case 3: pattern = date + " " + time; break;
            default: pattern = date + " " + time + " z"; break;
        }
        // A new formatter on each call, since SimpleDateFormat keeps state while it formats and
        // must not be shared between threads.
        return new SimpleDateFormat(pattern);
    }

    /**
     * The folder of the program (see Milebex.getAppFolderPath) with the named subfolder,
     * ending in a separator.
     */
    public String getAppFolderPath(String subFolder)
    {
        String sep = System.getProperty("file.separator");
        String base;
        CodeSource source = getClass().getProtectionDomain().getCodeSource();
        // The code source is the jar or class folder the frame was loaded from; it is absent only
        // in unusual class loaders, which leave the string empty.
        String codeSourceStr = (source == null) ? "" : source.getLocation().getPath();
        // toURI().getPath() decodes escapes such as %20 for spaces; if the URL cannot be made a
        // URI, the raw URL path is kept.
        if (source != null)
            try { codeSourceStr = source.getLocation().toURI().getPath(); } catch (java.net.URISyntaxException use) { }
        // Inside a Mac application bundle the folders sit under Contents/Resources/Java:
        // "/Apps/X.app/Contents/Java/a.jar" gives "/Apps/X.app/Contents/Resources/Java/"; anywhere
        // else the working folder is the base.
        int appNameIndex = codeSourceStr.indexOf(".app/");
        if (appNameIndex != -1)
            base = codeSourceStr.substring(0, appNameIndex + 5) + "Contents/Resources/Java/";
        else
            base = System.getProperty("user.dir") + sep;
        // The result always ends in a separator, for example "<user.dir>/Help/" for "Help".
        return base + subFolder + sep;
    }

    /** Blocks (or frees) the menus while a job owns the logger. */
    public void setAllBlocked(boolean bBlocked)
    {
        // The flag is set before the menus change, so code checking it during the change already
        // sees the new state.
        m_bBlockAll = bBlocked;
        JMenuBar menuBar = getJMenuBar();
        if (menuBar != null)
        {
            // Only the top-level menus are switched; their items keep their own state for when the
            // menus are freed.
            for (int i = 0; i < menuBar.getMenuCount(); i++)
                menuBar.getMenu(i).setEnabled(!bBlocked);
        }
        // The components of the window itself are switched as well, through the shared utility.
        OSwingUtilities.setComponentsState(this, !bBlocked);
    }

    /** Hides the progress bar; with bReset the status line goes back to "Ready.". */
    public void killProgress(boolean bReset)
    {
        // Indeterminate mode is turned off so the next caller that shows the bar starts from a
        // plain bar.
        m_bar.setIndeterminate(false);
        m_bar.setVisible(false);
        if (bReset)
            jLabelStatus.setText("Ready.");
        // Disposing the launch progress window ends its modal setVisible call, which lets
        // launchOKClicked go on to report the result.
        if (m_ProgressDialog != null)
        {
            m_ProgressDialog.dispose();
            m_ProgressDialog = null;
        }
    }

    public void setReady()
    {
        // Brings back the normal cursor after a wait cursor and clears the status line and
        // progress bar.
        setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        killProgress(true);
    }

    public void updateDeviceCount(int count)
    {
        // 1 gives "1 device found.", while 0 and 2 give "0 devices found." and "2 devices found.".
        jLabelStatus.setText(count + (count == 1 ? " device found." : " devices found."));
    }

    public void updateDeviceCallback(String deviceInformation)
    {
        jLabelDevice.setText(deviceInformation);
    }

    public static Icon getDeviceImage(int pid, String description, boolean bLarge)
    {
        // The picture is looked up by product id: product 340 in large size is
        // "Milebex/Images/Devices/340_large.png"; the description plays no part.
        URL url = ClassLoader.getSystemResource("Milebex/Images/Devices/" + pid + (bLarge ? "_large" : "") + ".png");
        if (url == null)
            return null;
        // A missing picture gives null above, so callers must accept a null icon.
        return new ImageIcon(Toolkit.getDefaultToolkit().getImage(url));
    }

    public static void playAudio(int sound)
    {
        // Every sound value gives the same system beep.
        Toolkit.getDefaultToolkit().beep();
    }

    // =========================================================================
    // Start: updates, setup, Data Assistants
    // =========================================================================

    /**
     * Checks for a newer version in the background when the preference asks for it. The place
     * to ask is given by the UpdateURL property (no built-in address): a text file whose first
     * line is the newest version, e.g. "2.6.0".
     */
    public void initUpdateCheck()
    {
        if (getPreferences().node(PreferencesDialog.GENERAL).getBoolean("check_for_updates", true)
                && System.getProperty("UpdateURL") != null)
        {
            // The check runs on its own thread so the start of the program does not wait on the
            // network.
            Thread updateThread = new Thread(new Runnable() {
                public void run()
                {
                    checkForUpdate(false);
                }
            });
            updateThread.setName("Update Check Thread");
            updateThread.start();
        }
    }

    /**
     * With bReport, every outcome is shown; otherwise only an available update is. Returns the
     * newer version found, or null.
     */
    public String checkForUpdate(final boolean bReport)
    {
        // Read again here because the Help menu calls this method without the test done in
        // initUpdateCheck.
        String updateURL = System.getProperty("UpdateURL");
        String newest = null;
        int message;
        if (updateURL == null)
        {
            message = UIMessageLibrary.NO_INTERNET_CONNECTION;
        }
        else
        {
            try
            {
                // Only the first line is read; the stream is closed in the finally block even when
                // that read fails.
                BufferedReader in = new BufferedReader(new InputStreamReader(new URL(updateURL).openStream()));
                String line;
                try
                {
                    line = in.readLine();
                }
                finally
                {
                    in.close();
                }
                // An empty or blank first line means the update file says nothing usable.
                if (line == null || line.trim().length() == 0)
                    message = UIMessageLibrary.INVALID_UPDATE;
                else if (OnsetSystem.removeTheChars(line.trim(), '.') > Milebex.getApplicationVersionAsInt())
                {
                    // Reached only when the first line, with its dots removed by removeTheChars,
                    // is larger than the running version as a number; the trimmed line is what the
                    // method returns.
                    newest = line.trim();
                    message = UIMessageLibrary.APPN_UPDATE_AVAILABLE;
                }
                else
                    message = UIMessageLibrary.NO_UPDATE_AVAILABLE;
            }
            catch (NumberFormatException e)
            {
                // A NumberFormatException while comparing the versions counts as an unusable
                // update file, not as a lost connection.
                message = UIMessageLibrary.INVALID_UPDATE;
            }
            catch (Exception e)
            {
                // Any other failure, such as a malformed address or a network error, is reported
                // as no connection.
                message = UIMessageLibrary.NO_INTERNET_CONNECTION;
            }
        }
        // Every outcome is logged, whether or not it is shown.
        m_OSystem.writeLoggingMessage("Update check: " + UIMessageLibrary.getMessage(message));
        // A silent check at start shows nothing unless a newer version was found; a check from the
        // menu shows every outcome.
        if (bReport || newest != null)
        {
            final boolean bAvailable = (newest != null);
            // When an update exists the address of the update file is added, so the user knows
            // where it came from.
            final String text = bAvailable ? UIMessageLibrary.getMessage(message) + "\n" + updateURL
                    : UIMessageLibrary.getMessage(message);
            // This can run on the update thread, so the message is posted to the event thread,
            // where Swing dialogs must be shown.
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    JOptionPane.showMessageDialog(MilebexFrame.this, text, bAvailable
                            ? UIMessageLibrary.getMessage(UIMessageLibrary.UPDATE_TITLE) : "Check for Updates",
                            JOptionPane.INFORMATION_MESSAGE);
                }
            });
        }
        return newest;
    }

    /**
     * First start only: makes the folders the program saves into (data and export) and records
     * them in the preferences, then marks the setup as done.
     */
    public void runSetupAssistant()
    {
        Preferences general = getPreferences().node(PreferencesDialog.GENERAL);
        // After the first successful run the flag is set and later starts return at once.
        if (general.getBoolean("setup_complete", false))
            return;
        m_OSystem.writeLoggingMessage("Running the setup assistant");
        // The stored folders are used if present, else the defaults of the preferences window.
        String dataDir = getPreferences().get("data_directory", PreferencesDialog.strDATA_DIRECTORY);
        String exportDir = getPreferences().get("xls_directory", PreferencesDialog.strXLS_DIRECTORY);
        new File(dataDir).mkdirs();
        new File(exportDir).mkdirs();
        // The paths are written back so that they are stored even when they came from the
        // defaults.
        getPreferences().put("data_directory", dataDir);
        getPreferences().put("xls_directory", exportDir);
        // The flag is set only after the folders were made and the paths recorded.
        general.putBoolean("setup_complete", true);
        try
        {
            // The whole preference tree is flushed now; a failure is only logged and setup is
            // still marked done in memory.
            getPreferences().flush();
        }
        catch (BackingStoreException e)
        {
            OSwingUtilities.printStackTrace(e, m_OSystem);
        }
    }

    /**
     * Loads the Data Assistants (and measurement classes) found in the jars of the Processors
     * folder, the way OPlotDialog installs one.
     */
    void loadProcessors()
    {
        // The folder is found the same way as the Help folder, through getAppFolderPath.
        File folder = new File(getAppFolderPath("Processors"));
        File[] jars = folder.listFiles();
        // listFiles gives null when the folder does not exist or cannot be read, and then nothing
        // is loaded.
        if (jars == null)
            return;
        for (int i = 0; i < jars.length; i++)
        {
            // Only jar files are looked at; other files in the folder are passed over.
            if (!jars[i].getName().endsWith(".jar"))
                continue;
            try
            {
                // Each jar gets its own class loader, so its classes are found through that jar
                // and the program's own classes.
                URLClassLoader loader = new URLClassLoader(new URL[] { jars[i].toURI().toURL() });
                JarFile jarFile = new JarFile(jars[i]);
                Enumeration entries = jarFile.entries();
                while (entries.hasMoreElements())
                {
                    String name = ((JarEntry) entries.nextElement()).getName();
                    // Skips resources and nested or anonymous classes, whose names hold '$'; only
                    // top-level classes are tried.
                    if (!name.endsWith(".class") || name.indexOf('$') != -1)
                        continue;
                    // The entry name becomes a class name: "tools/Wind.class" loses its
                    // 6-character ".class" and becomes "tools.Wind".
                    String className = name.substring(0, name.length() - 6).replace('/', '.');
                    try
                    {
                        // newInstance needs a public constructor without arguments; an abstract
                        // class, an interface or a failing constructor lands in the Throwable
                        // catch and is logged, and the other classes are still tried.
                        Object object = loader.loadClass(className).newInstance();
                        if (object instanceof OProcessor)
                            m_oProcessorList.add(object);
                        else if (object instanceof OMeasurement)
                            m_oMeasurementList.add(object);
                    }
                    catch (Throwable t)
                    {
                        m_OSystem.writeLoggingMessage("Skipped " + className + ": " + t);
                    }
                }
                jarFile.close();
            }
            catch (Exception e)
            {
                // A jar that cannot be opened is logged and the loop goes on with the next one.
                OSwingUtilities.printStackTrace(e, m_OSystem);
            }
        }
    }

    // =========================================================================
    // Files
    // =========================================================================

    public void openFile()
    {
        // The serial-logger file kinds are offered only when ENABLE_SERIAL is on.
        String[] extensions = ENABLE_SERIAL ? new String[] { "hobo", "hsec", "hproj", "dtf", "dsec" }
                : new String[] { "hobo", "hsec", "hproj" };
        JFileChooser chooser = new JFileChooser(OSwingUtilities.getDefaultDataDirectory(this));
        chooser.setFileFilter(new HoboFileFilter(extensions, "Data Files"));
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        // The chosen file goes through the same extension rules as a file picked from the recent
        // files menu.
        openFileByName(chooser.getSelectedFile().getPath());
    }

    /** Opens a file with the mode its extension calls for (the rule of Milebex's start). */
    void openFileByName(String path)
    {
        // The extension keeps its dot and is lower-cased: "C:\data\Run.HPROJ" gives ".hproj"; a
        // path without a dot gives an empty string.
        String ext = (path.lastIndexOf('.') == -1) ? "" : path.substring(path.lastIndexOf('.')).toLowerCase();
        // The tests look for pieces of the extension and their order matters: ".hproj" holds "hp"
        // and opens as a project (mode 4), ".hobo" and ".hsec" open as data (mode 0), and ".dtf"
        // or ".dsec" only when ENABLE_SERIAL is on; anything else is refused.
        if (ext.indexOf("hp") != -1)
            handleOpenFilePC(path, 4);
        else if (ext.indexOf("ho") != -1 || ext.indexOf("hs") != -1)
            handleOpenFilePC(path, 0);
        else if ((ext.indexOf("dt") != -1 || ext.indexOf("ds") != -1) && ENABLE_SERIAL)
            handleOpenFilePC(path, 0);
        else
            JOptionPane.showMessageDialog(this, "Unknown file type: " + path, "Open File", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Opens a saved file: mode 0 for data files (.hobo/.hsec, and .dtf/.dsec for serial
     * loggers), mode 4 for a plot project file. Runs on the event thread.
     */
    public void handleOpenFilePC(final String strPath, final int mode)
    {
        // A call from another thread is posted to the event thread and returns at once, so the
        // caller does not wait for the file to open.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    handleOpenFilePC(strPath, mode);
                }
            });
            return;
        }
        m_OSystem.writeLoggingMessage("Open file " + strPath + " (mode " + mode + ")");
        File file = new File(strPath);
        // isFile is false for a missing path and for a folder, and both end here.
        if (!file.isFile())
        {
            JOptionPane.showMessageDialog(this, "The file " + strPath + " cannot be found.", "Open File", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // A project is opened by the plot manager alone, so the current logger and device stay as
        // they were and the menus are not blocked.
        if (mode == 4)
        {
            // a project file holds a saved plot view
            if (getPlotManager().openPlotView(file.getPath()))
            {
                // The path enters the recent files only when the project view opened.
                addRecentFile(file.getPath());
                jLabelStatus.setText("Project opened: " + file.getPath());
            }
            return;
        }
        // The menus are blocked while the file is read; the finally block frees them on every way
        // out.
        setAllBlocked(true);
        try
        {
            OIO oio = new OIO(m_OSystem);
            OLogger logger = oio.read(file, true);
            // A null result ends with a message; the current logger and device stay unchanged.
            if (logger == null)
            {
                JOptionPane.showMessageDialog(this, "The file " + file.getName() + " could not be read.", "Open File", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The current logger and device are replaced only after a successful read.
            m_OLogger = logger;
            m_ODevice = oio.getDevice();
            addRecentFile(file.getPath());
            jLabelStatus.setText((logger.isSigned() ? "Signed file opened: " : "File opened: ") + file.getPath());
            // The menus are freed before the plot is built; the finally block frees them again,
            // which changes nothing here.
            setAllBlocked(false);
            // Serial loggers' plots are of type 5, the others of type 0 (as after a readout).
            getPlotManager().addPlotControl(logger.getDataSet(), null, file.getName(), null,
                    (logger instanceof OLoggerOSER) ? 5 : 0, false);
        }
        catch (Exception e)
        {
            // OIO.read throws "CANCELED" when the user chose not to load an altered signed file.
            if ("CANCELED".equals(e.getMessage()))
            {
                // The user declined an altered signed file, so only the status line says so and no
                // error window is shown.
                jLabelStatus.setText("Not opened: " + file.getPath());
                return;
            }
            // Any other failure is logged with its stack trace and shown with its message.
            OSwingUtilities.printStackTrace(e, m_OSystem);
            JOptionPane.showMessageDialog(this, "Error opening " + file.getName() + ":\n" + e.getMessage(), "Open File", JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            setAllBlocked(false);
        }
    }

    /** File > Import Text: lets the user choose a text file, then imports it. */
    public void importTextFile()
    {
        // The chooser starts in the default data folder.
        JFileChooser chooser = new JFileChooser(OSwingUtilities.getDefaultDataDirectory(this));
        // OIO.readTextFile finds the file's "_info.txt" companion from its ".txt" name.
        chooser.setFileFilter(new HoboFileFilter(new String[] { "txt" }, "Text Files"));
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        // The chosen file goes to the overload below, which also serves callers that already have
        // a file.
        importTextFile(chooser.getSelectedFile());
    }

    /**
     * Reads a delimited or YAML-headed text file (OIO.readTextFile asks for what the file does not
     * say) and plots it. A file that cannot be read is reported; a cancel does nothing.
     */
    public void importTextFile(File file)
    {
        try
        {
            // A null data set means the user cancelled one of the questions the reader asked, so
            // nothing is shown.
            ODataSet dataSet = new OIO(m_OSystem).readTextFile(file, null);
            if (dataSet == null)
                return;
            // The plot setup reads the data set through the current logger.
            m_OLogger = dataSet.getLogger();
            // The status line is set before the plot is built.
            jLabelStatus.setText("File imported: " + file.getPath());
            // Imported text is plotted as type 0, as a data file from a USB logger is.
            getPlotManager().addPlotControl(dataSet, null, file.getName(), null, 0, false);
        }
        catch (Exception e)
        {
            OSwingUtilities.printStackTrace(e, m_OSystem);
            JOptionPane.showMessageDialog(this, "Error importing " + file.getName() + ":\n" + e.getMessage(),
                    "Import Text File", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * File > Save: saves the data file of the plot in front when its readout was not saved
     * (the plot still refers to the temporary file), signed if that file is.
     */
    public void saveHoboFile()
    {
        Graphing.PlotControl plotControl = getPlotManager().getFocusedPlotControl();
        // With no plot in front, or one already saved, there is nothing to save, so the menu item
        // is switched off.
        if (plotControl == null || plotControl.getHoboFileSaved())
        {
            setSaveHoboFileEnabled(false);
            return;
        }
        // The unsaved data of the plot still sits in this temporary file.
        String strTemp = plotControl.getTempFileName();
        boolean bSigned;
        try
        {
            // The temporary file is read back to learn whether it is signed (verifyFile not 0); a
            // read failure means the data is gone and nothing is saved.
            bSigned = m_OSystem.getOSignObject().verifyFile(new OIO(m_OSystem).read(strTemp)) != 0;
        }
        catch (Exception e)
        {
            OSwingUtilities.printStackTrace(e, m_OSystem);
            JOptionPane.showMessageDialog(this, "The data to save is no longer available:\n" + e.getMessage(), "Save",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        String strName;
        // Type 5 plots come from serial loggers and are saved through the DTF renaming; all others
        // through the standard one.
        if (plotControl.getTempFileNameType() == 5)
            strName = OSwingUtilities.renameTempFileDTF(strTemp, this, null, bSigned);
        else
            strName = OSwingUtilities.renameTempFile(strTemp, this, null, bSigned);
        // A null name means the user cancelled the save dialog; the plot stays unsaved and the
        // Save item stays on.
        if (strName == null)
            return;
        // The plot is marked saved and renamed after the new file before the Save item is switched
        // off.
        plotControl.setHoboFileSaved();
        plotControl.setPlotDescription(strName);
        jLabelStatus.setText("File Saved: " + strName);
        setSaveHoboFileEnabled(false);
    }

    public void setSaveHoboFileEnabled(boolean bEnabled)
    {
        saveItem.setEnabled(bEnabled);
    }

    /**
     * Exports the table of the plot in front as delimited text (separator from the preferences):
     * OExportDialog chooses one file, named through a save dialog, or several files of N rows
     * each, named prefix_PageNN in a folder. strFile is the data file the plot shows and gives
     * the suggested name; without it the plot's name is used.
     */
    public void saveToMultiExcel(String strFile)
    {
        Graphing.PlotControl plotControl = getPlotManager().getFocusedPlotControl();
        javax.swing.JTable table = (plotControl == null) ? null : plotControl.getTable();
        // An export needs a plot in front with a table holding at least one row.
        if (table == null || table.getRowCount() == 0)
        {
            JOptionPane.showMessageDialog(this, "There is no plotted data to export.", "Export", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Preferences prefs = getPreferences();
        // The separator is stored as a character code with ',' as default; a stored 9 (tab) gives
        // a tab-separated ".txt" export, a comma gives ".csv".
        char delimiter = (char) prefs.getInt("export_separator", ',');
        String extension = (delimiter == ',') ? "csv" : "txt";
        // A given file name is preferred to the plot's description, and "Data_Table" is used when
        // neither is there.
        String name = (strFile != null) ? new File(strFile).getName() : plotControl.getPlotDescription();
        if (name == null)
            name = "Data_Table";
        // The extension is cut only when the dot is not the first character: "run.hobo" gives
        // "run" while ".hobo" stays as it is.
        if (name.lastIndexOf('.') > 0)
            name = name.substring(0, name.lastIndexOf('.'));
        // For example "*My Run 2.hobo" becomes "*My Run 2" above, then "My Run 2", then
        // "My_Run_2".
        name = name.replace("*", "").trim().replaceAll(" ", "_");

        // The row count becomes the spinner's largest and first value; the cleaned name is the
        // suggested prefix.
        OExportDialog exportDialog = new OExportDialog(this, this, table.getRowCount(), name, extension);
        // initComponents builds the window and must run before showWindow.
        exportDialog.initComponents();
        exportDialog.showWindow(true);
        // The window counts as cancelled unless Export accepted the inputs, so closing it any
        // other way also ends here.
        if (exportDialog.isCanceled())
            return;
        try
        {
            OIO oio = new OIO(m_OSystem);
            if (exportDialog.getSingleFileExport())
            {
                // A single file is named through a save dialog seeded with the cleaned name; null
                // means that dialog was cancelled.
                File file = OSwingUtilities.saveExcelFile(name, this, prefs);
                if (file == null)
                    return;
                oio.writeExcel(file, null, table, delimiter, null, null, null, 2);
                jLabelStatus.setText("Exported: " + file.getPath());
            }
            else
            {
                // The spinner lets 0 through, so the count is checked here before any file is
                // written.
                int rowsPerFile = exportDialog.getNumRowsPerFile();
                if (rowsPerFile <= 0)
                {
                    JOptionPane.showMessageDialog(this, "The number of rows per file must be more than zero.", "Export",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                File folder = new File(exportDialog.getExportLocation());
                // A missing folder is made with its parents; only a folder that can neither be
                // found nor made stops the export.
                if (!folder.isDirectory() && !folder.mkdirs())
                {
                    JOptionPane.showMessageDialog(this, "The folder " + folder.getPath() + " cannot be made.", "Export",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The prefix is the one the user left in the window, and each file holds at most
                // rowsPerFile rows.
                oio.writeMultiExcel(folder, exportDialog.getSuggestedFilename(), extension, null, table, delimiter, rowsPerFile,
                        null, null, null, 2);
                jLabelStatus.setText("Exported to: " + folder.getPath());
            }
        }
        catch (Exception e)
        {
            // Any failure while writing is logged and shown; files already written stay in place.
            OSwingUtilities.printStackTrace(e, m_OSystem);
            JOptionPane.showMessageDialog(this, "Error exporting:\n" + e.getMessage(), "Export", JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Lets the user pick a folder to export into; null when cancelled. */
    public static String chooseExportFolder(MilebexFrame frame, String current)
    {
        // The chooser starts at the given folder, the text of the export window's folder field.
        JFileChooser chooser = new JFileChooser(current);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle("Choose Export Folder");
        // The approve button reads "Choose"; any other way out returns null, which keeps the
        // folder field as it was.
        if (chooser.showDialog(frame, "Choose") != JFileChooser.APPROVE_OPTION)
            return null;
        return chooser.getSelectedFile().getPath();
    }

    public void showPreferences()
    {
        PreferencesDialog preferencesDialog = new PreferencesDialog(this);
        // The window's components are built before it is shown.
        preferencesDialog.initComponents(0, 0);
        preferencesDialog.showWindow(true);
    }

    /** Puts the path first in the recent files (without repeats) and rebuilds the menu. */
    public void addRecentFile(String strPath)
    {
        // The current list comes from the preferences, so any earlier gaps in the keys are closed.
        ArrayList files = getRecentFiles();
        // Removing the path first keeps it from appearing twice: [a, b, c] plus b gives [b, a, c].
        files.remove(strPath);
        files.add(0, strPath);
        Preferences prefs = getPreferences();
        // Only the first MAX_RECENT_FILES paths are stored; keys beyond the list are removed, so a
        // sixth path after the insert drops off.
        for (int i = 0; i < MAX_RECENT_FILES; i++)
        {
            if (i < files.size())
                prefs.put("recent_file_" + i, (String) files.get(i));
            else
                prefs.remove("recent_file_" + i);
        }
        rebuildRecentMenu();
    }

    /** The i-th most recent file, or null. */
    public String getRecentFileAt(int i)
    {
        ArrayList files = getRecentFiles();
        // A position past the end of the list gives null.
        return (i < files.size()) ? (String) files.get(i) : null;
    }

    ArrayList getRecentFiles()
    {
        ArrayList files = new ArrayList();
        // Keys recent_file_0 to recent_file_4 are read in order; missing or empty ones are
        // skipped, so the list has no gaps.
        for (int i = 0; i < MAX_RECENT_FILES; i++)
        {
            String path = getPreferences().get("recent_file_" + i, null);
            if (path != null && path.length() > 0)
                files.add(path);
        }
        return files;
    }

    public void clearRecentFiles()
    {
        int answer = JOptionPane.showConfirmDialog(this, UIMessageLibrary.getMessage(UIMessageLibrary.CLEAR_RECENT_FILES),
                UIMessageLibrary.getMessage(UIMessageLibrary.CLEAR_RECENT_FILES_MSG_TITLE), JOptionPane.YES_NO_OPTION);
        // Only an explicit Yes clears the list.
        if (answer != JOptionPane.YES_OPTION)
            return;
        // Every key is removed, whether or not it held a path.
        for (int i = 0; i < MAX_RECENT_FILES; i++)
            getPreferences().remove("recent_file_" + i);
        rebuildRecentMenu();
    }

    void rebuildRecentMenu()
    {
        // The submenu is emptied and refilled on each call, so its entries always follow the
        // stored order.
        recentMenu.removeAll();
        ArrayList files = getRecentFiles();
        for (int i = 0; i < files.size(); i++)
        {
            final String path = (String) files.get(i);
            // Entries read "1 <path>", "2 <path>" and so on, most recent first; each opens through
            // openFileByName with the extension rules.
            recentMenu.add(menuItem((i + 1) + " " + path, 0, new ActionListener() {
                public void actionPerformed(ActionEvent e) { openFileByName(path); }
            }));
        }
        if (files.size() > 0)
            recentMenu.addSeparator();
        JMenuItem clearItem = menuItem("Clear Recent Files", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) { clearRecentFiles(); }
        });
        // The clear item is always present but disabled while the list is empty.
        clearItem.setEnabled(files.size() > 0);
        recentMenu.add(clearItem);
    }

    // =========================================================================
    // Plots
    // =========================================================================

    public OPlotManager getPlotManager()
    {
        // Built on first call, which is during createMenuBar, and kept for the life of the window.
        if (m_PlotManager == null)
            m_PlotManager = new OPlotManager(this);
        return m_PlotManager;
    }

    /** Counts one more untitled plot. */
    public void setNumberOfUntitledPlots()
    {
        // Each call raises the count by one; nothing here resets it.
        m_iUntitledPlots++;
    }

    public int getNumberOfUntitledPlots()
    {
        return m_iUntitledPlots;
    }

    // =========================================================================
    // Devices
    // =========================================================================

    /**
     * Lets the user choose a device, then runs deviceAction on it (see the ACTION_ constants).
     */
    public void selectLogger(int deviceAction)
    {
        try
        {
            // The dialog gets the action so that it can report it back with the chosen device.
            SelectDeviceDialog2 dialog = new SelectDeviceDialog2(this, deviceAction, true);
            dialog.initComponents();
            // With a single device the dialog selects it itself and is never laid out.
            if (dialog.isDisplayable())
            {
                // Centred only when it is going to be shown.
                OSwingUtilities.centerWindow(dialog);
                dialog.setVisible(true);
            }
        }
        catch (Exception e)
        {
            // The device list throws an OException with its message, or fails on an empty list.
            String message = (e instanceof OException) ? e.getMessage()
                    : OMessageLibrary.getMessage(OMessageLibrary.NO_DEVICES_ATTACHED);
            // The failure is logged and its message put in the window's device line as well as in
            // a message box.
            m_OSystem.writeLoggingMessage("Select device: " + e);
            updateDeviceCallback(message);
            JOptionPane.showMessageDialog(this, message, "Select Device", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /** Makes dev the current device, with a logger object for it. */
    public boolean setDeviceAndLogger(ODevice dev)
    {
        try
        {
            // A null logger means the device kind is not supported; the current device and logger
            // then stay as they were.
            OLogger logger = m_OSystem.createLoggerInstance(dev, null);
            if (logger == null)
                return false;
            // Device and logger change together, so they always belong to each other after this
            // call.
            m_ODevice = dev;
            m_OLogger = logger;
            return true;
        }
        catch (Exception e)
        {
            OSwingUtilities.printStackTrace(e, m_OSystem);
            JOptionPane.showMessageDialog(this, "The logger could not be reached:\n" + e.getMessage(), "Select Device",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Checks made on a freshly selected logger before a job opens on it: a device that reports a
     * bad battery is refused, the logger's state is read (its flags, last launch and channels,
     * which the job windows show), and a low battery is pointed out.
     */
    public boolean testVariousConditions()
    {
        // Without a logger there is nothing to check, and the job does not open.
        if (m_OLogger == null)
            return false;
        // The battery flag the device reports is checked before any connection is made to read the
        // logger's status.
        if (m_ODevice != null && m_ODevice.isBadBattery())
        {
            JOptionPane.showMessageDialog(this, UIMessageLibrary.getMessage(UIMessageLibrary.PRE_SEL_BAD_BATTERY),
                    UIMessageLibrary.getMessage(UIMessageLibrary.BAD_BATTERY_MSG_TITLE), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try
        {
            // A status read that fails shows its message under the communication error title and
            // stops the job.
            m_OLogger.readLoggerStatus();
        }
        catch (OException e)
        {
            OSwingUtilities.printStackTrace(e, m_OSystem);
            JOptionPane.showMessageDialog(this, e.getMessage(), UIMessageLibrary.getMessage(UIMessageLibrary.COMM_ERROR_MSG_TITLE),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Battery states: 1 good, 2 low, 3 very low, 4 bad (a bad battery stops a launch only).
        int batteryState = m_OLogger.getBatteryState();
        // Battery state 2 shows LOW_BATTERY and 3 VERY_LOW_BATTERY; the check still passes, so
        // this only warns; states 1 and 4 show nothing here.
        if (batteryState == 2 || batteryState == 3)
            JOptionPane.showMessageDialog(this, UIMessageLibrary.getMessage(batteryState == 2 ? UIMessageLibrary.LOW_BATTERY
                    : UIMessageLibrary.VERY_LOW_BATTERY), "Low Battery", JOptionPane.WARNING_MESSAGE);
        return true;
    }

    /** Opens the job chosen with the device, on the current logger. */
    public void deviceSelectedCallback(int deviceAction)
    {
        // Each case opens the window of its job on the logger that is now current.
        switch (deviceAction)
        {
            case ACTION_LAUNCH: showLaunchDialog(); break;
            case ACTION_STATUS: getLoggerStatus(null, false); break;
            case ACTION_READOUT: readoutLogger(false); break;
            case ACTION_STOP: stopLogger(); break;
            case ACTION_SENSORS: showSensorDialog(); break;
            case ACTION_SHUTTLE: showShuttleDialog(deviceAction); break;
            default:
                // Action values of 10 or more also lead to a readout.
                if (deviceAction >= 10)
                    readoutLogger(false);
                break;
        }
    }

    /**
     * Opens the launch window that fits the current logger: LaunchDialogEvtState for event/state
     * loggers, LaunchDialogHWS for weather stations, LaunchDialog for the others. A logger with a
     * bad battery is not launched; one that is logging or awaiting its start is launched only when
     * the user agrees (a weather station is stopped first).
     */
    public void showLaunchDialog()
    {
        // confirmLaunch may already have stopped the logger or closed its connection; a false
        // result means no launch window.
        if (!confirmLaunch())
            return;
        try
        {
            // The weather-station test comes before the event/state test, so a logger that is both
            // kinds gets the weather-station window.
            LaunchDialog launchDialog = (m_OLogger instanceof OLoggerOSER) ? new LaunchDialogHWS(this, Boolean.TRUE)
                    : (m_OLogger instanceof OLoggerUSBEvt) ? new LaunchDialogEvtState(this, Boolean.TRUE)
                    : new LaunchDialog(this, Boolean.TRUE);
            // initComponents can throw when the logger cannot be reached; the error is then logged
            // and the window is never shown.
            launchDialog.initComponents();
            // Packed after its components exist and before centring, so centring uses the real
            // size.
            launchDialog.pack();
            OSwingUtilities.centerWindow(launchDialog);
            launchDialog.setVisible(true);
        }
        catch (Exception e)
        {
            OSwingUtilities.printStackTrace(e, m_OSystem);
        }
    }

    /** The checks of showLaunchDialog on the logger's state as last read; true to go on. */
    boolean confirmLaunch()
    {
        // Weather-station loggers have their own questions and no battery check here.
        if (m_OLogger instanceof OLoggerOSER)
        {
            // The states are tried in order: a logger both logging and on delay gets the logging
            // message; 0 means none applies.
            int message = m_OLogger.isRunning() ? UIMessageLibrary.LOGGER_CURRENTLY_LOGGING_HWS
                    : m_OLogger.isOnDelay() ? UIMessageLibrary.DELAYED_START_HWS
                    : m_OLogger.isOnTrigger() ? UIMessageLibrary.LOGGER_AWAITING_TRIGGER_HWS : 0;
            if (message == 0)
                return true;
            // The launch goes on only when the user says Yes and stopping succeeds; stopLogger is
            // called only after a Yes.
            if (JOptionPane.showConfirmDialog(this, UIMessageLibrary.getMessage(message, "push button"),
                    UIMessageLibrary.getMessage(UIMessageLibrary.LOGGER_CURRENTLY_LOGGING_TITLE),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION
                    && m_OLogger.stopLogger())
                return true;
            // A No, or a stop that failed, closes the connection before the launch is given up.
            m_OLogger.closeLoggerConnection();
            return false;
        }
        // Battery state 4 is bad, and only here does it stop a launch.
        if (m_OLogger.getBatteryState() == 4)
        {
            JOptionPane.showMessageDialog(this, UIMessageLibrary.getMessage(UIMessageLibrary.BAD_BATTERY),
                    UIMessageLibrary.getMessage(UIMessageLibrary.BAD_BATTERY_MSG_TITLE), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The continue text is appended to the logging message, inserted into the delay message,
        // and appended to the trigger message.
        String cont = UIMessageLibrary.getMessage(UIMessageLibrary.LAUNCH_CONTINUE_MESSAGE);
        String text;
        String title;
        if (m_OLogger.isRunning())
        {
            text = UIMessageLibrary.getMessage(UIMessageLibrary.LOGGER_CURRENTLY_LOGGING) + cont;
            title = UIMessageLibrary.getMessage(UIMessageLibrary.LOGGER_CURRENTLY_LOGGING_TITLE);
        }
        else if (m_OLogger.isOnDelay())
        {
            text = UIMessageLibrary.getMessage(UIMessageLibrary.DELAYED_START, cont);
            title = UIMessageLibrary.getMessage(UIMessageLibrary.DELAYED_START_TITLE);
        }
        else if (m_OLogger.isOnTrigger())
        {
            // The trigger message names a coupler or a push button depending on the logger.
            text = UIMessageLibrary.getMessage(UIMessageLibrary.LOGGER_AWAITING_TRIGGER,
                    m_OLogger.hasCoupler() ? "coupler" : "push button") + cont;
            title = UIMessageLibrary.getMessage(UIMessageLibrary.LOGGER_AWAITING_TRIGGER_TITLE);
        }
        else
            return true;
        // For the other loggers a running, delayed or waiting logger is launched only on Yes.
        return JOptionPane.showConfirmDialog(this, text, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }

    public void setLaunchParameters(OLaunchParameters launchParameters)
    {
        m_LaunchParameters = launchParameters;
    }

    /**
     * Start pressed in the launch window: once the logger's own warnings on the chosen channels
     * (and a start time already past) are accepted, launches the logger with the parameters set
     * while a progress window follows it, and returns when the launch has ended; a failed launch
     * says why.
     */
    public void launchOKClicked()
    {
        // Copied into finals so the launch thread uses this logger and these parameters even if
        // the fields change meanwhile.
        final OLogger logger = m_OLogger;
        final OLaunchParameters launchParameters = m_LaunchParameters;
        // One flag for each channel, in channel order, from the parameters the launch window set.
        boolean[] enabled = new boolean[launchParameters.getNumberOfChannels()];
        for (int i = 0; i < enabled.length; i++)
            enabled[i] = launchParameters.getChannel(i).isEnabled();
        // A null result means no warnings; each warning must be accepted with OK and the first
        // refusal ends the launch.
        int[] warnings = logger.getPrelaunchWarning(enabled);
        for (int i = 0; warnings != null && i < warnings.length; i++)
        {
            // The html body width makes long messages wrap at about 400 pixels.
            if (JOptionPane.showConfirmDialog(this, "<html><body width='400'>" + UIMessageLibrary.getMessage(warnings[i]), "Launch", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION)
            {
                jLabelStatus.setText("The logger was not launched.");
                return;
            }
        }
        // A scheduled start (type 3) already past becomes a start now (type 0).
        if (launchParameters.getLaunchType() == 3 && launchParameters.getNewLaunchTime().before(Calendar.getInstance()))
        {
            if (JOptionPane.showConfirmDialog(this, UIMessageLibrary.getMessage(UIMessageLibrary.DELAY_IN_PAST), "Launch",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION)
            {
                jLabelStatus.setText("The logger was not launched.");
                return;
            }
            // The parameters object is changed in place, so the launch below starts at once.
            launchParameters.setLaunchType(0);
        }

        // The launch runs on its own thread while a progress window (modal, so the call returns
        // once the launch has ended) follows it.
        final OMessenger messenger = new OMessenger(jLabelStatus);
        // The bar runs from 0 to 100, matching the messenger's percentage.
        final JProgressBar progressBar = new JProgressBar(0, 100);
        progressBar.setForeground(PROGRESS_COLOR);
        JPanel progressPanel = new JPanel(new BorderLayout(0, 5));
        progressPanel.setBorder(new EmptyBorder(14, 14, 14, 14));
        progressPanel.add(new JLabel("Launching " + m_ODevice.getDescription() + ", S/N: " + m_ODevice.getSerialNumber()),
                BorderLayout.NORTH);
        progressPanel.add(progressBar, BorderLayout.CENTER);
        // Modal, so setVisible below blocks the event thread's caller until the window is
        // disposed.
        final JDialog progressDialog = new JDialog(this, "Launching", true);
        // The close box does nothing; only the end of the launch closes the window.
        progressDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        progressDialog.getContentPane().add(progressPanel);
        progressDialog.pack();
        OSwingUtilities.centerWindow(progressDialog);
        // Stored so that killProgress finds and disposes it.
        m_ProgressDialog = progressDialog;
        // A Swing timer polls the percentage every 100 ms on the event thread, where the bar may
        // be changed.
        final javax.swing.Timer progressTimer = new javax.swing.Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                progressBar.setValue(messenger.getPercentComplete());
            }
        });
        // A one-element array so the thread can hand its result back; it is written before the
        // invokeLater that closes the window, so it holds the result once setVisible returns.
        final boolean[] bLaunched = new boolean[1];
        Thread launchThread = new Thread(new Runnable() {
            public void run()
            {
                // The launch itself runs here, off the event thread.
                bLaunched[0] = logger.startLogger(launchParameters, messenger);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        // The timer stops first, then killProgress(false) closes the window
                        // without resetting the status line.
                        progressTimer.stop();
                        killProgress(false);
                    }
                });
            }
        });
        launchThread.setName("Launch Thread");
        jLabelStatus.setText("Launching the logger...");
        // Timer and thread start before setVisible, since setVisible does not return until the
        // window is closed.
        progressTimer.start();
        launchThread.start();
        progressDialog.setVisible(true);

        // Success shows the launch description the parameters give.
        if (bLaunched[0])
        {
            jLabelStatus.setText("Logger launched: " + launchParameters.getLaunchDescription());
            return;
        }
        // An error code of 0 means the logger gave no reason, so the generic could-not-launch
        // message is shown.
        int error = messenger.getErrorCode();
        jLabelStatus.setText("The logger was not launched.");
        JOptionPane.showMessageDialog(this, OMessageLibrary.getMessage(error != 0 ? error : OMessageLibrary.COULD_NOT_LAUNCH_LOGGER),
                UIMessageLibrary.getMessage(UIMessageLibrary.COMM_ERROR_MSG_TITLE), JOptionPane.ERROR_MESSAGE);
    }

    /** Opens the status window of the current logger (owned by launchDialog when given). */
    public StatusDialog getLoggerStatus(LaunchDialog launchDialog, boolean bModal)
    {
        // The window fits the logger: StatusDialogHWS for weather stations, StatusDialogEvtState
        // for event/state loggers, StatusDialog for the others.
        StatusDialog statusDialog = (m_OLogger instanceof OLoggerOSER) ? createStatusDialogHWS(launchDialog, bModal)
                : (m_OLogger instanceof OLoggerUSBEvt) ? ((launchDialog != null)
                        ? new StatusDialogEvtState(this, launchDialog, Boolean.valueOf(bModal))
                        : new StatusDialogEvtState(this, Boolean.valueOf(bModal)))
                : (launchDialog != null) ? new StatusDialog(this, launchDialog, Boolean.valueOf(bModal))
                : new StatusDialog(this, Boolean.valueOf(bModal));
        // Null comes only from createStatusDialogHWS, which has already shown why.
        if (statusDialog == null)
            return null;
        // The window gave up while reading the logger's status: it is closed, and says why.
        if (statusDialog.stopRequested)
        {
            // A window that gave up is disposed without being shown and the menus are freed.
            statusDialog.dispose();
            setAllBlocked(false);
            JOptionPane.showMessageDialog(this, (statusDialog.lastException != null) ? statusDialog.lastException.getMessage()
                    : OMessageLibrary.getMessage(OMessageLibrary.COULD_NOT_READ_FROM_LOGGER), "Error Checking Status",
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // The status loop starts before the window is shown; with bModal true, setVisible returns
        // only after the window closes.
        statusDialog.startStatusLoop();
        statusDialog.pack();
        OSwingUtilities.centerWindow(statusDialog);
        statusDialog.setVisible(true);
        return statusDialog;
    }

    /** Reads out the current logger (bForce: raw offload of a USB logger to ForceOffload.hobo). */
    public void readoutLogger(boolean bForce)
    {
        // A logger still logging is stopped for the readout only when the user says so.
        boolean bStop = false;
        // A forced offload skips the question, and so does a call without a logger.
        if (!bForce && m_OLogger != null && m_OLogger.isRunning())
        {
            int answer = JOptionPane.showConfirmDialog(this, "The logger is logging. Stop it before the readout?\n"
                    + "(Choose No to read it out and leave it logging.)", "Readout", JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            // Cancel or closing the question ends here; Yes stops the logger for the readout and
            // No reads it out while it keeps logging.
            if (answer != JOptionPane.YES_OPTION && answer != JOptionPane.NO_OPTION)
                return;
            bStop = (answer == JOptionPane.YES_OPTION);
        }
        // A new readout window each time; it is kept so getStaticTemp can make it the owner of its
        // question.
        m_ReadoutDialog = new ReadoutDialog(this, m_ODevice, m_OLogger, bStop, bForce);
        m_ReadoutDialog.initComponents();
        // The menus are blocked and the bar shown before the readout starts.
        setAllBlocked(true);
        m_bar.setVisible(true);
        m_ReadoutDialog.startReadout();
    }

    /**
     * Stops the current logger once the user agrees, on a worker thread that the status line
     * follows (the menus stay blocked meanwhile). A logger that is not logging or awaiting its
     * start is left alone.
     */
    public void stopLogger()
    {
        // The current logger must not be null here; it is used without a test.
        final OLogger logger = m_OLogger;
        // A logger neither logging, on delay nor waiting for a trigger is left alone; a weather
        // station has its connection closed on every way out of this method.
        if (!logger.isRunning() && !logger.isOnDelay() && !logger.isOnTrigger())
        {
            if (logger instanceof OLoggerOSER)
                logger.closeLoggerConnection();
            jLabelStatus.setText("The logger is already stopped.");
            JOptionPane.showMessageDialog(this, "The logger is not logging.", "Stop Logger", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (JOptionPane.showConfirmDialog(this, "Stop the logger " + m_ODevice.getDescription() + ", S/N: "
                + m_ODevice.getSerialNumber() + "?\nIt will log no more data until it is launched again.", "Stop Logger",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
        {
            // A No leaves the logger running, and only the weather-station connection is closed.
            if (logger instanceof OLoggerOSER)
                logger.closeLoggerConnection();
            return;
        }
        // The menus stay blocked until the stop thread reports back.
        setAllBlocked(true);
        jLabelStatus.setText("Stopping the logger...");
        // The stop gives no percentage, so the bar only shows that work is going on.
        m_bar.setIndeterminate(true);
        m_bar.setVisible(true);
        Thread stopThread = new Thread(new Runnable() {
            public void run()
            {
                // The stop runs off the event thread; the weather-station connection is closed
                // after it, whatever the result.
                final boolean bStopped = logger.stopLogger();
                if (logger instanceof OLoggerOSER)
                    logger.closeLoggerConnection();
                // The result is shown on the event thread, where the status line and menus may be
                // changed.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        // killProgress(false) hides the bar, and the status line is then set to
                        // the result.
                        killProgress(false);
                        setAllBlocked(false);
                        jLabelStatus.setText(bStopped ? "Logger stopped." : "The logger was not stopped.");
                        if (!bStopped)
                            JOptionPane.showMessageDialog(MilebexFrame.this, OMessageLibrary.getMessage(OMessageLibrary.COULD_NOT_STOP_LOGGER),
                                    UIMessageLibrary.getMessage(UIMessageLibrary.COMM_ERROR_MSG_TITLE), JOptionPane.ERROR_MESSAGE);
                    }
                });
            }
        });
        stopThread.setName("Stop Thread");
        stopThread.start();
    }

    public void showSensorDialog()
    {
        // Only weather-station loggers have this window; for others the menu item does nothing.
        if (!(m_OLogger instanceof OLoggerOSER))
            return;
        SelectSensorDialog sensorDialog = new SelectSensorDialog(this, true, false);
        sensorDialog.showWindow(true);
    }

    /**
     * The status window of a serial or network (HWS) logger, once its state is read; null, after
     * the connection error message, when the logger cannot be reached.
     */
    StatusDialog createStatusDialogHWS(LaunchDialog launchDialog, boolean bModal)
    {
        try
        {
            // The state is read before the window is made; a failure closes the connection and
            // shows the logger's message.
            m_OLogger.readLoggerStatus();
        }
        catch (OException e)
        {
            m_OLogger.closeLoggerConnection();
            JOptionPane.showMessageDialog(this, e.getMessage(), "Status", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // The window is owned by the launch window when one is given.
        return (launchDialog != null) ? new StatusDialogHWS(this, launchDialog, Boolean.valueOf(bModal))
                : new StatusDialogHWS(this, Boolean.valueOf(bModal));
    }

    public void showShuttleDialog(int deviceAction)
    {
        // Modal; the window frees the menus when it closes, and after a relaunch opens again here.
        try
        {
            // Modal; the menus are blocked before setVisible, which does not return until the
            // window closes.
            OpShuttleConfigDialog shuttleDialog = new OpShuttleConfigDialog(this, "Shuttle Management...", true);
            shuttleDialog.initComponents();
            shuttleDialog.pack();
            OSwingUtilities.centerWindow(shuttleDialog);
            setAllBlocked(true);
            shuttleDialog.setVisible(true);
        }
        catch (Exception e)
        {
            OSwingUtilities.printStackTrace(e, m_OSystem);
        }
    }

    /**
     * Device action 4: reads the EEPROM of the chosen logger and shows it in hex, 16 bytes a line
     * after the address of the first; says so when the logger has none.
     */
    public void showEEPROMDialog(ODevice dev)
    {
        // A logger object of its own for the chosen device, separate from the current one; its
        // connection is closed in the finally block.
        OLogger logger = m_OSystem.createLoggerInstance(dev, null);
        String title = "EEPROM of " + dev.getDescription() + ", S/N: " + dev.getSerialNumber();
        try
        {
            byte[] eeprom = logger.readEEPROMData();
            if (eeprom == null)
            {
                JOptionPane.showMessageDialog(this, "This logger has no EEPROM.", title, JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // One visible row for each 16 bytes, at most 16: 100 bytes give (100 + 15) / 16 = 7
            // rows; 4096 bytes give 16 rows and a scroll bar. 54 columns hold the 5-character
            // address and 16 three-character bytes.
            javax.swing.JTextArea text = new javax.swing.JTextArea(formatEEPROM(eeprom), Math.min(16, (eeprom.length + 15) / 16), 54);
            text.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
            text.setEditable(false);
            JOptionPane.showMessageDialog(this, new javax.swing.JScrollPane(text), title, JOptionPane.PLAIN_MESSAGE);
        }
        catch (OException e)
        {
            // A read failure shows the logger's message under the same title.
            JOptionPane.showMessageDialog(this, e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            logger.closeLoggerConnection();
        }
    }

    /** The bytes in upper-case hex, 16 a line, each line after the address of its first byte. */
    static String formatEEPROM(byte[] data)
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < data.length; i++)
        {
            // Each sixteenth byte starts a new line with its four-digit hex address: 18 bytes give
            // "0000:" and 16 bytes, then "0010:" and 2 bytes.
            if (i % 16 == 0)
                text.append(i == 0 ? "" : "\n").append(String.format("%04X:", i));
            // The byte is masked to 0 to 255 first, so (byte) -1 prints as "FF".
            text.append(String.format(" %02X", data[i] & 0xFF));
        }
        return text.toString();
    }

    /**
     * Device action -2: offloads the whole memory of the chosen USB logger without reading its
     * header, to a file named after ForceOffload.hobo (the readout window's force mode).
     */
    public void forceOffloadUSBLogger(ODevice dev)
    {
        // the offload opens a connection of its own
        if (m_OLogger != null)
            m_OLogger.closeLoggerConnection();
        // Only the device changes; the old logger object stays in m_OLogger, with its connection
        // closed above.
        m_ODevice = dev;
        // With true the readout asks nothing and offloads by force.
        readoutLogger(true);
    }

    /**
     * Device action -3: loads new firmware from a file the user picks into the chosen logger,
     * when the logger takes new firmware; otherwise says it cannot.
     */
    public void updateUSBFirmware(ODevice dev)
    {
        OLogger logger = m_OSystem.createLoggerInstance(dev, null);
        String title = "Update Firmware";
        try
        {
            // Only an OShuttle that reports it can take new firmware is updated; any other gets a
            // message and no file chooser.
            if (!(logger instanceof RalreVan.OShuttle) || !logger.isFirmwareUpgradeable())
            {
                JOptionPane.showMessageDialog(this, "The firmware of this logger (" + dev.getDescription() + ") cannot be updated.",
                        title, JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("Choose the Firmware File");
            if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
                return;
            File file = chooser.getSelectedFile();
            // The whole file is read into memory at once; its length sets the array size.
            byte[] firmware = new byte[(int) file.length()];
            java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(file));
            try
            {
                in.readFully(firmware);
            }
            finally
            {
                in.close();
            }
            // The update runs on the event thread, so the wait cursor is all the user sees until
            // it ends.
            setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            boolean bUpdated = ((RalreVan.OShuttle) logger).updateFirmware(new OMessenger(jLabelStatus), firmware);
            setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
            // A false result from updateFirmware is shown as an error.
            JOptionPane.showMessageDialog(this, bUpdated ? "The firmware was updated." : "The firmware was not updated.", title,
                    bUpdated ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
        }
        catch (java.io.IOException e)
        {
            // Only read errors of the file are caught here.
            JOptionPane.showMessageDialog(this, "The firmware file could not be read:\n" + e.getMessage(), title,
                    JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            // The chosen logger's connection is closed whether or not the update ran.
            logger.closeLoggerConnection();
        }
    }

    /**
     * Tools > Calibrate Accelerometer: the calibration window has the user choose the logger and
     * checks it (saying why when it cannot be calibrated); it is shown only for a logger it
     * calibrates, a USB logger of product 340 or 341.
     */
    public void showCalibrationDialog()
    {
        XLCalDialog calDialog = new XLCalDialog(this, true);
        OLogger logger = getOLogger();
        // Only a USB logger of product 340 or 341 gets the window shown; any other current logger,
        // or none, does not.
        if (logger instanceof RalreVan.OLoggerUSB && (logger.getProductID() == 340 || logger.getProductID() == 341))
        {
            OSwingUtilities.centerWindow(calDialog);
            calDialog.setVisible(true);
        }
        // The window is disposed in either case: after a modal showing ends, or at once when it
        // was never shown.
        calDialog.dispose();
    }

    /**
     * Asks for the constant temperature a logger needs during readout (channelType 2 RH,
     * 7 pressure, 37 conductivity) and returns it in °C. Called on the readout thread.
     */
    public static float getStaticTemp(MilebexFrame frame, int channelType)
    {
        StaticTempDialog dialog;
        // The question is owned by the readout window when one exists, so it appears over it.
        if (frame.m_ReadoutDialog != null)
            dialog = new StaticTempDialog(frame, frame.m_ReadoutDialog, true, channelType);
        else
            dialog = new StaticTempDialog(frame, true, channelType);
        try
        {
            // A failure while building the window is logged and the window is still shown.
            dialog.initComponents();
        }
        catch (Exception e)
        {
            OSwingUtilities.printStackTrace(e, frame.m_OSystem);
        }
        // The value the window returns is given back as a float.
        return (float) dialog.showWindow();
    }

    // =========================================================================
    // Help
    // =========================================================================

    /**
     * Opens a page of the help folder in the desktop's browser, or says where it is.
     */
    public void showWebHelp(String page)
    {
        // The page is looked up in the Help folder next to the program, found through
        // getAppFolderPath.
        File helpFile = new File(getAppFolderPath("Help"), page);
        try
        {
            // The browser is used only when the page exists and the desktop supports browsing.
            if (helpFile.exists() && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            {
                Desktop.getDesktop().browse(helpFile.toURI());
                return;
            }
        }
        catch (Exception e)
        {
            OSwingUtilities.printStackTrace(e, m_OSystem);
        }
        // Reached whenever the page was not opened in a browser, including after a failure there.
        JOptionPane.showMessageDialog(this, "The help page is at:\n" + helpFile.getPath(), Milebex.getApplicationName() + " Help",
                JOptionPane.INFORMATION_MESSAGE);
    }

    public void showAbout()
    {
        JOptionPane.showMessageDialog(this, Milebex.getFullApplicationName() + "\nVersion " + Milebex.getApplicationVersion()
                + Milebex.getBuildNumber() + "\n" + Milebex.getVendorName(), "About " + Milebex.getApplicationName(),
                JOptionPane.INFORMATION_MESSAGE);
    }

    // =========================================================================
    // Export options window
    // =========================================================================

/**
*   Options panel for logger data export function.  Allows user to make logical decisions about
*   exporting to a single file vs. multiple files, row limits, and paging.
*/
public static class OExportDialog extends ODialog {
	/**
	 * Picks one file for the whole table.
	 */
	JRadioButton singleFileButton; 
	/**
	 * Picks several files of rowsPerFile rows each; the row, folder and prefix controls are
	 * enabled only with it.
	 */
	JRadioButton multipleFilesButton;
	OSpinner rowsSpinner;
	JLabel rowsLabel;
	JTextField folderField;
	JTextField prefixField;
	JLabel samplePage0Label;
	JLabel samplePage1Label;
	JButton chooseFolderButton;
	JButton exportButton;
	JButton cancelButton;
	JButton helpButton;
	/**
	 * Stays true until Export accepts the inputs, so closing the window any other way counts as
	 * cancelled.
	 */
	boolean cancelled;
	/**
	 * Set only when Export is accepted; until then it is 0.
	 */
	int rowsPerFile;
	/**
	 * The table's row count: first value and upper limit of the rows spinner.
	 */
	int maxRows;
	/**
	 * The default folder made in initComponents, replaced by the folder field's text when Export
	 * is accepted.
	 */
	public String m_strExportLocation;
	/**
	 * The cleaned name from saveToMultiExcel, replaced by the prefix field's text when Export is
	 * accepted.
	 */
	String suggestedFilename;
	String fileExtension;
	/**
	 * The main window, used for preferences, the Mac flag and help; frame is only the owner passed
	 * to the superclass.
	 */
	private final MilebexFrame appFrame;
	
	
	public OExportDialog(MilebexFrame appFrame, 
				MilebexFrame frame, int maxRows, String filename, String extension) {
		super(frame, "Export Options", true); 
		singleFileButton = new JRadioButton("Export to a single file");
		String oeString = "Export to multiple files (for files that exceed Excel's maximum row limit)";
		multipleFilesButton = new JRadioButton(oeString);
		rowsLabel = new JLabel("Number of rows per file:");
		folderField = new JTextField();
		new JLabel("Filename prefix:");
		prefixField = new JTextField();
		samplePage0Label = new JLabel();
		samplePage1Label = new JLabel();
		chooseFolderButton = new JButton("Choose...");
		exportButton = new JButton("Export");
		cancelButton = new JButton("Cancel"); 
		helpButton = new JButton("Help");
		// Starts as cancelled, so a window closed without Export reports a cancel.
		cancelled = true;
		this.appFrame = appFrame;
		this.maxRows = maxRows;
		suggestedFilename = filename;
		fileExtension = extension;
	}
	
	
	public void initComponents() {
		// The spinner starts at the table's row count and ranges from 0 to it in steps of 1: 70000
		// rows start at 70000.
		SpinnerNumberModel snm = new SpinnerNumberModel(maxRows, 0, maxRows, 1);
		rowsSpinner = new OSpinner(snm);
		
		
		// Enter anywhere in the window presses Export.
		getRootPane().setDefaultButton(exportButton);
		
		// The group keeps exactly one of the two export choices selected.
		ButtonGroup bg = new ButtonGroup();
		bg.add(singleFileButton);
		bg.add(multipleFilesButton);
		singleFileButton.setSelected(true);
		// Each choice updates which multiple-file controls are enabled.
		singleFileButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				updateComponents();
			}
		});
		multipleFilesButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				updateComponents();
			}
		});
		
		folderField.setColumns(30);
		
		FontMetrics fontMetrics = prefixField.getFontMetrics(prefixField.getFont());
		
		//Size the prefix field to fit a prefix of wide characters plus the page suffix.
		int width = fontMetrics.stringWidth("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW_Page0.csv__");
		// Only the width is set; the height stays the field's own preferred height.
		prefixField.setPreferredSize(new Dimension(width, prefixField.getPreferredSize().height));
		
		AbstractDocument doc = (AbstractDocument)(prefixField.getDocument());
		// The filter is put on the prefix document before the suggested name is set, so that text
		// passes through it too.
		doc.setDocumentFilter(new DocumentSizeFilter(40));
		prefixField.setText(suggestedFilename);
		// With prefix "My_Run" and csv the samples read "My_Run_Page0.csv" and "My_Run_Page1.csv".
		samplePage0Label.setText(suggestedFilename + "_Page0." + fileExtension);
		samplePage1Label.setText(suggestedFilename + "_Page1." + fileExtension);
		// The export folder preference, or the default of the preferences window when unset.
		StringBuffer newExportDirectory = new StringBuffer(appFrame.m_UserPrefs.get("xls_directory", PreferencesDialog.strXLS_DIRECTORY));
		
		// Put the current date/time onto the end of the default folder name
		Calendar today = Calendar.getInstance();
		// The name is "Export" followed by the style-3 date and time, passed through
		// replaceTimeChars with '_' and with spaces turned into underscores.
		String name = new String("Export" + 
				OSwingUtilities.replaceTimeChars(application.getDateFormat(3).format(today.getTime()), '_').replaceAll(" ", "_"));
		m_strExportLocation = newExportDirectory + name;
		
		System.out.println(new StringBuffer().append("New directory name: ").append(m_strExportLocation));
		// The folder field shows the default folder, which stays the export location unless the
		// user changes it.
		folderField.setText(m_strExportLocation);
		
		// Run once now so the multiple-file controls start disabled to match the single-file
		// choice.
		updateComponents();
		
		//Indicate the default or recommended option.
		singleFileButton.setSelected(true);
		exportButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				jButtonExportActionPerformed(ae);
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				// Cancel sets the flag again and hides the window, so the caller's modal wait ends
				// with a cancel.
				cancelled = true;
				setVisible(false);
			}
		});
		
		helpButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				// The help page opens through the main window, as with its own Help menu.
				getAppFrame(OExportDialog.this).showWebHelp(getHelpWebPage());
			}
		});
		helpButton.setToolTipText(UIMessageLibrary.getMessage(UIMessageLibrary.HELP_TOOLTIP));
		
		
		// On the Mac the help button shows only icons, without a painted border.
		if (appFrame.m_bOnMac) {
			// remove the text from the button, set the mac icon
			helpButton.setText("");
			helpButton.setIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PNG))));
			helpButton.setRolloverIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_HOVER_PNG))));
			helpButton.setPressedIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PRESSED_PNG))));
			helpButton.setBorderPainted(false);
		} else {
			//pc
			helpButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.HELP_BUTTON));
			
		}
			
		prefixField.addKeyListener(new ExportFileNameKeyAdapter(this));
		chooseFolderButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				// The folder chooser starts at the folder now in the field; a cancel leaves the
				// field unchanged.
				String location = MilebexFrame.chooseExportFolder(getAppFrame(OExportDialog.this), folderField.getText());
				if (location != null) {
					folderField.setText(location);
				}
			}
		});
		
		// Layout the components.
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		// Numeric GridBagConstraints values: anchor 18 is NORTHWEST, 17 WEST, 13 EAST, 12
		// NORTHEAST; fill 0 is NONE, 2 HORIZONTAL; a grid width of 0 is REMAINDER, which ends the
		// row.
		mainPanel.add(singleFileButton, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 18, 0, new Insets(topMargin, leftMargin, spacing, rightMargin), 0, 0));
		// Grid width REMAINDER lets the long label take the rest of its row.
		mainPanel.add(multipleFilesButton, makeGridBagConstraints(0, 1, 0, 1, 0.0, 0.0, 18, 0, new Insets(spacing, leftMargin, spacing, rightMargin), 0, 0));
		mainPanel.add(rowsLabel, makeGridBagConstraints(0, 2, 1, 1, 0.0, 0.0, 13, 0, new Insets(spacing, leftMargin, spacing, spacing), 0, 0));
		mainPanel.add(rowsSpinner, makeGridBagConstraints(1, 2, 0, 1, 0.0, 0.0, 17, 0, new Insets(spacing, spacing, spacing, rightMargin), 0, 0));
		mainPanel.add(new JLabel("Export Folder:"), makeGridBagConstraints(0, 3, 1, 1, 0.0, 0.0, 13, 0, new Insets(spacing, leftMargin, spacing, spacing), 0, 0));
		// The folder and prefix fields stretch across their cell (fill HORIZONTAL).
		mainPanel.add(folderField, makeGridBagConstraints(1, 3, 1, 1, 0.0, 0.0, 17, 2, new Insets(spacing, spacing, spacing, spacing), 0, 0));
		mainPanel.add(chooseFolderButton, makeGridBagConstraints(2, 3, 0, 1, 0.0, 0.0, 18, 0, new Insets(spacing, spacing, spacing, rightMargin), 0, 0));
		mainPanel.add(new JLabel("Filename Prefix:"), makeGridBagConstraints(0, 4, 1, 1, 0.0, 0.0, 13, 0, new Insets(spacing, leftMargin, spacing, spacing), 0, 0));
		mainPanel.add(prefixField, makeGridBagConstraints(1, 4, 1, 1, 0.0, 0.0, 17, 2, new Insets(spacing, spacing, spacing, spacing), 0, 0));

		mainPanel.add(new JLabel("Sample:"), makeGridBagConstraints(0, 5, 1, 1, 0.0, 0.0, 12, 0, new Insets(spacing, leftMargin, spacing, spacing), 0, 0));
		mainPanel.add(samplePage0Label, makeGridBagConstraints(1, 5, 0, 1, 0.0, 0.0, 17, 0, new Insets(spacing, spacing, spacing, rightMargin), 0, 0));
		mainPanel.add(samplePage1Label, makeGridBagConstraints(1, 6, 0, 1, 0.0, 0.0, 17, 0, new Insets(spacing, spacing, spacing, rightMargin), 0, 0));
		mainPanel.add(helpButton, makeGridBagConstraints(0, 7, 1, 1, 0.0, 0.0, 18, 0, new Insets(spacing, leftMargin, bottomMargin, spacing), 0, 0));
		// Cancel and Export sit in columns 2 and 3 of the last row, Help alone at the left.
		mainPanel.add(cancelButton, makeGridBagConstraints(2, 7, 1, 1, 0.0, 0.0, 12, 0, new Insets(spacing, spacing, bottomMargin, spacing), 0, 0));
		mainPanel.add(exportButton, makeGridBagConstraints(3, 7, 1, 1, 0.0, 0.0, 18, 0, new Insets(spacing, spacing, bottomMargin, rightMargin), 0, 0));
		getContentPane().setLayout(new GridBagLayout());
		// The whole panel sits at the top left of the content pane.
		getContentPane().add(mainPanel, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 18, 0, new Insets(0, 0, 0, 0), 0, 0));
		
		
	}
	
	
	public int getNumRowsPerFile() {
		return rowsPerFile;
	}
	
	
	public boolean getSingleFileExport() {
		// Read by saveToMultiExcel after the window closes to choose between one file and several.
		if (singleFileButton.isSelected()) {
			return true;	 
		}
		return false;
	}
	
	
	public boolean isCanceled() {
		return cancelled;
	}
	
	
	public String getExportLocation() {
		return m_strExportLocation;
	}
	
	
	public String getSuggestedFilename() {
		// After Export this is the prefix the user left in the field, no longer the suggestion.
		return suggestedFilename;
	}
	
	
	/** Update components that depend on state of sibling components.
	*/
	public void updateComponents() {
		/*
		*  Enable the multiple-file options only when multiple-file export is selected.
		*/
		if (singleFileButton.isSelected()) {
			// With a single file the row count, folder and prefix do not apply, so their controls
			// are disabled.
			rowsSpinner.setEnabled(false);
			folderField.setEnabled(false);
			prefixField.setEnabled(false);
			chooseFolderButton.setEnabled(false);
		} else {
			// With several files all four controls become usable.
			rowsSpinner.setEnabled(true);
			folderField.setEnabled(true);
			prefixField.setEnabled(true);
			chooseFolderButton.setEnabled(true);
		}
	}
	
	
	/** Set member fields based on the current component values.
	*   Close the dialog.
	*/
	public void jButtonExportActionPerformed(ActionEvent evt) {
		//if the spinner holds a bad value, don't let the dialog go away
		if (multipleFilesButton.isSelected() && rowsSpinner.getBadSpinnerValue()) {
			// A bad spinner value only matters for a multiple-file export; it is logged and the
			// window stays open.
			application.getOnsetSystem().writeLoggingMessage("Bad Spinner value, not closing");
			return;
		}
		// A folder is required only for a multiple-file export.
		if (!singleFileButton.isSelected() && folderField.getText().equals("")) {
			JOptionPane.showMessageDialog(this, "You must choose a folder to export to before exporting.", "Export Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The flag is cleared before the values are read, and all values are taken from the
		// controls at this moment.
		cancelled = false;
		// The spinner holds a Number; its int value is the rows per file, which may still be 0.
		rowsPerFile = ((Number)rowsSpinner.getValue()).intValue();
		m_strExportLocation = folderField.getText();
		suggestedFilename = prefixField.getText();
		// Hiding the window ends the modal wait in saveToMultiExcel, which then reads the getters.
		setVisible(false);
	}
	
	
	public String getHelpWebPage() {
		// The page of the help folder that showWebHelp opens for this window.
		return "export_points.htm";
	}
	
	
	static MilebexFrame getAppFrame(OExportDialog dialog) {
		// Static access to the main window, used by the listeners made in initComponents.
		return dialog.appFrame;
	}
	
	
}
}
