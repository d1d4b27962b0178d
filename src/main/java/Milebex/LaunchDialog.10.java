package Milebex;

import Graphing.ULGHelp;
import RalreVan.OLaunchParameters;
import RalreVan.OLogger;
import RalreVan.OnsetSystem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ListIterator;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SpinnerDateModel;

/**
 * Launch settings dialog. intervals and intervalSamples are parallel arrays, and the scroll pane
 * grows with up to maxVisibleIntervals panels.
 */
public class LaunchDialog extends ODialog {


    JButton startButton = new JButton();
	JLabel batteryStateTitleLabel = new JLabel();

    JLabel delayTitleLabel = new JLabel();
    JLabel intervalSummaryLabel = new JLabel();
    JLabel intervalDurationLabel = new JLabel();
    JLabel durationLabel = new JLabel();
    JLabel durationValueLabel = new JLabel();

    JPanel intervalPanel = new JPanel();
  	JPanel intervalContainer = new JPanel();
	ArrayList intervalPanels = new ArrayList();
	JScrollPane intervalScrollPane = new JScrollPane(intervalContainer);
	JButton addIntervalButton = new JButton();


	JRadioButton normalLoggingRadio = new JRadioButton();
	OSpinner subSecondSpinner = new OSpinner();
	JComboBox hertzComboBox = new JComboBox();

    JLabel modeLabel = new JLabel();
    JLabel intervalStartLabel = new JLabel();
    JLabel delayLabel = new JLabel();
    JLabel dateLabel = new JLabel();
	JRadioButton startNowRadio = new JRadioButton();
    JRadioButton savedTimeButton = new JRadioButton();
	JRadioButton scheduledButton = new JRadioButton();
	JRadioButton delayedButton = new JRadioButton();

	JLabel channelLabel;
    ODatePicker datePicker;
	OSpinner timeSpinner;
	JLabel timeLabel;

	MilebexFrame milebexFrame;
	OLogger logger;
	OnsetSystem onsetSystem;
	OLaunchParameters launchParameters;

	Calendar calendar;
    SimpleDateFormat dateFormat;
	boolean fastLoggingSupported;
	boolean singleIntervalMode;
	double[] intervals;
    long[] intervalSamples;
	long totalSamples;
	int intervalCount;
	int maxIntervalCount;
    int maxDelay;
	public final static Color ENABLED_TEXT = Color.black;
	public final static Color DISABLED_TEXT = Color.lightGray;
	static int maxVisibleIntervals = 3; //panels
	static int gap = 3; //gap between panels


    protected void removeInterval(int index) {
		LaunchDialog.JIntervalPanel panel;
		if (index < 0 || index >= intervalPanels.size()) return;
		// The last remaining interval is never removed.
		if (index == 0 && intervalPanels.size() == 1) return;
		if ((panel=((LaunchDialog.JIntervalPanel)intervalPanels.get(index)))==null) return;

		//hide original first
		panel.setVisible(false);
		panel.setEnabled(false);

		intervalPanels.remove(panel);

		//if first, set first
		if (index==0) {
			panel = ((LaunchDialog.JIntervalPanel) intervalPanels.get(0));
			panel.setFirstIntervalUI();
		}

		//if second to last, set last
		int lastIndex = intervalPanels.size() - 1;
		// Restyle the new last panel when the removed one was last or only one is left. justOne
		// tells the panel it is alone.
		if (index == (lastIndex + 1) || lastIndex == 0) {
			//also set to last if last
			boolean justOne = false;
			if (lastIndex == 0) justOne = true;
			panel = ((LaunchDialog.JIntervalPanel) intervalPanels.get(lastIndex));
			panel.setLastIntervalUI(justOne);
		}
		intervalCount--;

		if (intervalCount < maxIntervalCount) {
			addIntervalButton.setEnabled(true);
		}

		//now we can regenerate the container and reinit numbers
		intervalContainer.removeAll();


		int number = 1, i = 0;
		LaunchDialog.JIntervalPanel p;
		for (ListIterator it = intervalPanels.listIterator(); it.hasNext(); ) {
			p = (LaunchDialog.JIntervalPanel) it.next();
			p.setIndex(number);
			intervalContainer.add(p, makeGridBagConstraints(0, i++, 1, 1, 0.0,
					0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.NONE,
					new Insets(0, gap, gap, 0), 0, 0));
			number++;


		}
		int maxStops = 0;
		if (intervalCount >= maxVisibleIntervals) {
			maxStops = maxVisibleIntervals;
		} else
			maxStops = intervalCount;

		p = (LaunchDialog.JIntervalPanel) intervalPanels.get(0);
		Dimension allStuff = new Dimension(p.getPreferredSize());
		// gobble is the panel height minus its unit field height, the height each further visible
		// row adds. With a 40 px panel and a 20 px field, three visible rows give 40 + 3 + 20 * 2
		// = 83 px.
		int gobble = (int) (allStuff.getHeight() -
				p.unitField.getPreferredSize().getHeight());
		allStuff.height += gap;
		intervalScrollPane.setPreferredSize(new Dimension((int)
				(intervalScrollPane.
						getPreferredSize().getWidth()),
				(int)
				(allStuff.getHeight() +
						(gobble * (maxStops - 1)))));
	} //removeInterval





