package Milebex;

import Graphing.ULGHelp;

import RalreVan.OChannel;
import RalreVan.OExternalSensor;
import RalreVan.OLaunchParameters;
import RalreVan.OLogger;
import RalreVan.OLoggerUSB;
import RalreVan.OMessenger;
import RalreVan.OnsetSystem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ListIterator;
import java.util.TimeZone;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SpinnerDateModel;
import javax.swing.Timer;

public class LaunchDialog extends ODialog {
    JCheckBox checkBox = new JCheckBox();
    JTextField descriptionField = new JTextField();
    JPanel intervalPanel = new JPanel();
    JRadioButton startNowRadio = new JRadioButton();
    JRadioButton savedTimeButton = new JRadioButton();
    JRadioButton scheduledButton = new JRadioButton();
    JRadioButton delayedButton = new JRadioButton();
    JRadioButton continuousButton = new JRadioButton();
    JLabel samplingLabel = new JLabel();
    JPanel delayDatePanel;
    JLabel firstCustomLabel;
    JPanel headerPanel;
    JLabel scaleNoteLabel;
    JButton okButton;
    JPanel channelPanel;
    JScrollPane channelScrollPane;
    ODatePicker datePicker;
    OSpinner timeSpinner;
    MilebexFrame milebexFrame;
    OLogger logger;
    OnsetSystem onsetSystem;
    OLaunchParameters launchParameters;
    ArrayList channelCheckBoxes;
    ArrayList channelPanels;
    ArrayList sensorComboBoxes;
    int[] channelWidthUnits;
    int[] externalSensorIndexes;
    boolean[] linearScaledFlags;
    Calendar calendar;
    Timer clockTimer;
    boolean singleIntervalMode;
    double[] intervals;
    long[] intervalSamples;
    int intervalCount;
    StatusDialog statusDialog;
    static int cellWidthFactor = 10;
    static int cellHeight = 10;
    static double maxHeightRatio = 0.15;
    protected LaunchDialog.OKeepAlive myKeepAliveObject;
    protected OMessenger myOM;

	public void addNotify() {
		super.addNotify();
	}

	public void thisWindowClosing(WindowEvent e) {
		thisWindowClosing();
	}

	public void thisWindowClosing() {
		onsetSystem.writeLoggingMessage("LaunchDialog closing");
		if (myKeepAliveObject != null) {
			onsetSystem.writeLoggingMessage("Stopping the keep-alive thread");
			// The keep-alive worker is stopped through the messenger, not through
			// myKeepAliveObject itself.
			myOM.setWorkerQuit();
		}
		// The status dialog is closed only if it is not already stopping, so its close handler
		// does not run twice.
		if (statusDialog != null && !statusDialog.stopRequested) {
			statusDialog.thisWindowClosing(new WindowEvent(statusDialog, WindowEvent.WINDOW_CLOSING));
		}
		onsetSystem.writeLoggingMessage("Stopping timers");
		// The clock timer is stopped before dispose so it does not fire on a disposed dialog.
		if (clockTimer.isRunning()) clockTimer.stop();
		onsetSystem.writeLoggingMessage("Calling dispose()");
		onsetSystem.writeLoggingMessage("Locking LaunchDialog object");
		onsetSystem.writeLoggingMessage("Locked LaunchDialog object");
		dispose();
		onsetSystem.writeLoggingMessage("Unlocked LaunchDialog object");
		onsetSystem.writeLoggingMessage("Called dispose()");
	}
    
	public String getHelpWebPage() {
		return "launch_window_usb.htm";
	}
	
    public JLabel getSamplingLabel() {
		return samplingLabel;
	}

	public void setSamplingLabel(JLabel samplingLabel) {
		this.samplingLabel = samplingLabel;
	}

	/**
	 * Index 0 is delayDatePanel and index 1 is headerPanel; any other index returns null.
	 */
	public JPanel getCustomPanel(int index) {
        JPanel ret = null;

        switch (index)
        {
        case 0x0000:
            ret = delayDatePanel;
            break;
        case 0x0001:
            ret = headerPanel;
            break;
        default:
            break;
        }
        return ret;
    }

    /**
     * Indices other than 0 and 1 are ignored.
     */
    public void setCustomPanel(JPanel p, int index)
    {
        switch (index)
        {
        case 0x0000:
            delayDatePanel = p;
            break;
        case 0x0001:
            headerPanel = p;
            break;
        default:
            return;
        }
    }

    /**
     * Index 0 is firstCustomLabel and index 1 is scaleNoteLabel; any other index returns null.
     */
    public JLabel getCustomLabel(int index)
    {
        JLabel ret = null;

        switch (index)
        {
        case 0x0000:
            ret = firstCustomLabel;
            break;
        case 0x0001:
            ret = scaleNoteLabel;
            break;
        default:
            break;
        }
        return ret;
    }
    
