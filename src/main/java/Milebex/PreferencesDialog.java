/*
 * Shows a modal tabbed window that copies the program's stored settings into Swing controls,
 * checks what the user changed, and writes everything back to the application's Preferences node.
 * It also holds the default values, such as the data folder and the sign_files flag, that other
 * classes pass when they read the same keys. The caller constructs the dialog and then calls
 * initComponents. That method builds the five tabs through the pane helpers and fills them through
 * loadValues. OK runs every check before it stores anything; Cancel closes without writing. Some
 * keys live in the "general" child node and the rest in the root node, so loading and saving must
 * use the same node for each key.
 */
package Milebex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * The preferences window, and the names and default values of the settings the program keeps
 * under its preferences node (HOBOware.m_UserPrefs).
 */
public class PreferencesDialog extends ODialog
{
    /**
     * Platform file separator. It ends every default folder, and folderText and the folder chooser
     * append it to folders the user picks, so stored folders end with it.
     */
    private static final String SEP = System.getProperty("file.separator");

    // Preference nodes. The launch window reads its node as LAUNCH_NODE and writes it as
    // prefsNodeName: one node under two names.
    public static final String GENERAL = "general";
    public static final String LAUNCH_NODE = "launch";
    public static final String prefsNodeName = LAUNCH_NODE;

    // Queue of files handed over by a second start ("file_ready"): it is written with the
    // separator and split with the delimiter, which is the same single character.
    public static final String strFILE_READY = "";
    public static final String FILE_READY_SEPARATOR = "|";
    public static final String FILE_READY_DELIMITER = FILE_READY_SEPARATOR;

    // Default folders, each ending in a separator.
    public static final String strDATA_DIRECTORY = System.getProperty("user.home") + SEP
            + OSwingUtilities.getDocsDirectoryName() + SEP + "Data" + SEP;
    /**
     * Like strDATA_DIRECTORY, this is built from the user's home folder and the documents folder
     * name and ends in SEP. It is the default for the xls_directory key.
     */
    public static final String strXLS_DIRECTORY = System.getProperty("user.home") + SEP
            + OSwingUtilities.getDocsDirectoryName() + SEP + "Exports" + SEP;
    public static final String strHCFG_DIRECTORY = System.getProperty("user.home") + SEP
            + OSwingUtilities.getDocsDirectoryName() + SEP + "Configurations" + SEP;

    // User-defined properties and units of the weather station modules ("|A|B|").
    public static final String strUSER_DEF_TRMS_PROPS = "";
    public static final String strUSER_DEF_FSA_PROPS = "";
    public static final String strUSER_DEF_TRMS_UNITS = "";
    public static final String strUSER_DEF_FSA_UNITS = "";

    /** Network loggers as "host:port|host:port". */
    public static final String strNETWORK_LOGGERS = "";
    /** Wait for a network logger's reply, in milliseconds. */
    public static final int iNETWORK_TIMEOUT = 800;

    /**
     * Defaults for show_events and sign_files. ReadoutDialog reads sign_files with bSIGN_FILES as
     * its default, so both classes agree on an unset key.
     */
    public static final boolean bSHOW_EVENTS = true;
    public static final boolean bSIGN_FILES = false;
    /** Constant temperature entered in Celsius (true) or Fahrenheit. */
    public static final boolean bSTATIC_TEMP_UNITS = true;
    /** Constant temperature, °C. */
    public static final double dSTATIC_TEMP = 20.0;
    /** Status window refresh, seconds. */
    public static final double dSTATUS_INTERVAL = 1.0;

    // Values of the "year_format" and "time_format" settings.
    public static final int TWO_DIGIT_YEAR = 0;
    public static final int FOUR_DIGIT_YEAR = 1;
    public static final int TWELVE_HOUR_TIME = 0;
    public static final int TWENTYFOUR_HOUR_TIME = 1;

    // Panes of the window, and the sub-pane of the Data Assistants pane.
    public static final int GENERAL_PANE_INDEX = 0;
    public static final int DISPLAY_PANE_INDEX = 1;
    public static final int LAUNCH_PANE_INDEX = 2;
    public static final int FILES_PANE_INDEX = 3;
    public static final int PROCESSORS_PANE_INDEX = 4;
    public static final int PROCESSORS_PANE_DATA_POST_PROCESSORS = 0;

    /**
     * Outer tabs; the order in which initComponents adds them must match the *_PANE_INDEX values.
     */
    JTabbedPane tabbedPane = new JTabbedPane();
    JTabbedPane processorsTabs = new JTabbedPane();
    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("Cancel");
    JButton helpButton = new JButton("Help");