    protected void removeIntervals(int startAt, int iCount) {
		//index is 0 based
		for (int i = startAt; i < iCount; i++) {
			// Always removes at startAt because later panels shift down. The loop runs iCount -
			// startAt times, so startAt 2 and iCount 5 remove three panels.
			removeInterval(startAt);
		}
	} //removeIntervals




    //given input parameters, what is max num samples we can hold
    //returns -1 if the sample size is not known
    protected long getMaxSamples() {
		int sampleBitSize;
		// A bit size of 0 means the size is unknown, and so is any non-positive byte size below;
		// both return -1.
		if ((sampleBitSize = getSampleBitSize()) == 0) {
			return -1;
		}
		double sampleByteSize = sampleBitSize/8d;
		double memorySizeMinusPotentialHeaderSize = logger.getMemorySize() -
 logger.getPotentialHeaderSize();

		onsetSystem.writeLoggingMessage("Sample byte size is = " +
		 sampleByteSize);
		onsetSystem.writeLoggingMessage("m_OLogger.getMemorySize() = " +
		 logger.
		 getMemorySize());

		onsetSystem.writeLoggingMessage("m_OLaunchParams.getHeaderSize() = "
				+
		 launchParameters.getHeaderSize());



		if (sampleByteSize > 0) {
			// Example: 12-bit samples are 1.5 bytes, so 65536 bytes minus a 256-byte header holds
			// 43520 samples.
			return (long)(memorySizeMinusPotentialHeaderSize/sampleByteSize);
		}

		return -1;
	} //getMaxSamples