    public void setCustomLabel(JLabel l, int index)
    {
        switch (index)
        {
        case 0x0000:
            firstCustomLabel = l;
            break;
        case 0x0001:
            scaleNoteLabel = l;
            break;
        default:
            break;
        }
    }
    
    protected void updateChannelAttrs()
    {
        for (int iCurrChan = 0, iNumChannels = launchParameters.getNumberOfChannels();
                iCurrChan < iNumChannels;
                iCurrChan++)
        {
            OChannel currChan = launchParameters.getChannel(iCurrChan);
            int iCurrChanIdentifier = currChan.getChanIdentifier();
            if (!currChan.isReal() || iCurrChanIdentifier == 0x0000
                || iCurrChanIdentifier == 0x0009 || iCurrChanIdentifier == 0x000A)
                // Only real channels other than identifiers 0, 9 and 10 have controls
            {
                continue;
            }

            // Now check if channel is Raw or not.
            JPanel currChanPanel = (JPanel)channelPanels.get(iCurrChan);
            JLabel currLabel = (JLabel)currChanPanel.getComponents()[0];
            if (currChan.isChannelRaw())
            {
                currLabel.setVisible(true);
                if (currChan.isLinearScaled())
                {
                    currLabel.setIcon(ScaleRawDialog.scaledIcon);
                    currLabel.setToolTipText(UIMessageLibrary.getMessage(0x0088));
                }
                else
                {
                    currLabel.setIcon(ScaleRawDialog.unscaledIcon);
                    currLabel.setToolTipText(UIMessageLibrary.getMessage(0x0089));
                }
            }
            else
            {
                currLabel.setVisible(false);
                currLabel.setToolTipText(null);
            }
        }
    }

    protected void updateTools()
    {
        // OK is enabled, with the scaled icon, only while at least one selected channel is
        // external.
        if (countSelectedExternalChannels() != 0)
        {
            okButton.setEnabled(true);
            okButton.setIcon(ScaleRawDialog.scaledIcon);
        }
        else
        {
            okButton.setEnabled(false);
            okButton.setIcon(ScaleRawDialog.unscaledIcon);
        }
    }

    protected int getNumExternalChannels()
    {
        int iNumExternalChannels = 0;
        for (int iCurrChan = 0, iNumChannels = launchParameters.getNumberOfChannels();
                iCurrChan < iNumChannels;
                iCurrChan++)
        {
            OChannel currChan = launchParameters.getChannel(iCurrChan);
            if (currChan.isExternal())
            {
                iNumExternalChannels++;
            }
        }

        return iNumExternalChannels;
    }

    protected void resetScalingParameters(OChannel currChannel)
    {
    	// NaN marks all four scaling points as unset, and the name and units are cleared to empty
    	// strings.
    	currChannel.setLinearScaled(false);
    	currChannel.setFirstRawScalingValue(Double.NaN);
    	currChannel.setSecondRawScalingValue(Double.NaN);
    	currChannel.setFirstRealScalingValue(Double.NaN);
    	currChannel.setSecondRealScalingValue(Double.NaN);
    	currChannel.setScaledChannelName("");
    	currChannel.setScaledUnits("");
    }
    
