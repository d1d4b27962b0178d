package Milebex;

import RalreVan.OChannel;
import RalreVan.OLaunchParameters;
import RalreVan.OLogger;
import RalreVan.OLoggerUSB;
import RalreVan.OnsetSystem;
import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.ListIterator;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpinnerNumberModel;

/**
 * Dialog used to configure a logger launch.
 */
public class LaunchDialog extends ODialog
{
    // Data members
    JLabel durationLabel = new JLabel();
    JPanel intervalPanel = new JPanel();
    ArrayList intervalPanels = new ArrayList();
    JRadioButton normalLoggingRadio = new JRadioButton();
    JRadioButton subSecondLoggingRadio = new JRadioButton();
    OSpinner subSecondSpinner = new OSpinner();
    SpinnerNumberModel spinnerModel = new SpinnerNumberModel();
    JComboBox hertzComboBox = new JComboBox();
	JRadioButton	startNowRadio	= new JRadioButton();
	JRadioButton	savedTimeButton	= new JRadioButton();
	// channel panel - container for all the channel items
	JPanel channelPanel;
    OLogger logger;
    OnsetSystem onsetSystem;

    OLaunchParameters launchParameters;
    ArrayList channelCheckBoxes;
    /**
     * Indexed by external-channel position, not by channel index.
     */
    ArrayList sensorComboBoxes;			//  array of sensor cb's
    int[] externalSensorIndexes;		//	Array of "external" Sensor Indexes
    boolean[] linearScaledFlags;		//	Array of Linear Scale Flags
    int[] hertzDivisors;
    boolean fastLoggingSupported;
    boolean singleIntervalMode;

    double[] intervals;          // in seconds
    long[] intervalSamples;
    long totalSamples;
    int intervalCount;

    /**
     * Event handler for all channel drop-downs.
     * When a sensor is selected, the scaling and raw state of each external
     * channel is updated to match the selected sensors.
     */
    public void jComboBoxChannelStateChanged(ItemEvent e)
    {
    	ItemSelectable comboBox = e.getItemSelectable();
    	// set the actionCommand string to the index of the selected item
		JComboBox jComboBoxChannel = (JComboBox)comboBox;
    	// Runs for both the deselect and the select event, so the action command always matches
    	// the current selection.
    	jComboBoxChannel.setActionCommand(Integer.toString(jComboBoxChannel.getSelectedIndex()));
		if (e.getStateChange() != ItemEvent.SELECTED)
		{
			return;
		}

        OLoggerUSB loggerUSB = null;
        try
        {
           // A logger that is not USB ends the handler here, and no channel is changed.
           loggerUSB = (OLoggerUSB) logger;
        }
        catch (ClassCastException cce)
        {
            // only USB loggers have external sensors
            return;
        }

        int numChannels = launchParameters.getNumberOfChannels();
		int panelCount = 0;				//Keeps track of sensor combo boxes

		for(int c = 0; c < numChannels; c++)
		{
            //  get the next channel
            OChannel channel = launchParameters.getChannel(c);

            //  Skip channel identifiers 9 and 10
            int ChanID = channel.getChanIdentifier();
			if (ChanID == 9 || ChanID == 10)
			{
				continue;
            }

            // Only external channels, and only when there are channel checkboxes
            if( (0 >= channelCheckBoxes.size()) || (!channel.isExternal()) )
				continue;

			// panelCount moves only for channels that pass the filters above, so combo boxes go by
			// external-channel position, while externalSensorIndexes and linearScaledFlags go by
			// channel index c.
			JComboBox sensorComboBox = (JComboBox)sensorComboBoxes.get(panelCount++);
			int nextSelectedSensor = sensorComboBox.getSelectedIndex();
			// Keeps the stored linear scaling only while the originally assigned sensor stays
			// selected. Any other sensor clears it.
			if (nextSelectedSensor != externalSensorIndexes[c])
			{
				channel.setLinearScaled(false);
			}
			else
			{
				channel.setLinearScaled(linearScaledFlags[c]);
			}
            
			int sensorIndex = nextSelectedSensor;
			OExternalSensor sensor = loggerUSB.getExternalSensor(sensorIndex);

            if (sensor.isScalable())
	        {
	            channel.setChannelRaw(true);
	        }
	        else
	        {
	            channel.setChannelRaw(false);
	        }

        } //  for(int c = 0; c < numChannels; c++)

		// update our fields that are driven by channel selections
		updateChannelAttrs();
    }