	//predicate is shown as the duration when disabling
	protected void enableLoggingInterval(boolean enabled, String predicate) {
						String s;
		delayTitleLabel.setEnabled(enabled);
		Color c = enabled ? ENABLED_TEXT :DISABLED_TEXT;
		intervalSummaryLabel.setForeground(c);

		intervalPanel.setEnabled(enabled);
		setChildrenEnabled(intervalPanel,enabled);

		if (singleIntervalMode) {
			//flat interval select
			intervalDurationLabel.setVisible(enabled);
			durationValueLabel.setForeground(c);
			if (enabled) {
				updateDuration();
			} else
				durationLabel.setText(predicate);
		} else {
			//interval list
			addIntervalButton.setEnabled(enabled);
			int sampleCount = 0;
			long duration = 0;
			for (int i=0;i<intervalSamples.length;i++) {
				sampleCount += intervalSamples[i];
				duration += (intervals[i] * intervalSamples[i]); //total on secs part
				// The first interval loses one period because its first sample falls at the start
				// time, so n samples span n-1 periods. For intervals {1, 60} and samples {10, 5}
				// this gives 10 + 300 - 1 = 309 s.
				if (i == 0) duration -= intervals[i]; //off by timestamp sample count
			}

			//last interval
			LaunchDialog.JIntervalPanel p = ((LaunchDialog.JIntervalPanel)
			 intervalPanels.get(intervalPanels
			 .size()-1));

			if (enabled) {
				if (p.samplesField.isEnabled()) p.samplesField.setEnabled(false);
				// The last interval takes the remaining samples and is not user-editable. Its
				// duration is the total split into days, hours, minutes and seconds, so 90061 s
				// shows one day, 01, 01, 01.
				p.samplesField.setText(String.valueOf(totalSamples-sampleCount));
				DecimalFormat df = new DecimalFormat("00");
				long d=0,h=0,m=0,sec=0; //find and format days,hours,minutes,sec
				d = (long)(duration/86400d);
				h = (duration - d * 86400L);
				h = (long)(h/3600d);
				m = (duration-d*86400L-h*3600L);
				m = (long)(m/60d);
				sec = (duration - d*86400L - h*3600L - m*60L);
				// One day uses message 842 and more days use 843. Zero days leaves out the day
				// part.
				if (d==1) {
	 				s = d + " "+UIMessageLibrary.getMessage(842)+", "+ df.format(h) + " " +
	 				    UIMessageLibrary.getMessage(845) + " "+
	 				           df.format(m) + " " +
	 				           UIMessageLibrary.getMessage(847) + " "+
	 				           df.format(sec) + " "+UIMessageLibrary.getMessage(849);
				} else if (d>1){
					s = d + " "+UIMessageLibrary.getMessage(843)+", "+ df.format(h) + " " +
	 				             UIMessageLibrary.getMessage(845) + " "+
	 				    df.format(m) + " " +
	 				           UIMessageLibrary.getMessage(847) + " "+
	 				    df.format(sec) + " "+UIMessageLibrary.getMessage(849);
				} else {
					s = df.format(h) + " " +
	 				             UIMessageLibrary.getMessage(845) + " "+
	 				    df.format(m) + " " +
	 				           UIMessageLibrary.getMessage(847) + " "+
	 				    df.format(sec) + " "+UIMessageLibrary.getMessage(849);
				}
				p.setDurationStop(s,true);
			} else {
				p.samplesField.setText("N/A");
				p.setDurationStop(predicate,true);
			}//enabled

		} //if not single interval mode
		// Re-applies the normal-versus-hertz split to match the selected radio after the blanket
		// enabling above.
		if (enabled && fastLoggingSupported) {

			enableLoggingModeComponents(normalLoggingRadio.isSelected());

		}
	} //enableLoggingInterval



	private void setChildrenEnabled(JComponent parent,boolean enabled) {
		Component [] comps = parent.getComponents();
		if (comps == null) return;
		for (int i=0;i<comps.length;i++) {
			comps[i].setEnabled(enabled);
			try {
				// Children that are not JComponents fail the cast and are logged. They were
				// already toggled above, and the loop continues.
				setChildrenEnabled((JComponent) comps[i], enabled);
			} catch (ClassCastException c) {
				milebexFrame.m_OSystem.writeLoggingMessage("Error disabling logging intervals panel");
				OSwingUtilities.printStackTrace(c, milebexFrame.getOnsetSystem());
			}
		}
	}



	public void checkMaxDelay() {
		Calendar calWhen = Calendar.getInstance();
		Date datePickerDate = datePicker.getSelectedDate();
		Calendar calDate = Calendar.getInstance();
		calDate.setTime(datePickerDate);
		SpinnerDateModel model = (SpinnerDateModel) timeSpinner.getModel();
		Date spinnerDate = model.getDate();
		Calendar calTime = Calendar.getInstance();
		calTime.setTime(spinnerDate);
		Calendar calEntered = Calendar.getInstance();
		// Date comes from the picker and time of day from the spinner. Both are compared below in
		// whole seconds.
		calEntered.set(calDate.get(Calendar.YEAR), calDate.get(Calendar.MONTH),
		 calDate.get(Calendar.DATE),
		 calTime.get(Calendar.HOUR_OF_DAY), calTime.get(Calendar.MINUTE),
		 calTime.get(Calendar.SECOND));
		//currentTime
        int selectedTime = (int) (calWhen.getTimeInMillis() / 1000);
		//selectedTime
        int whenTime = (int) (calEntered.getTimeInMillis() / 1000);
		if (whenTime - selectedTime > maxDelay) {
			onsetSystem.writeLoggingMessage("Exceeded max delay of "+maxDelay);
			//if exceeds max then set to max
			calWhen.add(Calendar.SECOND, maxDelay);
			datePicker.setSelectedDate(calWhen.getTime());
			model.setValue(calWhen.getTime());

		}
	} //checkMaxDelay


