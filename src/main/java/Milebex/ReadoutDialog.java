/*
 * Shows a non-modal progress window while a logger is read out, then passes the result to the main
 * window. startReadout shows the window and runs ReadoutWorker on a new thread. The worker fills
 * in the labels, builds a Swing timer and starts either the readout or, in force mode, the raw USB
 * offload through the shared OMessenger, which carries the percent done, a completion flag and an
 * error code. The timer polls that messenger every 50 ms; when the task is complete it saves and
 * plots the data, or disposes the window on an error. dispose does its cleanup only once and, on
 * the event thread, calls the main window's killProgress; for a failed or cancelled readout it
 * also unblocks the main window.
 */
package Milebex;

import RalreVan.OChannel;
import RalreVan.ODataSet;
import RalreVan.ODevice;
import RalreVan.OEvent;
import RalreVan.OIO;
import RalreVan.OLogger;
import RalreVan.OLoggerOSER;
import RalreVan.OMessageLibrary;
import RalreVan.OMessenger;
import RalreVan.OSignParameters;
import RalreVan.OnsetSystem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Progress window of a logger readout. ReadoutWorker starts the readout (or, in force mode, the
 * raw offload of a USB logger) and follows it; when it is done the data file is saved and
 * plotted. Cancel lets the readout finish without saving or plotting.
 */
public class ReadoutDialog extends ODialog
{
    /**
     * Filled in by the worker from the device's description and serial number before the readout
     * starts.
     */
    JLabel descriptionLabel = new JLabel(" ");
    JLabel serialLabel = new JLabel(" ");
    JLabel statusLabel = new JLabel("Reading out the logger...");
    JProgressBar progressBar = new JProgressBar();
    JButton cancelButton = new JButton("Cancel");
    /**
     * Created by ReadoutWorker before the readout call and started only when that call returns
     * true; stopped by the tick that first sees the task complete.
     */
    Timer timer;
    /**
     * Built in initComponents around statusLabel, so initComponents must run before startReadout.
     * The readout call reports through it; the timer, dispose and the Cancel button all read or
     * signal it.
     */
    OMessenger readoutTask;

    MilebexFrame frame;
    OnsetSystem library;
    ODevice device;
    OLogger logger;

    /**
     * Set by Cancel or by closing the window. Once set, the completed task is neither saved nor
     * plotted, and dispose reports a cancel rather than a failure, whatever the error code.
     */
    boolean m_bCanceled = false;
    /**
     * Cleared by the first tick that sees the task complete, so the save and plot work runs only
     * once even if the timer fires again.
     */
    boolean m_bContinueTimer = true;
    /**
     * Chooses forceOffloadUSBBLogger and the raw buffer save instead of readoutLogger and the
     * normal save and plot path.
     */
    boolean m_bForceReadoutMode;
    /**
     * Passed to readoutLogger; not used in force mode.
     */
    boolean m_bStopLogger;

    public ReadoutDialog(MilebexFrame frame, ODevice device, OLogger logger, boolean bStopLogger, boolean bForceReadoutMode)
    {
        // The false makes the window non-modal, so the main window keeps running while the readout
        // goes on.
        super(frame, bForceReadoutMode ? "Force Offload" : "Readout", false);
        this.frame = frame;
        this.library = frame.getOnsetSystem();
        this.device = device;
        this.logger = logger;
        m_bStopLogger = bStopLogger;
        m_bForceReadoutMode = bForceReadoutMode;
    }

