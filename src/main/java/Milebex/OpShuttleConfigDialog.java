/*
 * Builds and runs a Swing dialog for managing a shuttle device attached to the parent frame: it
 * shows device details, battery gauges and a live comparison of the computer and shuttle clocks,
 * lists every file bank on the shuttle, and lets the user offload, save, delete, launch or resync.
 * Construction only records the frame's logger and device. initComponents then lays out the window
 * and starts a background thread that reads bank headers and fills the file table through
 * displayShuttleBanks. Offloading runs on its own thread in runOffload, which collects temporary
 * files that showSavePanel and saveFiles then move into a chosen folder. Shared flags such as
 * m_busy, m_offloading, m_saving and m_windowClosed coordinate these threads with the button
 * handlers, and a Swing keep-alive timer polls the shuttle battery every 90 seconds between device
 * operations.
 */
package Milebex;

import Graphing.ULGHelp;
import Graphing.ULGMarker;

import RalreVan.ODevice;
import RalreVan.OIO;
import RalreVan.OLoggerUF516;
import RalreVan.OMVoltage_StdBattery;
import RalreVan.OMessageLibrary;
import RalreVan.OMessenger;
import RalreVan.OShuttle;
import RalreVan.OShuttle.OShuttleBank;
import RalreVan.OnsetSystem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ListIterator;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.wonderly.awt.Packer;

/**
 * All state lives in instance fields shared by the Swing event thread, the header-loading thread
 * and the offload thread, so several fields act as flags that loops on other threads read.
 */
public class OpShuttleConfigDialog extends ODialog {
        // Component Colors
        static final Color       applicationColor                         = Milebex.getApplicationColor();
        /**
         * Red darkened twice; used both for NOT OFFLOADED status text and for the second pair of
         * check buttons, so the button colour matches the rows it acts on.
         */
        static final Color       notOffloadedColor                        = Color.red.darker().darker();

        // Components and Containers
        JPanel         m_DevicePanel = new JPanel(new GridBagLayout());
        JPanel         m_FilesPanel = new JPanel(new GridBagLayout()); //All files panel
        /**
         * Initial view of m_FileScrollPane; it holds the header progress bar and the reading label
         * until displayShuttleBanks replaces the view with the file table panels.
         */
        JPanel         m_ScrollContentPanel = new JPanel();   // Panel contained in scroll pane that gets loaded with files
        JPanel         m_ButtonPanel = new JPanel(new GridBagLayout());

        // Panels used for batteries in device details
        JPanel         m_BatteryGaugePanel = new JPanel();
        JPanel         m_BatteryLabelPanel = new JPanel(new GridBagLayout());
        JPanel         m_BackupBatteryGaugePanel = new JPanel();
        JPanel         m_BackupBatteryLabelPanel = new JPanel(new GridBagLayout());
        JPanel         m_ClockPanel = new JPanel(new GridBagLayout());

        // Panels and packers for each block of files (Offload)
        ArrayList       m_FilePanels = new ArrayList(1);
        /**
         * Parallel lists: entry n of m_FilePanels is a GridBagLayout panel holding at most
         * ONSET_ROW_ALLOC table rows, and entry n of m_FilePackers is the Packer bound to that
         * panel; addFileRow grows both together.
         */
        ArrayList       m_FilePackers = new ArrayList(1);
        JScrollPane     m_FileScrollPane = new JScrollPane(m_ScrollContentPanel);

        JButton         m_CloseButton = new JButton("Close");
        JButton         m_HelpButton = new JButton("Help");
        JButton         m_CheckAllButton = new JButton("Check All");
        JButton         m_UncheckAllButton = new JButton("Uncheck All");
        /**
         * This second Check All / Uncheck All pair is only laid out for the waterproof type, where
         * it acts on rows whose status reads NOT OFFLOADED, while the first pair acts on OFFLOADED
         * rows there and on every row for the other type.
         */
        JButton         m_CheckNotOffloadedButton = new JButton("Check All");
        JButton         m_UncheckNotOffloadedButton = new JButton("Uncheck All");
        JButton         m_OffloadButton = new JButton("Offload Checked");
        JButton         m_DeleteButton = new JButton("Delete Checked");
        JButton         m_LaunchButton = new JButton("Launch Shuttle");
        JButton         m_SyncClockButton = new JButton("Sync Shuttle Clock");

        // Original focus policy, used by the replacement focus policy
        FocusTraversalPolicy    m_originalFocusPolicy;

        JCheckBox  m_DeleteContentsCheckBox = new JCheckBox("Delete Contents Upon Offload");
        JLabel   m_DeviceTypeLabel = new JLabel();
        JLabel   m_SerialNumberLabel = new JLabel();
        JLabel   m_FirmwareVersionLabel = new JLabel();
        JLabel         m_BatteryLevelLabel = new JLabel();
        JLabel         m_BatteryStatusLabel = new JLabel();
        JLabel         m_BackupBatteryLevelLabel = new JLabel();
        JLabel         m_BackupBatteryStatusLabel = new JLabel();
        JLabel   m_LastLaunchedLabel = new JLabel();
        JLabel   m_DeviceIconLabel = new JLabel();
        /**
         * Four LED labels filled by StatusDialog.createLEDGauge; element 0 briefly carries the
         * gauge's level name, which initComponents and updateBatteryDisplay copy into the level
         * label and then blank.
         */
        JLabel  m_BatteryLEDs[] = new JLabel[4];
        JLabel  m_BackupBatteryLEDs[] = new JLabel[4];
        JLabel  m_ReadingHeadersLabel = new JLabel("Reading headers of each file on Shuttle...");
        JLabel  m_ReadoutStatusLabel = new JLabel();
        JLabel  m_ClockDifferenceLabel = new JLabel();
        /**
         * Clock face whose icon and time the clock timer updates twice a second.
         */
        ClockIcon    m_ClockIcon = new ClockIcon();
        /**
         * Local copies of the spacing values inherited from ODialog, used for every inset in this
         * dialog's layout.
         */
        int insetGap = gap, insetLeft = leftMargin, insetRight = rightMargin, insetBottom = bottomMargin, insetTop = topMargin;
        JLabel      m_ComputerTimeLabel = new JLabel();

        JLabel   m_StatusHeaderLabel = new JLabel("Status");
        /**
         * Normal and red clock images, loaded once by createClockPanel(true) at a size derived
         * from the computer time label; the clock timer alternates between them to flash a
         * warning.
         */
        ImageIcon m_NormalClockIcon = null;
        ImageIcon m_RedClockIcon = null;

        //Progress Indicators
        JProgressBar   m_FileProgressBar = new JProgressBar();
        JProgressBar      m_HeaderProgressBar = new JProgressBar();

        // Row components of the file table, [field][file]
        JComponent[][] m_FileComponents;

        // Message dispatchers, onsetSystem, shuttle, device
        MilebexFrame               m_ParentFrame = null;
        OnsetSystem               m_onsetSystem = null;
        OShuttle                  m_shuttle = null;
        ODevice                    m_device = null;
        /**
         * Messenger for the bank currently being read out; kept in a field so cancelOffload,
         * called from the event thread, can ask the running readout to quit.
         */
        OMessenger       m_readoutMessenger = null;

        /**
         * Both formats come from the parent frame in the constructor; initComponents strips their
         * time-zone characters because every displayed time has its zone id appended separately
         * through ULGHelp.getCustomTimeZoneID.
         */
        SimpleDateFormat m_dateTimeFormat;
        SimpleDateFormat   m_shortDateFormat;

        // Boolean flags
        boolean m_busy = false;
        /**
         * m_busy makes nearly every button handler return while an offload thread runs;
         * m_offloading additionally lets the offload button act as a cancel button and makes
         * closeWindow cancel the readout.
         */
        boolean m_offloading = false;
        /**
         * Set while the save panel is showing and cleared only in closeAfterSaveIfNeeded; together
         * with m_closePending it defers a close request until the save ends.
         */
        boolean m_saving = false;
        boolean m_closePending = false;
        /**
         * Set by cancelOffload and polled by runOffload before each bank and once after the loop;
         * runOffload clears it when it stops.
         */
        boolean m_cancelOffloadRequested = false;
        /**
         * Set once by closeWindow; the header-reading thread and the row loop in
         * displayShuttleBanks poll it so they can stop early.
         */
        boolean m_windowClosed = false;

        // Objects used for saving files
        JButton         m_SaveButton;
        JButton         m_CheckAllSaveButton;
        JButton         m_UncheckAllSaveButton;
        JButton   m_ChooseFolderButton;
        JButton         m_CancelSaveButton;
        /**
         * The save view replaces m_FilesPanel in the content pane; its per-row panels follow the
         * same ONSET_ROW_ALLOC split as the file table, with m_SavePanels and m_SavePackers kept
         * in step.
         */
        JPanel          m_SavePanel = new JPanel();
        ArrayList       m_SavePanels = new ArrayList(1);
        ArrayList       m_SavePackers = new ArrayList(1);
        JPanel          m_BankContainerPanel = new JPanel(new GridBagLayout());
        /**
         * Used only when there are more than ONSET_ROW_ALLOC files: the file-table panels are
         * stacked here vertically and this container becomes the scroll pane's view.
         */
        Packer              m_BankContainerPacker = new Packer(m_BankContainerPanel);
        JPanel          m_SavePanelContainer = new JPanel(new GridBagLayout());
        /**
         * Save-table counterpart of m_BankContainerPanel, used once the offloaded files exceed
         * ONSET_ROW_ALLOC.
         */
        Packer              m_SavePanelContainerPacker = new Packer(m_SavePanelContainer);
        JScrollPane     m_SaveScrollPane;
        JTextField    m_SaveFolderField = new JTextField();
        JCheckBox  m_OpenAfterSaveCheckBox = new JCheckBox();
        Timer                    m_ClockTimer;

        /**
         * Save table cells as [field][row]: 0 check box, 1 serial label, 2 launch description
         * label, 3 file name text field.
         */
        JComponent[][] m_saveComponents;
        /**
         * m_shuttleBanks is the shuttle's full bank list, refreshed by displayShuttleBanks. The
         * next three lists share indices: entry i of m_readOutBanks, m_readOutFiles and
         * m_saveFileNames all describe save row i.
         */
        ArrayList m_shuttleBanks;
        ArrayList m_readOutBanks;
        ArrayList m_readOutFiles;
        ArrayList m_saveFileNames;
        /**
         * Snapshot of each file row's status text and colour taken at the start of runOffload;
         * restoreStatusText copies them back after a cancel or a failed save.
         */
        String []      m_originalStatusTexts;
        String           m_strSaveFolder = null;
        Color[]        m_originalStatusColors;
        /**
         * Number of rows in the save table, equal to the number of banks read out without error in
         * the last offload.
         */
        int            m_saveFileCount;
        /**
         * File count reported by the shuttle; it sizes m_FileComponents and bounds every per-row
         * loop, so it must be refreshed whenever the table is rebuilt.
         */
        int            m_fileCount;
        /**
         * Computer clock minus shuttle clock in whole seconds, as computed by getClockOffset;
         * positive means the shuttle is behind. It drives the warning flash and disables syncing
         * beyond the shuttle's limit.
         */
        int            m_iClockOffsetSeconds = 0;
        /**
         * Index of the bank runOffload is processing; setStatusText only changes rows after it.
         */
        int            m_iCurrentBankIndex = 0;
        /**
         * Last shuttle clock reading in epoch milliseconds, or -1 when it could not be read.
         */
        long               m_lShuttleTime = -1L;
        static int defaultGap = 10;

        /**
         * Either SHUTTLE_TYPE_H2O or SHUTTLE_TYPE_SUPER, chosen in the constructor from the logger
         * class; it selects the layout, status texts, check-button meanings and whether keep-alive
         * runs at all.
         */
        int m_iShuttleType;
        /**
         * Swing timer created by startKeepAlive and stopped and nulled by stopKeepAlive, so null
         * means no keep-alive is scheduled.
         */
        Timer       m_KeepAliveTimer;
        /**
         * Set once the one-hour limit or a low battery ends the keep-alive; startKeepAlive refuses
         * to restart while it is true, and nothing in this class clears it.
         */
        boolean         m_bKeepAliveDisabled;
        /**
         * Time the dialog was constructed; keepAliveTick measures the MAX_KEEPALIVE limit from
         * this moment.
         */
        long    m_lDialogOpenedMillis;

        /**
         * 3,600,000 ms is one hour.
         */
        public static final long MAX_KEEPALIVE      = 3600000L;
        public static final int SHUTTLE_TYPE_H2O    = 0;
        public static final int SHUTTLE_TYPE_SUPER  = 1;

        // Number of file rows placed in a single panel
        private static final int ONSET_ROW_ALLOC = 505;


        /*************************************************************************
          Constructor for OpShuttleConfigDialog.
         *************************************************************************/
        public OpShuttleConfigDialog(MilebexFrame theFrame, String strTitle, boolean bModal) {
                // The parent frame already holds the connected logger and device; this constructor
                // only records them and builds no components, so initComponents must run before
                // the dialog is shown.
                super(theFrame, strTitle, bModal);
                JLabel      theDateAndTime = new JLabel();

                // Set application's board and main shuttle variables
                m_ParentFrame = theFrame;
                m_onsetSystem = theFrame.getOnsetSystem();
                try {
                        // If the frame's logger is not an OShuttle, the cast throws before
                        // assignment, m_shuttle stays null and m_iShuttleType keeps its default 0,
                        // the waterproof value; the exception is swallowed.
                        m_shuttle = (OShuttle)theFrame.getOLogger();
                        // Runs before this dialog has created any keep-alive timer, so it only
                        // logs and clears the shuttle's keep-alive flag; it needs m_shuttle, hence
                        // its place right after the cast.
                        stopKeepAlive();

                        // The logger class decides the mode: OLoggerUF516 instances get the
                        // waterproof layout, every other OShuttle the other one.
                        if (m_shuttle instanceof OLoggerUF516) {
                                m_iShuttleType = SHUTTLE_TYPE_H2O;
                                this.setTitle("Waterproof Shuttle Management...");
                        }
                        else {
                                m_iShuttleType = SHUTTLE_TYPE_SUPER;
                                this.setTitle("U-Shuttle Management...");
                        }
                }
                catch (ClassCastException cce) {}

                m_device = theFrame.getODevice();

                // Pull in the date format
                m_shortDateFormat = m_ParentFrame.getDateFormat(101);
                m_dateTimeFormat = m_ParentFrame.getDateFormat(0);

                // Grab the current time for the keep alive time limit
                m_lDialogOpenedMillis = Calendar.getInstance().getTimeInMillis();
        }


        /*************************************************************************
          This method lays out the dialog window.
         *************************************************************************/
        public void initComponents() throws Exception {

                // Shared GridBag defaults for the three top-level panels added near the end of
                // this method: one column and one row each, no extra weight.
                final int        iStartCol = 0;    // Col for first placed item
                final int        iStartRow = 0;    // Row for first placed item
                final int        iNumCols = 1;     // Number of cols for item
                final int        iNumRows = 1;     // Number of rows for item
                final double     dWeightx = 0.0d;  // Width Weight
                final double     dWeighty = 0.0d;  // Height weight

                Container theContent = this.getContentPane();
                theContent.setLayout(new GridBagLayout());

                // reset the panel that holds the individual status for each file
                m_FilePanels.removeAll( m_FilePanels);
                m_FilePackers.removeAll(m_FilePackers);
                JPanel tempPanel = new JPanel(new GridBagLayout());
                Packer statusPacker = new Packer(tempPanel);
                m_FilePanels.add(tempPanel);
                m_FilePackers.add(statusPacker);

                //REMOVE THE TIME ZONE CHARACTERS FROM THE DATE FORMATS
                String SDFDateFormat = ULGMarker.removeTimeZoneChars(m_shortDateFormat.toPattern());
                m_shortDateFormat.applyPattern(SDFDateFormat);

                SDFDateFormat = ULGMarker.removeTimeZoneChars(m_dateTimeFormat.toPattern());
                m_dateTimeFormat.applyPattern(SDFDateFormat);

                m_DeleteContentsCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);

                m_DevicePanel.setBorder(OSwingUtilities.createTitledBorder("Device Details", Color.gray));
                m_FilesPanel.setBorder(OSwingUtilities.createTitledBorder("Files on Shuttle", Color.gray));
                ((JPanel) m_FilePanels.get(0)).setBackground(Color.white);
                m_CheckNotOffloadedButton.setForeground(notOffloadedColor);
                m_UncheckNotOffloadedButton.setForeground(notOffloadedColor);
                m_SyncClockButton.setToolTipText("Resets the shuttle clock to the computer clock");
                m_LaunchButton.setToolTipText("Writes shuttle header, sets clock, and erases all files");
                m_DeleteButton.setToolTipText("Delete checked files from the shuttle");
                m_OffloadButton.setToolTipText("Readout (offload) checked files from the shuttle");
                m_CloseButton.setToolTipText("Close this window");

                //Set disabled
                m_OffloadButton.setEnabled(false);
                m_LaunchButton.setEnabled(false);

                // This count sizes m_FileComponents and the header progress bar maximum;
                // displayShuttleBanks reads it again after the headers are loaded.
                m_fileCount = m_shuttle.getNumFilesInShuttle();
                initializeComponentCollection();

                // Battery state message
                String sStatusMsg = "";
                Color  cStatusTxtColor = Color.red.darker();

                // Battery states 2, 3 and 4 get a warning text in dark red; any other state leaves
                // the message empty, so a good battery shows no status text.
                switch (m_shuttle.getBatteryState()) {
                        case 2:
                                sStatusMsg = "(Low battery, seek a battery replacement)";
                                break;

                        case 3:
                                sStatusMsg = "(Very low battery, seek a battery replacement)";
                                break;

                        case 4:
                                sStatusMsg = "(Bad battery, seek a battery replacement now)";
                                break;
                }

                //Set the text and the colors!
                m_BatteryStatusLabel.setText(sStatusMsg);
                m_BatteryStatusLabel.setForeground(cStatusTxtColor);

                // Get the battery voltage
                double dBatteryState = m_shuttle.getBatteryVoltageLevel();
                // Display pattern taken from the standard-battery voltage measurement; dFormat is
                // reused for the backup battery below.
                String strFormat = new OMVoltage_StdBattery().getDisplayFormat(0);
                DecimalFormat dFormat = new DecimalFormat(strFormat);