	protected void enableLoggingModeComponents(boolean y) {

		setChildrenEnabled(spinnerPanel,y);

		Color c = y ? ENABLED_TEXT :DISABLED_TEXT;
		intervalSummaryLabel.setForeground(c);
		intervalStartLabel.setEnabled(y);
		startNowRadio.setEnabled(y);
		delayLabel.setEnabled(y);
		savedTimeButton.setEnabled(y);
		dateLabel.setEnabled(y);
		scheduledButton.setEnabled(y);
		// When normal logging is off, delayed start is forced and the date/time controls are
		// refreshed to match.
		if (!y) {
			delayedButton.setSelected(true);
			jLaunchRadioButtonChangeActionPerformed();
		}

		//hertz mode
		hertzComboBox.setEnabled(!y);
		subSecondSpinner.setEnabled(!y);
		modeLabel.setEnabled(!y);

	} //enableLoggingModeComponents





	//the delay mode is active, what is the ideal start time?
	private void updateStartTime() {
		int actualDelay,hour,day,year,hourA,dayA,yearA,
		        minuteA,secondA,minute,second;
		Calendar cal;
		double speed = intervals[0];
		// Sub-second periods are aligned as 1 s periods. Intervals of a day or more match no
		// branch, so the start stays at the current time.
		if (speed<1d && speed>0) speed = 1d;

		cal = Calendar.getInstance();

		year = cal.get(cal.YEAR);
		day = cal.get(cal.DAY_OF_YEAR);
		hour = cal.get(cal.HOUR_OF_DAY);
		minute = cal.get(cal.MINUTE);
		second = cal.get(cal.SECOND);

		hourA=hour;
		dayA=day;
		yearA=year;
		minuteA=minute;
		secondA=second;

		actualDelay = 0;
		if (speed < 60) {
			// Walk whole periods from the top of the minute until the target is at least 10 s past
			// the current second. At second 20 with a 15 s period this stops at 30. At second 52
			// it overruns 60, so the target moves to the next minute at :15, which is 23 s ahead.
			actualDelay = 0;
			boolean nextMinute = false;
			do {
				actualDelay += speed;
				if (actualDelay > 60) {
					nextMinute = true;
					actualDelay = 0;
					if (second + 10 >= 60) {
						while ((60-second)+actualDelay < 10) {
	 						actualDelay+=speed;
						}
					}
					break;
				}
			} while (
			 actualDelay < (second + 10));
			//target sec should be at least ten from current
			second = actualDelay;
			if (nextMinute) minute += 1;

		} else if (speed < 60*60) { //minutes mode
			//in seconds again, get this new time
			actualDelay = 0;
			boolean nextHour = false;
			do {
				actualDelay += speed;

				if (actualDelay > 60*60) {
					nextHour = true;
					actualDelay = 0;
					if (minute*60 + second + 10 >= 60*60) {

						onsetSystem.writeLoggingMessage(second+":Within 10 sec of hour mark");
						actualDelay+=speed;
					}
					break;
				}
			} while (actualDelay < ((minute*60) + second + 10));

			minute = (int) ((actualDelay) / 60);
			second = actualDelay - (minute*60);
			if (nextHour) hour += 1;

		} else if (speed < 60*60*24) { //it's hours we want to log at
			actualDelay = 0;
			boolean nextDay = false;
			do {
				actualDelay += speed;

				if (actualDelay > 60*60*24) {
					nextDay = true;
					actualDelay = 0;
					if (hour*60*60+minute*60+second + 10 >= 60*60*24) {
						onsetSystem.writeLoggingMessage(second+":Within 10 sec of day mark");
						actualDelay += speed;
					}
					break;
				}
			} while (
			 (actualDelay < ((hour*3600) + (minute*60) + second + 10)));
			//target sec should be at least ten from current
			hour = (int)(actualDelay/3600);
			minute = (int)((actualDelay-(hour*3600))/60);
			second = actualDelay - (minute*60) - (hour*3600);

			if (nextDay) day += 1;
			int d = 365;
			if (year %4 == 0) d++;
			if (day > d) {
				day = 0;
				year += 1;
			}


		} //hours mode

    // Only the difference of these pseudo-absolute second counts is used. Minute 60 or hour 24
    // carries into the total, and cal.add applies the real calendar.
    long addSeconds = (second + (long)minute*60l + (long)hour*60l*60l
     + (long)day*60l*60l*24l + (365l*60l*60l*24l*(long)year)) -
     (secondA + (long)minuteA*60l + (long)hourA*60l*60l
     + (long)dayA*60l*60l*24l + (365l*60l*60l*24l*(long)yearA));
	if (addSeconds != 0) {
		cal.add(cal.SECOND,(int)addSeconds);
	}
	String sDate = dateFormat.format(cal.getTime())+
	 ULGHelp.
	 getCustomTimeZoneID(cal);
   this.calendar=cal;

   savedTimeButton.setText(sDate);



	}