	public void setIntervalStartState()
	{
		boolean	timeSelectedState	= false;
		//	Find any selected channels
		ListIterator channelCheckBoxIterator = channelCheckBoxes.listIterator();
		while (channelCheckBoxIterator.hasNext())
		{
			//	Get the next checkBox
			JCheckBox checkBox = (JCheckBox) channelCheckBoxIterator.next();
			//	Check its Selection Status
			if (checkBox.isSelected())
			{
				timeSelectedState = true;
				break;
			}
		}
		//	Look at the HWS
		if (this instanceof LaunchDialogHWS)
		{
			// The HWS dialog always allows the saved-time start, whatever the checkboxes show.
			timeSelectedState = true;
		}
		//	Without any selected channel, fall back to "Start Now"
		if ( (!timeSelectedState) && (savedTimeButton.isSelected()) )
		{
			savedTimeButton.setSelected(false);
			startNowRadio.setSelected(true);
		}
		//	And now ... update the FAST logging state
		if ((!fastLoggingSupported) || (normalLoggingRadio.isSelected()))
		{
			//	..now the radio
			savedTimeButton.setEnabled(timeSelectedState);
		}
	}

    /**
     * Turn intervals on or off depending on whether checkboxes are all enabled/disabled
     */
    public void jCheckBoxChannelActionPerformed(ActionEvent e)
    {
		JCheckBox	sourceCheckBox	= (JCheckBox) e.getSource();

        boolean onlyOneSelected = false;
        boolean multipleSelected = false;

        ListIterator channelCheckBoxIterator = channelCheckBoxes.listIterator();

        while (channelCheckBoxIterator.hasNext())
        {
        //  Get a checkbox
        JCheckBox checkBox = (JCheckBox) channelCheckBoxIterator.next();
            if (checkBox.isSelected())
            {
				// onlyOneSelected survives only when the clicked box is the sole selected box. Any
				// other selected box sets multipleSelected for good.
				if ( (checkBox.equals(sourceCheckBox)) && (!multipleSelected) )
				{
					onlyOneSelected = true;
				}
				else
				{
					multipleSelected = true;
					onlyOneSelected = false;
				}

            } //  if (checkBox.isSelected())
        }	// while (channelCheckBoxIterator.hasNext())

		//  Only one selected
        if (onlyOneSelected)
        {
			enableLoggingInterval(true, "");
        }
		//  Nothing selected.
        else if (!multipleSelected)
        {
			enableLoggingInterval(false, UIMessageLibrary.getMessage(127));
        }

		//  Clean up intervals
		setIntervalStartState();

		updateTools();
		updateAllIntervalComponents();
    }

	protected int getSampleBitSize()
    {
        int bits = 0;
        int channelIndex = -1;
        int i;

        launchParameters.getNumberOfChannels();
        Component components[] = channelPanel.getComponents();
        for (i= 0; i < components.length; i++)
        {
			if (components[i] instanceof JCheckBox)
			{
				// Counts only checkboxes, so the n-th checkbox in channelPanel must belong to
				// channel n of launchParameters.
				channelIndex++;
				JCheckBox ck = (JCheckBox) components[i];
        	    if (ck.isSelected())
    	        {
    	            OChannel channel = launchParameters.getChannel(channelIndex);
    	            bits += channel.getBitSize();
            	}
            }
         }

         return bits;
    }