    public void initComponents()
    {
        readoutTask = new OMessenger(statusLabel);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Cancel does not stop the thread itself. It sets the flag, disables the button so
                // it acts only once, and asks the worker to quit; the timer still waits for
                // completion and then disposes the window without saving.
                m_bCanceled = true;
                statusLabel.setText("Cancelling...");
                cancelButton.setEnabled(false);
                readoutTask.setWorkerQuit();
            }
        });
        getContentPane().setLayout(new GridBagLayout());
        // One column of five rows: description, serial number, progress bar (ipadx 200 widens it),
        // status, and a right-aligned Cancel button. Only the last row takes the bottom margin.
        getContentPane().add(descriptionLabel, makeGridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(topMargin, leftMargin, spacing, rightMargin), 0, 0));
        getContentPane().add(serialLabel, makeGridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(spacing, leftMargin, spacing, rightMargin), 0, 0));
        getContentPane().add(progressBar, makeGridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(spacing, leftMargin, spacing, rightMargin), 200, 0));
        getContentPane().add(statusLabel, makeGridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(spacing, leftMargin, spacing, rightMargin), 0, 0));
        getContentPane().add(cancelButton, makeGridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(spacing, leftMargin, bottomMargin, rightMargin), 0, 0));
    }

    /** Shows the window and starts the readout on its own thread. */
    public void startReadout()
    {
        // pack comes before centering so the window's size is known; the worker starts only after
        // the window is visible.
        pack();
        OSwingUtilities.centerWindow(this);
        setVisible(true);
        Thread worker = new Thread(new ReadoutWorker(this));
        worker.setName("Readout Thread");
        worker.start();
    }

    /**
     * Only the flag is set. When the task completes, the timer disposes the window and dispose
     * reports a cancel.
     */
    void thisWindowClosing(java.awt.event.WindowEvent e)
    {
        // The readout goes on; closing the window is a cancel.
        m_bCanceled = true;
    }

    /**
     * Closes the window (once) and ends the readout's hold on the main window's progress bar. A
     * readout that did not finish well (it failed, could not start, or was cancelled) also frees
     * the main window, and a failure says why; a good one frees it once the data is saved.
     */
    public void dispose()
    {
        // isDisplayable is read before super.dispose, so a second call returns here and the
        // cleanup below runs only for the first call.
        boolean bOpen = isDisplayable();
        super.dispose();
        if (!bOpen)
            return;
        // The frame's reference is cleared only if it still points to this window.
        if (frame.m_ReadoutDialog == this)
            frame.m_ReadoutDialog = null;
        final int errorCode = readoutTask.getErrorCode();
        // Example: not cancelled, error code 0 and task not complete, as when the readout call
        // returned false, gives bFailed true and the COULD_NOT_READ_FROM_LOGGER message. A
        // cancelled readout is never counted as failed.
        final boolean bFailed = !m_bCanceled && (errorCode != 0 || !readoutTask.getTaskComplete());
        // The frame updates are posted to the event thread, because dispose is also called from
        // the worker thread.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                // For a good readout the method returns here, and the main window stays blocked
                // until the timer handler calls setAllBlocked(false) after saving and plotting.
                frame.killProgress(false);
                if (!m_bCanceled && !bFailed)
                    return;
                frame.setAllBlocked(false);
                frame.jLabelStatus.setText(bFailed ? "The logger was not read out." : "Readout cancelled.");
                if (bFailed)
                    JOptionPane.showMessageDialog(frame, OMessageLibrary.getMessage((errorCode != 0) ? errorCode
                            : OMessageLibrary.COULD_NOT_READ_FROM_LOGGER), "Readout", JOptionPane.ERROR_MESSAGE);
            }
        });
    }

/**
 * Runnable for the "Readout Thread". It sets up the window, builds the polling timer, starts the
 * readout and returns; the completion work then runs in the timer's handler on the event thread.
 */
static class ReadoutWorker implements java.lang.Runnable {
    protected ReadoutWorker(ReadoutDialog dialog) {
        super();
        this.dialog = dialog;
    }
    
