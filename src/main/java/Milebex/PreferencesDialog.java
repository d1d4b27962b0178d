package Milebex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * The preferences window, and the names and default values of the settings the program keeps
 * under its preferences node (HOBOware.m_UserPrefs).
 */
public class PreferencesDialog extends ODialog
{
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

    JTabbedPane tabbedPane = new JTabbedPane();
    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("Cancel");

    public PreferencesDialog(MilebexFrame frame)
    {
        super(frame, "Preferences", true);
    }

    /** Builds the window with paneIndex (and subPane within it) in front. */
    public void initComponents(int paneIndex, int subPane)
    {
        /* SKELETON */
        // The panes and their settings are finished by the files issue.
        tabbedPane.addTab("General", pane("General settings"));
        tabbedPane.addTab("Display", pane("Display settings"));
        tabbedPane.addTab("Launch", pane("Launch settings"));
        tabbedPane.addTab("Files", pane("File settings"));
        tabbedPane.addTab("Data Assistants", pane("Data Assistants"));
        tabbedPane.setSelectedIndex(paneIndex);
        tabbedPane.setPreferredSize(new Dimension(480, 320));

        ActionListener close = new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
                dispose();
            }
        };
        okButton.addActionListener(close);
        cancelButton.addActionListener(close);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
        getRootPane().setDefaultButton(okButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        OSwingUtilities.centerWindow(this);
    }

    JPanel pane(String title)
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new EmptyBorder(topMargin, leftMargin, bottomMargin, rightMargin));
        panel.add(new JLabel(title), BorderLayout.NORTH);
        return panel;
    }

    public String getHelpWebPage()
    {
        return "preferences.htm";
    }
}