    /**
    *  Updates the displayed logging duration
    */
    protected void updateDuration()
    {
	    try
	    {

            if (!intervalPanel.isEnabled())
            {
                return;
            }

            if (singleIntervalMode){
				double durationSeconds = 0;

				for (int i = 0; i < intervalCount; i ++)
				{
					durationSeconds += (intervals[i] * intervalSamples[i]);
				}

				// Example: 90061.5 s gives 1 day, 01 h, 01 mn, 01.5 s. Seconds drop to 01 unless
				// sub-second logging is selected.
				long durationDays = (long)(durationSeconds / 86400.0);
				double remainingHours = durationSeconds - durationDays * 86400L;
				long durationHours = (long)(remainingHours / 3600.0);
				double remainingMinutes = remainingHours - durationHours * 3600L;
				long durationMinutes = (long)(remainingMinutes / 60.0);
				double seconds = remainingMinutes - durationMinutes * 60L;

                DecimalFormat decimalFormat = new DecimalFormat("00");
                DecimalFormat decimalFormatDec = new DecimalFormat("00.###");
                //  This is the code for - "XX dy : YY hs : ZZ mn : WW ss"

				//	Whole seconds unless sub-second logging is selected
				if  ( (!fastLoggingSupported)	|| (fastLoggingSupported && !subSecondLoggingRadio.isSelected()) )
				{
					seconds = Math.floor(seconds);

				}
				// Message 842 is used for exactly one day and 843 for every other count, including
				// zero.
				if (durationDays == 1L)
				{
					durationLabel.setText(durationDays + " " + UIMessageLibrary.getMessage(842) + ", " + decimalFormat.format(durationHours) + " " + UIMessageLibrary.getMessage(845) + " " + decimalFormat.format(durationMinutes) + " " + UIMessageLibrary.getMessage(847) + " " + decimalFormatDec.format(seconds) + " " + UIMessageLibrary.getMessage(849));
				}
				else
				{
					durationLabel.setText(durationDays + " " + UIMessageLibrary.getMessage(843) + ", " + decimalFormat.format(durationHours) + " " + UIMessageLibrary.getMessage(845) + " " + decimalFormat.format(durationMinutes) + " " + UIMessageLibrary.getMessage(847) + " " + decimalFormatDec.format(seconds) + " " + UIMessageLibrary.getMessage(849));

				}

            }
            else
            {
                updateIntervalDurations();
            }
                return;


        }
    	catch (Exception e)
    	{
			onsetSystem.writeLoggingMessage("Exception caught in LaunchDialog.updateDuration");

			onsetSystem.writeLoggingMessage("Exception = " + e.getMessage());
		}
    }

    /*
     * update all samples, durations, and intervals
     */
    protected void updateAllIntervalComponents()
    {
        // Samples and intervals must be current before the durations are computed from them.
        updateSamples();
        updateIntervals();
        updateDuration();
    }