    // General
    JCheckBox updatesCheck = new JCheckBox("Check for updates at start");
    JCheckBox splashCheck = new JCheckBox("Show the splash screen at start");
    /**
     * The selected index is stored as plot_after_readout. ReadoutDialog shows the plot setup for
     * 0, plots all series for 1, and does not plot for any other value, so this item order must
     * not change.
     */
    JComboBox plotAfterReadoutCombo = new JComboBox(new String[] { "Show the plot setup", "Plot all series",
            "Do not plot" });
    JCheckBox autoSaveCheck = new JCheckBox("Save read-out data without asking for a file name");
    JCheckBox autoExportCheck = new JCheckBox("Export the table after a readout is saved and plotted");
    JCheckBox closeStatusCheck = new JCheckBox("Close the status window when the logger cannot be read");

    // Display
    JRadioButton usUnitsButton = new JRadioButton("US (\u00b0F, ...)");
    JRadioButton siUnitsButton = new JRadioButton("SI (\u00b0C, ...)");
    JComboBox yearCombo = new JComboBox(new String[] { "Two-digit year", "Four-digit year" });
    JComboBox timeCombo = new JComboBox(new String[] { "12-hour time", "24-hour time" });
    JCheckBox showEventsCheck = new JCheckBox("Plot events");
    JCheckBox selectAllCheck = new JCheckBox("Select all series in the plot setup");

    // Launch and devices
    JRadioButton launchCurrentButton = new JRadioButton("Start from the logger's current settings");
    JRadioButton launchLastButton = new JRadioButton("Start from the settings of the last launch");
    JTextField statusIntervalField = new JTextField(6);
    JTextField staticTempField = new JTextField(6);
    JRadioButton celsiusButton = new JRadioButton("\u00b0C");
    JRadioButton fahrenheitButton = new JRadioButton("\u00b0F");
    JTextArea networkArea = new JTextArea(4, 24);
    JTextField networkTimeoutField = new JTextField(6);

    // Files
    JTextField dataDirField = new JTextField(28);
    JTextField exportDirField = new JTextField(28);
    /**
     * The combo index selects the character in SEPARATOR_CHARS, so the two arrays are parallel.
     * SEPARATOR_NAMES is static and is set before any instance field uses it.
     */
    JComboBox separatorCombo = new JComboBox(SEPARATOR_NAMES);
    JCheckBox signFilesCheck = new JCheckBox("Sign the data files saved by a readout");

    // Data Assistants
    JCheckBox[] processorChecks = new JCheckBox[0];

    /** Export separators offered, and the characters stored for them (export_separator). */
    static final String[] SEPARATOR_NAMES = { "Comma (,)", "Tab", "Semicolon (;)", "Space" };
    /**
     * Entry i is the character stored for SEPARATOR_NAMES[i]; for example, "Tab" is index 1 and
     * its character is '\t'.
     */
    static final char[] SEPARATOR_CHARS = { ',', '\t', ';', ' ' };

    /**
     * Opens as a modal window and builds no widgets. initComponents must run before the dialog is
     * shown.
     */
    public PreferencesDialog(MilebexFrame frame)
    {
        super(frame, "Preferences", true);
    }