                // Create gauge and label, label may get name from gauge
                StatusDialog.createLEDGauge(m_BatteryLEDs, m_BatteryGaugePanel, 0, false);
                StatusDialog.setLEDLevel(m_BatteryLEDs, dBatteryState, 0, getToolkit(), m_shuttle, m_shuttle.getBatteryState());
                String strLabelText = new StringBuffer()
                        .append(m_BatteryLEDs[0].getText())
                        .append(", ")
                        .append(dFormat.format(dBatteryState))
                        .append(" Volts")
                        .toString();

                m_BatteryLevelLabel.setText(strLabelText);
                m_BatteryLEDs[0].setText("");
                // Level text in column 1, warning text in column 2 with twice the gap in front of
                // it.
                m_BatteryLabelPanel.add(m_BatteryLevelLabel, makeGridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE, new Insets(0,insetGap,0,0), 0, 0));
                m_BatteryLabelPanel.add(m_BatteryStatusLabel, makeGridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE, new Insets(0,2*insetGap,0,0), 0, 0));

                //... and the clock battery too
                if (m_shuttle.hasBackupBattery()) {

                        sStatusMsg = "";

                        switch (m_shuttle.getBackupBatteryState()) {
                                case 2:
                                        sStatusMsg = "(Low battery, seek a battery replacement)";
                                        break;

                                case 3:
                                        sStatusMsg = "(Very low battery, seek a battery replacement)";
                                        break;

                                case 4:
                                        sStatusMsg = "(Bad battery, seek a battery replacement now)";
                                        break;
                        }

                        //Set the text and the colors!
                        m_BackupBatteryStatusLabel.setText(sStatusMsg);
                        m_BackupBatteryStatusLabel.setForeground(cStatusTxtColor);

                        // Get the backup battery voltage
                        dBatteryState = m_shuttle.getBackupBatteryVoltageLevel();
                        StatusDialog.createLEDGauge(m_BackupBatteryLEDs, m_BackupBatteryGaugePanel, 0, false);
                        StatusDialog.setBackupLEDLevel(m_BackupBatteryLEDs, dBatteryState, 0, getToolkit(), m_shuttle, m_shuttle.getBackupBatteryState());
                        strLabelText = new StringBuffer()
                        .append(m_BackupBatteryLEDs[0].getText())
                        .append(", ")
                        .append(dFormat.format(dBatteryState))
                        .append(" Volts")
                        .toString();

                        m_BackupBatteryLevelLabel.setText(strLabelText);
                        m_BackupBatteryLEDs[0].setText("");
                        m_BackupBatteryLabelPanel.add(m_BackupBatteryLevelLabel, makeGridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE, new Insets(0,insetGap,0,0), 0, 0));
                        m_BackupBatteryLabelPanel.add(m_BackupBatteryStatusLabel, makeGridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE, new Insets(0,2*insetGap,0,0), 0, 0));
                }

                // Create clock panel for the first time
                createClockPanel(true);

                m_DeviceIconLabel.setIcon(MilebexFrame.getDeviceImage(m_device.getPID(), m_device.getDescription(), true));
                m_DeviceTypeLabel.setText(m_shuttle.getDevice().getDescription());
                m_SerialNumberLabel.setText(m_shuttle.getDevice().getSerialNumber());
                // The version number is narrowed to short before parsing, so only its low 16 bits
                // reach the formatter.
                m_FirmwareVersionLabel.setText(OSwingUtilities.parseFWVersion( (short)m_shuttle.getDevice().getVersionNumber()));
                // The zone id is appended after the formatted time, matching the zone-free
                // patterns set above.
                Calendar calLastLaunchTime = m_shuttle.getLastLaunchTime();
                m_LastLaunchedLabel.setText(new StringBuffer()
                                .append(m_dateTimeFormat.format(new Date(calLastLaunchTime.getTimeInMillis())))
                                .append(ULGHelp.getCustomTimeZoneID(calLastLaunchTime)).toString());

                // Row trace: Device Type takes grid row 1, serial row 2, firmware row 3, battery
                // row 4, and the backup battery row 5 if present; Last Launched then
                // pre-increments to row 5 or 6, Computer Clock takes the next row, Shuttle Clock
                // the one after, and the sync button steps back to the Computer Clock row in
                // column 3.
                int iCurrentRow = 0;

                // Setup device panel
                Packer deviceDetails = new Packer(m_DevicePanel);
                deviceDetails.pack(new JLabel("Device Type:"))
                        .gridx(1).gridy(1 +iCurrentRow++).northeast().inset(insetGap,insetGap,insetGap,insetGap);
                deviceDetails.pack(m_DeviceTypeLabel)
                        .gridx(2).gridy(1).remainx().northwest().inset(insetGap,insetGap,insetGap,insetGap);
                deviceDetails.pack(m_DeviceIconLabel)
                        .gridx(0).gridy(1).remainy().northwest().inset(insetGap,insetLeft,insetGap,insetGap);
                deviceDetails.pack(new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.SERIAL_NUMBER_LABEL)))
                        .gridx(1).gridy(1 +iCurrentRow++).east().inset(insetGap,insetLeft,insetGap,insetGap);
                deviceDetails.pack(m_SerialNumberLabel)
                        .gridx(2).gridy(iCurrentRow).remainx().west().inset(insetGap,insetGap,insetGap,insetGap);
                deviceDetails.pack(new JLabel("Firmware Version:"))
                        .gridx(1).gridy(1 +iCurrentRow++).east().inset(insetGap,insetGap,insetGap,insetGap);
                deviceDetails.pack(m_FirmwareVersionLabel)
                        .gridx(2).gridy(iCurrentRow).remainx().west().inset(insetGap,insetGap,insetGap,insetGap);


                JLabel tempBatLabel = new JLabel("Battery Level:");
                deviceDetails.pack(tempBatLabel)
                        .gridx(1).gridy(1 +iCurrentRow++).east().inset(insetGap,insetGap,insetGap,insetGap);
                deviceDetails.pack(m_BatteryGaugePanel)
                        .gridx(2).gridy(iCurrentRow).west().inset(insetGap,insetGap,insetGap,insetGap);
                // Packed into the same cell as the gauge but with a left inset enlarged by the
                // gauge's preferred width, so the text sits just to the right of the LEDs.
                deviceDetails.pack(m_BatteryLabelPanel)
                        .gridx(2).gridy(iCurrentRow).remainx().west().inset(insetGap,insetGap + m_BatteryGaugePanel.getPreferredSize().width,insetGap,insetGap);

                // With a backup battery the first label is renamed to name the main cell, and
                // like() copies the main rows' constraints so only the grid position differs.
                if (m_shuttle.hasBackupBattery()) {

                        //Reset the label name
                        tempBatLabel.setText("Main Batt Level (AA):");

                        deviceDetails.pack(new JLabel("Clock Batt Level (CR1225):"))
                                .like(tempBatLabel)
                                .gridx(1).gridy(1 +iCurrentRow++);

                        deviceDetails.pack(m_BackupBatteryGaugePanel)
                                .like(m_BatteryGaugePanel)
                                .gridx(2).gridy(iCurrentRow);

                        deviceDetails.pack(m_BackupBatteryLabelPanel)
                                .like(m_BatteryLabelPanel)
                                .gridx(2).gridy(iCurrentRow);
                }

                deviceDetails.pack(new JLabel("Last Launched:"))
                        .gridx(1).gridy(++iCurrentRow).east().inset(insetGap,insetGap,insetGap,insetGap);
                deviceDetails.pack(m_LastLaunchedLabel)
                        .gridx(2).gridy(iCurrentRow).remainx().west().inset(insetGap,insetGap,insetGap,insetGap);
                deviceDetails.pack(new JLabel("Computer Clock:"))
                        .gridx(1).gridy(++iCurrentRow).northeast().inset(insetGap,insetGap,insetGap,insetGap);
                // The clock panel spans two rows, so its time line sits beside Computer Clock and
                // its difference line beside Shuttle Clock.
                deviceDetails.pack(m_ClockPanel)
                        .gridx(2).gridy(iCurrentRow).gridh(2).northwest().inset(0,insetGap,insetGap,insetGap);
                deviceDetails.pack(new JLabel("Shuttle Clock:"))
                        .gridx(1).gridy(++iCurrentRow).northeast().inset(insetGap,insetGap,insetGap,insetGap);
                deviceDetails.pack( m_SyncClockButton)
                        .gridx(3).gridy(--iCurrentRow).remainx().remainy().weightx(1).west().inset(0,insetGap,insetGap,insetGap);


                // FILES PANEL SETUP
                Packer dataPacker = new Packer(m_FilesPanel);
                // Header reading starts on its own thread below, once the controls are disabled;
                // it later fills m_FilePanels, replaces the scroll pane's view and enables them.
                JLabel temp_label = new JLabel();
                dataPacker.pack(m_FileScrollPane)
                        .gridx(0).gridy(0).remainx().west().inset(insetGap,insetGap,insetGap,insetGap);
                dataPacker.pack(temp_label)
                        .gridx(0).gridy(1).east().inset(insetGap,insetGap,insetGap,insetGap);
                dataPacker.pack(m_CheckAllButton)
                        .gridx(1).gridy(1).inset(insetGap,insetGap,insetGap,insetGap);

                // The other type hides Delete, has one check pair over all files and a bold
                // readout status label; the waterproof type shows Delete and two check pairs split
                // by offload status.
                if( m_iShuttleType == SHUTTLE_TYPE_SUPER) {

                        temp_label.setText("All Files:");

                        // Hide the delete button
                        m_DeleteButton.setVisible(false);

                        m_CheckAllButton.setForeground(Color.black);
                        m_UncheckAllButton.setForeground(Color.black);

                        m_ReadoutStatusLabel.setFont(m_ReadoutStatusLabel.getFont().deriveFont(Font.BOLD));

                        dataPacker.pack(m_UncheckAllButton)
                                .gridx(2).gridy(1).west().inset(insetGap,insetGap,insetGap,insetGap);
                        dataPacker.pack(m_ReadoutStatusLabel)
                                .gridx(3).gridy(1).west().weightx(1).remainx().inset(insetGap,insetGap,insetGap,insetGap);
                }
                else {
                        temp_label.setText("Previously Offloaded Files:");

                        // Show the delete button
                        m_DeleteButton.setVisible(true);

                        m_CheckAllButton.setForeground(applicationColor);
                        m_UncheckAllButton.setForeground(applicationColor);

                        dataPacker.pack(m_UncheckAllButton)
                                .gridx(2).gridy(1).weightx(1).west().inset(insetGap,insetGap,insetGap,insetGap);
                        dataPacker.pack(new JLabel("New Files (Not Offloaded):"))
                                .gridx(0).gridy(2).east().inset(insetGap,insetGap,insetGap,insetGap);
                        dataPacker.pack(m_CheckNotOffloadedButton)
                                .gridx(1).gridy(2).inset(insetGap,insetGap,insetGap,insetGap);
                        dataPacker.pack(m_UncheckNotOffloadedButton)
                                .gridx(2).gridy(2).weightx(1).west().inset(insetGap,insetGap,insetGap,insetGap);
                }

                JViewport theViewPort = m_FileScrollPane.getViewport();

                // Viewport sizing worked from the screen: 1920x1080 gives 1344x324 pixels, while a
                // 1280x720 screen falls under 800 rows and gives 896x144.
                Dimension theScreen = Toolkit.getDefaultToolkit().getScreenSize();
                // default 70% of screen width and 30% of height...
                double dScheight = theScreen.getHeight()*0.30d;

                // ... but only 20% of height on screens lower than 800 rows
                if(theScreen.height < 800) {
                        dScheight = theScreen.getHeight()*0.20d;
                }

                theViewPort.setPreferredSize(new Dimension((int)(theScreen.getWidth()*0.70d),(int)dScheight));
                theViewPort.setMaximumSize(new Dimension((int)(theScreen.getWidth()*0.70d), (int)dScheight));


                //Set the width of the header bar to 30% of the screen width
                m_HeaderProgressBar.setPreferredSize(new Dimension((int)(theScreen.getWidth()*0.3d), m_HeaderProgressBar.getPreferredSize().height));

                m_ScrollContentPanel.setBackground(Color.white);
                Packer scrollPacker = new Packer(m_ScrollContentPanel);
                // Until displayShuttleBanks replaces the view, the scroll pane shows only the
                // header progress bar and its label.
                scrollPacker.pack(m_HeaderProgressBar)
                        .gridx(0).gridy(0).inset(insetGap,insetGap,insetGap,insetGap);
                scrollPacker.pack(m_ReadingHeadersLabel)
                        .gridx(0).gridy(1).inset(insetGap,insetGap,insetGap,insetGap);


                //Set the File Progress Bar Dimensions!
                Dimension barDimensions = m_StatusHeaderLabel.getPreferredSize();
                barDimensions.setSize(barDimensions.width*2, barDimensions.height);


                //Set the File Progress properties
                m_FileProgressBar.setPreferredSize(barDimensions);
                m_FileProgressBar.setMaximumSize(barDimensions);
                m_FileProgressBar.setMinimumSize(barDimensions);
                m_FileProgressBar.setIndeterminate(false);
                m_FileProgressBar.setForeground(MilebexFrame.PROGRESS_COLOR);
                m_FileProgressBar.setBackground(Color.gray);
                m_FileProgressBar.setMinimum(0);
                m_FileProgressBar.setMaximum(100);
                // Starts at the header bar's minimum, 0, which is also this bar's minimum.
                m_FileProgressBar.setValue(m_HeaderProgressBar.getMinimum());
                m_FileProgressBar.setStringPainted(true);
                m_FileProgressBar.setString(null);


                m_HeaderProgressBar.setIndeterminate(false);
                m_HeaderProgressBar.setForeground(MilebexFrame.PROGRESS_COLOR);
                m_HeaderProgressBar.setBackground(Color.gray);
                m_HeaderProgressBar.setMinimum(0);
                // The header thread writes into this bar while loading and sets it to this maximum
                // once loading ends.
                m_HeaderProgressBar.setMaximum(m_fileCount); //Set max to the file count
                m_HeaderProgressBar.setValue(m_HeaderProgressBar.getMinimum());
                m_HeaderProgressBar.setStringPainted(true);


                // Setup FILES button panel
                Packer pack_m_ButtonPanel = new Packer(m_ButtonPanel);
                // The other type puts all buttons on one row; the waterproof layout uses two rows,
                // Delete and Launch above and the delete-on-offload check box beside Offload
                // below.
                if (m_iShuttleType == SHUTTLE_TYPE_SUPER) {
                        pack_m_ButtonPanel.pack(m_HelpButton)
                                .gridx(0).gridy(0).west().inset(insetGap,insetGap,insetGap,insetGap);
                        pack_m_ButtonPanel.pack(m_OffloadButton)
                                .gridx(1).gridy(0).weightx(1).east().inset(insetGap,insetGap,insetGap,insetGap);
                        pack_m_ButtonPanel.pack(m_LaunchButton)
                                .gridx(2).gridy(0).east().inset(insetGap,insetGap,insetGap,insetGap);
                        pack_m_ButtonPanel.pack(m_CloseButton)
                                .gridx(3).gridy(0).east().inset(insetGap,insetGap,insetGap,insetGap);
                }
                else {
                        //Force equal button size
                        m_OffloadButton.setPreferredSize(m_OffloadButton.getPreferredSize());
                        m_DeleteButton.setPreferredSize(m_OffloadButton.getPreferredSize());
                        m_LaunchButton.setPreferredSize(m_OffloadButton.getPreferredSize());
                        m_CloseButton.setPreferredSize(m_LaunchButton.getPreferredSize());

                        pack_m_ButtonPanel.pack(m_DeleteButton)
                                .gridx(2).gridy(0).east().inset(insetGap,insetGap,insetGap,insetGap);
                        pack_m_ButtonPanel.pack(m_LaunchButton)
                                .gridx(3).gridy(0).east().inset(insetGap,insetGap,insetGap,insetGap);
                        pack_m_ButtonPanel.pack(m_HelpButton)
                                .gridx(0).gridy(1).west().inset(insetGap,insetGap,insetGap,insetGap);
                        pack_m_ButtonPanel.pack(m_DeleteContentsCheckBox)
                                .gridx(1).gridy(1).weightx(1).east().inset(insetGap,insetGap,insetGap,insetGap);
                        pack_m_ButtonPanel.pack(m_OffloadButton)
                                .gridx(2).gridy(1).east().inset(insetGap,insetGap,insetGap,insetGap);
                        pack_m_ButtonPanel.pack(m_CloseButton)
                                .gridx(3).gridy(1).east().inset(insetGap,insetGap,insetGap,insetGap);
                }

                //Disable these by default until the files/banks have been set
                m_CheckAllButton.setEnabled(false);
                m_UncheckAllButton.setEnabled(false);
                m_CheckNotOffloadedButton.setEnabled(false);
                m_UncheckNotOffloadedButton.setEnabled(false);

                setControlsEnabled(false);

                //Read in the files from the Shuttle!!!
                getAndShowShuttleBanks();

                // Add all panels
                theContent.add(m_DevicePanel,makeGridBagConstraints(iStartCol,iStartRow,iNumCols
                                        ,iNumRows,dWeightx,dWeighty,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL
                                        ,new Insets(insetTop,insetLeft,insetGap,insetRight), 0, 0));

                theContent.add(m_FilesPanel,makeGridBagConstraints(iStartCol,1,iNumCols
                                        ,iNumRows,dWeightx,dWeighty,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL
                                        ,new Insets(insetGap,insetLeft,insetGap,insetRight), 0, 0));
                theContent.add(m_ButtonPanel,makeGridBagConstraints(iStartCol,2,iNumCols
                                        ,iNumRows,dWeightx,dWeighty,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL
                                        ,new Insets(insetGap,insetLeft,insetBottom,insetRight), 0, 0));


                // Ensure the window can be closed
                addWindowListener( new WindowAdapter() {
                                public final void windowClosing(WindowEvent e) {
                                thisWindowClosing(e);
                                }});

                // Check All
                m_CheckAllButton.addActionListener(new ActionListener() {
                                public final void actionPerformed( ActionEvent e) {
                                // Handlers return while an offload thread runs, so the row boxes
                                // do not change under runOffload's loop.
                                if(m_busy) return;

                                // On the other type every row is checked; on the waterproof type
                                // only rows whose status reads OFFLOADED, since the second button
                                // pair covers NOT OFFLOADED rows.
                                if(m_iShuttleType == 	SHUTTLE_TYPE_SUPER ) {
                                setAllChecked(true);
                                }
                                else {
                                setCheckedByLabel(true, " OFFLOADED ");
                                }

                                }});

                // Uncheck All
                m_UncheckAllButton.addActionListener(new ActionListener() {
                                public final void actionPerformed( ActionEvent e) {
                                if(m_busy) return;

                                if(m_iShuttleType == SHUTTLE_TYPE_SUPER ) {
                                setAllChecked(false);
                                }
                                else {
                                setCheckedByLabel(false, " OFFLOADED ");
                                }

                                }});


                // Check Not Offloaded
                m_CheckNotOffloadedButton.addActionListener(new ActionListener() {
                                public final void actionPerformed( ActionEvent e) {
                                if(m_busy) return;
                                setCheckedByLabel(true, " NOT OFFLOADED ");
                                }});

                // Uncheck Not Offloaded
                m_UncheckNotOffloadedButton.addActionListener(new ActionListener() {
                                public final void actionPerformed( ActionEvent e) {
                                if(m_busy) return;
                                setCheckedByLabel(false, " NOT OFFLOADED ");
                                }});
                // Close Button for basic window
                m_CloseButton.addActionListener(new ActionListener() {
                                public final void actionPerformed( ActionEvent e) {

                                if(m_busy) return;

                                // check if unsaved files present
                                if( m_saving && confirmCancelSave()) {
                                // User chose to save first, window close canceled
                                return;
                                }

                                // Safe to close otherwise
                                closeWindow();

                                }});


                // Offload Button
                ActionListener offloadButtonAction = new ActionListener() {
                        public final void actionPerformed( ActionEvent e) {

                                // Checked before m_busy because m_busy stays true for the whole
                                // offload; the button text tells the cancel mode apart from a
                                // normal click.
                                if(m_offloading && m_OffloadButton.getText().equals("Cancel Offload")) {
                                        cancelOffload(); //cancel the offload, but don't wait for it to finish...
                                        return;
                                }

                                if(m_busy) return;


                                startOffload();

                                 }};

                m_OffloadButton.addActionListener(offloadButtonAction);


                // Delete Button
                m_DeleteButton.addActionListener(new ActionListener() {
                                public final void actionPerformed( ActionEvent e) {
                                if(m_busy) return;
                                deleteCheckedBanks();
                                }});

                // Launch Button
                m_LaunchButton.addActionListener(new ActionListener() {
                                public final void actionPerformed( ActionEvent e) {
                                if(m_busy) return;
                                launchShuttle();
                                }});

                // Sync Clock Button
                m_SyncClockButton.addActionListener(new ActionListener() {
                                public final void actionPerformed( ActionEvent e) {

                                if(m_busy) return;

                                // The clock is read again right after syncing so the difference
                                // label and m_iClockOffsetSeconds reflect the new shuttle time.
                                syncShuttleClock();

                                //Redraw the clock panel!!!
                                createClockPanel(false);

                                }});

                // Help Button
                m_HelpButton.addActionListener(new ActionListener() {
                                public final void actionPerformed( ActionEvent e) {
                                showHelp();
                                }});


                // Offload button is the default button
                m_OffloadButton.setDefaultCapable(true);
                // As the root pane's default button, Offload is triggered by Enter.
                this.getRootPane().setDefaultButton(m_OffloadButton);

                // Keep the original policy for traversal between components
                this.m_originalFocusPolicy = this.getFocusTraversalPolicy();

                // Intercept the FocusTraversalPolicy
                this.setFocusTraversalPolicy(new ContainerOrderFocusTraversalPolicy()
                                {
                                public final Component getFirstComponent(Container aContainer)
                                {
                                return m_OffloadButton;
                                }
                                public final Component getDefaultComponent(Container aContainer)
                                {
                                return m_OffloadButton;
                                }
                                public final Component getComponentAfter(Container aContainer, Component aComponent)
                                {
                                return m_originalFocusPolicy.getComponentAfter(OpShuttleConfigDialog.this, aComponent);
                                }
                                public final Component getComponentBefore(Container aContainer, Component aComponent)
                                {
                                return m_originalFocusPolicy.getComponentBefore(OpShuttleConfigDialog.this, aComponent);
                                }

                                });

                //              Set up a timer to update the clock time
                m_ClockTimer = new Timer(500, new ActionListener(){

                                // Counts ticks only while the clocks differ, to alternate the
                                // icons.
                                private int m_iTickCount = 0;
                                private double m_dLastTime = Calendar.getInstance().getTimeInMillis();


                                public final void actionPerformed (ActionEvent ae) {

                                // Update computer time
                                Calendar calNow = Calendar.getInstance();

                                try {
                                        // if clock changed restart keep alive
                                        double timeDiff = Math.abs( calNow.getTimeInMillis() - m_dLastTime);

                                        if( timeDiff > 2000) {
                                                m_onsetSystem.writeLoggingMessage(new StringBuffer()
                                                                .append("PC Clock changed by ")
                                                                .append( (calNow.getTimeInMillis()
                                                                                        - m_dLastTime) / (double)1000)
                                                                .append(" sec")
                                                                .toString());

                                                m_onsetSystem.writeLoggingMessage("Stopping keep alive from OpShuttleConfigDialog.m_ClockTimer...");
                                                // Keep-alive is paused while the clock panel reads
                                                // the shuttle clock again, then restarted; the new
                                                // reading recomputes the offset against the changed
                                                // computer time.
                                                stopKeepAlive();

                                                //Redraw the clock panel!!!
                                                m_onsetSystem.writeLoggingMessage("Creating clock panel...");
                                                createClockPanel(false);


                                                m_onsetSystem.writeLoggingMessage("Starting keep alive from OpShuttleConfigDialog.m_ClockTimer...");
                                                startKeepAlive();
                                        }

                                        //Flash the clock icon if the clocks differ by more than 5 seconds
                                        if (Math.abs(m_iClockOffsetSeconds) > 5) {

                                                // Half second on off switch
                                                if (m_iTickCount % 2 > 0) {
                                                        m_ClockIcon.setIcon(m_NormalClockIcon);
                                                        m_ClockDifferenceLabel.setForeground(Color.black);
                                                }
                                                else {
                                                        m_ClockIcon.setIcon(m_RedClockIcon);
                                                        m_ClockDifferenceLabel.setForeground(Color.red.darker());
                                                }

                                                m_iTickCount++;
                                        }
                                        else {

                                                // Clocks match closely enough, show the normal icon
                                                m_ClockIcon.setIcon(m_NormalClockIcon);
                                                m_ClockDifferenceLabel.setForeground(Color.black);
                                        }

                                        // The drawn clock always follows the computer time, not
                                        // the shuttle's.
                                        m_ClockIcon.setTime(calNow);

                                        // Update the computer time
                                        m_ComputerTimeLabel.setText(new StringBuffer()
                                                        .append(m_dateTimeFormat.format(calNow.getTime()))
                                                        .append(ULGHelp.getCustomTimeZoneID(calNow)).toString());
                                        m_dLastTime = calNow.getTimeInMillis();

                                        OpShuttleConfigDialog.this.repaint();
                                }
                                catch (Exception e) {
                                        e.printStackTrace(); // this shouldn't be happening.. ever
                                        OSwingUtilities.printStackTrace(e,m_onsetSystem);
                                }

                                        }});


                m_ClockTimer.start();


        }

        /**
         * Get the component's desired default component.
         *
         * @return The desired component.
         */
        protected Component sdGetDefaultComponent()
        {
                // Asks the saved original policy, not the replacement set in initComponents, which
                // would always answer the Offload button.
                return this.m_originalFocusPolicy.getDefaultComponent(this);
        }


        public void addNotify() {
                super.addNotify();
        }

        /**
         * Both the window-closing event and closeSafely go through here to closeWindow.
         */
        void thisWindowClosing(WindowEvent e) {
                closeWindow();
        }


        /*************************************************************************
          closeWindow
         *************************************************************************/
        private void closeWindow() {

                // Keep-alive stops first so no timer keeps polling the shuttle after the dialog is
                // gone.
                stopKeepAlive();

                //If the window is closed during an offload make sure the offload
                //sequence does not continue in the background after this window closes
                if(m_offloading) {
                        // cancelOffload sets the flag runOffload checks and tells the current
                        // readout messenger to quit.
                        cancelOffload();
                }

                // The header thread and the row loop in displayShuttleBanks stop when they next
                // see this flag.
                m_windowClosed = true;
                m_ClockTimer.stop();

                this.m_ParentFrame.setAllBlocked(false);
                this.setVisible(false);
                this.dispose(); //Disposes of the Dialog
        }


        /*************************************************************************
          Closes this dialog nicely, unless offloaded files are being saved
         *************************************************************************/
        public void closeSafely() {

                // Do not allow close when saving files offloaded
                if( m_saving) {
                        // While the save panel is up, a close is only remembered;
                        // closeAfterSaveIfNeeded performs it once the save ends.
                        m_closePending = true;
                        return;
                }

                // close this regardless of anything else...
                thisWindowClosing(new WindowEvent(this,WindowEvent.WINDOW_CLOSING));

                // kill the object
                String msg = "OpShuttleDialog is killed in closeSafely";
                m_onsetSystem.writeLoggingMessage(msg);

                finalizeMe();
        }


        /*************************************************************************
          Closes this dialog after a save if a close was requested meanwhile
         *************************************************************************/
        protected void closeAfterSaveIfNeeded() {

                // reset save in progress flag
                m_saving = false;

                // Only close pending and visible dialog...
                if( m_closePending && this.isVisible()) {
                        // close this regardless of anything else...
                        thisWindowClosing(new WindowEvent(this,WindowEvent.WINDOW_CLOSING));

                        // kill the object
                        String msg = "OpShuttleDialog is killed in closeAfterSaveIfNeeded";
                        m_onsetSystem.writeLoggingMessage(msg);

                        // display message to user!
                        String strNoticePoweredDown =
                                "The shuttle was disconnected or powered down after its files were offloaded.\n"
                                        + "The Shuttle Management Dialog is no longer available, but any files you\n"
                                        + "saved still exist on this computer.";

                        // The notice is parented to the frame because this dialog has just been
                        // closed.
                        JOptionPane.showMessageDialog(m_ParentFrame,
                                        strNoticePoweredDown,
                                        "Shuttle Unplugged",
                                        JOptionPane.INFORMATION_MESSAGE);

                        // kill the object
                        finalizeMe();
                        m_closePending = false;
                }
        }


        /** Get lowest level help file for component */
        public String getHelpWebPage() {
                // Page name passed to the parent frame's web help by showHelp.
                return "shuttle.htm";
        }

        protected void initializeComponentCollection( ) {

                // Row cells as [field][file]: 0 check box, 1 status label, 2 device description, 3
                // serial, 4 launch description, 5 launch time, 6 size, 7 stripe panel. Fields 3 to
                // 6 stay null for empty and error banks, and with 0 files every per-row loop does
                // nothing.
                final int iFieldsPerFile = 8; // for file
                m_FileComponents = new JComponent[iFieldsPerFile][ m_fileCount];

                for( int i = 0; i < m_FileComponents.length; i++)
                        for( int j = 0; j < m_FileComponents[0].length; j++)
                                m_FileComponents[i][j] = null;
        }

        /**
         * Reads the shuttle clock and shows its difference from the computer clock.
         */
        protected void createClockPanel(boolean m_BoolCreateContainer) {

                // The shuttle clock is read through m_shuttle; a NullPointerException there is
                // taken as an unreadable or unplugged shuttle and stored as -1, which skips the
                // difference text.
                Calendar myCal = null;

                try {
                        // try to get the time...
                        m_lShuttleTime = m_shuttle.getShuttleClock().getTimeInMillis();
                }
                catch(NullPointerException npe) {
                        // No shuttle clock available, e.g. unplugged
                        m_lShuttleTime = -1;
                }

                myCal = Calendar.getInstance();
                m_ComputerTimeLabel.setText(new StringBuffer()
                                .append(m_dateTimeFormat.format(myCal.getTime()))
                                .append(ULGHelp.getCustomTimeZoneID(myCal)).toString());

                if( m_lShuttleTime != -1) {


                        // Get the difference in time
                        m_iClockOffsetSeconds = getClockOffset( myCal );

                        Object cYellow = null;
                        DecimalFormat df = new DecimalFormat("##0");


                        //Take into account the time offset value!!!
                        int iHrs = m_iClockOffsetSeconds / 3600;
                        int iMin = (m_iClockOffsetSeconds % 3600) / 60;
                        int iSec = (m_iClockOffsetSeconds % 3600) % 60;

                        String sTimeOffset = "";


                        // Only the units needed are shown: under 60 seconds just seconds, under an
                        // hour minutes and seconds, otherwise all three.
                        if( Math.abs(m_iClockOffsetSeconds) < 60 ) { // LESS THAN A MINUTE +-
                                sTimeOffset = new StringBuffer().append(df.format(Math.abs(iSec))).append(" Sec").toString();
                        }
                        else {
                                //MORE THAN A MINUTE
                                if(Math.abs(m_iClockOffsetSeconds) < 3600 ) {//LESS THAN AN HOUR
                                        sTimeOffset = new StringBuffer().append(df.format(Math.abs(iMin))).append(" Min ")
                                                .append(df.format(Math.abs(iSec))).append(" Sec").toString();
                                }
                                else {//MORE THAN AN HOUR
                                        sTimeOffset = new StringBuffer().append(df.format(Math.abs(iHrs))).append(" Hr ")
                                                .append(df.format(Math.abs(iMin))).append(" Min ")
                                                .append(df.format(Math.abs(iSec))).append(" Sec").toString();
                                }
                        }


                        //FILL TEXT AREA
                        if( m_iClockOffsetSeconds > 0) {
                                // Wording examples: 4 gives Behind Computer by 4 Sec, -90 gives
                                // Ahead of Computer by 1 Min 30 Sec, and 0 gives Matches Computer.
                                m_ClockDifferenceLabel.setText(new StringBuffer()
                                                .append("Behind Computer by ")
                                                .append(sTimeOffset).toString());
                        }
                        else if( m_iClockOffsetSeconds < 0 ) { // ahead
                                m_ClockDifferenceLabel.setText(new StringBuffer()
                                                .append("Ahead of Computer by ")
                                                .append(sTimeOffset).toString());
                        }
                        else { //  Clock is matched
                                m_ClockDifferenceLabel.setText("Matches Computer");
                        }

                        // Don't allow a sync if the clocks differ too much
                        if (Math.abs(m_iClockOffsetSeconds) > m_shuttle.getMaxClockSyncSeconds()) {
                                m_SyncClockButton.setEnabled(false);
                        }

                }
                else {
                        m_ClockDifferenceLabel.setText(" Unable to read shuttle clock ");
                }

                // Layout and icon loading happen only on the first call from initComponents; a
                // second true call would add the components again.
                if( m_BoolCreateContainer) {

                        // Setup the clock panel
                        Packer clockPacker = new Packer(m_ClockPanel);
                        clockPacker.pack(m_ComputerTimeLabel)
                                .gridx(1).gridy(0).west().inset(insetGap,0,insetGap,insetGap);
                        clockPacker.pack(m_ClockDifferenceLabel)
                                .like(m_ComputerTimeLabel).gridy(1);

                        //Clock Icon
                        int iIconSize = 2*m_ComputerTimeLabel.getPreferredSize().height + 2*insetGap;

                        // Both images are loaded through the system class loader and scaled
                        // smoothly to the same computed size.
                        m_NormalClockIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/shuttle clock.png")).getScaledInstance(iIconSize,iIconSize,Image.SCALE_SMOOTH));
                        m_RedClockIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/shuttle clock red.png")).getScaledInstance(iIconSize,iIconSize,Image.SCALE_SMOOTH));
                        m_ClockIcon.setIcon(m_NormalClockIcon);
                        m_ClockIcon.setTime(Calendar.getInstance()); //Set the clock image to the local computer's time
                        clockPacker.pack(m_ClockIcon).gridx(2).gridy(0).remainy().southwest().inset(insetGap,insetGap,insetGap,insetGap);

                }

                repaint();
        }

        /**
         * Returns the offset in seconds between the computer and the shuttle clock.
         */
        private int getClockOffset(Calendar myCal) {

                // calculate the offset of the clocks and use a 1 second tolerance
                double dClockOffsetSeconds =  (myCal.getTimeInMillis() - m_lShuttleTime) / 1000.0d;


                // Worked: computer 12:00:05.5 and shuttle 12:00:00.0 give 5.5 s, reduced by the 1
                // s tolerance to 4.5 and cast to 4; a -3.7 s difference becomes -2.7 and then -2,
                // since the int cast truncates toward zero. Anything within plus or minus 1 s
                // becomes 0.
                if(    dClockOffsetSeconds <= 1.0d
                                && dClockOffsetSeconds >= -1.0d ){

                        // within tolerance
                        dClockOffsetSeconds = 0.0d;
                }


                // Values beyond the tolerance are pulled one second toward zero, so the tolerance
                // is subtracted from every reported difference, not only used to hide small ones.
                if( dClockOffsetSeconds  > 1.0d )
                        dClockOffsetSeconds = dClockOffsetSeconds - 1;

                if( dClockOffsetSeconds  < -1.0d)
                        dClockOffsetSeconds = dClockOffsetSeconds + 1;

                return (int) dClockOffsetSeconds;
        }


        /*************************************************************************
          Put the Columns labels in a safe place
         *************************************************************************/
        public void displayColumnHeaders()
        {
                // The status column width comes from a fixed status text, NOT OFFLOADED or
                // AWAITING OFFLOAD by type, plus the label's insets, so the column keeps its width
                // as row statuses change.
                String strStatus = " NOT OFFLOADED ";

                if( m_iShuttleType == SHUTTLE_TYPE_SUPER) {
                        strStatus = "AWAITING OFFLOAD";
                }

                FontMetrics fontMetrics = m_StatusHeaderLabel.getFontMetrics(m_StatusHeaderLabel.getFont());
                int iPreferredWidth = fontMetrics.stringWidth(strStatus);
                m_StatusHeaderLabel.setPreferredSize(new Dimension(
                                        iPreferredWidth
                                        +m_StatusHeaderLabel.getInsets().left
                                        +m_StatusHeaderLabel.getInsets().right,
                                        m_StatusHeaderLabel.getPreferredSize().height));
                m_StatusHeaderLabel.setHorizontalAlignment(SwingConstants.LEADING);
                m_StatusHeaderLabel.setFont(m_StatusHeaderLabel.getFont().deriveFont(Font.BOLD));

                // Headers go in row 0 of the first file panel, which addFileRow leaves free by
                // numbering files from 1.
                Packer fileStatusPacker =  (Packer)m_FilePackers.get(0);
                fileStatusPacker.pack(m_StatusHeaderLabel)
                        .gridx(1).gridy(0).west().inset(insetGap,insetLeft,insetBottom,insetRight);

                JLabel temp = new JLabel("Logger Type");
                temp.setFont(temp.getFont().deriveFont(Font.BOLD));
                fileStatusPacker.pack(temp)
                        .gridx(2).gridy(0).west().inset(insetGap,insetLeft,insetBottom,insetRight);
                temp = new JLabel("Serial No.");
                temp.setFont(temp.getFont().deriveFont(Font.BOLD));
                fileStatusPacker.pack(temp)
                        .gridx(3).gridy(0).west().inset(insetGap,insetLeft,insetBottom,insetRight);
                temp = new JLabel("Launch Desc.");
                temp.setFont(temp.getFont().deriveFont(Font.BOLD));
                fileStatusPacker.pack(temp)
                        .gridx(4).gridy(0).west().inset(insetGap,insetLeft,insetBottom,insetRight);
                temp = new JLabel("Launch Time");
                temp.setFont(temp.getFont().deriveFont(Font.BOLD));
                fileStatusPacker.pack(temp)
                        .gridx(5).gridy(0).west().inset(insetGap,insetLeft,insetBottom,insetGap);
                temp = new JLabel("File Size");
                temp.setFont(temp.getFont().deriveFont(Font.BOLD));
                // Only the last header has horizontal weight, so extra width goes to the right of
                // the size column.
                fileStatusPacker.pack(temp)
                        .gridx(6).gridy(0).west().weightx(1).inset(insetGap,insetLeft,insetBottom,insetGap);

        }

        /*************************************************************************
          This method obtains the shuttle banks and displays their information in
          the panel containing a list of all files on the shuttle.
         *************************************************************************/
        public void getAndShowShuttleBanks(){

                // Headers are read on a separate thread so the dialog can show progress:
                // readBankHeaders gets a messenger, and this thread polls it every 100 ms until
                // the messenger reports the task complete.
                Thread shuttleBankLoader = new Thread(new Runnable(){
                                public final void run() {
                                final String msg = "Reading headers of each file on Shuttle...";
                                m_onsetSystem.writeLoggingMessage(msg);


                                // Create messenger for monitoring progress of bank headers
                                OMessenger theViewer = new OMessenger(new JLabel());

                                // do the header read
                                m_shuttle.readBankHeaders(theViewer);

                                // handle the progress bar
                                try {

                                        // After the window closes the worker is told to quit on
                                        // each pass, and the loop keeps polling until the
                                        // messenger reports completion.
                                        while( !theViewer.getTaskComplete()) {

                                                //stop the header read if the dialog closes!
                                                if(m_windowClosed) {
                                                        theViewer.setWorkerQuit();
                                                }

                                                Thread.sleep(100);
                                                int iProgress = theViewer.getPercentComplete();
                                                // The messenger's percent value goes into a bar
                                                // whose maximum is m_fileCount and is shown as
                                                // Reading n of total.
                                                m_HeaderProgressBar.setValue(iProgress);
                                                m_HeaderProgressBar.setString(new StringBuffer()
                                                                        .append("Reading ").append(iProgress)
                                                                        .append(" of ").append(m_fileCount).toString());
                                        }

                                        // On completion the bar is set to full whatever the last
                                        // polled value was.
                                        m_HeaderProgressBar.setValue(m_fileCount);
                                        m_HeaderProgressBar.setString(new StringBuffer()
                                                        .append("Reading ").append(m_fileCount)
                                                        .append(" of ").append(m_fileCount).toString());

                                }
                                catch( Exception e) {}


                                // Runs on this loader thread; it rebuilds the file table, enables
                                // the controls and starts the keep-alive.
                                displayShuttleBanks();

                                // Enable offload only if there is something to offload; launch is always enabled
                                if( m_fileCount > 0) {
                                        m_OffloadButton.setEnabled(true);
                                }
                                m_LaunchButton.setEnabled(true);

                                }
                                });

                        // start the file read process
                        shuttleBankLoader.start();
        }

        /*************************************************************************
          This method displays the shuttle banks which are obtained earlier.
         *************************************************************************/
        public void displayShuttleBanks(){
                String myString = "Getting shuttle banks...";
                m_onsetSystem.writeLoggingMessage(myString);
                // Bank list and file count are read again on every call, since the first header
                // load, deletes and saves all end here.
                m_shuttleBanks = m_shuttle.getShuttleBanks();
                m_fileCount = m_shuttle.getNumFilesInShuttle();

                String strMemoryStatus = "";
                // Bytes to megabytes: 1 MB is 1,048,576 bytes.
                double dBytesToMegaBytes = 1.0d/1048576.0d;

                //Pull in the memory information!!!
                double dTotalMemory = m_shuttle.getMemorySize() * dBytesToMegaBytes;
                double dHeaderAllocation = m_shuttle.getSizeOfHeader() * dBytesToMegaBytes;
                double dAvailable = m_shuttle.getAvailableMemoryMB();

                // Calculate total used based on total, minus free memory, minus header
                double dUsed = dTotalMemory - dAvailable - dHeaderAllocation;

                // Convert to strings
                String strFormat = "0.00";
                DecimalFormat dformatter = new DecimalFormat(strFormat);
                String strAvailable = dformatter.format(dAvailable);
                String strUsed = dformatter.format(dUsed);

                // take care of case when framework returns negative of value
                if( strUsed.indexOf("-") > -1 ) {
                        // The minus sign is stripped from the text, so a negative result displays
                        // as its magnitude.
                        strUsed = strUsed.replaceAll("-","");
                }

                String strFree = new StringBuffer()
                        .append(strAvailable)
                        .append(" MB Free")
                        .toString();

                // update label
                strMemoryStatus = new StringBuffer()
                        .append(strUsed)
                        .append(" MB Used, ")
                        .append(strFree)
                        .toString();

                //The waterproof shuttle shows the banks used instead
                if( m_iShuttleType == SHUTTLE_TYPE_H2O) {
                        // The waterproof type shows banks used out of used plus empty banks, e.g.
                        // 3 of 10 Banks Used, and keeps the free MB text.
                        strMemoryStatus = new StringBuffer()
                                .append(m_shuttle.getNumberOfBanks())
                                .append(" of ")
                                .append(m_shuttle.getNumberOfBanks() + m_shuttle.getNumberOfEmptyBanks())
                                .append(" Banks Used, ")
                                .append(strFree)
                                .toString();
                }


                String strLabelText = new StringBuffer()
                        .append("Files on Shuttle (")
                        .append(strMemoryStatus)
                        .append(")")
                        .toString();

                m_FilesPanel.setBorder(OSwingUtilities.createTitledBorder(strLabelText, Color.gray));

                // init screen components
                initializeComponentCollection( );

                for( int i = 0; i < m_FilePanels.size(); i++) {

                        ((JPanel) m_FilePanels.get(i)).removeAll(); //Remove the panels, get started from scratch!!
                }

                displayColumnHeaders();

                int icurIndex = 0;

                // Banks are walked in list order and icurIndex becomes the row number, so row i
                // always describes m_shuttleBanks entry i; runOffload and saveFiles depend on
                // that.
                ListIterator theList = m_shuttleBanks.listIterator();


                // iterate through the entire array list of banks
                while (theList.hasNext()){

                        // This bit here allows the window to close, terminating the thread
                        if(m_windowClosed) return;

                        final String msg2 = "Parsing header bank " + icurIndex;
                        m_onsetSystem.writeLoggingMessage(msg2);

                        OShuttleBank myBank = (OShuttleBank)theList.next();
                        boolean  BoolHasBeenReadOut = myBank.hasBeenReadout();
                        boolean  BoolIsError = myBank.hasBankError();
                        boolean  BoolIsEmpty = myBank.isBankEmpty() ;


                        // the error flag is set when a key process has failed

                        final int BANK_ERROR = 3;
                        final int BANK_EMPTY = 0;
                        final int BANK_READ = 1;
                        final int BANK_NOT_READOUT = 2;

                        // Set for a file status
                        int iBankSetting = BANK_EMPTY;

                        // Priority is error, then empty, then read out or not, so a bank that is
                        // both empty and in error shows as an error.
                        if( BoolIsError) {
                                // error takes precedence
                                iBankSetting = BANK_ERROR;
                        }
                        else if( BoolIsEmpty) {
                                iBankSetting = BANK_EMPTY;
                        }
                        else {
                                if( BoolHasBeenReadOut) {
                                        iBankSetting = BANK_READ;
                                }
                                else {
                                        iBankSetting = BANK_NOT_READOUT;
                                }
                        }


                        try{
                                m_onsetSystem.writeLoggingMessage("Adding shuttle file entry " + icurIndex + ", " + myBank.getDeviceName());



                                // The last bank gets a filler panel under its row, keeping the
                                // rows at the top of the panel.
                                boolean bLast = icurIndex == ( m_shuttleBanks.size() - 1);

                                // add fields to the display for this information
                                switch (iBankSetting) {
                                        // Empty and error banks show only number, status and a
                                        // fixed description, with size 0 and no serial,
                                        // description, time or size cells.
                                        case (BANK_EMPTY) :
                                                addFileRow (icurIndex,
                                                                iBankSetting,
                                                                " EMPTY BANK ",
                                                                null,
                                                                null,
                                                                null,
                                                                0,
                                                                bLast);
                                                break;

                                        case (BANK_READ) :
                                        case (BANK_NOT_READOUT) :

                                                // The launch time gets its zone id appended,
                                                // matching the other times in this dialog.
                                                Calendar calLastLaunchTime = myBank.getCalLastLaunchTime();
                                                int iSize =  myBank.getEndOfFile();

                                                addFileRow (icurIndex,
                                                                iBankSetting,
                                                                myBank.getDeviceName(),
                                                                myBank.getSerialNumber(),
                                                                myBank.getLaunchDescription(),
                                                                new StringBuffer()
                                                                .append(m_dateTimeFormat.format(new Date(calLastLaunchTime.getTimeInMillis())))
                                                                .append(ULGHelp.getCustomTimeZoneID(calLastLaunchTime)).toString(),
                                                                iSize,
                                                                bLast);
                                                break;

                                        case (BANK_ERROR) :
                                                addFileRow (icurIndex,
                                                                iBankSetting,
                                                                " ERROR ON OFFLOAD ",
                                                                null,
                                                                null,
                                                                null,
                                                                0,
                                                                bLast);
                                                break;
                                }


                        }
                        catch(Exception e){
                                // Exceptions are caught but note that the window will leave blank banks
                                OSwingUtilities.printStackTrace(e,m_onsetSystem);

                        }

                        icurIndex++;
                }


                // no banks
                if( m_shuttleBanks.size()==0){

                        //remove everything from the file panels
                        for( int i = 0; i < m_FilePanels.size(); i++) {
                                ((JPanel) m_FilePanels.get(i)).removeAll();
                        }

                        JLabel noBanksLabel = new JLabel();

                        // launchShuttle sets this parent flag just before reopening the dialog; it
                        // is reset here so the success text appears only once.
                        if(m_ParentFrame.m_bShuttleLaunched) {
                                noBanksLabel.setText("Shuttle Launched Successfully");
                                m_ParentFrame.m_bShuttleLaunched = false;
                        }
                        else {
                                noBanksLabel.setText("No Files Available on Shuttle");
                        }

                        JPanel backgroundPanel = new JPanel();

                        noBanksLabel.setFont(noBanksLabel.getFont().deriveFont(Font.BOLD, noBanksLabel.getFont().getSize() + 2));

                        noBanksLabel.setBackground(Color.white);
                        backgroundPanel.setBackground(Color.white);


                        ((Packer) m_FilePackers.get(0)).pack(noBanksLabel).gridx(0).gridy(0).inset(0,0,0,0);
                }

                // Controls come back on only after the table is rebuilt; setControlsEnabled still
                // keeps Offload off for an empty shuttle and Sync off for a large clock
                // difference.
                setControlsEnabled(true);

                // Enable the buttons
                m_CheckAllButton.setEnabled(true);
                m_UncheckAllButton.setEnabled(true);
                m_CheckNotOffloadedButton.setEnabled(true);
                m_UncheckNotOffloadedButton.setEnabled(true);

                // Place in scroll pane viewport
                try {
                        // With more than ONSET_ROW_ALLOC files the rows are split over panels,
                        // which are stacked in one container; otherwise the first panel is the
                        // view. E.g. 1200 files put numbers 1-504 in panel 0, 505-1009 in panel 1
                        // and 1010-1200 in panel 2.
                        if( m_fileCount > ONSET_ROW_ALLOC ) {

                                //Remove all the file panels (Cause this might be a refresh!!)
                                m_BankContainerPanel.removeAll( );

                                for( int i = 0; i < m_FilePanels.size(); i++) {

                                        m_BankContainerPacker.pack((JPanel) m_FilePanels.get(i)).gridx(0).gridy(i).west().weightx(1).inset(0,0,0,0);
                                }

                                // Set viewport component to the container
                                m_FileScrollPane.setViewportView(m_BankContainerPanel);
                        }
                        else {
                                m_FileScrollPane.setViewportView((JPanel) m_FilePanels.get(0));
                        }
                }
                catch(ArrayIndexOutOfBoundsException aioobe) {
                        aioobe.printStackTrace();
                }

                // display the offloaded status
                this.setReadoutText();

                // pack the window when new information comes in
                pack();

                // Keep-alive restarts after each refresh; startKeepAlive itself skips the
                // waterproof type, a disabled keep-alive or a timer already running.
                startKeepAlive();
        }

        /**
         *  Add a file status row to the scrolling table of files (offload panel)
         *
         * @param icurIndex - File number to display
         * @param iBankState - Bank state: 0 empty, 1 read out, 2 not read out, 3 error
         * @param strDeviceDescription - Device description
         * @param strDeviceSerNo - Optional device serial no, may be null
         * @param strLaunchDesc - Optional file launch text, may be null
         * @param strLaunchTime - Optional launch time text, may be null
         * @param iSize - the size of the file
         * @param bEndOfList - whether this is the last row
         */
        private void addFileRow (int icurIndex,
                        final int iBankState,
                        String strDeviceDescription,
                        String strDeviceSerNo,
                        String strLaunchDesc,
                        String strLaunchTime,
                        int iSize,
                        boolean bEndOfList) {

                // bump file number from array based offset
                icurIndex++;


                // Rows are numbered from 1 so row 0 of the first panel keeps the headers. Worked:
                // 0-based index 503 becomes 504, panel 504/505 = 0 at grid row 504; index 504
                // becomes 505, panel 1 at grid row 0.
                int indexOfPanel = icurIndex / ONSET_ROW_ALLOC;

                // setup gridbag and panel
                JPanel tempPanel;
                Packer statusPacker;

                try {
                        // ArrayList.get throws when the panel does not exist yet, and the catch
                        // appends a new panel and Packer; this works because rows arrive in
                        // increasing order, so at most one new panel is needed at a time.
                        tempPanel = (JPanel) m_FilePanels.get(indexOfPanel);
                        statusPacker =  (Packer)m_FilePackers.get(indexOfPanel);
                }
                catch(Exception e) {
                        // Need a new panel
                        tempPanel = new JPanel(new GridBagLayout());
                        statusPacker = new Packer(tempPanel);
                        m_FilePanels.add(tempPanel);
                        m_FilePackers.add(statusPacker);
                }

                // remove the components if they exist
                for( int i = 0; i < m_FileComponents.length; i++) {
                        try {
                                // Get component
                                JComponent removeMe = m_FileComponents[i][ icurIndex - 1];

                                // something is there
                                if( removeMe != null) {
                                        tempPanel.remove(removeMe);
                                }
                        }
                        catch(ArrayIndexOutOfBoundsException aioobe) {
                                aioobe.printStackTrace();
                        }
                        m_FileComponents[i][ icurIndex - 1] = null;
                }

                // The box's text is the 1-based row number plus spaces, drawn to the left of the
                // box.
                JCheckBox theCheckBox = new JCheckBox(new StringBuffer().append(Integer.toString(icurIndex)).append("    ").toString());
                theCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);

                theCheckBox.setSelected(false);
                theCheckBox.setBackground(null);
                final int index = icurIndex - 1;

                // Listen to change in status
                theCheckBox.addActionListener(new ActionListener() {
                                public final void actionPerformed(ActionEvent e) {

                                setStatusText(index);

                                }
                                });


                final JButton theInitButton = new JButton("Initialize Bank");

                // Setup text components for bank entries
                String strStatus = null;
                Color textColor = null;
                boolean bSelectBox = false;

                // Size in kilobytes with two decimals: 2048 bytes show as 2.00 KB, and empty or
                // error rows as 0.00 KB.
                String strText_size = new StringBuffer().
                        append(new DecimalFormat("0.00").format(iSize / 1024.0))
                        .append(" KB").toString();

                // Status by state: 0 empty and 3 error are black; on the waterproof type 1 shows
                // OFFLOADED in the application colour and 2 NOT OFFLOADED in dark red, while the
                // other type shows --- for both. Only state 2 is pre-checked.
                switch (iBankState) {
                        case 0 :
                                strStatus = " --- ";
                                textColor = Color.black;
                                break;

                        case 1 :
                                if( m_iShuttleType == SHUTTLE_TYPE_SUPER) {
                                        strStatus = " --- ";
                                        textColor = Color.black;
                                }
                                else {
                                        strStatus = " OFFLOADED ";
                                        textColor = applicationColor;
                                }
                                break;

                        case 2 :
                                bSelectBox = true;

                                if( m_iShuttleType == SHUTTLE_TYPE_SUPER) {
                                        strStatus = " --- ";
                                        textColor = Color.black;
                                }
                                else {
                                        strStatus = " NOT OFFLOADED ";
                                        textColor = notOffloadedColor;
                                }
                                break;

                        case 3 :
                                strStatus = " ERROR ON OFFLOAD ";
                                textColor = Color.black;
                                break;

                }


                // this is the status of the file, the text goes at col 1
                JLabel textStatus = new JLabel(strStatus);
                textStatus.setForeground(textColor);

                // this is the device description, the text goes at col 2
                JLabel textDescription = new JLabel(strDeviceDescription);
                String strDisplaylaunchTime = strLaunchTime;

                // Calculate position of new file component given file number
                int indexInPanel = icurIndex - ONSET_ROW_ALLOC * indexOfPanel;

                // add filename status and description... //File Number
                statusPacker.pack(theCheckBox)
                        .gridx(0).gridy(indexInPanel).east().inset(0,insetGap,0,insetGap);
                statusPacker.pack(textStatus)
                        .gridx(1).gridy(indexInPanel).west().inset(0,insetLeft,0,insetRight);
                statusPacker.pack(textDescription)
                        .gridx(2).gridy(indexInPanel).west().inset(0,insetLeft,0,insetGap);

                m_FileComponents[0][icurIndex-1] = theCheckBox;
                m_FileComponents[1][icurIndex-1] = textStatus;
                m_FileComponents[2][icurIndex-1] = textDescription;


                switch (iBankState) {

                        // Empty rows get an unchecked, disabled box; error rows keep an enabled,
                        // unchecked one.
                        case 0 :
                                // empty, turn off checkbox
                                theCheckBox.setSelected(false);
                                theCheckBox.setEnabled(false);
                                break;
                        case 1:
                        case 2:
                                // Only read-out and not-read-out rows get serial, description,
                                // time and size cells, and the size cell takes the spare width.
                                JLabel textDevSerNo = new JLabel(strDeviceSerNo);
                                JLabel textLaunchDesc = new JLabel(strLaunchDesc);
                                JLabel textLaunchTime = new JLabel(strDisplaylaunchTime);
                                JLabel textSize = new JLabel(strText_size);

                                // add serial number, launch desc, date and size, last col weight fill
                                statusPacker.pack(textDevSerNo)
                                        .gridx(3).gridy(indexInPanel).west().inset(0,insetLeft,0,insetRight);
                                statusPacker.pack(textLaunchDesc)
                                        .gridx(4).gridy(indexInPanel).west().inset(0,insetLeft,0,insetRight);
                                statusPacker.pack(textLaunchTime)
                                        .gridx(5).gridy(indexInPanel).west().inset(0,insetLeft,0,insetGap);
                                statusPacker.pack(textSize)
                                        .gridx(6).gridy(indexInPanel).weightx(1).west().inset(0,insetLeft,0,insetGap);

                                m_FileComponents[3][icurIndex-1] = textDevSerNo;
                                m_FileComponents[4][icurIndex-1] = textLaunchDesc;
                                m_FileComponents[5][icurIndex-1] = textLaunchTime;
                                m_FileComponents[6][icurIndex-1] = textSize;

                                // check the box if NOT OFFLOADED
                                if( bSelectBox) {
                                        theCheckBox.setSelected(true);
                                }

                                break;
                }


                //Create a new panel with the same color as the checkbox
                JPanel stripePanel = new JPanel();

                // Stripe colour alternates with row number parity: even numbers take ODD_COLOR,
                // odd numbers EVEN_COLOR, and the box matches its stripe.
                if( icurIndex % 2 == 0) {
                        theCheckBox.setBackground(MilebexFrame.ODD_COLOR);
                        stripePanel.setBackground(MilebexFrame.ODD_COLOR);
                        theInitButton.setBackground(MilebexFrame.ODD_COLOR);
                }
                else {
                        theCheckBox.setBackground(MilebexFrame.EVEN_COLOR);
                        stripePanel.setBackground(MilebexFrame.EVEN_COLOR);
                        theInitButton.setBackground(MilebexFrame.EVEN_COLOR);
                }

                stripePanel.setPreferredSize(new Dimension(stripePanel.getPreferredSize().width, theCheckBox.getPreferredSize().height));
                // The stripe spans the whole row and is added last; Swing paints later-added
                // children beneath earlier ones, so it forms the row background.
                statusPacker.pack(stripePanel).gridx(0).gridy(indexInPanel).remainx().west().fillx().inset(0,0,0,0);
                m_FileComponents[7][icurIndex-1] = stripePanel;


                if( bEndOfList) {
                        /* Add a filler panel so the list doesn't spread out */

                        JPanel endPanel = new JPanel();
                        endPanel.setBackground(Color.white);

                        // The filler takes all vertical weight so rows stay packed at the top of
                        // the panel.
                        statusPacker.pack(endPanel).gridx(0).gridy(indexInPanel + 1).weighty(1).north().inset(0,0,0,0);
                }


                //Force the panel to redraw by telling it to repaint itself
                tempPanel.repaint();
        }


        // add file row supporting fields for save
        private String addSaveRow (int icurIndex, String strDeviceSerNo, String strLaunchDesc, boolean bEndOfList) {
                // bump file number from array based offset
                icurIndex++;

                // compute file location in array of arrays
                int panelNum = icurIndex / ONSET_ROW_ALLOC;

                // Same 1-based numbering and ONSET_ROW_ALLOC split as addFileRow: the panel is
                // fetched by index, and if get throws, a new white panel and Packer are appended;
                // cells here are added with makeGridBagConstraints rather than the Packer.
                JPanel tempPanel;
                try {
                        tempPanel = (JPanel) m_SavePanels.get(panelNum);
                        Packer tempPacker = (Packer) m_SavePackers.get(panelNum);
                        tempPacker = null;
                }
                catch(Exception e) {
                        tempPanel = new JPanel(new GridBagLayout());
                        Packer tempPacker = new Packer(tempPanel);
                        m_SavePanels.add(tempPanel);
                        m_SavePackers.add(tempPacker);
                        tempPanel.setBackground(Color.white);
                }

                JCheckBox checkSaveBox = new JCheckBox(new StringBuffer().append(Integer.toString(icurIndex)).append("    ").toString());
                checkSaveBox.setHorizontalTextPosition(SwingConstants.LEFT);

                // Every offloaded file starts checked for saving.
                checkSaveBox.setSelected(true); //Default is checked
                checkSaveBox.setBackground(tempPanel.getBackground());


                final JLabel textDevSerNo = new JLabel(strDeviceSerNo);
                final JLabel textLaunchDesc = new JLabel(strLaunchDesc);

                // find a name for the file...
                String strUniqueName = makeUniqueFileName(icurIndex - 1, strLaunchDesc, m_ParentFrame.getPreferences().get("data_directory", PreferencesDialog.strDATA_DIRECTORY));

                // The proposed name comes from makeUniqueFileName, checked against the data
                // directory preference and against names already given to earlier rows, which
                // showSavePanel appends to m_saveFileNames after each call.
                final JTextField saveField = new JTextField(strUniqueName);

                // display fields to user
                int indexInList = icurIndex - ONSET_ROW_ALLOC*panelNum;

                tempPanel.add(checkSaveBox, makeGridBagConstraints(0, indexInList,
                                        1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(insetGap,insetGap,insetGap,insetRight), 0, 0));

                tempPanel.add(textDevSerNo, makeGridBagConstraints(1, indexInList,
                                        1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(insetGap,insetLeft,insetGap,insetRight), 0, 0));

                tempPanel.add(textLaunchDesc, makeGridBagConstraints(2, indexInList,
                                        1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(insetGap,insetLeft,insetGap,insetRight), 0, 0));


                // allow text field to grow...
                tempPanel.add(saveField, makeGridBagConstraints(3, indexInList,
                                        1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(insetGap,insetLeft,insetGap,insetGap), 0, 0));

                if( bEndOfList ) {
                        //fill in below the list with an empty panel
                        JPanel endPanel = new JPanel();
                        endPanel.setBackground(Color.white);

                        tempPanel.add(endPanel, makeGridBagConstraints(0,indexInList+1,
                                                1,1,0.0,1.0,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
                }

                //Add a different color panel at the beginning left
                JPanel stripePanel = new JPanel();

                if( icurIndex % 2 == 0) {
                        checkSaveBox.setBackground(MilebexFrame.ODD_COLOR);
                        stripePanel.setBackground(MilebexFrame.ODD_COLOR);
                }
                else {
                        checkSaveBox.setBackground(MilebexFrame.EVEN_COLOR);
                        stripePanel.setBackground(MilebexFrame.EVEN_COLOR);
                }

                // gridwidth 0 equals GridBagConstraints.REMAINDER, so the stripe spans the row;
                // added after the row's other cells, it is painted behind them.
                tempPanel.add(stripePanel, makeGridBagConstraints(0, indexInList,
                                        0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));


                // saveFiles and checkForExistingFiles read the check box at field 0 and the name
                // field at field 3.
                m_saveComponents[0][icurIndex-1] = checkSaveBox;
                m_saveComponents[1][icurIndex-1] = textDevSerNo;
                m_saveComponents[2][icurIndex-1] = textLaunchDesc;
                m_saveComponents[3][icurIndex-1] = saveField;

                return strUniqueName;
        }


        /*
         * Updates the status text of a bank still waiting in a running offload
         */
        protected void setStatusText(int index) {

                //ONLY BEHAVIOR CHANGE FOR THE SUPER LOGGER
                if( m_iShuttleType == SHUTTLE_TYPE_SUPER) {


                        // Only during an offload and only for rows after the bank now being read:
                        // earlier rows already show FINISHED or ERROR, and the current row shows
                        // the progress bar.
                        final JCheckBox theCheckBox = (JCheckBox) m_FileComponents[0][index];
                        final JLabel textStatus = (JLabel) m_FileComponents[1][index];

                        // Status text per bank is changed to "AWAITING OFFLOAD" if that bank was selected and not already offloaded
                        if( m_offloading && index > m_iCurrentBankIndex) {

                                if( theCheckBox.isSelected( )) {
                                        textStatus.setText("AWAITING OFFLOAD");
                                }
                                else {
                                        textStatus.setText(" --- ");
                                }

                                System.out.println("Repainting...");
                                textStatus.repaint();
                        }
                }
        }


        /*************************************************************************
          set the text for readout status
         *************************************************************************/
        protected void setReadoutText() {

                // Uses the shuttle-wide readout flag; the label is only laid out for the other
                // shuttle type, so on the waterproof type the text is set but not displayed.
                boolean bRead = m_shuttle.hasBeenReadout();
                if( m_shuttle.getNumFilesInShuttle() == 0) {
                        m_ReadoutStatusLabel.setText("");
                }
                else if( bRead) {
                        String strMsg = "The files on this shuttle have been previously offloaded by "
                                + Milebex.getApplicationName();
                        m_ReadoutStatusLabel.setText(strMsg);
                }
                else {
                        String strMsg = "One or more of the files on this shuttle have not been offloaded by "
                                + Milebex.getApplicationName();
                        m_ReadoutStatusLabel.setText(strMsg);
                }
        }


        private String makeUniqueFileName(int icurIndex, String strDescription, String strDirectory) {

                String strLegalChars = null;

                // icurIndex here is a save-row index into m_readOutBanks, so the extension follows
                // that read-out bank's logger type: one type constant selects one extension, any
                // other type gets dtf.
                OShuttleBank theBank = (OShuttleBank) m_readOutBanks.get(icurIndex);

                if (theBank.getLoggerType() ==  OShuttle.HOBO_TYPE)
                        strLegalChars = "hobo";
                else
                        strLegalChars = "dtf";

                // An extension already in the text is removed wherever it occurs and appended once
                // after trimming and character removal. Worked: a description of Site A.dtf with
                // surrounding spaces ends as Site A.dtf, and a null or blank one as Datafile.dtf.
                if( strDescription != null && strDescription.indexOf(new StringBuffer().append(".").append(strLegalChars).toString()) != -1) {
                        strDescription = strDescription.replace(new StringBuffer().append(".").append(strLegalChars).toString(),"");
                }

                // if null filename, set to "Datafile"
                if (strDescription == null)
                        strDescription = "Datafile";

                // trim any whitespace
                strDescription = strDescription.trim();

                // use default if blank
                if ( strDescription.length() == 0)
                        strDescription = "Datafile";


                // sanitize results
                if( OSwingUtilities.hasIllegalChars(strDescription)) {
                        strDescription = OSwingUtilities.removeIllegalChars( strDescription);
                }

                // if it's missing filekind extension (.hobo or .dtf), append it
                if (strDescription.indexOf(new StringBuffer().append(".").append(strLegalChars).toString()) == -1) {
                        strDescription = new StringBuffer().append(strDescription).append(".").append(strLegalChars).toString();
                }

                // if file already exists or the name is taken, append an index
                File chkFile = new File(strDirectory, strDescription);

                if ( chkFile.exists() || isNameTaken(strDescription)){

                        int uniqueIndex = 0;
                        String strUnique = null;
                        final String DOT_EXT = new StringBuffer().append(".").append(strLegalChars).toString();

                        // replace removes every occurrence of the extension, not only a trailing
                        // one, before the counter is inserted.
                        String strMinusExt = strDescription.replace(DOT_EXT,"");

                        do {
                                // create a unique filename
                                strUnique = new StringBuffer().append(strMinusExt).append("_")
                                        .append(Integer.toString(uniqueIndex++)).append(DOT_EXT).toString();

                                chkFile = new File(strDirectory, strUnique);

                        } while ( chkFile.exists() || isNameTaken(strUnique));

                        // desc now set to unique name
                        strDescription = strUnique;
                }

                // hand back the file name
                return strDescription;
        }

        private boolean isNameTaken(String strDescription) {

                // Compares against every name in m_saveFileNames ignoring case, so Data.dtf and
                // DATA.DTF collide; saveFiles takes a row's own name out of the list before
                // asking, so a row does not collide with itself.
                for( int i = 0; i < m_saveFileNames.size(); i++) {
                        String strTaken = (String) m_saveFileNames.get(i);

                        if( strDescription.equalsIgnoreCase( strTaken)) {
                                return true;
                        }
                }

                return false;
        }


        /*************************************************************************
          Sets all the check boxes for the banks that have the given status text
         *************************************************************************/
        private void setCheckedByLabel(boolean setTo, String strCompareLabel){
                // Matches the whole status text ignoring case, including its padding spaces, so
                // OFFLOADED does not match NOT OFFLOADED; rows without a status label are skipped.
                for( int i = 0; i < m_FileComponents[0].length; i++) {
                        JLabel textStatus = (JLabel) m_FileComponents[1][i];
                        if( textStatus != null ) {
                                // check if status text matches
                                String strStatusText = textStatus.getText();

                                if( strStatusText.equalsIgnoreCase( strCompareLabel )) {
                                        ((JCheckBox) m_FileComponents[0][i]).setSelected(setTo);
                                }
                        }
                }
        }



        /*************************************************************************
          Turns all the check boxes on/off for all banks
         *************************************************************************/
        private void setAllChecked(boolean setTo){
                // Every row's column-0 box is set, including the disabled boxes of empty banks.
                for( int i = 0; i < m_FileComponents[0].length; i++) {
                        ((JCheckBox) m_FileComponents[0][i]).setSelected(setTo);
                }
        }




        /*************************************************************************
          Create a new thread to handle the file offloading procedure
         *************************************************************************/
        private void startOffload( ) {

                // Flags are set on the event thread before the worker starts, so further clicks
                // are blocked at once; the worker clears them after runOffload returns.
                m_busy = true;
                m_offloading = true;

                m_iCurrentBankIndex = 0;

                // Create and run new thread
                Thread offloadThread = new Thread(new Runnable() {
                                public final void run() {

                                runOffload();

                                // update flags
                                m_busy = false;
                                m_offloading = false;
                                }});

                offloadThread.start();
        }


        /*************************************************************************
          Main Function that steps through each of the checked banks, reading
          out each one and collecting the files so they can be saved later.
         *************************************************************************/
        private void runOffload() {
                // Three parallel lists grow together for each successful bank, temp file, launch
                // description and serial at the same index, and are handed to showSavePanel.
                ArrayList theReadOutFiles = new ArrayList();
                ArrayList theDescriptions = new ArrayList();
                ArrayList theSerials = new ArrayList();

                boolean bCanceled = false;

                // Copy the original status texts and colors so they can be restored
                m_originalStatusTexts = new String[m_fileCount];
                m_originalStatusColors = new Color[m_fileCount];

                // Every status is copied now, before AWAITING OFFLOAD and result texts replace
                // them, so a cancel can put them back.
                for(int i = 0; i < m_fileCount; i++) {
                        m_originalStatusTexts[i] = ((JLabel) m_FileComponents[1][i]).getText();
                        m_originalStatusColors[i] = ((JLabel) m_FileComponents[1][i]).getForeground();
                }

                //Keep the button size while its text changes
                Dimension sizeRef = m_OffloadButton.getPreferredSize();
                m_OffloadButton.setText("Cancel Offload");
                m_OffloadButton.setPreferredSize(sizeRef);

                // disable any bank buttons
                for( int i = 0; i < m_FileComponents[0].length; i++) {
                        // Column 3 entries that are buttons are disabled for the readout and
                        // enabled again at the end.
                        JComponent lbl_Replace = m_FileComponents[3][i];

                        if( lbl_Replace instanceof JButton) {
                                lbl_Replace.setEnabled(false);
                        }

                        //Mark checked banks as awaiting offload
                        if( m_iShuttleType == SHUTTLE_TYPE_SUPER) {
                                if( ((JCheckBox)m_FileComponents[0][i]).isSelected()) {
                                        ((JLabel) m_FileComponents[1][i]).setText("AWAITING OFFLOAD");
                                }
                        }
                }



                // init readoutbanks
                this.m_readOutBanks = new ArrayList();

                // Keep-alive stays stopped through the readout; of the three endings below, only
                // showSavePanel starts it again.
                stopKeepAlive();

                // For each bank
                for (int i = 0; i < m_fileCount; i++) {
                        m_iCurrentBankIndex = i;

                        // check for cancel
                        if(m_cancelOffloadRequested ) {
                                bCanceled = true;
                                m_cancelOffloadRequested  = false;
                                break;
                        }

                        // get checkbox (should not be null) and set to state
                        JCheckBox theCheckBox = (JCheckBox) m_FileComponents[0][i];

                        // perform following if box is checked...
                        if (theCheckBox.isSelected()) {

                                // locate the panel and row of this bank
                                int runningIndex = i + 1;
                                // Same panel arithmetic as addFileRow: 0-based bank 600 is number
                                // 601, panel 1, grid row 96.
                                int flrFileNo = runningIndex / ONSET_ROW_ALLOC;
                                int indexInList = runningIndex - ONSET_ROW_ALLOC*flrFileNo;

                                JPanel tempPanel = (JPanel) m_FilePanels.get(flrFileNo);
                                Packer statusPacker =  (Packer)m_FilePackers.get(flrFileNo);

                                JLabel textStatus =  (JLabel) m_FileComponents[1][i];

                                /* Calculate the new viewport location!!! */
                                JViewport theViewPort = m_FileScrollPane.getViewport();

                                /* Take into account the panel offset when there is more than one panel of files */
                                Point CursorPoint = null;

                                // In a single panel the label's location is already in view
                                // coordinates; with stacked panels the panel's y offset in the
                                // container is added.
                                if( m_fileCount <= ONSET_ROW_ALLOC) {
                                        CursorPoint = textStatus.getLocation();
                                }
                                else {
                                        Point subPoint = tempPanel.getLocation();
                                        Point loc = textStatus.getLocation();
                                        CursorPoint = new Point(loc.x, subPoint.y + loc.y);

                                }

                                Point SecondaryCursorPoint = new Point(CursorPoint.x,
                                                        (CursorPoint.y + textStatus.getHeight()));

                                Rectangle theViewRectangle = theViewPort.getViewRect();

                                // The row counts as visible only if both its top-left and
                                // bottom-left points are inside the view; otherwise the view
                                // scrolls so the row's top is at the top edge, with x reset to 0.
                                boolean bIsPointInBounds = theViewRectangle.contains(CursorPoint)
                                        && theViewRectangle.contains(SecondaryCursorPoint);


                                // Bring into view, but only do it left justified
                                if( ! bIsPointInBounds ) {
                                        CursorPoint.setLocation(0,CursorPoint.y);
                                        theViewPort.setViewPosition(CursorPoint);
                                }


                                // replace status with progress bar...
                                textStatus.setVisible(false);

                                // One shared progress bar moves from row to row: the status label
                                // is hidden and the bar takes its cell in column 1.
                                m_FileProgressBar.setVisible(true);
                                m_FileProgressBar.requestFocus();


                                tempPanel.add(m_FileProgressBar, makeGridBagConstraints(1, indexInList,
                                                        1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                        new Insets(0,insetLeft,0,insetRight), 0, 0));



                                // remove the stripe panel
                                JPanel stripePanel = (JPanel) m_FileComponents[7][i];
                                // The stripe is removed and packed again after the bar, so it
                                // moves behind the bar in painting order instead of covering it.
                                tempPanel.remove(stripePanel);

                                // re-add it behind the progress bar
                                statusPacker.pack(stripePanel)
                                        .gridx(0).gridy(indexInList).remainx().west().fillx().inset(0,0,0,0);


                                m_FileProgressBar.repaint();
                                this.repaint();


                                // get bank for corresponding index
                                OShuttleBank theBank = (OShuttleBank) m_shuttleBanks.get(i);

                                // Empty banks are not read and end as FINISHED; a readout that
                                // reports an error ends as ERROR.
                                String strResult = " FINISHED "; // Default text, in case non-empty

                                // do readout only if bank not empty
                                if( ! theBank.isBankEmpty()) {
                                        String VerifyMsg = "Reading out bank " + i;
                                        m_onsetSystem.writeLoggingMessage(VerifyMsg);

                                        m_readoutMessenger = new OMessenger(new JLabel());


                                        // The returned file is only used after the messenger
                                        // reports completion with no error code; the loop polls
                                        // every 200 ms and moves the bar only on positive
                                        // progress.
                                        File fReadOutFile = m_shuttle.readoutBank( theBank, m_readoutMessenger);

                                        try {

                                                // loop for completion
                                                while( !m_readoutMessenger.getTaskComplete()) {
                                                        Thread.sleep(200);

                                                        int newPosition = m_readoutMessenger.getPercentComplete();

                                                        if( newPosition > 0) {
                                                                m_FileProgressBar.setValue(newPosition);
                                                        }
                                                }
                                        }
                                        catch( Exception e) {
                                        }


                                        String strMsg = "Done reading out bank " + i;
                                        m_onsetSystem.writeLoggingMessage(strMsg);

                                        // Error Handling

                                        int iError = m_readoutMessenger.getErrorCode();

                                        // On error the thread waits 1.5 s, then, if the dialog is
                                        // still visible, offers Retry File (0) or Continue to Next
                                        // File (1); either way this pass is marked ERROR.
                                        if( iError != 0) {

                                                // Put up a small delay
                                                try {
                                                        Thread.sleep(1500);
                                                }
                                                catch( Exception e) {
                                                }


                                                // keep the dialog open but quit trying
                                                if (isVisible()) {

                                                        String strError = OMessageLibrary.getMessage(iError);

                                                        Object options[] = { "Retry File", "Continue to Next File" };
                                                        int bankIsEmpty = JOptionPane.showOptionDialog(this,
                                                                        strError,
                                                                        "Shuttle Readout Error",
                                                                        JOptionPane.DEFAULT_OPTION,
                                                                        JOptionPane.ERROR_MESSAGE,
                                                                        null, options, options[1]);

                                                        // set the status
                                                        strResult = "ERROR";

                                                        // retry the same bank
                                                        if( bankIsEmpty ==0 ) {

                                                                // Stepping i back makes the loop's increment revisit
                                                                // the same bank, whose box is still checked; a
                                                                // hidden dialog skips the prompt and moves on.
                                                                i--;

                                                        }
                                                }

                                        }
                                        else {
                                                // no error, add the file to the list of files
                                                theReadOutFiles.add(fReadOutFile);

                                                // keep descriptions and serials at the same indices
                                                theDescriptions.add(((JLabel)m_FileComponents[4][i]).getText());
                                                theSerials.add(((JLabel) m_FileComponents[3][i]).getText());

                                                // Uncheck items that were offloaded
                                                theCheckBox.setSelected(false);

                                                //Add the current read bank to the array
                                                m_readOutBanks.add(theBank);
                                        }
                                }


                                // remove the progress bar
                                m_FileProgressBar.setVisible(false);
                                // The bar is reset and detached, and the status label returns
                                // showing the result in black.
                                m_FileProgressBar.setValue(0);
                                tempPanel.remove(m_FileProgressBar);

                                textStatus.setText(strResult);
                                textStatus.setForeground(Color.black);
                                textStatus.setVisible(true);

                                //Force the panel to redraw by telling it to repaint itself
                                this.repaint();
                        }
                }

                // The flag is checked again because a cancel during the last checked bank is not
                // caught by the test at the top of the loop.
                if( bCanceled || this.m_cancelOffloadRequested) {
                        m_cancelOffloadRequested = false;
                        // reset the status texts
                        restoreStatusText();
                }
                else if( theReadOutFiles.size() > 0 ) {
                        // Set Cursor
                        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

                        // Place Save Panel
                        showSavePanel(theReadOutFiles, theDescriptions, theSerials);

                        // Reset Cursor
                        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
                else {
                        // Reached when nothing was checked, or every checked bank was empty or
                        // ended in error.
                        String message = UIMessageLibrary.getMessage(UIMessageLibrary.NO_SHUTTLE_FILES_SELECTED);
                        String title = UIMessageLibrary.getMessage(UIMessageLibrary.SHUTTLE_ERROR);

                        JOptionPane.showMessageDialog(this,
                                        message,
                                        title,
                                        JOptionPane.INFORMATION_MESSAGE);
                }


                //Set the button back in its default state
                m_OffloadButton.setText("Offload Checked");


                // re-enable any bank buttons
                for( int i = 0; i < m_FileComponents[0].length; i++) {
                        JComponent lbl_Replace = m_FileComponents[3][i];

                        if( lbl_Replace instanceof JButton) {
                                lbl_Replace.setEnabled(true);
                        }
                }
        }



        /*************************************************************************
          Shows the panel for saving the offloaded files.  It lists each
          offloaded file with a text field where the user can enter the filename,
          and a folder in which the files are saved.
         *************************************************************************/
        private void showSavePanel( ArrayList readOutFiles,
                        ArrayList strDescriptions,
                        ArrayList strSerials) {

                // From here until closeAfterSaveIfNeeded runs, close requests are deferred and the
                // close button asks whether to save first.
                m_saving = true;

                // Names given so far; each addSaveRow result is appended so later rows avoid
                // earlier names.
                m_saveFileNames = new ArrayList();
                m_readOutFiles = readOutFiles;
                m_saveFileCount = m_readOutFiles.size();

                // init component collection for status info
                m_saveComponents = new JComponent[4][this.m_saveFileCount];

                // disable controls
                setControlsEnabled(false);
                repaint();

                if( m_ParentFrame.m_bOnMac ) {
                        m_OpenAfterSaveCheckBox.setText("Open Folder in Finder After Save "
                                        + "(Closes Shuttle Management Dialog)");
                }
                else {
                        m_OpenAfterSaveCheckBox.setText("Open Folder in Windows Explorer After Save "
                                        + "(Closes Shuttle Management Dialog)");
                }

                // Save panels are reset to one panel each time, and the Save, Cancel, Choose and
                // check buttons are new objects, so the listeners added below never stack up from
                // an earlier save.
                m_SavePanels.removeAll( m_SavePanels);
                m_SavePackers.removeAll(m_SavePackers);

                JPanel tempPanel = new JPanel(new GridBagLayout());
                Packer savePacker = new Packer(tempPanel);
                m_SavePanels.add(tempPanel);
                m_SavePackers.add(savePacker);

                m_SaveScrollPane = new JScrollPane(tempPanel);

                tempPanel.setBackground(Color.white);

                m_SavePanel.removeAll();
                tempPanel.removeAll();

                // Initialize Save Components
                m_ChooseFolderButton = new JButton("Choose...");
                m_CheckAllSaveButton = new JButton("Check All");
                m_UncheckAllSaveButton = new JButton("Uncheck All");
                m_SaveButton = new JButton("Save Checked");
                m_CancelSaveButton = new JButton("Cancel Save");

                // Panel used for selection of save files
                m_SavePanel.setBorder(OSwingUtilities.createTitledBorder("Files Offloaded From Shuttle", Color.gray));
                m_CheckAllSaveButton.setBackground(null);
                m_UncheckAllSaveButton.setBackground(null);


                for( int i = 0; i < m_saveComponents.length; i++) {
                        for( int j = 0; j < m_saveComponents[0].length; j++) {
                                m_saveComponents[i][j] = null;
                        }
                }

                //Use the default data save location
                String strSaveFolder = OSwingUtilities.getDefaultDataDirectory(m_ParentFrame);


                //Generate a file name for the potential save folder...
                Calendar cal = Calendar.getInstance();


                // Timestamp from the frame's format 3 with time separators and spaces replaced by
                // underscores; the default folder is the data directory, ShuttleReadout and that
                // stamp joined without a separator.
                String strCalendarTime = m_ParentFrame.getDateFormat(3).format(cal.getTime());

                strCalendarTime =  OSwingUtilities.replaceTimeChars(strCalendarTime,'_');

                strCalendarTime = strCalendarTime.replaceAll(" ","_"); //NO SPACES IN THE DIRECTORY NAME

                String newSaveFolderField = new StringBuffer()
                        .append(strSaveFolder)
                        .append("ShuttleReadout")
                        .append(strCalendarTime).toString();

                m_SaveFolderField.setText(newSaveFolderField);
                System.out.println(new StringBuffer().append("New Folder name: ").append(newSaveFolderField).toString());

                // headers
                JLabel textSaveAs = new JLabel("Save");
                textSaveAs.setFont(textSaveAs.getFont().deriveFont(Font.BOLD));
                JLabel textSerNo = new JLabel("Serial No.");
                textSerNo.setFont(textSerNo.getFont().deriveFont(Font.BOLD));
                JLabel textLaunch = new JLabel("Launch Description");
                textLaunch.setFont(textLaunch.getFont().deriveFont(Font.BOLD));
                JLabel textFileName = new JLabel("Datafile Name");
                textFileName.setFont(textFileName.getFont().deriveFont(Font.BOLD));

                // setup initial location
                JPanel headerPanel = (JPanel) m_SavePanels.get(0);


                headerPanel.add(textSaveAs, makeGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                                        GridBagConstraints.NONE, new Insets(insetGap,insetLeft,insetBottom,insetRight), 0, 0));
                headerPanel.add(textSerNo, makeGridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                                        GridBagConstraints.NONE, new Insets(insetGap,insetLeft,insetBottom,insetRight), 0, 0));
                headerPanel.add(textLaunch, makeGridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                                        GridBagConstraints.NONE, new Insets(insetGap,insetLeft,insetBottom,insetRight), 0, 0));
                // do not allow filename to grow...
                headerPanel.add(textFileName, makeGridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                                        GridBagConstraints.NONE, new Insets(insetGap,insetLeft,insetBottom,insetRight), 0, 0));


                // General case files from shuttle
                for( int i = 0; i < strDescriptions.size(); i++) {

                        final String strDescription = (String) strDescriptions.get(i);
                        final String strSerialNo = (String) strSerials.get(i);

                        // add file-specific fields, the last row ends the list
                        String strSaveName = null;

                        // Only the last row gets the filler panel below it.
                        if( i == strDescriptions.size() - 1 ) {
                                strSaveName  = addSaveRow (i, strSerialNo, strDescription, true);
                        }
                        else {
                                strSaveName  = addSaveRow (i, strSerialNo, strDescription, false);
                        }

                        // add to unique entries
                        m_saveFileNames.add(strSaveName);
                }


                // Layout the save panel overall
                JLabel saveLabel = new JLabel("Save Folder:");

                Packer viewPointComponent = new Packer(m_SavePanel);
                // spacer is the last column, 3: the folder field spans columns 1 and 2, and Choose
                // sits in column 3 above Save.
                final int spacer = 3;
                viewPointComponent.pack(saveLabel).gridx(0).gridy(0).west().inset(insetGap,insetGap,insetGap,insetGap);
                viewPointComponent.pack(m_SaveFolderField).gridx(1).gridy(0).gridw(spacer-1).west().fillx().inset(insetGap,insetGap,insetGap,insetGap);
                viewPointComponent.pack(m_ChooseFolderButton).gridx(spacer).gridy(0).east().inset(insetGap,insetGap,insetGap,insetGap);
                viewPointComponent.pack(m_OpenAfterSaveCheckBox).gridx(1).gridy(1).remainx().west().inset(insetGap,insetGap,insetGap,insetGap);
                viewPointComponent.pack(m_SaveScrollPane).gridx(0).gridy(2).remainx().northwest().fillx().inset(insetGap,insetGap,insetGap,insetGap);
                viewPointComponent.pack(m_CheckAllSaveButton).gridx(0).gridy(3).northwest().inset(insetGap,insetGap,insetGap,insetGap);
                viewPointComponent.pack(m_UncheckAllSaveButton).gridx(1).gridy(3).weightx(1).weighty(1).northwest().inset(insetGap,insetGap,insetGap,insetGap);
                viewPointComponent.pack(m_CancelSaveButton).gridx(2).gridy(3).weighty(1).northeast().inset(insetGap,insetGap,insetGap,insetGap);
                viewPointComponent.pack(m_SaveButton).gridx(spacer).gridy(3).weighty(1).northeast().inset(insetGap,insetGap,insetGap,insetGap);

                //Set the preferred size for the check all save button equal to that of the uncheck all save button!!
                m_CheckAllSaveButton.setPreferredSize(m_UncheckAllSaveButton.getPreferredSize());

                //Limit the Save ScrollPane to 30% of the screen height
                Dimension theScreen = Toolkit.getDefaultToolkit().getScreenSize();
                // The list is capped at 30% of screen height only when it would be taller, e.g.
                // 324 pixels on a 1080-row screen.
                double dCutoff = 0.3d;
                int iValue = (int)(theScreen.getHeight() * dCutoff);

                JViewport theViewPort = m_SaveScrollPane.getViewport();
                Dimension newMaxSize = m_SaveScrollPane.getPreferredSize();

                if( newMaxSize.getHeight() > iValue) {
                        theViewPort.setPreferredSize(new Dimension((int)newMaxSize.getWidth(), (int)(theScreen.getHeight() * dCutoff)));
                }

                //DETERMINE THE DIMENSIONS FOR THE SAVE PANELS BASED ON THE ORIGINAL PANELS
                Dimension scrollDimensions = m_FileScrollPane.getPreferredSize();

                Dimension savePreferred;    //The preferred size for the save scroll pane

                // The save list is sized from the file table's scroll pane minus the rows the save
                // view adds, keeping the dialog about the same height; the other type also
                // subtracts a button row and more insets.
                if( m_iShuttleType == SHUTTLE_TYPE_SUPER) {
                        savePreferred = new Dimension(scrollDimensions.width,
                                        (scrollDimensions.height                   //Original Scrollpane
                                         - m_OpenAfterSaveCheckBox.getPreferredSize().height   //Height of the checkbox
                                         - m_CancelSaveButton.getPreferredSize().height        //Height of the buttons
                                         -(insetGap * 4)));                                    //Inset value
                }
                else {
                        savePreferred = new Dimension(scrollDimensions.width,
                                        (scrollDimensions.height                   //Original Scrollpane
                                         - m_OpenAfterSaveCheckBox.getPreferredSize().height   //Height of the checkbox
                                         -(insetGap * 2)));                                    //Inset value
                }

                // Same size as the file panel it replaces in grid cell (0,1).
                m_SavePanel.setPreferredSize(m_FilesPanel.getPreferredSize());
                m_SavePanel.setMinimumSize(m_FilesPanel.getPreferredSize());
                m_SaveScrollPane.setPreferredSize(savePreferred);
                m_SaveScrollPane.setMinimumSize(savePreferred);
                // update main dialog gui
                getContentPane().remove(m_FilesPanel);
                getContentPane().add(m_SavePanel,makeGridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL
                                        ,new Insets(insetGap,insetLeft,insetGap,insetRight), 0, 0));


                // Place in scroll pane viewport
                try {
                        // Same stacking as the file table once rows exceed ONSET_ROW_ALLOC;
                        // otherwise the first save panel, given to the scroll pane when it was
                        // created, stays the view.
                        if( m_saveFileCount > ONSET_ROW_ALLOC ) {

                                m_SavePanelContainer.removeAll( );

                                for( int i = 0; i < m_SavePanels.size(); i++) {

                                        m_SavePanelContainerPacker.pack((JPanel) m_SavePanels.get(i)).gridx(0).gridy(i).west().weightx(1).inset(0,0,0,0);
                                }

                                // Set viewport to the new container panel
                                m_SaveScrollPane.setViewportView(m_SavePanelContainer);
                        }
                }
                catch(ArrayIndexOutOfBoundsException aioobe) {
                        aioobe.printStackTrace();
                }


                // Allow user to choose new destination folder
                m_ChooseFolderButton.addActionListener(new ActionListener() {
                                public final void actionPerformed( ActionEvent event) {

                                // do nothing if busy
                                if(m_busy) return;

                                // allow user to browse for folder and save selection to text field
                                chooseSaveFolder();

                                }});


                // quick select all button
                m_CheckAllSaveButton.addActionListener(new ActionListener() {
                                public final void actionPerformed( ActionEvent event) {
                                if(m_busy) return;
                                setAllSaveChecked(true);
                                }});

                // quick deselect all button
                m_UncheckAllSaveButton.addActionListener(new ActionListener() {
                                public final void actionPerformed( ActionEvent event) {

                                if(m_busy) return;
                                setAllSaveChecked(false);
                                }});


                // main save button action
                m_SaveButton.addActionListener(new ActionListener()
                                {
                                public final void actionPerformed( ActionEvent e) {

                                if(m_busy) return;

                                OpShuttleConfigDialog.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

                                // saveFiles moves the files synchronously on the event thread, so
                                // the wait cursor covers the whole save.
                                saveFiles();

                                OpShuttleConfigDialog.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));


                                }});


                // cancel button action
                m_CancelSaveButton.addActionListener(new ActionListener()
                                {
                                public final void actionPerformed( ActionEvent e) {

                                if(m_busy) return;

                                // A true answer means the user wants to keep saving, so the save
                                // panel stays.
                                if(confirmCancelSave()) return;

                                // confirmed...
                                finishSave(false);

                                }});


                this.repaint();


                // finally start the keep alive
                startKeepAlive();

        }


        // cancel a running offload
        private void cancelOffload( ) {

                // flag to cleanly cancel
                m_cancelOffloadRequested = true;

                // A messenger exists only once a readout has started; telling it to quit ends the
                // current bank early.
                if( m_readoutMessenger != null) {
                        m_readoutMessenger.setWorkerQuit();
                }

                String msg = "Readout canceled.";
                m_onsetSystem.writeLoggingMessage(msg);

                try
                {
                        // The short pause gives the worker time to see the request before the
                        // button text is reset.
                        Thread.sleep(200);
                } catch( InterruptedException ie)
                {

                }

                this.m_OffloadButton.setText("Offload Checked");
                // New offloads still wait for m_busy, which clears only when runOffload returns.
                m_offloading = false;
        }


        // returns true if the user wants to go back and save the files first
        private boolean confirmCancelSave( ) {

                String strMsg = "You have not yet saved the offloaded files.\n"
                        + "Continuing will cause these files to be lost.\n"
                        + "Are you sure you don't want to save these files first?";

                Object options[] = { "Save", "Don't Save" };
                int selection = JOptionPane.showOptionDialog(this,
                                strMsg,
                                "Cancel Save?",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE,
                                null, options, options[0]);

                // showOptionDialog returns 0 for Save, 1 for Don't Save and -1 when closed; both 0
                // and -1 count as going back to save.
                if( selection <= 0)
                        return true;

                return false;
        }


        /*************************************************************************
          This method saves the files into the desired directory.  Before it saves
          it makes the file names unique and legal, and checks whether the files
          already exist.
         *************************************************************************/
        private void saveFiles(){

                String SDF_STRWARNING = "saveFiles: Error creating ";

                // Statuses go back to their snapshot first, removing the FINISHED and ERROR texts
                // left by the readout.
                this.restoreStatusText();

                File   myFolderDir  = null;
                int iCountReal = 0;

                // grab the folder text field
                m_strSaveFolder = m_SaveFolderField.getText();
                myFolderDir = new File(m_strSaveFolder);


                // exists and is not a folder
                if ( myFolderDir.exists() && !myFolderDir.isDirectory()) {

                        String strMsg = "<HTML>You have specified<BR>"
                                + m_strSaveFolder
                                + "<BR>"
                                + "as your save folder. "
                                + " This is an existing file"
                                + "<BR>"
                                + "and cannot be used as a location for your"
                                + "<BR>"
                                + "files.  Please specify another save folder."
                                ;

                        JOptionPane.showMessageDialog(this,
                                        strMsg,
                                        "Save Folder Error",
                                        JOptionPane.ERROR_MESSAGE);

                        return;
                }
                //does not exist and is not a folder...
                else if( ! myFolderDir.isDirectory() ) {

                        // default behaviour
                        if( ! myFolderDir.mkdirs() ) {

                                // When mkdirs fails the path is split on the separator and built
                                // one level at a time, so the first level that is an existing
                                // file, or cannot be created, is reported. On a Mac the leading
                                // separator is put back, since the tokenizer drops it.
                                String strMkDir = "";

                                // on a mac the path starts at the root
                                if( m_ParentFrame.m_bOnMac ) {
                                        strMkDir = java.lang.System.getProperty("file.separator");
                                }

                                String strSeperator = java.lang.System.getProperty("file.separator");
                                String tokenizerString = m_strSaveFolder;

                                StringTokenizer myTokenizer = new StringTokenizer(tokenizerString, strSeperator);

                                // Create each level of the path
                                while( myTokenizer.hasMoreTokens() ) {

                                        String strCurrentLevel = myTokenizer.nextToken();

                                        // Worked: /data/out on a Mac builds /data/ and then
                                        // /data/out/.
                                        strMkDir = new StringBuffer().append(strMkDir)
                                                .append(strCurrentLevel).append(java.lang.System.getProperty("file.separator")).toString();

                                        File theSubFolder = new File(strMkDir);

                                        // is sub folder not a directory??
                                        if( theSubFolder.exists() && ! theSubFolder.isDirectory() ) {

                                                String strMsg = "<HTML>You have specified<BR>"
                                                        + strMkDir
                                                        + "<BR>"
                                                        + "as part of your save folder. "
                                                        + " This is a file"
                                                        + "<BR>"
                                                        + "and cannot be used as a location for"
                                                        + "<BR>"
                                                        + "your files.  Please specify another"
                                                        + "<BR>"
                                                        + "save folder."
                                                        ;

                                                JOptionPane.showMessageDialog(this,
                                                                strMsg,
                                                                "Save Folder Error",
                                                                JOptionPane.ERROR_MESSAGE);

                                                return;
                                        }
                                        else if( ! theSubFolder.exists() ) {

                                                if( ! theSubFolder.mkdir() ) {

                                                        final String SAPPNAME = Milebex.getApplicationName();

                                                        // Print Warning to the error log
                                                        m_onsetSystem.writeLoggingMessage(SDF_STRWARNING + m_strSaveFolder);


                                                        String strMsg = "<HTML><P ALIGN=\"LEFT\">"
                                                                + "The save folder you specified<BR>"
                                                                + "("
                                                                + m_strSaveFolder
                                                                + ")"
                                                                + "<BR>"
                                                                + "does not exist, and "
                                                                + SAPPNAME
                                                                + " is unable to create it for you."
                                                                + "<BR><BR>Would you like to specify a new save folder or cancel this save?"
                                                                ;

                                                        Object[] options = {"Cancel","New Folder"};

                                                        int retVal = JOptionPane.showOptionDialog(this,
                                                                        strMsg,
                                                                        "Error Creating Folder",
                                                                        JOptionPane.YES_NO_OPTION,
                                                                        JOptionPane.ERROR_MESSAGE,
                                                                        null,               //don't use a user icon
                                                                        options, "New Directory");

                                                        // Only Cancel, index 0, ends the save view; any
                                                        // other answer returns with the save panel still
                                                        // showing so another folder can be typed.
                                                        switch( retVal ) {
                                                        case 0: {
                                                                // cancel
                                                                finishSave(false); // redisplay file description, false = no read
                                                                return;
                                                        }
                                                        }

                                                        return; // default...
                                                }
                                        }
                                }
                        }
                        else {
                                String SFOLDER_CREATED = "saveFiles: Successfully created ";
                                m_onsetSystem.writeLoggingMessage(SFOLDER_CREATED + m_strSaveFolder);
                        }
                }

                // store all file names for internal checking
                m_saveFileNames.clear();

                // Names are read again from the text fields, so user edits replace the proposals;
                // index i still matches save row i.
                for( int i = 0; i < m_saveFileCount; i++) {
                        String strGrabName = ((JTextField) m_saveComponents[3][i]).getText();
                        m_saveFileNames.add(strGrabName);
                }

                //Check File Exists + OverWrite
                if( ! checkForExistingFiles(m_strSaveFolder) ) {
                        return;
                }

                boolean bAllSuccessfulFileWrites = true;
                int iSaveRenames = 0;
                String strRenameMsg = "";

                OIO io = new OIO(m_ParentFrame.getOnsetSystem());

                // Move each checked file to its save name
                for( int i = 0; i < m_saveFileCount; i++) {

                        // Only checked rows are moved; unchecked rows keep their temporary files.
                        if ( ((JCheckBox)m_saveComponents[0][i]).isSelected() ) {
                                iCountReal++;

                                final String strOrginalName = ((JTextField) m_saveComponents[3][i]).getText();
                                final int index = i;

                                // get new name
                                m_saveFileNames.remove(index);  // remove old name

                                // The row's own name leaves the list first, and the unique result
                                // goes back at the same index. Worked, with no files on disk: rows
                                // 0 and 1 both named Site.dtf; row 0 still sees row 1's name and
                                // becomes Site_0.dtf, then row 1 keeps Site.dtf.
                                String strNewName = makeUniqueFileName(index, strOrginalName, m_strSaveFolder);

                                if( ! strNewName.equals(strOrginalName) ) {
                                        ++iSaveRenames;

                                        String strOrginalName2 = strOrginalName;

                                        if( strOrginalName == null || strOrginalName.length() == 0) {
                                                strOrginalName2 = "BLANK";
                                        }

                                        // The rename report lists 1-based row numbers, with BLANK
                                        // for an empty original name.
                                        strRenameMsg += "<br>File " + (i + 1) + " - \"" + strOrginalName2 + "\" changed to \"" + strNewName + "\"";
                                }

                                m_saveFileNames.add(index, strNewName);

                                File m_Temp;

                                // The temporary file from the readout is moved with io.rename; a
                                // false result is turned into an exception so both failures share
                                // one error path.
                                if( (m_Temp = (File) m_readOutFiles.get(index)) != null) {
                                        // file destination
                                        File rename = new File(m_strSaveFolder + File.separator + strNewName);

                                        try {

                                                boolean bSuccess = io.rename(rename, m_Temp);

                                                if( ! bSuccess ) throw new Exception();

                                                //Set the read status of the bank on the shuttle
                                                OShuttleBank myBankToSave = (OShuttleBank) m_readOutBanks.get(index);
                                                // The bank is marked read out on the shuttle, then
                                                // its table row is found by object identity in
                                                // m_shuttleBanks so that row can be updated or
                                                // deleted.
                                                m_shuttle.setBankReadOut(myBankToSave);

                                                // find the bank in the list of shuttle banks
                                                int iBankToDelete = -1;

                                                ListIterator theList = m_shuttleBanks.listIterator();
                                                int iBankIndex = 0;
                                                OShuttleBank theBank = null;

                                                // iterate through the entire array list of banks
                                                while ( theList.hasNext() && iBankToDelete == -1){

                                                        theBank = (OShuttleBank)theList.next();
                                                        if( theBank == myBankToSave) {
                                                                iBankToDelete = iBankIndex;
                                                                break;
                                                        }

                                                        ++iBankIndex;
                                                }

                                                if( iBankToDelete != -1) {

                                                        JLabel theStatus = (JLabel) m_FileComponents[1][iBankToDelete];

                                                        // remove the bank from the shuttle, if option is specified
                                                        if( m_DeleteContentsCheckBox.isSelected()) {

                                                                // With Delete Contents Upon Offload checked the bank
                                                                // is removed after a successful move; otherwise the
                                                                // row shows --- or OFFLOADED by type.
                                                                deleteBank(iBankToDelete);

                                                        }
                                                        else {

                                                                if (m_iShuttleType == SHUTTLE_TYPE_SUPER) {
                                                                        theStatus.setText(" --- ");
                                                                        theStatus.setForeground(Color.black);

                                                                }
                                                                else {

                                                                        theStatus.setText(" OFFLOADED ");
                                                                        theStatus.setForeground(applicationColor);

                                                                }
                                                        }
                                                }

                                        }
                                        catch (Exception ex) {

                                                // A failed move is reported and remembered, and the
                                                // loop carries on with the next row.
                                                m_onsetSystem.writeLoggingMessage("saveFiles: Could not create file: " + m_Temp.getAbsolutePath());

                                                String strMsg = UIMessageLibrary.getMessage(UIMessageLibrary.ERROR_RENAMING_TEMPFILE)
                                                        + "<BR>"
                                                        + m_Temp.getAbsolutePath()
                                                        + " to<BR>"
                                                        + rename.getAbsolutePath();

                                                JOptionPane.showMessageDialog(this, strMsg, UIMessageLibrary.getMessage(UIMessageLibrary.SHUTTLE_ERROR), JOptionPane.ERROR_MESSAGE);

                                                bAllSuccessfulFileWrites = false;
                                        }
                                }
                        }
                }


                //Clean up the File Collection on the shuttle!!!
                m_shuttle.cleanUpFileCollection();


                // For the other type the shuttle-wide readout flag is written only once every bank
                // reports read out; keep-alive is paused around that write.
                if( m_iShuttleType == SHUTTLE_TYPE_SUPER) {

                        //CHECK IF ALL BANKS HAVE BEEN READ OUT OR NOT
                        boolean bBankNotRead = false;

                        // iterate through the entire array list of banks
                        ListIterator theList = m_shuttleBanks.listIterator();

                        while ( theList.hasNext() && ! bBankNotRead ){

                                OShuttleBank theBank = (OShuttleBank)theList.next();
                                bBankNotRead = ! theBank.hasBeenReadout();
                        }

                        if( ! bBankNotRead ) {
                                stopKeepAlive();
                                m_shuttle.setBeenReadout();
                                startKeepAlive();

                        }
                }


                // The table is rebuilt even when nothing was saved, which also enables the
                // controls and restarts the keep-alive.
                this.displayShuttleBanks();

                // no check box's selected...
                if( iCountReal == 0)
                {
                        // With nothing checked the save panel stays up and m_saving stays set.
                        String strMsg = UIMessageLibrary.getMessage(UIMessageLibrary.NO_SHUTTLE_FILES_SELECTED);
                        String strTitle = UIMessageLibrary.getMessage(UIMessageLibrary.SHUTTLE_ERROR);

                        JOptionPane.showMessageDialog(this, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);

                        return;
                }
                else if( iSaveRenames > 0 ) {

                        final String SRENAME_OK = "<HTML>One or more files were renamed, due to any of the following:<b><BR><BR>1) You specified the same filename more than once when saving.<BR>2) The filename already exists on your filesystem.<BR>3) The filename was missing the proper .hobo or .dtf  extension.<BR>4) The filename contained illegal character for this filesystem.<BR>5) The filename was left blank.</b><BR><BR>These filenames were changed as follows:<br></b>"
                                + strRenameMsg;

                        JOptionPane.showMessageDialog(this, SRENAME_OK, Milebex.getApplicationName(), JOptionPane.INFORMATION_MESSAGE);

                }

                // A fully successful save returns to the file table through finishSave; after any
                // failed move the save panel stays and only a pending close is carried out.
                if( bAllSuccessfulFileWrites) {

                        finishSave(true);
                        return;
                }

                closeAfterSaveIfNeeded();
        }



        /**
         * Swaps the save panel back out for the file table in the same grid cell, restores
         * statuses when the save did not succeed, and finally handles any close that was deferred
         * while saving.
         */
        private void finishSave(boolean bSuccess) {

                // update main dialog gui
                getContentPane().remove(m_SavePanel);
                getContentPane().add(m_FilesPanel,makeGridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL
                                        ,new Insets(insetGap,insetLeft,insetGap,insetRight), 0, 0));


                // unsuccessful case
                if( ! bSuccess) {

                        // reset file descriptions with previous readout statuses
                        restoreStatusText();
                }

                // enable controls
                setControlsEnabled(true);
                repaint();

                // Open Folder in finder/explorer if selected
                if( bSuccess && this.m_OpenAfterSaveCheckBox.isSelected()) {

                        try {
                                // The folder opens in the platform's file browser, through open on
                                // a Mac and explorer.exe elsewhere; if the command starts, the
                                // dialog closes, and on IOException it stays.
                                Runtime r = Runtime.getRuntime();

                                if( m_ParentFrame.m_bOnMac ) {

                                        String[] args;
                                        args = new String[2];
                                        args[0] = "open";
                                        args[1] = m_strSaveFolder;

                                        Process pr = r.exec(args);
                                }
                                else {
                                        String[] cmd = { "explorer.exe", m_strSaveFolder };
                                        Process pr = r.exec(cmd);
                                }

                                // Close this dialog
                                closeWindow();
                        }
                        catch( IOException ioe) {
                                OSwingUtilities.printStackTrace(ioe,m_onsetSystem);
                        }
                }

                // close if pending
                closeAfterSaveIfNeeded();
        }


        // verify the save does not overwrite disk files
        protected boolean checkForExistingFiles(String ftpDirectory) {

                // Earlier yellow marks are cleared first, then each checked row whose name already
                // exists in the folder is marked.
                for( int i = 0; i < m_saveFileCount; i++) {
                        JTextField textName = (JTextField) m_saveComponents[3][i];
                        textName.setBackground(null);
                }

                repaint();

                boolean bOverwrite = false;

                for( int i = 0; i < m_saveFileCount; i++) {

                        JCheckBox myCheckBox = (JCheckBox) m_saveComponents[0][i];

                        if ( myCheckBox.isSelected() ) {

                                JTextField textName = (JTextField) m_saveComponents[3][i];
                                String strFileName = textName.getText();

                                // Checks the name as typed, before saveFiles makes it unique.
                                File chkFile = new File(ftpDirectory + File.separator + strFileName);

                                // overwrite found
                                if( chkFile.exists() ) {
                                        // flag it
                                        bOverwrite = true;
                                        textName.setBackground(Color.yellow);
                                }
                        }
                }

                if( bOverwrite) {

                        // repaint before dialogs
                        repaint();

                        String strMsg = "<HTML>" +
                                "Some files already exist on disk, and have been marked yellow." +
                                "<BR>You may either:" +
                                "<BR>1) Overwrite the old files on disk with these new ones, or" +
                                "<BR>2) Cancel the save and return to the previous screen " +
                                "to change the filenames.";

                        Object options[] = { "Cancel", "Overwrite" };
                        int deleteBanks = JOptionPane.showOptionDialog(this,
                                        strMsg,
                                        "Overwrite Files?",
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.WARNING_MESSAGE,
                                        null,
                                        options,
                                        options[1]);

                        // Cancel (0) and a closed prompt (-1) stop the save; Overwrite (1) clears
                        // the marks and goes on.
                        switch( deleteBanks) { //0 returned if cancel is chosen
                                case JOptionPane.CLOSED_OPTION:
                                case 0: // cancel save req. return false
                                        return false;
                        }

                        // reset the background if overwriting files
                        for( int i = 0; i < m_saveFileCount; i++) {
                                JTextField textName = (JTextField) m_saveComponents[3][i];
                                textName.setBackground(null);
                        }

                        repaint();
                }

                // keep going!
                return true;
        }


        private void chooseSaveFolder() {

                String DIALOG_TITLE = "Shuttle Files Location";

                // The chooser starts in the data directory preference and accepts folders only;
                // approval writes the chosen absolute path into the folder field, and cancelling
                // leaves the field as it was.
                String startDirectory = m_ParentFrame.getPreferences().get("data_directory",
                                PreferencesDialog.strDATA_DIRECTORY);

                JFileChooser advancedFileChooser = new JFileChooser();
                advancedFileChooser.setCurrentDirectory(new File(startDirectory));
                advancedFileChooser.setDialogTitle(DIALOG_TITLE);
                advancedFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                advancedFileChooser.setApproveButtonText("Select");

                if(advancedFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ){
                        System.out.println("getCurrentDirectory(): " + advancedFileChooser.getCurrentDirectory());
                        System.out.println("getSelectedFile() : " + advancedFileChooser.getSelectedFile());

                        // set text of field to this abstract path
                        m_SaveFolderField.setText(advancedFileChooser.getSelectedFile().getAbsolutePath());
                } else {
                        System.out.println("No Selection ");
                }
        }


        private void setControlsEnabled(boolean bEnable ) {

                // All main controls follow bEnable, then two overrides apply: no offload when the
                // shuttle has no files, and no clock sync when the offset exceeds the shuttle's
                // maximum.
                m_DeleteContentsCheckBox.setEnabled( bEnable);
                m_DeleteButton.setEnabled( bEnable);
                m_LaunchButton.setEnabled( bEnable );
                m_SyncClockButton.setEnabled(bEnable);

                // disable offload if nothing to offload
                if (m_shuttle.getNumFilesInShuttle() == 0)
                        m_OffloadButton.setEnabled(false);
                else
                        m_OffloadButton.setEnabled( bEnable);

                // Don't allow a sync if the clocks differ too much
                if (Math.abs(m_iClockOffsetSeconds) > m_shuttle.getMaxClockSyncSeconds()) {
                        m_SyncClockButton.setEnabled(false);
                }
        }


        private void restoreStatusText() {

                // iterate collection for status fields and restore
                for( int i = 0; i < m_fileCount; i++) {

                        // Copies the snapshot taken by runOffload back into each row's status text
                        // and colour.
                        JLabel textStatus = (JLabel) m_FileComponents[1][i];
                        textStatus.setText( m_originalStatusTexts[i]);
                        textStatus.setForeground( m_originalStatusColors[i]);
                }
        }


        /*************************************************************************
          Sets all the check boxes on/off for the save panel.
         *************************************************************************/
        private void setAllSaveChecked(boolean value){
                for( int i = 0; i < this.m_saveFileCount; i++) {
                        ((JCheckBox) m_saveComponents[0][i]).setSelected(value);
                }
        }


        private void deleteBank(int banknum) {
                // The bank's error mark is cleared before the shuttle deletes it.
                OShuttleBank theBank = (OShuttleBank) m_shuttleBanks.get(banknum);

                theBank.markHasError(false);
                m_shuttle.deleteBank(theBank);
        }


        private boolean anyFileChecked( ) {
                // True at the first checked row; false when none is checked or there are no files.
                for( int i = 0; i < m_fileCount; i++) {
                        if( ((JCheckBox) m_FileComponents[0][i]).isSelected() ) {
                                return true;
                        }
                }

                return false;
        }


        private boolean anyNotOffloadedChecked( ) {
                for( int i = 0; i < m_fileCount; i++) {
                        if( ((JCheckBox) m_FileComponents[0][i]).isSelected() ) {

                                JLabel theStatus = (JLabel) m_FileComponents[1][i];

                                // Exact match with the padded NOT OFFLOADED text, which only the
                                // waterproof layout displays.
                                if( theStatus.getText().equals(" NOT OFFLOADED ") )
                                        return true;

                        }
                }

                return false;
        }


        /*************************************************************************
          Returns true if any bank has not been read out
         *************************************************************************/
        private boolean hasUnreadBanks( ) {

                // The other type uses the shuttle-wide readout flag; the waterproof type checks
                // each bank and returns at the first one not read out.
                if( m_iShuttleType == SHUTTLE_TYPE_SUPER) {

                        if (!m_shuttle.hasBeenReadout()) {
                                return true;
                        }
                }
                else {

                        // iterate through the entire array list of banks
                        ListIterator theList = m_shuttleBanks.listIterator();

                        while (theList.hasNext()){
                                OShuttleBank theBank = (OShuttleBank)theList.next();
                                boolean bHasBeenReadOut = theBank.hasBeenReadout();

                                if (!bHasBeenReadOut) {
                                        return true;
                                }
                        }

                }

                return false;
        }


        /*************************************************************************
          Delete the checked banks.
         *************************************************************************/
        private void deleteCheckedBanks(){

                // check for at least one item selected
                if( anyFileChecked()) {

                        // Confirm deletion
                        String strMsg = "";

                        // custom text warning if not offloaded selected...
                        if( anyNotOffloadedChecked()) {
                                // A stronger warning is used when any checked row is still NOT
                                // OFFLOADED.
                                strMsg = "<HTML><P ALIGN=\"LEFT\">" +
                                        "Some selected files have not been readout.<BR>" +
                                        "Are you sure you want to delete the selected banks?";
                        }
                        else {
                                strMsg = "Are you sure you want to delete the selected banks?";
                        }

                        // final confirm delete
                        int iResult = JOptionPane.showConfirmDialog( this,
                                        strMsg,
                                        Milebex.getApplicationName(),
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.WARNING_MESSAGE);

                        // delete selected files!
                        if( iResult == JOptionPane.YES_OPTION ) {

                                // Rows are walked from last to first, deleting each checked bank
                                // by its row index; the file collection is then tidied and the
                                // table rebuilt.
                                int j = m_fileCount - 1;

                                while( j > -1 ) {

                                        JCheckBox myChkBox = (JCheckBox) m_FileComponents[0][j];

                                        // delete corresponding file
                                        if( myChkBox.isSelected()) {
                                                deleteBank(j);
                                        }

                                        j--;
                                }

                                //Clean up the File Collection on the shuttle!!!
                                m_shuttle.cleanUpFileCollection();

                                this.displayShuttleBanks();
                        }
                }
                else {
                        String strTitle = UIMessageLibrary.getMessage(UIMessageLibrary.SHUTTLE_ERROR);
                        String strNoFileChecked = UIMessageLibrary.getMessage(UIMessageLibrary.NO_SHUTTLE_FILES_SELECTED);
                        JOptionPane.showMessageDialog(this, strNoFileChecked, strTitle, JOptionPane.INFORMATION_MESSAGE);
                }
        }


        /*************************************************************************
          Erase all files from the shuttle and reopen the dialog for the
          new logger instance.
         *************************************************************************/
        private void launchShuttle(){

                String strMsg = null;
                int iResult = 0;

                // Only a shuttle with files gets a confirmation, worded more strongly when unread
                // banks remain. With no files strMsg stays null and iResult keeps 0, which equals
                // YES_OPTION, so the launch goes ahead without asking.
                if( hasUnreadBanks() && (m_shuttle.getNumFilesInShuttle() > 0 )) {

                        // shuttle may contain unread files
                        strMsg = "<HTML><P ALIGN=\"LEFT\">" +
                                "Some files have not been readout.<BR>"
                                        + "Are you sure you want to launch the shuttle?"
                                        + "<BR>" + "This will erase any data contained on the shuttle.";
                }
                else if( m_shuttle.getNumFilesInShuttle() > 0 ) {
                        // all files have been readout
                        strMsg = "<HTML><P ALIGN=\"LEFT\">" +
                                "Are you sure you want to launch the shuttle?" +
                                        "<BR>" + "This will erase any data contained on the shuttle.";
                }

                // Handle appropriate dialog message, if files exist on the shuttle
                if( strMsg != null ) {
                        iResult = JOptionPane.showConfirmDialog(this,
                                        strMsg, Milebex.getApplicationName(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                }

                // Launch the shuttle
                if( iResult == JOptionPane.YES_OPTION ) {

                        // Order matters: keep-alive stops, the shuttle is initialized, a fresh
                        // logger replaces m_shuttle and the frame's reference, this dialog closes,
                        // the launched flag is set, and a new dialog opens whose empty list then
                        // reads Shuttle Launched Successfully.
                        try {
                                //KeepAlive shouldn't conflict with launch
                                this.stopKeepAlive();

                                // format loggers file system
                                m_shuttle.initializeShuttle();

                                // get new instance of fresh logger
                                m_shuttle = (OShuttle) m_onsetSystem.createLoggerInstance(m_shuttle.getDevice(), null);

                                // Set Parent Frame's instance of this logger to the new logger created
                                m_ParentFrame.m_OLogger = m_shuttle;

                                // Close the current window
                                this.closeWindow();

                                // Set the flag that the shuttle was just launched
                                m_ParentFrame.m_bShuttleLaunched=true;

                                // Show a new shuttle dialog
                                m_ParentFrame.showShuttleDialog(6);
                        }
                        catch( Exception e) {

                                OSwingUtilities.printStackTrace(e,m_onsetSystem);
                        }
                }
        }


        /*************************************************************************
          Syncs the local calendar with the shuttle clock.
         *************************************************************************/
        private void syncShuttleClock() {

                // Keep-alive is paused around the clock write so its timer does not poll the
                // shuttle meanwhile; the shuttle is set to the computer's current time.
                stopKeepAlive();
                this.m_shuttle.setShuttleClock(Calendar.getInstance());
                startKeepAlive();
        }

        /*************************************************************************
          Displays the Help page
         *************************************************************************/
        private void showHelp() {
                this.m_ParentFrame.showWebHelp(getHelpWebPage());
        }




        /*************************************************************************
         *
         * Starts the keep alive timer, which pings the shuttle every 90 seconds.
         *
         ************************************************************************/
        private void startKeepAlive() {

                // Never runs for the waterproof type, or once the hour limit or a low battery has
                // disabled it.
                if(this.m_iShuttleType == SHUTTLE_TYPE_H2O) {
                        this.m_ParentFrame.getOnsetSystem().writeLoggingMessage("Skipping keep alive for water shuttle");
                        return;
                }


                if(this.m_bKeepAliveDisabled) {
                        this.m_ParentFrame.getOnsetSystem().writeLoggingMessage("Keep Alive disabled");
                        return;
                }


                // make sure we do not already have a KeepAliveTimer running
                try{
                        // A null timer throws here and the empty catch moves on to create one; a
                        // running timer with the shuttle flag set means there is nothing to do.
                        if(m_KeepAliveTimer.isRunning() && m_shuttle.isKeepAliveActive()) {
                                m_ParentFrame.getOnsetSystem().writeLoggingMessage("STARTING AN ALREADY RUNNING KEEP ALIVE");
                                return ;
                        }
                } catch(NullPointerException npe) {
                }

                // The shuttle flag is set before the timer starts, so keepAliveTick treats it as
                // active.
                m_shuttle.setKeepAliveActive(true);

                // create a timer that fires every 1:30... (90 sec)
                m_KeepAliveTimer  = new Timer(1000 * 90, new ActionListener() {
                                public final void actionPerformed (ActionEvent e){
                                keepAliveTick();
                                }
                                });

                String strLogEntry = "Keep Alive started! " ;

                Calendar cal = Calendar.getInstance();
                String strLoggedTime = m_ParentFrame.getDateFormat(3).format(cal.getTime());
                strLogEntry = strLogEntry + strLoggedTime;
                m_ParentFrame.getOnsetSystem().writeLoggingMessage(strLogEntry);

                this.m_KeepAliveTimer.start();
        }


        /*************************************************************************
          This method should stop the logger KeepAlive command from being sent
         *************************************************************************/
        private void stopKeepAlive() {

                // Works with no timer: that part is skipped, but the shuttle's flag is always
                // cleared, so m_shuttle must already be set.
                this.m_ParentFrame.getOnsetSystem().writeLoggingMessage("STOPPING KEEP ALIVE");

                // Stop the current timer here
                if( this.m_KeepAliveTimer != null) {
                        this.m_ParentFrame.getOnsetSystem().writeLoggingMessage("STOPPING KEEP ALIVE THREAD");
                        this.m_KeepAliveTimer.stop();
                        this.m_KeepAliveTimer = null;
                }

                m_shuttle.setKeepAliveActive(false);
        }


        /*************************************************************************
          The keep alive command to be executed on each timer tick.
         *************************************************************************/
        private void keepAliveTick() {

                // Ticks arriving after stopKeepAlive cleared the shuttle flag only log.
                if( m_shuttle.isKeepAliveActive() ) {

                        try {

                                Calendar cal = Calendar.getInstance();
                                // Elapsed time counts from construction, not from the last start;
                                // past one hour the keep-alive stops, is disabled for this dialog
                                // and a warning is shown.
                                long lCurrentTime = cal.getTimeInMillis();

                                // One hour has elapsed, show a warning message and stop the keep alive
                                if( lCurrentTime - m_lDialogOpenedMillis > MAX_KEEPALIVE) {

                                        //stop querying the shuttle...
                                        this.stopKeepAlive();

                                        //Log This Information
                                        String strTemp = "1 hour elapsed, keepAlive stopping";
                                        m_ParentFrame.getOnsetSystem().writeLoggingMessage(strTemp);

                                        final String SPWARNSHORTMSG = "Shuttle Timeout Re-Enabled";
                                        final String SPWARNLONGMSG = "Using this shuttle with your computer for long periods of time can reduce \n"
                                                + "the battery life of the shuttle.  The shuttle has been left on for the past\n"
                                                + "hour.  " + Milebex.getApplicationName() + " will no longer continue to keep the shuttle turned on,"
                                                + "\nwhich will cause the shuttle to turn off after two minutes of inactivity." ;

                                        this.m_bKeepAliveDisabled = true;

                                        JOptionPane.showMessageDialog(this.m_ParentFrame, SPWARNLONGMSG,
                                                        SPWARNSHORTMSG, JOptionPane.WARNING_MESSAGE);

                                        return;
                                }

                                double dBatteryVoltage = -1;


                                //Poll the voltage, makes sure it is thread safe
                                synchronized(this) {
                                        // This voltage read is the tick's only shuttle command,
                                        // made while holding the dialog's lock.
                                        dBatteryVoltage = m_shuttle.getBatteryVoltageLevel(null);
                                }


                                // Write Battery Value to the log
                                final String SERRORMSG = "Battery Voltage = ";
                                String Msg = SERRORMSG + dBatteryVoltage;

                                m_ParentFrame.getOnsetSystem().writeLoggingMessage(Msg);


                                // When 0 is returned, it means that the shuttle has been taken out!!!
                                if( dBatteryVoltage == 0 ) {

                                        // A zero reading is taken as an unplugged shuttle:
                                        // keep-alive stops but is not disabled, so a later start
                                        // can resume it.
                                        String strLogEntry = "Shuttle unplugged";
                                        m_ParentFrame.getOnsetSystem().writeLoggingMessage(strLogEntry);
                                        this.stopKeepAlive();
                                        return;
                                }

                                //Update Battery label and LED gauge!!!
                                updateBatteryDisplay(dBatteryVoltage);


                                // Below the shuttle's low-battery voltage the keep-alive stops and
                                // is disabled, with a warning; the gauge already shows this
                                // reading.
                                if( dBatteryVoltage < m_shuttle.getLowBatteryVoltage()) {

                                        // Stop the keep Alive at low battery level...
                                        stopKeepAlive();

                                        cal = Calendar.getInstance();
                                        String strLogEntry = "Keep Alive automatically stopped due to low battery! " ;

                                        String strLoggedTime = m_ParentFrame.getDateFormat(3).format(cal.getTime());
                                        strLogEntry = strLogEntry + strLoggedTime;
                                        m_ParentFrame.getOnsetSystem().writeLoggingMessage(strLogEntry);


                                        final String SPWARNSHORTMSG = "Low Battery";

                                        final String SPWARNLONGMSG = "Using this shuttle with your computer for long periods of time can reduce \n"
                                                + "the battery life of the shuttle.  Your shuttle battery is now low, which \n"
                                                + "will cause the shuttle to turn off after two minutes of inactivity.\n"
                                                + "Please seek a battery replacement to prevent this behavior.";


                                        this.m_bKeepAliveDisabled = true;

                                        JOptionPane.showMessageDialog(this.m_ParentFrame, SPWARNLONGMSG,
                                                        SPWARNSHORTMSG, JOptionPane.WARNING_MESSAGE);
                                }
                        }
                        catch( Exception e) {
                                // Any exception in a tick is only logged; the timer keeps firing.
                                this.m_ParentFrame.getOnsetSystem().writeLoggingMessage("!!!!!! KEEP ALIVE COMMAND FAILED !!!!!!");
                        }
                }
                else {
                        m_ParentFrame.getOnsetSystem().writeLoggingMessage("!!!!!! KEEP ALIVE CALLED, BUT THREAD NOT ACTIVE !!!!!!");
                }
        }


        private void updateBatteryDisplay(double dBatteryState) {

                //UPDATE THE SPECIAL BATTERY STATUS LABEL
                String sStatusMsg = "";
                Color  cStatusTxtColor = Color.red.darker();

                // The warning text comes from the fresh voltage through getBatteryState(double),
                // with the same 2, 3 and 4 messages as initComponents, while the LED call below
                // receives getBatteryState() without an argument.
                switch (this.m_shuttle.getBatteryState(dBatteryState)) {

                        case 2:
                                sStatusMsg = "(Low battery, seek a battery replacement)";
                                break;

                        case 3:
                                sStatusMsg = "(Very low battery, seek a battery replacement)";
                                break;

                        case 4:
                                sStatusMsg = "(Bad battery, seek a battery replacement now)";
                                break;
                }


                //Set the text and the colors!!!
                m_BatteryStatusLabel.setText(sStatusMsg);
                m_BatteryStatusLabel.setForeground(cStatusTxtColor);



                //UPDATE THE BATTERY GAUGE
                String strFormat = new OMVoltage_StdBattery().getDisplayFormat(0);
                DecimalFormat dFormat = new DecimalFormat(strFormat);

                StatusDialog.setLEDLevel(m_BatteryLEDs, dBatteryState, 0, this.getToolkit(), m_shuttle,this.m_shuttle.getBatteryState());
                String strLabelText = new StringBuffer()
                        .append(m_BatteryLEDs[0].getText())
                        .append(", ")
                        .append(dFormat.format(dBatteryState))
                        .append(" Volts")
                        .toString();

                //And update the label!
                m_BatteryLevelLabel.setText(strLabelText);
                // The level name from the first LED is copied into the label and then cleared, as
                // at start-up.
                m_BatteryLEDs[0].setText("");
                this.repaint();
        }
}