    /**
     * Updates the start and stop duration texts of every interval panel.
     */
	protected void updateIntervalDurations() {
		DecimalFormat decimalFormat = new DecimalFormat("00");
		long elapsedSeconds = 0;
		int index;
		
		String afterText = decimalFormat.format(0L) + " "
				+ UIMessageLibrary.getMessage(845) + " "
				+ decimalFormat.format(0L) + " "
				+ UIMessageLibrary.getMessage(847) + " "
				+ decimalFormat.format(0L) + " "
				+ UIMessageLibrary.getMessage(849);
		boolean isLast = false;
		ListIterator iter = intervalPanels.listIterator();
		
		index = 0;
		while (iter.hasNext()) {
			// Each panel starts where the previous one stopped. The first starts at zero.
			String beforeText = afterText;
			// calculate number of seconds
			elapsedSeconds = (long) (elapsedSeconds + intervals[index] * intervalSamples[index]);
			if (index == 0)
				elapsedSeconds = (long) (elapsedSeconds - intervals[index]); // adjustment for the 1st interval (off by one interval)

			// calculate number of days, hours, min sec
			long durationDaysLong = (long) (elapsedSeconds / 86400.0);
			long remainingHours = elapsedSeconds - durationDaysLong * 86400L;
			long durationHoursLong = (long) (remainingHours / 3600.0);
			long remainingMinutes = remainingHours - durationHoursLong * 3600L;
			long durationMinutesLong = (long) (remainingMinutes / 60.0);
			long seconds3LL = remainingMinutes - durationMinutesLong * 60L;

			OVerifyEventPanel ntPanel = (JIntervalPanel) iter.next();
			ntPanel.setDurationStart(beforeText);

			// changed for days display
			if (durationDaysLong == 1) {
				afterText = durationDaysLong + " " + UIMessageLibrary.getMessage(842)
					+ ", " + decimalFormat.format(durationHoursLong) + " "
					+ UIMessageLibrary.getMessage(845) + " "
					+ decimalFormat.format(durationMinutesLong) + " "
					+ UIMessageLibrary.getMessage(847) + " "
					+ decimalFormat.format(seconds3LL) + " "
					+ UIMessageLibrary.getMessage(849);
			} else if (durationDaysLong > 1) {
				afterText = durationDaysLong + " " + UIMessageLibrary.getMessage(843)
					+ ", " + decimalFormat.format(durationHoursLong) + " "
					+ UIMessageLibrary.getMessage(845) + " "
					+ decimalFormat.format(durationMinutesLong) + " "
					+ UIMessageLibrary.getMessage(847) + " "
					+ decimalFormat.format(seconds3LL) + " "
					+ UIMessageLibrary.getMessage(849);
			} else {
				afterText = decimalFormat.format(durationHoursLong) + " "
					+ UIMessageLibrary.getMessage(845) + " "
					+ decimalFormat.format(durationMinutesLong) + " "
					+ UIMessageLibrary.getMessage(847) + " "
					+ decimalFormat.format(seconds3LL) + " "
					+ UIMessageLibrary.getMessage(849);
			}
			if (!iter.hasNext()) {
				isLast = true;
				// When intervals are disabled, the last panel shows message 127 instead of a time.
				if (!intervalPanel.isEnabled())
					afterText = UIMessageLibrary.getMessage(127);
			}
			ntPanel.setDurationStop(afterText, isLast);
			index += 1;
		}
	}

    /**
    *  Event listener for the Interval Panel
    */
    protected void updateIntervals() {

        try {

            // recalculate intervals based on spinners
            if (!intervalPanel.isEnabled())
                return;

            if (singleIntervalMode) {
                intervals[0] = spinnerPanel.getInterval();
                // Sub-second logging takes its interval from subSecondSpinner instead of
                // spinnerPanel.
                if (fastLoggingSupported && subSecondLoggingRadio.isSelected()) {
                    intervals[0] = ((Number) subSecondSpinner.getValue()).doubleValue();
                }
            } else {
                int v = 0;
                ListIterator iter = intervalPanels.listIterator();
                while (iter.hasNext()) {
                    OVerifyEventPanel ntPanel = (JIntervalPanel) iter.next();

                    intervals[v] = ntPanel.getInterval();
                    v ++;
                }
                // Slots without a panel are zeroed so that old intervals do not add to durations.
                // intervals must have at least as many slots as there are panels.
                while (v < intervals.length)
                    intervals[v++] = 0;
            }

                return;

        } catch (Exception e) {
			onsetSystem.writeLoggingMessage("Exception caught in LaunchDialog.updateIntervals");
			onsetSystem.writeLoggingMessage("Exception = " + e.getMessage());
		}
    }