    public void run() {
        
        try {
            /** Initialize the labels and the progress bar with all the proper settings **/
            dialog.descriptionLabel.setText(dialog.device.getDescription());
            dialog.serialLabel.setText("S/N: " + dialog.device.getSerialNumber());
            // The range 0 to 100 matches getPercentComplete; string painted with a null string
            // shows the percentage.
            dialog.progressBar.setMinimum(0);
            dialog.progressBar.setMaximum(100);
            dialog.progressBar.setValue(dialog.progressBar.getMinimum());
            dialog.progressBar.setStringPainted(true);
            dialog.progressBar.setString(null);
            
            /** Declare a timer that updates the progress bar
             * to make the progress visible to the user. **/
            dialog.timer = new Timer(50, new ActionListener() {
                public final void actionPerformed(ActionEvent evt) {
                    int i = dialog.readoutTask.getPercentComplete();
                    synchronized (dialog.progressBar) {
                        // At 100 percent the transfer is done but the data is still being
                        // processed, so the bar becomes indeterminate with no text until
                        // getTaskComplete turns true.
                        if (i == 100) {
                            dialog.statusLabel.setText("Processing data from the logger...");
                            dialog.progressBar.setStringPainted(false);
                            dialog.progressBar.setIndeterminate(true);
                        }
                        dialog.progressBar.setValue(i);
                    }
                    
                    if (dialog.readoutTask.getTaskComplete()) {
                        // Only deal with this if bContinueTimer is true
                        if (dialog.m_bContinueTimer) {
                            /** Furthermore, clear the flag so this is not handled twice. **/
                            dialog.m_bContinueTimer = false;
                            
                            int errorCode = dialog.readoutTask.getErrorCode();
                            
                            String text = null;
                            
                            // Any non-zero code stops the timer and disposes the window; dispose
                            // then shows the error unless the readout was cancelled, and unblocks
                            // the main window. The return skips saving and the setAllBlocked call
                            // below.
                            if (errorCode != 0) {
                                text = OMessageLibrary.getMessage(errorCode);
                                dialog.timer.stop();
                                synchronized (dialog.statusLabel) {
                                    dialog.statusLabel.setText(text);
                                }
                                dialog.dispose();
                                return;
                            }
                            else {
                                text = "Finished successfully reading out logger.";
                            }
                            
                            synchronized (dialog.statusLabel) {
                                dialog.statusLabel.setText(text);
                            }
                            
                            dialog.timer.stop();
                            
                            /** If we read out the logger and plotting was not canceled,
                             * everything is okay. Save and plot the file as usual. **/
                            if (!dialog.m_bCanceled) {
                                if (dialog.m_bForceReadoutMode) {
                                    // The window is closed first. dispose sees a complete task
                                    // with no error and only kills the progress; unblocking waits
                                    // for the end of this handler.
                                    dialog.dispose();
                                    byte[] forceReadoutBuffer = dialog.library.getForceReadoutBuffer();
                                    dialog.library.writeLoggingMessage("Force readout buffer size: " + forceReadoutBuffer.length);
                                    // The save dialog starts in the data_directory preference,
                                    // with a unique name derived from "ForceOffload.hobo".
                                    String strPathName = dialog.frame.getPreferences().get("data_directory", PreferencesDialog.strDATA_DIRECTORY);
                                    String strFilename = "ForceOffload.hobo";
                                    strFilename = OSwingUtilities.findUniqueFilename(strPathName, strFilename);
                                    String strSavePlot = OSwingUtilities.saveFile(dialog.frame, strPathName, strFilename, "hobo", false);
                                    // Any exception while writing shows a message and logs the
                                    // stack trace; the frame's logger and device references are
                                    // cleared either way.
                                    try {
                                        OIO oio = new OIO(dialog.library);
                                        oio.write(strSavePlot, forceReadoutBuffer, forceReadoutBuffer.length);
                                    }
                                    catch (Exception e) {
                                        JOptionPane.showMessageDialog(dialog.frame, "Error on full logger offload.");
                                        OSwingUtilities.printStackTrace(e, dialog.library);
                                    }
                                    dialog.frame.m_OLogger = null;
                                    dialog.frame.m_ODevice = null;
                                }
                                else {
                                    String strSavePlot = null;
                                    boolean bSigned = false;
                                    
                                    /** Get the preference - should we be signing the file we just read out? **/
                                    if (dialog.frame.getPreferences().getBoolean("sign_files", PreferencesDialog.bSIGN_FILES)) {
                                        byte[] byBuff;
                                        // When signLoggerData returns null, the unsigned logger
                                        // image is saved instead and bSigned stays false.
                                        if ((byBuff = dialog.logger.signLoggerData()) != null) {
                                            strSavePlot = OSwingUtilities.saveTempFile(byBuff, byBuff.length, dialog.frame);
                                            // One parameter object taken from the signed bytes is
                                            // shared by the logger and by every channel and event
                                            // of its data set, all marked signed and valid.
                                            OSignParameters oSignParameters = new OSignParameters();
                                            dialog.library.getOSignObject().extractSignData(byBuff, oSignParameters);
                                            dialog.logger.setLoggerIsSigned(true);
                                            dialog.logger.setDigitalSignatureStatus(true);
                                            dialog.logger.setSignParameters(oSignParameters);
                                            for (int i1 = 0; i1 < dialog.logger.getDataSet().getChannels().size(); i1++) {
                                                OChannel channel = (OChannel) dialog.logger.getDataSet().getChannels().get(i1);
                                                channel.setChanIsSigned(true);
                                                channel.setDigitalSignatureValid(true);
                                                channel.setSignParameters(oSignParameters);
                                            }
                                            for (int i1 = 0; i1 < dialog.logger.getDataSet().getEvents().size(); i1++) {
                                                OEvent event = (OEvent) dialog.logger.getDataSet().getEvents().get(i1);
                                                event.setSigned(true);
                                                event.setDigitalSignatureValid(true);
                                                event.setSignParameters(oSignParameters);
                                            }
                                            bSigned = true;
                                        }
                                        else {
                                            // Saves the first getResponseLength bytes of the
                                            // logger image to a temp file.
                                            strSavePlot = OSwingUtilities.saveTempFile(dialog.logger.getDataSet().m_loggerImage.m_byLoggerData,
                                            dialog.logger.getDataSet().m_loggerImage.getResponseLength(), dialog.frame);
                                        }
                                    }
                                    else {
                                        strSavePlot = OSwingUtilities.saveTempFile(dialog.logger.getDataSet().m_loggerImage.m_byLoggerData,
                                        dialog.logger.getDataSet().m_loggerImage.getResponseLength(), dialog.frame);
                                    }
                                    
                                    /** Now we will have the user save the plot, or
                                     * make up a filename if they cancel. **/
                                    
                                    // Close the readout dialog before renaming the file
                                    dialog.dispose();
                                    
                                    // The user is asked to rename the temp file. When the user
                                    // cancels, the data is plotted as untitled and still points at
                                    // the temp file.
                                    String strDataFilename = null;
                                    String strPlotName = null;
                                    synchronized (this) {
                                        // Serial OSER loggers use the DTF rename when serial
                                        // support is on; both paths get the launch description and
                                        // the signed flag.
                                        if (MilebexFrame.ENABLE_SERIAL && dialog.logger instanceof OLoggerOSER) {
                                            strDataFilename = OSwingUtilities.renameTempFileDTF(strSavePlot, dialog.frame, dialog.logger.getLaunchParameters().getLaunchDescription(), bSigned);
                                        }
                                        else {
                                            strDataFilename = OSwingUtilities.renameTempFile(strSavePlot, dialog.frame, dialog.logger.getLaunchParameters().getLaunchDescription(), bSigned);
                                        }
                                        
                                        // Example: if getNumberOfUntitledPlots returns 3 after
                                        // setNumberOfUntitledPlots, the plot is named "Untitled3*"
                                        // and saving a HOBO file is enabled. A saved file names
                                        // the plot, and null is passed instead of the temp path.
                                        if (strDataFilename == null) {
                                            dialog.frame.setNumberOfUntitledPlots();
                                            strPlotName = "Untitled" + dialog.frame.getNumberOfUntitledPlots() + "*";
                                            dialog.frame.setSaveHoboFileEnabled(true);
                                        }
                                        else {
                                            strPlotName = strDataFilename;
                                            strSavePlot = null;
                                            dialog.frame.jLabelStatus.setText("File Saved: " + strDataFilename);
                                        }
                                    }
                                    
                                    ODataSet dataSet = dialog.logger.getDataSet();
                                    dialog.library.writeLoggingMessage("Locking ReadoutDialog object");
                                    synchronized (this) {
                                        try {
                                            /** Plot the data according to the plot_after_readout preference **/
                                            int iOption = dialog.frame.getPreferences().getInt("plot_after_readout", 0);
                                            boolean bSuccess = false;
                                            if (iOption == 1) {
                                                if (dialog.logger instanceof OLoggerOSER) {
                                                    bSuccess = dialog.frame.getPlotManager().addPlotControl(dataSet, null,
                                                        strPlotName, strSavePlot, 5, true);
                                                }
                                                else {
                                                    bSuccess = dialog.frame.getPlotManager().addPlotControl(dataSet, null,
                                                        strPlotName, strSavePlot, 0, true);
                                                }
                                            }
                                            else if (iOption == 0) {
                                                if (dialog.logger instanceof OLoggerOSER) {
                                                    bSuccess = dialog.frame.getPlotManager().addPlotControl(dataSet, null,
                                                        strPlotName, strSavePlot, 5, false);
                                                }
                                                else {
                                                    bSuccess = dialog.frame.getPlotManager().addPlotControl(dataSet, null,
                                                        strPlotName, strSavePlot, 0, false);
                                                }
                                            }
                                            
                                            dialog.library.writeLoggingMessage("Back from addPlot in ReadoutWorker.run");
                                            /** If we just saved the file and it was successful and
                                             * we successfully created a chart, then we can do the export **/
                                            if (strDataFilename != null && bSuccess
                                            && dialog.frame.getPreferences().getBoolean("auto_export", false)) {
                                                // Exports the most recent file, index 0, only when
                                                // the file was saved, a plot was made and the
                                                // auto_export preference, false by default, is on.
                                                dialog.frame.saveToMultiExcel(dialog.frame.getRecentFileAt(0));
                                            }
                                        }
                                        catch (NullPointerException npe) {
                                            // A NullPointerException while plotting is reported as
                                            // an unplugged logger: logged, shown and followed by
                                            // killProgress(true). Control then reaches the
                                            // unblocking call below.
                                            OSwingUtilities.printStackTrace(npe, dialog.library);
                                            String strMessage = "You have unplugged the logger that \n"
                                                + "contained the data you were working with.\n"
                                                + "The data is no longer available.\n\n"
                                                + "To get this data again, perform another\n"
                                                + "readout, and do not unplug the logger\n"
                                                + "until the plot is displayed.";
                                            JOptionPane.showMessageDialog(null, strMessage, "Data Unavailable",
                                            JOptionPane.ERROR_MESSAGE);
                                            dialog.library.writeLoggingMessage(strMessage);
                                            dialog.frame.killProgress(true);
                                        }
                                    }
                                    dialog.library.writeLoggingMessage("Unlocked ReadoutDialog object");
                                }
                            }
                            // On the uncancelled paths the window was already disposed above; here
                            // dispose reports the cancel.
                            if (dialog.m_bCanceled)
                                dialog.dispose();
                            // Runs for every completion without an error code, cancelled or not,
                            // and unblocks the main window.
                            dialog.frame.setAllBlocked(false);
                        }
                    }
                }
            });
            
            boolean bReturn;
            dialog.library.writeLoggingMessage("Locking ReadoutDialog object");
            synchronized (this) {
                if (dialog.m_bForceReadoutMode) {
                    // Both calls report through the shared messenger; a false return means the
                    // task did not start.
                    bReturn = dialog.library.forceOffloadUSBBLogger(dialog.readoutTask, dialog.device);
                }
                else {
                    bReturn = dialog.logger.readoutLogger(dialog.readoutTask, dialog.m_bStopLogger, dialog.frame.getUnitsPreference());
                }
                dialog.library.writeLoggingMessage("Started readout thread = " + bReturn);
            }
            dialog.library.writeLoggingMessage("Unlocked ReadoutDialog object");
            // The timer is never started here. dispose finds the task incomplete and reports a
            // failure, unless the readout was cancelled.
            if (!bReturn) {
                dialog.dispose();
                return;
            }

            /**  Finally, begin the actual timer.  */
            dialog.timer.start();
        }catch(java.lang.Exception e){
            // Any exception during setup is logged and the window disposed; dispose then decides
            // whether to report a failure.
            OSwingUtilities.printStackTrace(e, dialog.library);
            dialog.dispose();
        }
    }
    /**
     * The window whose labels, flags, messenger and timer the worker and timer handler share.
     */
    private final ReadoutDialog dialog;
}
}