	public void jRadioButtonStartNowMouseClicked(MouseEvent event) {

	}

	public void jRadioButtonStartIntervalMouseClicked(MouseEvent event) {

	}

	public void jRadioButtonStartDelayMouseClicked(MouseEvent event) {

	}

	public void jRadioButtonStartButtonMouseClicked(MouseEvent event) {

	}

	public void jLaunchRadioButtonChangeActionPerformed() {
		if (scheduledButton.isSelected()) {
			datePicker.setEnabled(true);
			timeSpinner.setEnabled(true);
			timeLabel.setEnabled(true);
			channelLabel.setEnabled(true);

		} else {
			datePicker.setEnabled(false);
			timeSpinner.setEnabled(false);
			timeLabel.setEnabled(false);
			channelLabel.setEnabled(false);

		}
	}


	//called when error detected or to show good
	private void updateStartButtonState() {
		startButton.setEnabled(true);
		// These checks must stay the same as in jButtonStartActionPerformed. Date and time count
		// only when enabled, and the sampling interval only when its box is ticked.
		if ((datePicker.isEnabled() && datePicker.getBadDateValue()) ||
		        (timeSpinner.isEnabled() && timeSpinner.getBadSpinnerValue()) ||
		        spinnerPanel.getBadSpinnerValue() ||
		        (samplingIntervalPanel.enableCheckBox.isSelected() && samplingIntervalPanel.getBadSpinnerValue()) ||
		        (fastLoggingSupported && (subSecondSpinner.isEnabled() && subSecondSpinner.getBadSpinnerValue()))) {
			startButton.setEnabled(false);
		} else if (intervalPanels!=null && intervalPanels.size()>0) {
			for (int i=0;i<intervalPanels.size();i++) {
				LaunchDialog.JIntervalPanel p;
				p = ((LaunchDialog.JIntervalPanel) intervalPanels.get(i));
				if (p.getBadSpinnerValue()) {
					startButton.setEnabled(false);
					break;
				}
			}
		}

	}

	public void jButtonStartActionPerformed(ActionEvent event) {
		if ((datePicker.isEnabled() && datePicker.getBadDateValue()) ||
		        (timeSpinner.isEnabled() && timeSpinner.getBadSpinnerValue()) ||
		        spinnerPanel.getBadSpinnerValue() ||
		        (samplingIntervalPanel.enableCheckBox.isSelected() &&
		         samplingIntervalPanel.getBadSpinnerValue()) ||
		        (fastLoggingSupported && (subSecondSpinner.isEnabled()
		         && subSecondSpinner.getBadSpinnerValue()))) {
			return; //not a valid state for start
		} else if (intervalPanels!=null && intervalPanels.size()>0) {
			for (int i=0;i<intervalPanels.size();i++) {
				LaunchDialog.JIntervalPanel p;
				p = ((LaunchDialog.JIntervalPanel) intervalPanels.get(i));
				if (p.getBadSpinnerValue()) {
					return;
				}
			}
		} //eval state is valid
		OLaunchParameters launchParameters;
		// Parameters reach the frame and preferences before launchOKClicked, and the window closes
		// last.
		launchParameters = this.getUserSelections();
		milebexFrame.setLaunchParameters(launchParameters);
		updatePrefs(launchParameters);
		milebexFrame.launchOKClicked();
		thisWindowClosing();

	}

	public void jButtonCancelActionPerformed(ActionEvent event) {
		// Only the LaunchDialogHWS subclass closes the logger connection on cancel.
		if (this instanceof LaunchDialogHWS) {
			logger.closeLoggerConnection();
		}
		thisWindowClosing();
	}


} //class