    /**
     * Update the sample array based on the interval panels.
     * The last interval gets the remaining samples.
     */
    protected void updateSamples()
    {
        if (!intervalPanel.isEnabled())
            return;

        long prevTotal = totalSamples;

        totalSamples = getMaxSamples();

        if (singleIntervalMode) {
            // In single-interval mode all samples go to the one interval.
            intervalSamples[0] = totalSamples;
            return;
        }


        int i = 0;
        long nextTotal = 0;
        // Holds the sample counts from before this update, because intervalSamples is overwritten
        // below and the shrink step needs the previous counts.
        long[] temp = new long[intervalSamples.length];
        //  Define a temporary array that stores sample counts
        for (int ii = 0; ii < temp.length; ii ++) {
            temp[ii] = intervalSamples[ii];
        }
        ListIterator iter = intervalPanels.listIterator();

        while (iter.hasNext()) {
            OVerifyEventPanel nPanel = (JIntervalPanel) iter.next();
            if (! iter.hasNext()) break;

            intervalSamples[i] = nPanel.getSample();
            nextTotal += intervalSamples[i];
            i ++;
        }
        // Every panel but the last takes its count from its spinner, and the last gets what is
        // left, which may be negative. Example: total 1000 with panels at 300 and 200 leaves 500
        // for the third.
        intervalSamples[i] = totalSamples - nextTotal;  // may be negative
        i++;
        while (i < intervalSamples.length)
            intervalSamples[i++] = 0;

		if ( prevTotal > totalSamples )
		//	The total number of samples was reduced, so later intervals may have to go
		{
        /*  Scan the previous sample counts until their total reaches the new total,
			remove the intervals after that point and limit the sample count of
			the interval where it was reached.
        */

			int j = 0;
			long tempTotal = 0;
			ListIterator iter2 = intervalPanels.listIterator();

			while (iter2.hasNext())
			{
				OVerifyEventPanel nPanel = (JIntervalPanel) iter2.next();
				if (!iter2.hasNext()) break;                                // don't consider the last interval

				tempTotal += temp[j];
				// Finds the first panel where the previous counts reach the new total. Later
				// panels are removed and this panel's count is capped.
				if ( tempTotal >= totalSamples )
				{
					removeIntervals(j+1, intervalCount);
					//	Delimit Sample Count to the Max
					i = (int)(totalSamples-1 - (tempTotal - intervalSamples[j]) );
					//	A zero sample count is not set
					if (i != 0)
					{
						nPanel.setSample(i);
					}
					pack();
					break;

				}

				j++;

			}	//	while (iter2.hasNext())

		}


		updateSampleMaximums();

    } //updateSamples

    /*
     * Updates the remaining sample count and the spinner maximums of the interval panels
     */
    protected void updateSampleMaximums()
    {
        if (!intervalPanel.isEnabled())
            return;
        int sum = 0;
        int i = 0;
        ListIterator iter = intervalPanels.listIterator();
        while (iter.hasNext()) {
            OVerifyEventPanel nPanel = (JIntervalPanel) iter.next();
            if (!iter.hasNext()) {
                // The last panel shows the remainder instead of taking it from a spinner.
                nPanel.samplesField.setText(String.valueOf(totalSamples - sum));
                break; // don't consider the last interval
            }
            sum += intervalSamples[i]; // update the sum
            i ++;
        }

        iter = intervalPanels.listIterator();
        while (iter.hasNext()) {
            OVerifyEventPanel nPanel = (JIntervalPanel) iter.next();
            if (!iter.hasNext()) return;                                // don't consider the last interval
            int s = ((Integer)nPanel.sampleSpinner.getValue()).intValue();
            SpinnerNumberModel m = (SpinnerNumberModel)nPanel.sampleSpinner.getModel();

            // Raising this spinner to its maximum still leaves one sample for the last interval.
            // Example: total 1000, counts 300 and 200, so the first maximum is 300 + 500 - 1 =
            // 799.
            int max = s + (int) (totalSamples - sum) - 1;
            m.setMaximum(new Integer(max) );
        }
    }

    protected void initSubSeconds(double interval) {
        // Only intervals strictly between 0 and 1 second are sub-second. Anything else leaves the
        // hertz combo and the spinner unchanged.
        if (interval < 1.0 && interval > 0) {

            updateHertz(interval);

            spinnerModel.setValue(new Double(interval));
        }
    }

    protected void updateHertz(double interval) {
        // select the combo box item exactly equal to the desired rate in hertz
        double hz = 1.0 / interval;
        double test = hz % 1;
        // A rate that is not a whole number of hertz selects item 0. Example: 0.3 s gives 3.33 Hz,
        // and 0.25 s gives 4 Hz.
        if (test != 0.0){
            hertzComboBox.setSelectedIndex(0);
        }
        else
        {
            // figure out which index
            int hzInt = (int) hz;
            for (int i = 0; i < hertzDivisors.length; i++)
            {
                if (hzInt == hertzDivisors[i])
                {
                    // Divisor i is shown at combo index i + 1. If no divisor matches, the
                    // selection stays unchanged.
                    hertzComboBox.setSelectedIndex(i + 1);
                    break;
                }
            }
        }
    }

}