    private void buildChannelControls() {
        JCheckBox tempControl;
        JComboBox tempComboBox;
        int type;
        int channels = launchParameters.getNumberOfChannels();
        int newChannels = getNumExternalChannels();

        channelWidthUnits = new int[channels];
        // These arrays are allocated only when some channel is external, so they stay null
        // otherwise. They are sized by total channel count and indexed by channel number.
        if (newChannels > 0) {
            externalSensorIndexes = new int[channels];
            linearScaledFlags = new boolean[channels];
        }
        
        OChannel c = null;
        JPanel holder = null;
        int units = 0;

        for (int loop=0;loop<channels;loop++) {
            c = launchParameters.getChannel(loop);
            int chanIdentifier = c.getChanIdentifier();
            
            if (!c.isReal() || chanIdentifier == 0x0000 || chanIdentifier == 0x0009
                || chanIdentifier == 0x000A)
                continue;

            tempControl = new JCheckBox();
            tempControl.setBackground(null);
            tempControl.setSelected(c.isEnabled());
            tempControl.addActionListener(
                new ActionListener() {
                    public final void actionPerformed(ActionEvent evt) {
                        jCheckBoxChannelActionPerformed(evt);
                    }
            });
            
            holder = new JPanel();
            holder.setBackground(null);
            holder.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
            // Four empty labels act as placeholders; updateChannelAttrs uses the first one for the
            // raw/scaled icon.
            for (int i = 0; i < 4; i++) {
                holder.add(new JLabel());
            }
            channelPanels.add(holder);
            
            if (c.isExternal()) {
                // Only external channels get a width unit. The holder is cellWidthFactor*units
                // wide, so an external channel gets 10x10 and any other channel gets 0x10.
                channelWidthUnits[loop]++;
                if(c.isLinearScaled()){
                    linearScaledFlags[loop] = true;
                }
                type = GridBagConstraints.VERTICAL;
                tempComboBox = new JComboBox<>();
                tempComboBox.setBackground(null);
                // "foo" marks a combo box whose sensor selection has not changed
                tempComboBox.setActionCommand("foo");
                String[] externals = logger.getExternalSensors();
                for (int e=0; e< externals.length; e++) {
                    tempComboBox.addItem(externals[e]);
                }
                // The text is only the channel number, because the combo box shows the sensor.
                tempControl.setText((loop+1)+") ");
                // The combo box shares grid cell (0, loop) with the check box. The 42-pixel left
                // inset offsets it from the check box.
                channelPanel.add(tempComboBox, makeGridBagConstraints(0,loop,1,1,0d,0d,GridBagConstraints.EAST,
                    GridBagConstraints.BOTH,new Insets(3,42,0,3),0,0));
                int sensor = c.getSensorIndex();
                // A negative sensor index falls back to entry 0, which needs getExternalSensors to
                // return at least one name. Otherwise both setSelectedIndex and externals[sensor]
                // throw.
                if (sensor < 0)
                    sensor = 0;
                tempComboBox.setSelectedIndex(sensor);
                tempComboBox.setPrototypeDisplayValue(externals[sensor]);
                externalSensorIndexes[loop] = sensor;
                // The cast needs the logger to be an OLoggerUSB whenever a channel is external. A
                // scalable sensor marks the channel raw, which makes updateChannelAttrs show the
                // scale icon.
                OExternalSensor sens = ((OLoggerUSB) logger).getExternalSensor(sensor);
                if (sens.isScalable()) {
                	c.setChannelRaw(true);
                } else {
                	c.setChannelRaw(false);
                }
                tempComboBox.addItemListener(
                    new ItemListener() {
                        public final void itemStateChanged(ItemEvent evt) {
                            jComboBoxChannelStateChanged(evt);
                        }
                });
                sensorComboBoxes.add(tempComboBox);
            } else {
                type = GridBagConstraints.BOTH;
                tempControl.setText((loop+1)+") "+c.getLongDescription());
            }
            
            channelPanel.add(tempControl,makeGridBagConstraints(0,loop,1,1,0d,0d, GridBagConstraints.WEST, type,
                new Insets(3,3,0,3),0,0));
            holder.setPreferredSize(new Dimension((cellWidthFactor*channelWidthUnits[loop]),cellHeight));
            channelPanel.add(holder,makeGridBagConstraints(1,loop,1,1,0d,0d,GridBagConstraints.EAST,
                GridBagConstraints.NONE,new Insets(3,3,0,10),0,0));
            channelCheckBoxes.add(tempControl);
        }

        JViewport jvp = channelScrollPane.getViewport();
        jvp.setBackground(Color.white);
        
        // get screen and channel panel size and adjust if necessary
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension payload = channelScrollPane.getPreferredSize();
        double ratio = maxHeightRatio;
        
        // The viewport height is capped at maxHeightRatio of the screen height, with the width
        // kept. For example, a 1080-pixel screen caps it at 162 pixels.
        if (payload.getHeight() > screenDim.getHeight()*ratio) {
        	jvp.setPreferredSize(new Dimension((int)payload.getWidth(), (int)(screenDim.getHeight()*ratio)));
        	jvp.setMaximumSize(new Dimension((int)payload.getWidth(), (int)(screenDim.getHeight()*ratio)));
        }
    }

    private int countSelectedChannels() {
        JCheckBox check = null;
        int count = 0;

        ListIterator iterator = channelCheckBoxes.listIterator();
        while (iterator.hasNext()) {
            check = (JCheckBox) iterator.next();
            if (check.isSelected()) {
                count++;
            }
        }
        return count;
    }

    private int countSelectedExternalChannels() {
        JCheckBox check = null;
        int count = 0;

        int i = 0;
        ListIterator iterator = channelCheckBoxes.listIterator();
        OChannel c = null;
        while (iterator.hasNext()) {
            c = launchParameters.getChannel(i);
            check = (JCheckBox) iterator.next();
            if (check.isSelected() && c.isExternal()) {
                count++;
            }
            i++;
        }
        return count;
    }