    /** Builds the window with paneIndex (and subPane within it) in front. */
    public void initComponents(int paneIndex, int subPane)
    {
        // Tabs are added in the order General, Display, Launch, Files, Data Assistants. That gives
        // indexes 0 to 4, which the pane constants and showError rely on.
        tabbedPane.addTab("General", generalPane());
        tabbedPane.addTab("Display", displayPane());
        tabbedPane.addTab("Launch", launchPane());
        tabbedPane.addTab("Files", filesPane());
        processorsTabs.addTab("Data Assistants", processorsPane());
        tabbedPane.addTab("Data Assistants", processorsTabs);
        tabbedPane.setSelectedIndex(paneIndex);
        // subPane is used only when the Data Assistants tab is in front. That tab has one inner
        // tab, PROCESSORS_PANE_DATA_POST_PROCESSORS.
        if (paneIndex == PROCESSORS_PANE_INDEX)
            processorsTabs.setSelectedIndex(subPane);
        // Must run after processorsPane, because loadValues walks the processorChecks array that
        // processorsPane fills.
        loadValues();

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                jButtonOKActionPerformed();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Cancel writes nothing, so every stored setting stays as it was.
                setVisible(false);
                dispose();
            }
        });
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                application.showWebHelp(getHelpWebPage());
            }
        });
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setBorder(new EmptyBorder(0, leftMargin, bottomMargin, rightMargin));
        JPanel rightButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, spacing, 0));
        rightButtons.add(cancelButton);
        rightButtons.add(okButton);
        buttonPanel.add(helpButton, BorderLayout.WEST);
        buttonPanel.add(rightButtons, BorderLayout.EAST);
        // Enter presses OK, which runs the same checks as a click.
        getRootPane().setDefaultButton(okButton);

        JPanel tabsPanel = new JPanel(new BorderLayout());
        tabsPanel.setBorder(new EmptyBorder(topMargin, leftMargin, spacing, rightMargin));
        tabsPanel.add(tabbedPane, BorderLayout.CENTER);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabsPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Centering after pack places the window by its packed size.
        pack();
        OSwingUtilities.centerWindow(this);
    }

    JPanel generalPane()
    {
        JPanel panel = pane();
        // Each helper takes the next free row, and finish gets the row after the last one for its
        // filler.
        int row = 0;
        addWide(panel, row++, updatesCheck);
        addWide(panel, row++, splashCheck);
        addRow(panel, row++, "After a readout:", plotAfterReadoutCombo);
        addWide(panel, row++, autoSaveCheck);
        addWide(panel, row++, autoExportCheck);
        addWide(panel, row++, closeStatusCheck);
        return finish(panel, row);
    }

    JPanel displayPane()
    {
        JPanel panel = pane();
        ButtonGroup unitsGroup = new ButtonGroup();
        unitsGroup.add(usUnitsButton);
        unitsGroup.add(siUnitsButton);
        JPanel unitsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        unitsPanel.add(usUnitsButton);
        unitsPanel.add(siUnitsButton);
        int row = 0;
        addRow(panel, row++, "Units:", unitsPanel);
        addRow(panel, row++, "Dates:", yearCombo);
        addRow(panel, row++, "Times:", timeCombo);
        addWide(panel, row++, showEventsCheck);
        addWide(panel, row++, selectAllCheck);
        return finish(panel, row);
    }

    JPanel launchPane()
    {
        JPanel panel = pane();
        ButtonGroup launchGroup = new ButtonGroup();
        launchGroup.add(launchCurrentButton);
        launchGroup.add(launchLastButton);
        ButtonGroup tempGroup = new ButtonGroup();
        tempGroup.add(celsiusButton);
        tempGroup.add(fahrenheitButton);
        JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        tempPanel.add(staticTempField);
        tempPanel.add(celsiusButton);
        tempPanel.add(fahrenheitButton);
        int row = 0;
        addWide(panel, row++, launchCurrentButton);
        addWide(panel, row++, launchLastButton);
        addRow(panel, row++, "Status refresh (seconds):", statusIntervalField);
        addRow(panel, row++, "Constant temperature:", tempPanel);
        addRow(panel, row++, "Network loggers (host:port, one a line):", new JScrollPane(networkArea));
        addRow(panel, row++, "Network timeout (ms):", networkTimeoutField);
        return finish(panel, row);
    }

    JPanel filesPane()
    {
        JPanel panel = pane();
        int row = 0;
        addRow(panel, row++, "Data files folder:", folderPanel(dataDirField));
        addRow(panel, row++, "Export folder:", folderPanel(exportDirField));
        addRow(panel, row++, "Export separator:", separatorCombo);
        addWide(panel, row++, signFilesCheck);
        return finish(panel, row);
    }

    /** One check box per Data Assistant; unchecked ones are stored in blocked_processors. */
    JPanel processorsPane()
    {
        JPanel panel = pane();
        // A null processor list is treated as empty, so the pane shows only the "none installed"
        // label and processorChecks has length 0.
        ArrayList processors = (application.m_oProcessorList == null) ? new ArrayList() : application.m_oProcessorList;
        processorChecks = new JCheckBox[processors.size()];
        int row = 0;
        if (processors.size() == 0)
            addWide(panel, row++, new JLabel("No Data Assistants are installed."));
        for (int i = 0; i < processors.size(); i++)
        {
            OProcessor processor = (OProcessor) processors.get(i);
            // Check box i stands for processor i in m_oProcessorList. loadValues and
            // jButtonOKActionPerformed look names up by the same index, so the list order must not
            // change while the dialog is open.
            processorChecks[i] = new JCheckBox(processor.getShortDescription() + " " + processor.getVersion());
            processorChecks[i].setToolTipText(processor.getLongDescription());
            addWide(panel, row++, processorChecks[i]);
        }
        return finish(panel, row);
    }

    JPanel folderPanel(final JTextField field)
    {
        JButton chooseButton = new JButton("Choose...");
        chooseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // The chooser opens at the folder already typed. A blank field opens the chooser's
                // default folder.
                JFileChooser chooser = new JFileChooser(field.getText());
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                // Only an approved choice changes the field. SEP is appended so the chosen folder
                // keeps the trailing separator.
                if (chooser.showDialog(PreferencesDialog.this, "Choose") == JFileChooser.APPROVE_OPTION)
                    field.setText(chooser.getSelectedFile().getPath() + SEP);
            }
        });
        JPanel panel = new JPanel(new BorderLayout(spacing, 0));
        panel.add(field, BorderLayout.CENTER);
        panel.add(chooseButton, BorderLayout.EAST);
        return panel;
    }

    JPanel pane()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new EmptyBorder(topMargin, leftMargin, bottomMargin, rightMargin));
        return panel;
    }

    void addRow(JPanel panel, int row, String text, Component c)
    {
        // The label sits in column 0, aligned right. The control goes in column 1 with weightx 1,
        // so that column takes the extra width.
        panel.add(new JLabel(text), makeGridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(gap, 0, gap, gap), 0, 0));
        panel.add(c, makeGridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(gap, gap, gap, 0), 0, 0));
    }

    void addWide(JPanel panel, int row, Component c)
    {
        // Spans both columns and is aligned left, for check boxes and radio buttons that carry
        // their own text.
        panel.add(c, makeGridBagConstraints(0, row, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(gap, 0, gap, 0), 0, 0));
    }

    /** Pushes the rows to the top of the pane. */
    JPanel finish(JPanel panel, int row)
    {
        // An empty filler with weighty 1 in the row after the last one takes the spare height,
        // which keeps the rows packed at the top.
        panel.add(new JPanel(), makeGridBagConstraints(0, row, 2, 1, 1, 1, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        return panel;
    }

    /** Shows the stored settings (or their defaults). */
    void loadValues()
    {
        Preferences prefs = application.getPreferences();
        // These keys live in the "general" child node: check_for_updates, show_splash,
        // year_format, time_format, static_temp_units and static_temp. Every other key is in the
        // root node.
        Preferences general = prefs.node(GENERAL);

        updatesCheck.setSelected(general.getBoolean("check_for_updates", true));
        splashCheck.setSelected(general.getBoolean("show_splash", true));
        int plotAfterReadout = prefs.getInt("plot_after_readout", 0);
        // Stored values 0 and 1 select the same item; any other value selects "Do not plot". For
        // example, a stored 7 shows index 2.
        plotAfterReadoutCombo.setSelectedIndex((plotAfterReadout == 0 || plotAfterReadout == 1) ? plotAfterReadout : 2);
        autoSaveCheck.setSelected(prefs.getBoolean("auto_save_on_readout", false));
        autoExportCheck.setSelected(prefs.getBoolean("auto_export", false));
        closeStatusCheck.setSelected(prefs.getBoolean("close_status", true));

        boolean usUnits = prefs.getBoolean("us_units", true);
        usUnitsButton.setSelected(usUnits);
        siUnitsButton.setSelected(!usUnits);
        // Stored values are the format constants, not combo indexes. Any value other than
        // FOUR_DIGIT_YEAR shows the two-digit item, and the time combo works the same way.
        yearCombo.setSelectedIndex(general.getInt("year_format", TWO_DIGIT_YEAR) == FOUR_DIGIT_YEAR ? 1 : 0);
        timeCombo.setSelectedIndex(general.getInt("time_format", TWELVE_HOUR_TIME) == TWENTYFOUR_HOUR_TIME ? 1 : 0);
        showEventsCheck.setSelected(prefs.getBoolean("show_events", bSHOW_EVENTS));
        selectAllCheck.setSelected(prefs.getBoolean("select_all_chans", false));

        // Only launch_contents equal to 1 selects the last-launch button; every other value
        // selects the logger's current settings.
        boolean lastLaunch = prefs.getInt("launch_contents", 0) == 1;
        launchLastButton.setSelected(lastLaunch);
        launchCurrentButton.setSelected(!lastLaunch);
        statusIntervalField.setText(String.valueOf(prefs.getDouble("status_interval", dSTATUS_INTERVAL)));
        boolean celsius = general.getBoolean("static_temp_units", bSTATIC_TEMP_UNITS);
        double staticTemp = general.getDouble("static_temp", dSTATIC_TEMP);
        celsiusButton.setSelected(celsius);
        fahrenheitButton.setSelected(!celsius);
        // The value is stored in Celsius. It is shown through CelsToFahr when the stored unit flag
        // is Fahrenheit.
        staticTempField.setText(String.valueOf(celsius ? staticTemp : StaticTempDialog.CelsToFahr(staticTemp)));
        // Stored entries are joined by '|', so each entry is shown on its own line.
        // getNetworkLoggers joins them back with '|'.
        networkArea.setText(prefs.get("network_loggers", strNETWORK_LOGGERS).replace('|', '\n'));
        networkTimeoutField.setText(String.valueOf(prefs.getInt("network_timeout", iNETWORK_TIMEOUT)));

        dataDirField.setText(prefs.get("data_directory", strDATA_DIRECTORY));
        exportDirField.setText(prefs.get("xls_directory", strXLS_DIRECTORY));
        // The separator is stored as a character code. Index 0 (comma) is selected first, so a
        // code that matches none of SEPARATOR_CHARS still shows comma.
        char separator = (char) prefs.getInt("export_separator", ',');
        separatorCombo.setSelectedIndex(0);
        for (int i = 0; i < SEPARATOR_CHARS.length; i++)
        {
            if (SEPARATOR_CHARS[i] == separator)
                separatorCombo.setSelectedIndex(i);
        }
        signFilesCheck.setSelected(prefs.getBoolean("sign_files", bSIGN_FILES));

        // Bars are added at both ends so a name matches only as a whole entry. With stored "AB|C",
        // the text becomes "|AB|C|", and "|A|" is not found in it, so "A" stays checked.
        String blocked = "|" + prefs.get("blocked_processors", "") + "|";
        for (int i = 0; i < processorChecks.length; i++)
        {
            // m_oProcessorList is read only when processorChecks is non-empty. That happens only
            // when processorsPane found a non-null list.
            String name = ((OProcessor) application.m_oProcessorList.get(i)).getShortDescription();
            processorChecks[i].setSelected(blocked.indexOf("|" + name + "|") == -1);
        }
    }

    /** Checks the entries, stores them all and closes; a bad entry is shown and nothing is stored. */
    void jButtonOKActionPerformed()
    {
        double statusInterval;
        double staticTemp;
        int networkTimeout;
        try
        {
            // All three fields are parsed before any check, so one bad number stops the save. The
            // constant temperature is only parsed; its range is not checked.
            statusInterval = Double.parseDouble(statusIntervalField.getText().trim());
            staticTemp = Double.parseDouble(staticTempField.getText().trim());
            networkTimeout = Integer.parseInt(networkTimeoutField.getText().trim());
        }
        catch (NumberFormatException e)
        {
            showError(LAUNCH_PANE_INDEX, "The status refresh, constant temperature and network timeout must be numbers.");
            return;
        }
        // Zero and negative values are rejected, for example a status refresh of 0 or a timeout of
        // -5.
        if (statusInterval <= 0 || networkTimeout <= 0)
        {
            showError(LAUNCH_PANE_INDEX, "The status refresh and the network timeout must be more than zero.");
            return;
        }
        // A null result means at least one line is not host:port.
        String networkLoggers = getNetworkLoggers();
        if (networkLoggers == null)
        {
            showError(LAUNCH_PANE_INDEX, "Each network logger must be written as host:port, with a number for the port.");
            return;
        }
        // A blank folder field gives null. A non-blank one comes back ending in SEP.
        String dataDir = folderText(dataDirField);
        String exportDir = folderText(exportDirField);
        if (dataDir == null || exportDir == null)
        {
            showError(FILES_PANE_INDEX, "Choose a folder for data files and for exports.");
            return;
        }

        // Every check has passed at this point. No put call happens before this line, so a
        // rejected entry leaves the whole store as it was.
        Preferences prefs = application.getPreferences();
        Preferences general = prefs.node(GENERAL);
        general.putBoolean("check_for_updates", updatesCheck.isSelected());
        general.putBoolean("show_splash", splashCheck.isSelected());
        prefs.putInt("plot_after_readout", plotAfterReadoutCombo.getSelectedIndex());
        prefs.putBoolean("auto_save_on_readout", autoSaveCheck.isSelected());
        prefs.putBoolean("auto_export", autoExportCheck.isSelected());
        prefs.putBoolean("close_status", closeStatusCheck.isSelected());

        prefs.putBoolean("us_units", usUnitsButton.isSelected());
        general.putInt("year_format", yearCombo.getSelectedIndex() == 1 ? FOUR_DIGIT_YEAR : TWO_DIGIT_YEAR);
        general.putInt("time_format", timeCombo.getSelectedIndex() == 1 ? TWENTYFOUR_HOUR_TIME : TWELVE_HOUR_TIME);
        prefs.putBoolean("show_events", showEventsCheck.isSelected());
        prefs.putBoolean("select_all_chans", selectAllCheck.isSelected());

        prefs.putInt("launch_contents", launchLastButton.isSelected() ? 1 : 0);
        prefs.putDouble("status_interval", statusInterval);
        // Stored in Celsius, as StaticTempDialog stores it.
        general.putBoolean("static_temp_units", celsiusButton.isSelected());
        // The unit flag only decides how loadValues shows the value. With Fahrenheit selected, the
        // typed number passes through FahrToCels before it is stored.
        general.putDouble("static_temp", celsiusButton.isSelected() ? staticTemp : StaticTempDialog.FahrToCels(staticTemp));
        prefs.put("network_loggers", networkLoggers);
        prefs.putInt("network_timeout", networkTimeout);

        prefs.put("data_directory", dataDir);
        prefs.put("xls_directory", exportDir);
        // Stores the character code; for example, "Semicolon (;)" at index 2 stores ';'.
        prefs.putInt("export_separator", SEPARATOR_CHARS[separatorCombo.getSelectedIndex()]);
        prefs.putBoolean("sign_files", signFilesCheck.isSelected());

        // Collects the short names of the unchecked assistants as "A|B", with no bars at either
        // end. The result is empty when every box is checked.
        StringBuffer blocked = new StringBuffer();
        for (int i = 0; i < processorChecks.length; i++)
        {
            if (processorChecks[i].isSelected())
                continue;
            if (blocked.length() > 0)
                blocked.append('|');
            blocked.append(((OProcessor) application.m_oProcessorList.get(i)).getShortDescription());
        }
        prefs.put("blocked_processors", blocked.toString());
        try
        {
            // flush writes the changed nodes to the backing store.
            prefs.flush();
        }
        catch (BackingStoreException e)
        {
            // A failed flush is only logged, and the dialog still closes.
            OSwingUtilities.printStackTrace(e, application.getOnsetSystem());
        }
        setVisible(false);
        dispose();
    }

    void showError(int paneIndex, String message)
    {
        // Brings the tab that holds the bad entry to the front before the message appears.
        tabbedPane.setSelectedIndex(paneIndex);
        JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
    }

    /** The lines of the network loggers box joined by "|", or null when one is not host:port. */
    String getNetworkLoggers()
    {
        StringBuffer result = new StringBuffer();
        // Both newline and '|' split entries, so a line pasted in stored form, such as "a:1|b:2",
        // gives two entries.
        StringTokenizer lines = new StringTokenizer(networkArea.getText(), "\n|");
        while (lines.hasMoreTokens())
        {
            String entry = lines.nextToken().trim();
            if (entry.length() == 0)
                continue;
            int colon = entry.indexOf(':');
            // A result of -1 (no colon) or 0 (empty host, as in ":80") rejects the whole box.
            if (colon <= 0)
                return null;
            try
            {
                // Everything after the first colon must parse as an int. "h:80" passes; "h:80:9"
                // and "h:" fail.
                Integer.parseInt(entry.substring(colon + 1).trim());
            }
            catch (NumberFormatException e)
            {
                return null;
            }
            if (result.length() > 0)
                result.append('|');
            result.append(entry);
        }
        // A box with no entries gives an empty string, which is stored and means no network
        // loggers.
        return result.toString();
    }

    /** The folder typed in the field, ending in a separator (file names are joined to it), or null when empty. */
    String folderText(JTextField field)
    {
        // Surrounding spaces are dropped first, so a field holding only spaces counts as empty.
        String dir = field.getText().trim();
        if (dir.length() == 0)
            return null;
        // On a system whose separator is "/", "/home/u/Data" becomes "/home/u/Data/", and
        // "/home/u/Data/" is returned unchanged.
        return dir.endsWith(SEP) ? dir : dir + SEP;
    }

    public String getHelpWebPage()
    {
        // Page name passed to showWebHelp when Help is pressed.
        return "preferences.htm";
    }
}
