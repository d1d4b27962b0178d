/*
 * Shows a connected logger's status in a dialog built on StatusDialog, and refreshes it on a
 * timer. initComponents sets up the fixed launch details and the header row of the readings grid.
 * initializeStatusValues writes the first status line and puts a progress placeholder in the
 * readings area. startStatusLoop starts a background thread whose updateStatusDialog reads the
 * current status, updates the indicators and the readings grid, then waits out the refresh
 * interval. The readings grid holds five labels per row with the header row first, and the loop
 * works out the shown channel count from that layout. Closing is coordinated through stopRequested
 * and loggerClosed, and only checkExceptionAndClose sets loggerClosed after releasing the logger.
 */
package Milebex;

import RalreVan.OException;
import RalreVan.OLoggerOSER;
import RalreVan.OLoggerSF22;
import RalreVan.OLoggerUF769;
import RalreVan.OThread;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class StatusDialogHWS extends StatusDialog
{
    /**
     * Set to true only by checkExceptionAndClose once the logger connection is closed;
     * thisWindowClosing reads it to decide whether the frame stays blocked.
     */
    boolean loggerClosed = false;

    /**
     * Shows the wait cursor unless a stop was already requested during construction; the default
     * cursor comes back at the end of initComponents or in checkExceptionAndClose.
     */
    public StatusDialogHWS(MilebexFrame f, JDialog p, Boolean b)
    {
        super(f, p, b);
        if (!stopRequested)
            f.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Same as the other constructor, without a parent dialog.
     */
    public StatusDialogHWS(MilebexFrame f, Boolean b)
    {
        super(f, b);
        if (!stopRequested)
            f.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    public void initComponents() throws Exception
    {
        super.initComponents();

        // The wrap, sampling interval and wrap count rows are shown for this dialog, while the
        // current-states row is hidden.
        wrapAroundLabel.setVisible(true);
        wrapAroundValueLabel.setVisible(true);
        samplingIntervalLabel.setVisible(true);
        samplingIntervalValueLabel.setVisible(true);
        wrapCountLabel.setVisible(true);
        wrapCountValueLabel.setVisible(true);
        currentStatesLabel.setVisible(false);
        currentStatesValueLabel.setVisible(false);

        // This method only ever switches the contact button on; when the logger lacks support, the
        // button keeps the visibility set by the base class.
        if (logger.supportsContactingHOBOlink())
            contactHobolinkButton.setVisible(true);

        // The value header is given twice its natural width, and that width is the minimum width
        // of the value column.
        valueHeaderLabel.setPreferredSize(new Dimension(valueHeaderLabel.getPreferredSize().width * 2, valueHeaderLabel.getPreferredSize().height));

        eventNoteLabel.setText("Warning: Current Readings are the last logged value.");
        // The note about last logged values appears only while the logger is logging; the status
        // loop shows it later if logging starts after the dialog opens.
        eventNoteLabel.setVisible(logger.isRunning());

        if (logger.getLaunchParameters().getWrapEnabled())
            wrapAroundValueLabel.setText("<HTML><B>Enabled</B></HTML>");

        // Once the memory has wrapped at least once, the fullness LED is pinned at 1.0; the status
        // loop applies the same rule on every refresh.
        if (logger.getLaunchParameters().getWrapCount() > 0)
        {
            wrapCountValueLabel.setText("" + logger.getLaunchParameters().getWrapCount());
            setLEDLevel(fullnessLabels, 1.0, 1, getToolkit());

        }
        // Cloned so the time zone set below changes only this copy and not the format object the
        // frame returned.
        SimpleDateFormat df = (SimpleDateFormat) frame.getDateFormat(2).clone();

        Calendar startTime;
        startTime = logger.getLastLaunchTime();
        // Times are shown in the time zone carried by the launch calendar rather than the local
        // default.
        df.setTimeZone(startTime.getTimeZone());

        // The launch time is formatted before the delay is added because Calendar.add moves this
        // same calendar; for a launch at 10:00:00 with a 90-second delay, stringStart is 10:00:00
        // and stringTheTime is 10:01:30.
        String stringStart = df.format(startTime.getTime());

        // add the start delay to get the delayed start time
        startTime.add(Calendar.SECOND, logger.getLaunchParameters().getDelay());
        String stringTheTime = df.format(startTime.getTime());

        // && binds tighter than ||, so the delayed start row shows when the logger is on delay, or
        // when it is running with getDelay() above 3.
        if (logger.isOnDelay() || logger.isRunning() && logger.getDelay() > 3)
        {
            delayedStartLabel.setVisible(true);
            delayedStartValueLabel.setVisible(true);

            delayedStartValueLabel.setText(stringTheTime);
        }
        else
        {
            // Not delayed but on hold: the delayed start labels keep their base visibility, the
            // wrap value label is widened to the width of the start time text, and the last
            // launched row is hidden.
            if (logger.isOnHold())
            {
                wrapAroundValueLabel.setPreferredSize(new Dimension(getFontMetrics(wrapAroundValueLabel.getFont()).stringWidth(stringStart), wrapAroundValueLabel.getPreferredSize().height));

                lastLaunchedLabel.setVisible(false);
                lastLaunchedValueLabel.setVisible(false);
            }
            else
            {
                // Neither delayed nor on hold, so the delayed start row is hidden.
                delayedStartLabel.setVisible(false);
                delayedStartValueLabel.setVisible(false);
            }
        }
        boolean armed = false;
        boolean coupler = false;
        boolean button = false;
        String stringSampling;

        // The sub-interval is split into whole minutes and leftover seconds, e.g. 125 gives m = 2
        // and "2m 5s"; 0 shows "Off".
        int samplingInterval = logger.getLaunchParameters().getSubInterval();
        if (samplingInterval == 0)
            stringSampling = "Off";
        else
        {
            int m = (int) (samplingInterval / 60.0);
            stringSampling = "" + m + "m " + (samplingInterval - m * 60) + "s";
        }
        samplingIntervalValueLabel.setText(stringSampling);
        locationHeaderLabel.setVisible(true);

        int width;
        Dimension dims;

        // The location column gets the width of twenty 'w' characters in its font and keeps its
        // original height.
        width = locationHeaderLabel.getFontMetrics(locationHeaderLabel.getFont()).stringWidth("wwwwwwwwwwwwwwwwwwww");
        dims = locationHeaderLabel.getPreferredSize();
        locationHeaderLabel.setPreferredSize(new Dimension(width, (int) dims.getHeight()));

        // The header row is rebuilt as the first five components; the status loop counts channels
        // as component count / 5 - 1, so nothing may be added before or between these headers.
        readingsPanel.removeAll();

        readingsPanel.add(numberHeaderLabel, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, 10), 0, 0));
        readingsPanel.add(measurementHeaderLabel, makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, 10), 0, 0));
        readingsPanel.add(valueHeaderLabel, makeGridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, 10), 0, 0));
        readingsPanel.add(unitsHeaderLabel, makeGridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, 10), 0, 0));
        readingsPanel.add(locationHeaderLabel, makeGridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, gap), 0, 0));

        // Hidden until the status loop fills it; meanwhile initializeStatusValues shows a progress
        // panel in the scroll pane.
        readingsPanel.setVisible(false);

        // Paired with prepareForStatusClose, which checkExceptionAndClose calls before it closes
        // the connection.
        logger.prepareLoggerForStatus();

        frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Builds the first status line from the launch and logging flags and sets the launch time
     * labels. It then puts an indeterminate progress bar in the readings area until the loop has
     * data.
     */
    public void initializeStatusValues()
    {
        String text = null;
        String stringStart = null;
        String stringTheTime = null;
        boolean running = logger.isLaunched();
        boolean armed = logger.isRunning();
        boolean coupler = false;
        boolean button = false;
        boolean delay = false;
        boolean hold = false;

        if (logger.isOnTrigger())
        {
            if (logger.hasCoupler())
                coupler = true;
            else if (logger.hasButton())
                button = true;
        }

        delay = logger.isOnDelay();
        hold = logger.isOnHold();

        // text starts as null and is grown by augmentStatus; when the logger is not logging, a
        // single space is appended instead of "Logging".
        if (running)
            text = augmentStatus(text, "Launched");

        if (armed)
            text = augmentStatus(text, "Logging");

        else
            text = augmentStatus(text, " ");

        SimpleDateFormat df = (SimpleDateFormat) frame.getDateFormat(2).clone();

        // Same steps as in initComponents: the launch time is formatted and logged, then the delay
        // is added to get the delayed start time.
        Calendar startTime = logger.getLastLaunchTime();
        df.setTimeZone(startTime.getTimeZone());
        onsetSystem.writeLoggingMessage("StatusDialog lastLaunchTime: " + df.format(startTime.getTime()));

        stringStart = df.format(startTime.getTime());

        // add the start delay to get the delayed start time
        startTime.add(Calendar.SECOND, logger.getLaunchParameters().getDelay());
        stringTheTime = df.format(startTime.getTime());

        // The relay state is queried from the device each time this runs; a return of 0 shows as
        // open and any other value as closed.
        if (logger.hasRelays())
        {
            if (text.length() > 1)
                text += ", ";
            text += "Relay is " + (((OLoggerUF769) logger).writeGetCurrentRelayStateCommand() == 0 ? "open" : "closed");
        }

        currentStatusLabel.setText(text);
        // While running, the delayed start row shows here for getDelay() above 1; initComponents
        // uses above 3.
        if (delay || (armed && logger.getDelay() > 1))
        {
            delayedStartLabel.setVisible(true);
            delayedStartValueLabel.setVisible(true);

            delayedStartValueLabel.setText(stringTheTime);
        }

        lastLaunchedValueLabel.setText(stringStart);

        JProgressBar bar = new JProgressBar();
        bar.setOrientation(SwingConstants.HORIZONTAL);
        bar.setIndeterminate(true);
        bar.setVisible(true);
        bar.setForeground(MilebexFrame.PROGRESS_COLOR);
        bar.setBackground(Color.gray);
        // The bar spans the combined preferred width of the details and identification panels,
        // less 50 pixels, and is 7 pixels high.
        int width = detailsPanel.getPreferredSize().width + identificationPanel.getPreferredSize().width;
        bar.setPreferredSize(new Dimension(width - 50, 7));

        JPanel panel = new JPanel();
        panel.setBackground(Color.white);
        panel.setLayout(new GridBagLayout());
        panel.add(new JLabel("<HTML><B>Getting Current Readings"), makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(gap, gap, 0, gap), 0, 0));
        panel.add(bar, makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(gap, gap, 0, gap), 0, 0));

        // The placeholder stays in the viewport until the status loop finds readingsPanel hidden
        // and swaps it back in.
        readingsScrollPane.setViewportView(panel);
        readingsScrollPane.setBackground(Color.white);

        JViewport mm = readingsScrollPane.getViewport();
        // The viewport is held to a quarter of the screen height, e.g. 270 pixels on a
        // 1080-pixel-high screen, and to the bar's base width.
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        mm.setPreferredSize(new Dimension(width, (int) (d.getHeight() * 0.25)));
        mm.setMaximumSize(new Dimension(width, (int) (d.getHeight() * 0.25)));
    }

    /**
     * Marks the stop and saves the refresh interval under "status_interval". It then sets the
     * frame's blocked state according to whether the logger is already closed, and disposes the
     * dialog.
     */
    void thisWindowClosing(WindowEvent e)
    {
        onsetSystem.writeLoggingMessage("StatusDialogHWS closing");
        stopRequested = true;

        double value = getRefreshIntvlPref();

        Preferences prefs = frame.getPreferences();
        prefs.putDouble("status_interval", value);

        // If the status thread has not yet released the logger, the frame stays blocked;
        // checkExceptionAndClose clears the block once it has closed the connection.
        if (!loggerClosed)
        {
            onsetSystem.writeLoggingMessage("Setting blocked on StatusHWS.thisWindowClosing");
            frame.setAllBlocked(true);
        }
        else
        {
            onsetSystem.writeLoggingMessage("Clearing blocked on StatusHWS.thisWindowClosing");
            frame.setAllBlocked(false);
        }

        onsetSystem.writeLoggingMessage("----------------------------------------------------------------------------------");
        // dispose runs before finalizeMe; because the dialog is then no longer visible, a later
        // checkExceptionAndClose returns before it can call this method again.
        dispose();
        finalizeMe();
    }

    /**
     * Creates the status thread in the frame's thread group; each call of updateStatusDialog is
     * one refresh cycle.
     */
    public void startStatusLoop()
    {
        statusThread = new OThread(frame.getThreadGroup(), new StatusLoop()
        {
            // Each row of readingsPanel, including the header row, has number, measurement, value,
            // units and location labels.
            public final int NUM_LABELS_PER_CHANNEL = 5;
            RalreVan.OParameters msmts;

            public void updateStatusDialog() throws Exception
            {
                // Checked before any device access; checkExceptionAndClose is where the logger
                // connection is released and the frame is unblocked.
                if (statusThread.isKilled() || stopRequested)
                {
                    onsetSystem.writeLoggingMessage("updateStatusDialog has been interrupted - the window is closing!");
                    // the closed window ends the loop and the logger session
                    statusThread.queueItToDie();
                    checkExceptionAndClose();
                    return;
                }
                // Start time of this cycle; every pause below is measured from it, so time spent
                // reading and drawing counts toward the refresh interval.
                long time = Calendar.getInstance().getTimeInMillis();
                // The status icon shows statusImage while reading and flatlineImage after the 400
                // ms pause further down.
                statusIconLabel.setIcon(new ImageIcon(statusImage));
                statusIconLabel.repaint();

                try
                {
                    // The status object is created once, with the units preference and refresh
                    // interval in effect at that moment, and is reloaded on each cycle.
                    if (currentStatus == null)
                        currentStatus = logger.createOLoggerCurrentStatus(frame.getUnitsPreference(), refreshInterval);
                    currentStatus.reload();

                }
                catch (OException ex)
                {
                    // The failure is logged and rethrown unchanged, so it leaves
                    // updateStatusDialog.
                    onsetSystem.writeLoggingMessage("Reload threw exception:" + ex.toString());
                    throw ex;
                }

                msmts = currentStatus.getParameters();
                int retval;
                try
                {
                    onsetSystem.writeLoggingMessage("Status Code from getCurrentReading: " + msmts.m_iReturnStatusCode);
                    retval = msmts.m_iReturnStatusCode;
                }
                catch (NullPointerException ex)
                {
                    throw ex;
                }
                // A nonzero code skips every display update for this cycle; after a 500 ms wait
                // the method returns and the next cycle reads again.
                if (retval != 0)
                {
                    try
                    {
                        onsetSystem.writeLoggingMessage("Get Current Reading issue: " + msmts.m_iReturnStatusCode);
                        Thread.sleep(500);
                    }
                    catch (java.lang.InterruptedException ex)
                    {
                        onsetSystem.writeLoggingMessage("updateStatusDialog caught interrupt exception 0 - the window is closing!");
                        return;
                    }

                    return;
                }

                // With a wrap count above zero the fullness LED stays at 1.0; otherwise it follows
                // the reported percent full.
                if (logger.getLaunchParameters().getWrapCount() > 0)
                    setLEDLevel(fullnessLabels, 1.0, 1, getToolkit());
                else
                    setLEDLevel(fullnessLabels, currentStatus.getPercentFull(), 1, getToolkit());

                // The battery voltage is narrowed to float before it sets the battery LEDs.
                float volts = (float) currentStatus.getBatteryVoltage();
                setLEDLevel(batteryLabels, volts, 0, getToolkit());

                boolean running = logger.isLaunched();
                boolean armed = logger.isRunning();
                boolean full = currentStatus.isFull();
                boolean coupler = false;
                boolean button = false;
                if (logger.isOnTrigger())
                {
                    if (logger.hasCoupler())
                    {
                        coupler = true;
                    }
                    else if (logger.hasButton())
                    {
                        button = true;
                    }
                }
                boolean delay = logger.isOnDelay();
                boolean hold = logger.isOnHold();
                int wrapCount = logger.getLaunchParameters().getWrapCount();
                wrapCountValueLabel.setText(Integer.toString(wrapCount));

                String statusText = null;

                // "Launched" is kept only together with "Logging". When not logging, the first
                // match in the order full, button, coupler, delay, hold replaces the whole text,
                // so a launched logger on delay reads "Awaiting Delayed Start".
                if (running)
                    statusText = augmentStatus(statusText, "Launched");
                if (armed)
                    statusText = augmentStatus(statusText, "Logging");
                else if (full)
                    statusText = "Logger is Full";
                else if (button)
                    statusText = "Awaiting Button Start";
                else if (coupler)
                    statusText = "Awaiting Coupler Start";
                else if (delay)
                    statusText = "Awaiting Delayed Start";
                else if (hold)
                    statusText = "On Hold for Later Launch";
                else
                    statusText = "Logger is stopped";
                // Same relay query as in initializeStatusValues, appended after a comma.
                if (logger.hasRelays())
                {
                    if (statusText.length() > 0)
                        statusText += ", ";
                    statusText += "Relay is " + (((OLoggerUF769) logger).writeGetCurrentRelayStateCommand() == 0 ? "open" : "closed");
                }

                currentStatusLabel.setText(statusText);

                // pack runs only when the note first becomes visible, not on every cycle.
                if (armed && (!eventNoteLabel.isVisible()))
                {
                    eventNoteLabel.setVisible(true);
                    pack();
                }


                final int numChansNew = msmts.m_vValueCollection.size();
                // The header row is subtracted: 20 components give 20 / 5 - 1 = 3 channels, and
                // the lone "No Channels Attached" label gives 1 / 5 - 1 = -1, so any later nonzero
                // count triggers a rebuild.
                int numChansOld = (readingsPanel.getComponentCount() / NUM_LABELS_PER_CHANNEL) - 1;

                // invokeAndWait blocks this thread until the new layout is in place, so the next
                // cycle counts the new components.
                if (numChansNew == 0)
                {
                    // The panel is rebuilt on the event thread.
                    SwingUtilities.invokeAndWait(new Runnable()
                    {
                    public void run()
                    {
                    // When readings first arrive the progress placeholder is swapped out; until
                    // then readingsPanel is still hidden from initComponents.
                    if (!readingsPanel.isVisible())
                        readingsScrollPane.setViewportView(readingsPanel);

                    readingsPanel.setVisible(false);

                    readingsPanel.removeAll();

                    JLabel noChans = new JLabel("<HTML><B>No Channels Attached");

                    readingsPanel.add(noChans, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, gap), 0, 0));
                    readingsPanel.setVisible(true);

                    repaint();
                    }
                    });
                }
                else if ((numChansNew - numChansOld) == 0)
                {
                    int i = -1;
                    String newConvertedStr = null;

                    // j starts past the header row, and j % 5 == 2 picks the value column, e.g. j
                    // = 7 is channel 0 and j = 12 is channel 1; i counts the value labels seen.
                    for (int j = NUM_LABELS_PER_CHANNEL; j < readingsPanel.getComponentCount(); j++)
                    {
                        if ((j % NUM_LABELS_PER_CHANNEL) == 2)
                        {
                            JLabel measLabel = (JLabel) readingsPanel.getComponent(j);
                            // shouldn't need to update number or description label

                            i++;
                            // get meas value
                            String newChannelValue = msmts.getParamMember(i, 2);
                            // get status
                            String status = msmts.getParamMember(i, 7);

                            // Parameter members 2 and 7 are the value and status, the same indices
                            // the rebuild branch reads; the text updateChannelValue returns
                            // becomes the label's text.
                            newConvertedStr = updateChannelValue(measLabel, status, newChannelValue);

                            measLabel.setText(newConvertedStr);
                        }
                    }
                }
                else
                {
                    // The channel count changed, so the whole grid is rebuilt on the event thread.
                    if (!readingsPanel.isVisible())
                        readingsScrollPane.setViewportView(readingsPanel);

                    onsetSystem.writeLoggingMessage("Channels added or removed...");
                    onsetSystem.writeLoggingMessage("numChansOld = " + numChansOld);
                    onsetSystem.writeLoggingMessage("numChansNew = " + numChansNew);


                    SwingUtilities.invokeAndWait(new Runnable()
                    {
                    public void run()
                    {
                    readingsPanel.setVisible(false);

                    readingsPanel.removeAll();
                    readingsPanel.add(numberHeaderLabel, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, 10), 0, 0));
                    readingsPanel.add(measurementHeaderLabel, makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, 10), 0, 0));
                    readingsPanel.add(valueHeaderLabel, makeGridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, 10), 0, 0));
                    readingsPanel.add(unitsHeaderLabel, makeGridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, 10), 0, 0));
                    // Here the location header takes weightx 1.0, so the location column absorbs
                    // spare width.
                    readingsPanel.add(locationHeaderLabel, makeGridBagConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, gap), 0, 0));

                    // Indices read per channel: 1 channel number, 2 value, 3 measurement, 4 units,
                    // 6 editable flag, 7 status, 8 location.
                    for (int i = 0; i < numChansNew; i++)
                    {
                        // read the channel's parameters
                        String chanValue = msmts.getParamMember(i, 2);
                        String chanMsmt = msmts.getParamMember(i, 3);
                        String chanUnits = msmts.getParamMember(i, 4);
                        msmts.getParamMember(i, 5);
                        String chanEditable = msmts.getParamMember(i, 6);
                        String chanNumInt = msmts.getParamMember(i, 1);
                        String chanStatus = msmts.getParamMember(i, 7);
                        String chanLocation = msmts.getParamMember(i, 8);

                        // add to panel
                        addMeasurement(readingsPanel, i, chanMsmt, chanLocation, chanValue, chanUnits, chanEditable, chanNumInt, chanStatus, (i == numChansNew - 1));
                    }
                    readingsPanel.setVisible(true);
                    repaint();
                    }
                    });
                }
                // Checked again after drawing, before any waiting starts.
                if (statusThread.isKilled())
                {
                    onsetSystem.writeLoggingMessage("updateStatusDialog has been interrupted - the window is closing!");
                    return;
                }
                // pause for 400 ms
                try
                {
                    // Keeps the reading icon visible for 400 ms before the flatline image replaces
                    // it.
                    Thread.sleep(400);
                }
                catch (java.lang.InterruptedException e)
                {
                    onsetSystem.writeLoggingMessage("updateStatusDialog caught interrupt exception 1 - the window is closing!");
                    return;
                }

                statusIconLabel.setIcon(new ImageIcon(flatlineImage));
                statusIconLabel.repaint();


                // For one second or less, a single sleep covers what is left: with refreshInterval
                // 1.0 and 700 ms already spent, pause is 300; if the cycle took longer, there is
                // no sleep.
                if (refreshInterval <= 1.0) // refresh interval is in seconds
                {
                    // pause for what is left of the refresh interval since this update started
                    long pause = (long) ((time + (refreshInterval * 1000)) - Calendar.getInstance().getTimeInMillis());

                    if (pause > 0)
                    {
                        try
                        {
                            Thread.sleep((int) pause);
                        }
                        catch (java.lang.InterruptedException e)
                        {
                            onsetSystem.writeLoggingMessage("updateStatusDialog caught interrupt exception 2 - the window is closing!");
                            return;
                        }
                    }
                }
                else   // longer intervals are slept in 500 ms steps
                {

                    // Longer intervals sleep in whole 500 ms steps, then the rest: with 5.0
                    // seconds and 900 ms spent, pause is 4100, giving 8 steps of 4000 ms in total
                    // and then about 100 ms more.
                    long pause = (long) ((time + (refreshInterval * 1000)) - Calendar.getInstance().getTimeInMillis());
                    int iNumHalfSecondLoops = (int) (pause / 500);

                    double lastInterval = refreshInterval;

                    for (int i = 0; i < iNumHalfSecondLoops; i++)
                    {
                        // short steps so that closing, a changed refresh interval and an unplugged logger are noticed
                        try
                        {
                            Thread.sleep(500);
                        }
                        catch (java.lang.InterruptedException e)
                        {
                            onsetSystem.writeLoggingMessage("updateStatusDialog caught interrupt exception 3 - the window is closing!");
                            return;
                        }
                        System.out.println("Slept 500 ms");
                        // Leaving here also skips the final remainder sleep, which is guarded by
                        // stopRequested below.
                        if (stopRequested)
                        {
                            System.out.println("The window is closing!");
                            break;
                        }
                        // if we change the refresh interval to something else in the the preference box
                        // and enough time has elapsed, then break out without adding any extra 500 ms loops
                        if (refreshInterval != lastInterval)
                        {
                            // refreshInterval is re-read on each step; after a change, the wait
                            // ends at the first step past the new interval from the cycle start,
                            // e.g. a switch from 10 to 2 seconds ends it just after 2 seconds.
                            if ((time + (refreshInterval * 1000)) < Calendar.getInstance().getTimeInMillis())
                            {
                                System.out.println("Enough time has elapsed");
                                break;
                            }
                        }

                        // The device is checked on every step; when it is gone, the exception
                        // propagates out of updateStatusDialog.
                        if (!logger.isODeviceCurrent())
                        {
                            onsetSystem.writeLoggingMessage("Logger is no longer there, throwing exception from StatusDialog.updateStatusDialog.");
                            throw new Exception("Logger has been unplugged");
                        }
                    }

                    if (statusThread.isKilled())
                    {
                        onsetSystem.writeLoggingMessage("updateStatusDialog has been interrupted - the window is closing!");
                        return;
                    }
                    // sleep whatever remains of the refresh interval

                    if (!stopRequested)
                    {
                        long pause2 = (long) ((time + (refreshInterval * 1000)) - Calendar.getInstance().getTimeInMillis());

                        if (pause2 > 0)
                        {
                            System.out.println("Waiting an extra " + pause2 + " ms");

                            try
                            {
                                Thread.sleep((int) pause2);
                            }
                            catch (java.lang.InterruptedException e)
                            {
                                onsetSystem.writeLoggingMessage("updateStatusDialog caught interrupt exception 4 - the window is closing!");
                                return;
                            }
                        }
                    }
                }


            }
        });
        statusThread.setName("Status Dialog Thread");
        statusThread.start();
    }

    /**
     * Adds one channel row at grid row channel + 1, below the header, with a 1-based number label.
     */
    protected void addMeasurement(JPanel msmtsPanel, int channel, String sensor, String location, String value, String units, String editable, String channelNumber, String status, boolean isLast)
    {
        // Only the last row takes vertical weight, so extra height collects below it and the rows
        // stay at the top.
        double verticalWeight = isLast ? 1.0 : 0.0;
        JLabel numberLabel = new JLabel(Integer.toString(channel + 1));
        JLabel sensorLabel = new JLabel(sensor);
        JLabel locationLabel = new JLabel(location);
        JLabel valueLabel = new JLabel(value);
        JLabel unitsLabel = new JLabel();
        // A status of "10" replaces the units with "N/A".
        if (status.equals(String.valueOf(10)))
            unitsLabel.setText("N/A");
        else
            unitsLabel.setText(units);

        // new Boolean(String) yields true only for "true" in any letter case; any other text, null
        // included, grays out the sensor, value and units labels.
        Boolean isEditable = new Boolean(editable);
        if (!isEditable)
        {
            sensorLabel.setForeground(Color.gray);
            valueLabel.setForeground(Color.gray);
            unitsLabel.setForeground(Color.gray);
        }

        initChannelValue(valueLabel, status, units);

        msmtsPanel.add(numberLabel, makeGridBagConstraints(0, channel + 1, 1, 1, 0.0, verticalWeight, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, 10), 0, 0));
        msmtsPanel.add(sensorLabel, makeGridBagConstraints(1, channel + 1, 1, 1, 0.0, verticalWeight, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, 10), 0, 0));
        msmtsPanel.add(valueLabel, makeGridBagConstraints(2, channel + 1, 1, 1, 0.0, verticalWeight, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, 10), 0, 0));
        msmtsPanel.add(unitsLabel, makeGridBagConstraints(3, channel + 1, 1, 1, 0.0, verticalWeight, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, 10), 0, 0));
        // The location column takes weightx 1.0 and gets the full gap on its right instead of 10
        // pixels.
        msmtsPanel.add(locationLabel, makeGridBagConstraints(4, channel + 1, 1, 1, 1.0, verticalWeight, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, gap), 0, 0));
    }

    /**
     * Releases the logger for the status session. It switches off excitation on an unlaunched
     * OLoggerSF22 or OLoggerUF769, runs prepareForStatusClose, closes the connection and unblocks
     * the frame. Depending on the "close_status" preference, it then closes the window or reports
     * lastException.
     */
    public void checkExceptionAndClose()
    {

        if ((logger instanceof OLoggerSF22 || logger instanceof OLoggerUF769) && !logger.isLaunched())
        {
            // turn off the excitation voltage
            if (((OLoggerOSER) logger).write_Command((byte) 0) != 0)
                logger.getOnsetSystem().writeLoggingMessage("Failed to turn off excitation voltage");
            else
            {
                // A nonzero return from write_Command counts as failure; only on success is the
                // excitation flag cleared on the concrete logger type.
                logger.getOnsetSystem().writeLoggingMessage("Excitation voltage off");
                if (logger instanceof OLoggerSF22)
                    ((OLoggerSF22) logger).setExcitationState(false);
                else if (logger instanceof OLoggerUF769)
                    ((OLoggerUF769) logger).setExcitationState(false);
            }

            // The warning is shown whether or not the command succeeded.
            showExcitationOnWarning();
        }

        // Runs while the connection is still open, since closeLoggerConnection follows.
        logger.prepareForStatusClose();

        logger.closeLoggerConnection();

        // Set before unblocking, so a later thisWindowClosing clears the block rather than setting
        // it again.
        loggerClosed = true;
        frame.setAllBlocked(false);
        frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        // When the window has already been disposed through thisWindowClosing, work stops here,
        // which keeps the two methods from calling each other in a loop.
        if (!isVisible())
            return;
        Preferences prefs = frame.getPreferences();
        // "close_status" defaults to true; when set, the window closes through thisWindowClosing,
        // otherwise any stored lastException is shown in an error dialog and the window stays
        // open.
        boolean close = prefs.getBoolean("close_status", true);

        if (close)
            this.thisWindowClosing(null);

        else if (lastException != null)
            JOptionPane.showMessageDialog(this, lastException.getMessage(), "Error Checking Status", JOptionPane.ERROR_MESSAGE);
    }
}