    /**
     * Returns the dialog's own launchParameters after changing it in place, not a separate copy.
     */
    public OLaunchParameters getUserSelections() {
        OLaunchParameters lp = null;
        String text = descriptionField.getText();
        lp = launchParameters;
        lp.setLaunchDescription(text);
        // Intervals are cleared on every call; when intervalPanel is disabled, none are added
        // back.
        lp.clearIntervals();
        if (intervalPanel.isEnabled()) {
            if (singleIntervalMode) {
                lp.setLoggingInterval(intervals[0]);
                onsetSystem.writeLoggingMessage("Interval at Launch: "+intervals[0]);
            } else {
                int loop;
                // Every interval but the last is stored with its sample count; the last is always
                // stored with 0 samples. For example, intervalCount 3 gives (i0,s0), (i1,s1),
                // (i2,0).
                for (loop=0; loop<intervalCount-1; loop++) {
                    lp.addIntervalItem(intervals[loop], (int)intervalSamples[loop]);
                    onsetSystem.writeLoggingMessage("Interval["+loop+"] at Launch: "+intervals[loop]);
                    onsetSystem.writeLoggingMessage("Sample["+loop+"] at Launch: "+intervalSamples[loop]);
                }
                // After the loop, loop equals intervalCount-1 (or 0 when intervalCount is 0), so
                // intervals needs at least one entry.
                lp.addIntervalItem(intervals[loop],0);
                onsetSystem.writeLoggingMessage("Last Interval at Launch: "+intervals[loop]);
                onsetSystem.writeLoggingMessage("Last Samples at Launch: "+0);
            }
        }

        int launchType = 0;
        Calendar selected = Calendar.getInstance();
		String logTimeZoneName = ULGHelp.getCustomTimeZoneID(selected);
		// Start-now, delayed and continuous launches all carry the current time in this custom log
		// time zone.
		selected.setTimeZone(TimeZone.getTimeZone(logTimeZoneName));
        
        // Launch type codes are 0 now, 1 saved time, 2 delayed, 3 scheduled and 4 continuous. If
        // no button is selected, the type stays 0.
        if (startNowRadio.isSelected()) {
            launchType = 0;
        } else if (savedTimeButton.isSelected()) {
            launchType = 1;
            // A saved-time launch uses the stored calendar instead, with whatever time zone that
            // calendar holds.
            selected = calendar;
        } else if (scheduledButton.isSelected()) {
            launchType = 3;
            SpinnerDateModel sdm = (SpinnerDateModel) timeSpinner.getModel();
            Date d = datePicker.getSelectedDate();
            Date t = sdm.getDate();
            Calendar woy = Calendar.getInstance();
            Calendar hod = Calendar.getInstance();
            woy.setTime(d);
            hod.setTime(t);
            // Year, month and day come from the date picker, while hour, minute and second come
            // from the spinner. These fields are set on the calendar that uses the log time zone.
            selected.set(woy.get(Calendar.YEAR),woy.get(Calendar.MONTH),woy.get(Calendar.DAY_OF_MONTH),
                hod.get(Calendar.HOUR_OF_DAY),hod.get(Calendar.MINUTE),hod.get(Calendar.SECOND));
        } else if (delayedButton.isSelected()) {
            launchType = 2;
        } else if (continuousButton.isSelected()) {
            launchType = 4;
        }

        lp.setNewLaunchTime(selected);
        lp.setLaunchType(launchType);
        int iSensor = 0;
        
        for (int loop=0; loop<channelCheckBoxes.size(); loop++) {
            OChannel channel = launchParameters.getChannel(loop);
            JCheckBox box = (JCheckBox) channelCheckBoxes.get(loop);
            channel.setEnabled(box.isSelected());
            if (channel.isExternal()){
                // iSensor advances only on external channels, matching buildChannelControls, which
                // adds a combo box to sensorComboBoxes only for external channels and in channel
                // order.
                JComboBox combo = (JComboBox)sensorComboBoxes.get(iSensor++);
                String newSensor = combo.getActionCommand();
                // Any action command other than "foo" is taken as the new sensor index in decimal
                // and parsed with Integer.parseInt, so a non-numeric command throws
                // NumberFormatException here.
                if (!newSensor.equals("foo")) {
                    onsetSystem.writeLoggingMessage("Found changed external sensor type to: "+ newSensor);
                    int change = Integer.parseInt(newSensor);
                    channel.setSensorIndex(change);
                }
            }
        }

        // Checking the box only ever writes false, and leaving it unchecked never restores true.
        if (checkBox.isSelected()) {
            milebexFrame.getPreferences().putBoolean("show_launch_screen", false);
        }
        return lp;
    }
    
}
