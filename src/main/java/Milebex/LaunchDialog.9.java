package Milebex;
import RalreVan.OnsetSystem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Dialog that lets the user set up the intervals of a launch.
 */
public class LaunchDialog extends ODialog {

    /**************/
    /** BUTTONS **/
    /**************/

    /** Start Button. */
    JButton startButton = new JButton();
    /** Cancel Button. */
    JButton cancelButton2 = new JButton();
    /** Help Button. */
    JButton helpButton = new JButton();
    /** Reset Button. */
    JButton resetButton = new JButton();

    /*************/
    /** LABELS **/
    /*************/

    /** App Header Label. */
    JLabel headerLabel = new JLabel();
    /** Batt State Label. */
    JLabel batteryStateTitleLabel = new JLabel();

    /****************/
    /** INTERVALS **/
    /****************/

    /** Interval JPanel Container. */
    JPanel intervalContainer = new JPanel();
    /** ArrayList for d/c intervals. */
    ArrayList intervalPanels = new ArrayList();
    /** Add Interval Button. */
    JButton addIntervalButton = new JButton();

    /************************/
    /** OTHER DECLARATIONS **/
    /************************/

    /** OnSetSystem. */
    OnsetSystem onsetSystem;
    /** Number of d/c interval panels. */
    int intervalCount;
    /** Max number of d/c interval panels. */
    int maxIntervalCount;
    /** Maximum hours allowed. */
    int maxHours;
    /** Maximum minutes allowed. */
    int maxMinutes;
    /** Maximum seconds allowed. */
    int maxSeconds;
    /** <code>static</code> variable for common gaps between components. */
    static int gap = 3;

    /**
     * Creates a new interval panel, adds it to the interval container and
     * returns it.
     *
     * @param durationSeconds Interval length in seconds.
     * @param sampleCount Number of samples.
     */
    protected JIntervalPanel addInterval(double durationSeconds, int sampleCount) {

        // Runs before the panel is added so its spinners exist when it is laid out and listened
        // to.
        JIntervalPanel panel = new JIntervalPanel(durationSeconds, sampleCount);
        // Pre-increment makes the count the panel's 1-based number, so the first panel passed here
        // is numbered 1.
        panel.initComponents(++intervalCount);
        intervalPanels.add(panel);
        // Panel n goes into grid row n - 1 of the interval container, one panel per row.
        intervalContainer.add(panel, makeGridBagConstraints(0, intervalCount - 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, gap, gap, 0), 0, 0));

        // No more intervals once the maximum is reached.
        if (intervalCount >= maxIntervalCount) {

            addIntervalButton.setEnabled(false);
        }

        // Verify events from this panel's spinners reach the dialog-level handler through this
        // listener.
        panel.addVerifyListener(
                new OVerifyListener() {
                    public final void verified(OVerifyEvent oe) { LaunchDialog.onIntervalVerified(LaunchDialog.this); }
                });
        return panel;
    }

    /*********************/
    /* SPINNER UTILITIES */
    /*********************/
    
    /**
     * Panel holding the hour, minute and second spinners of an interval.
     */
    public class JSpinnerPanel extends OVerifyEventPanel {
    	
    	public OSpinner jSpinnerHour;
    	public OSpinner jSpinnerMin;
    	public OSpinner jSpinnerSec;
    	
    	/**
         * Constructor.
         */
    	public JSpinnerPanel() {
    		
    		super();	
    	}
    	
    	/** Initializes JLabel and JSpinner UI components. */
        public void initComponents(final int h, final int m, final int s) {
        	
        	// Initialize spinners with values and Model's.
            SpinnerNumberModel shm = null;
            try {
            	// SpinnerNumberModel throws IllegalArgumentException when the start value lies
            	// outside [0, maxHours], such as a negative hour or one above the cap.
            	shm = new SpinnerNumberModel(h, 0, maxHours, 1);
            } catch (IllegalArgumentException iae) {

                // Use same defaults.
            	onsetSystem.writeLoggingMessage("Hours spinner reverting to defaults.");
                // The fallback hour model starts at 0 and has no practical upper bound.
                shm = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1);
                
            }
            jSpinnerHour = new OSpinner(shm);
            SpinnerNumberModel smm = null;
            
            try {
            	smm = new SpinnerNumberModel(m, 0, 59, 1);
            } catch (IllegalArgumentException iae) {

            	onsetSystem.writeLoggingMessage("Minutes spinner reverting to defaults.");
                new SpinnerNumberModel(0, 0, 59, 1);
                
            }
            jSpinnerMin = new OSpinner(smm);
            int i = s;
            // An all-zero (or negative) start becomes 0:00:01, so an interval never begins with
            // zero length.
            if ((h <= 0) && (m <= 0) && (s <= 0)) {

                i = 1;
                
            }
            SpinnerNumberModel ssm = null;
            
            try {
            	ssm = new SpinnerNumberModel(i, 0, 59, 1);
            } catch (IllegalArgumentException iae) {

            	onsetSystem.writeLoggingMessage("Seconds spinner reverting to defaults.");
                new SpinnerNumberModel(1, 0, 59, 1);
                
            }
            jSpinnerSec = new OSpinner(ssm);
            // A null background makes each spinner inherit the panel's background.
            jSpinnerHour.setBackground(null);
            jSpinnerMin.setBackground(null);
            jSpinnerSec.setBackground(null);
            
            jSpinnerHour.addVerifyListener(
            		new OVerifyListener() {
            			public final void verified(OVerifyEvent oe) { spinnerVerified(oe); }
            		});
            jSpinnerMin.addVerifyListener(
            		new OVerifyListener() {
            			public final void verified(OVerifyEvent oe) { spinnerVerified(oe); }
            		});
            jSpinnerSec.addVerifyListener(
            		new OVerifyListener() {
            			public final void verified(OVerifyEvent oe) { spinnerVerified(oe); }
            		});

            // Add labels to designate what each spinner stands for.
            JLabel hLabel = new JLabel(UIMessageLibrary.getMessage(845) + " ");
            JLabel mLabel = new JLabel(UIMessageLibrary.getMessage(847) + " ");
            JLabel sLabel = new JLabel(UIMessageLibrary.getMessage(849) + " ");
            hLabel.setFont(hLabel.getFont().deriveFont(hLabel.getFont().getSize() - 1f));
            mLabel.setFont(mLabel.getFont().deriveFont(mLabel.getFont().getSize() - 1f));
            sLabel.setFont(sLabel.getFont().deriveFont(sLabel.getFont().getSize() - 1f));
            
            // Panel
            setBackground(null);
            setBorder(null);
            // Spinners and their unit labels alternate left to right: hours, minutes, seconds.
            this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));            
            this.add(jSpinnerHour);
            this.add(hLabel);
            this.add(jSpinnerMin);
            this.add(mLabel);
            this.add(jSpinnerSec);
            this.add(sLabel);
            
            // React to value changes of the spinner text fields.
            JSpinner.DefaultEditor hEditor = ((JSpinner.DefaultEditor)jSpinnerHour.getEditor());
            // The editor's text field fires a "value" property change when its committed value
            // changes, from the arrows or from typed input.
            final JFormattedTextField hText = hEditor.getTextField();
            hText.addPropertyChangeListener
            	(new PropertyChangeListener(){
            		public final void propertyChange(PropertyChangeEvent e) {
            			if(e.getPropertyName().equals("value") ){
            				jSpinnerHourValueChanged(e);
            			}
                    }
            	});

            JSpinner.DefaultEditor mEditor = ((JSpinner.DefaultEditor)jSpinnerMin.getEditor());
            final JFormattedTextField mText = mEditor.getTextField();
            mText.addPropertyChangeListener
            	(new PropertyChangeListener(){
	        			public final void propertyChange(PropertyChangeEvent e) {
	        				if(e.getPropertyName().equals("value") ){
	        					jSpinnerMinValueChanged(e);
	        				}
	                }
            	});

            JSpinner.DefaultEditor sEditor = ((JSpinner.DefaultEditor)jSpinnerSec.getEditor());
            final JFormattedTextField sText = sEditor.getTextField();
            sText.addPropertyChangeListener
            	(new PropertyChangeListener(){
            			public final void propertyChange(PropertyChangeEvent e) {
            				if(e.getPropertyName().equals("value") ){
            					jSpinnerSecValueChanged(e);
            				}
                    }
            	});            	
        }
        
        /**
         * Set all three JSpinner values to that specified in the arguments.
         */
        public void setAllValues(int hValue, int mValue, int sValue) {

            jSpinnerHour.setValue(new Integer(hValue));
            jSpinnerMin.setValue(new Integer(mValue));
            jSpinnerSec.setValue(new Integer(sValue));
        }
        
        /**
         * Sets the value of the spinner specified by <code>span</code>
         * (0 hours, 1 minutes, 2 seconds).
         */
        public void setValue(int span, int value) {
        	
            // A span other than 0, 1 or 2 is ignored.
            switch (span) {
            
	            // Hours.
	            case 0:
	                
	                jSpinnerHour.setValue(new Integer(value));
	                break;
	                
	            // Mins.
	            case 1:
	                
	                jSpinnerMin.setValue(new Integer(value));
	                break;
	                
	            // Secs.
	            case 2:
	                
	                jSpinnerSec.setValue(new Integer(value));
	                break;
            }
        }
        
        /** Returns value specified by <code>span</code>. */
        public int getValue(int span) {

            switch (span) {

	            // Hours.
	            case 0:
	                
	                return ((Integer)jSpinnerHour.getValue()).intValue();
	                
	            // Mins.
	            case 1:
	                
	                return ((Integer)jSpinnerMin.getValue()).intValue();
	                
	            // Secs.
	            case 2:
	                
	                return ((Integer)jSpinnerSec.getValue()).intValue();
            }

            // Returned for any span other than 0, 1 or 2.
            return 0;
        }
        
        /** Returns SpinnerModel object specified by <code>span</code>. */
        public SpinnerModel getModel(int span) {

            switch (span) {

	            // Hours.
	            case 0:
	                
	                return jSpinnerHour.getModel();
	                
	            // Mins.
	            case 1:
	                
	                return jSpinnerMin.getModel();
	                
	            // Secs.
	            case 2:
	                
	                return jSpinnerSec.getModel();
            }

            // Returned for any span other than 0, 1 or 2.
            return null;
        }
        
        /** 
         * Returns interval value in seconds in the given span.
         * This is needed for calculating durations.
         */
        public int getInterval() {

        	int hours = getValue(0);
        	int minutes = getValue(1);
        	int seconds = getValue(2);
        	// For example, 1:02:05 gives 3600 + 120 + 5 = 3725 seconds.
        	return ((hours * 3600) + (minutes * 60) + seconds);
        }
        
        /** Make sure interval is at least one second. */
        protected void setSafeInterval() {

            // Pushing seconds to 1 can fire the seconds listener again; that pass finds a nonzero
            // interval and changes nothing.
            if (getInterval() == 0) {
            	
            	setValue(2, 1);
            }
        }
        
        /**
         * Re-fires spinner verify events as this panel's own, so listeners on the panel see them.
         */
        protected void spinnerVerified(OVerifyEvent oe) {
        	
        	fireVerifyEvent(oe);        		
        }
        
        /**
         * jSpinnerHourValueChanged
         * Sets appropriate minute and second range of values for given interval, so
         * as not to exceed max allowable limit.
         */
        public void jSpinnerHourValueChanged(PropertyChangeEvent evt) {
        	
        	// Runs first so the values read below already reflect the one-second floor.
        	setSafeInterval();
            int h = ((Integer)jSpinnerHour.getValue()).intValue();
            int m = ((Integer)jSpinnerMin.getValue()).intValue();
            int s = ((Integer)jSpinnerSec.getValue()).intValue();
            SpinnerNumberModel smm = (SpinnerNumberModel)jSpinnerMin.getModel();
            SpinnerNumberModel ssm = (SpinnerNumberModel)jSpinnerSec.getModel();

            // Cap min and sec if hour is at cap.
            if (h >= maxHours) {
            	
                // At the hour cap, minutes may not pass maxMinutes. For example, with limits of 2
                // h 30 m 15 s, hour 2 caps minutes at 30.
                smm.setMaximum(new Integer(maxMinutes));
                
                if (m >= maxMinutes) {

                    // setMaximum does not move the current value, so a value at or over the new
                    // cap is set back to the cap here.
                    jSpinnerMin.setValue(new Integer(maxMinutes));
                    // Seconds are capped only when minutes are also at their cap; in the example,
                    // 2:30 caps seconds at 15.
                    ssm.setMaximum(new Integer(maxSeconds));
                    
                    if (s >= maxSeconds) {       	
                    	
                        jSpinnerSec.setValue(new Integer(maxSeconds));                        
                    }
                }
            }
            else {
            	
                // Below the hour cap the full 0 to 59 range returns for minutes and seconds.
                smm.setMaximum(new Integer(59));
                ssm.setMaximum(new Integer(59));
            }

            // Do not allow sec to be zero if hour and min are zero.
            if ((h == 0) && (m == 0)) {

                // With hours and minutes both zero the seconds spinner cannot step down to 0,
                // which would give a zero-length interval.
                ssm.setMinimum(new Integer(1));
                
                if (s == 0) {
                    
                    // setMinimum leaves an existing 0 in place, so it is raised to 1 here.
                    jSpinnerSec.setValue(new Integer(1));
                }
            }
            else {

                // Any nonzero hour or minute lets seconds go back to 0.
                ssm.setMinimum(new Integer(0));
            }
            
            // Runs after bounds and values are adjusted, so both updates see the clamped values.
            updateIntervals();
            updateDuration();
        }
        
        /**
         * jSpinnerMinValueChanged
         * Sets appropriate second range of values for given interval, so
         * as not to exceed max allowable limit.
         */
        public void jSpinnerMinValueChanged(PropertyChangeEvent evt) {

        	setSafeInterval();
            int h = ((Integer)jSpinnerHour.getValue()).intValue();
            int m = ((Integer)jSpinnerMin.getValue()).intValue();
            int s = ((Integer)jSpinnerSec.getValue()).intValue();
            SpinnerNumberModel ssm = (SpinnerNumberModel)jSpinnerSec.getModel();

            // Seconds are capped only when both hours and minutes are at their caps.
            if ((h >= maxHours) && (m >= maxMinutes)) {

                ssm.setMaximum(new Integer(maxSeconds));
                
                if (s >= maxSeconds) {
                    
                    jSpinnerSec.setValue(new Integer(maxSeconds));
                }
            }
            else {
            	
                // Otherwise seconds get their full 0 to 59 range back.
                ssm.setMaximum(new Integer(59));
            }

            // Do not allow sec to be zero if hour and min are zero.
            if ((h == 0) && (m == 0)) {

                ssm.setMinimum(new Integer(1));
                
                if (s == 0) {
                	
                    jSpinnerSec.setValue(new Integer(1));
                }
            }
            else {
            	
                ssm.setMinimum(new Integer(0));
            }
            
            updateIntervals();
            updateDuration();
        }
        
        /**
         * jSpinnerSecValueChanged
         */
        public void jSpinnerSecValueChanged(PropertyChangeEvent evt) {

        	setSafeInterval();
        	updateIntervals();
            updateDuration();
        }
        
        /** Checks to see if there has been any invalid data written to the spinners. */
        public boolean getBadSpinnerValue() {

            // Check all d/c spinners.
        	if (jSpinnerHour != null) {
        		
        		// Disabled spinners are not checked; the null checks cover calls made before
        		// initComponents.
        		if (jSpinnerHour.isEnabled() && jSpinnerHour.getBadSpinnerValue()) {

        			return true;
        		}
        	}

        	if (jSpinnerMin != null) {
        		
        		if (jSpinnerMin.isEnabled() && jSpinnerMin.getBadSpinnerValue()) {

        			return true;
        		}
        	}

        	if (jSpinnerSec != null) {
        		
        		if (jSpinnerSec.isEnabled() && jSpinnerSec.getBadSpinnerValue()) {

        			return true;
        		}
        	}

            return false;
        }
    }
    
    /**************************/
    /* JIntervalPanel Utility */
    /**************************/
	
	/**
	 * Custom panel for duration panels in frame below.
	 *
	 */
    public class JIntervalPanel extends OVerifyEventPanel {
        
        /** OSpinner JPanel. */
        JSpinnerPanel spinnerPanel = new JSpinnerPanel();
        
        /** Sample count spinner. */
        JSpinner jSpinnerSampleCount;
        /** Remove Interval Button. */
        JButton removeButton = new JButton();
        /** Hours Title. */
        JLabel hLabel = new JLabel();
        /** Time Interval Label. */
        JLabel titleLabel = new JLabel();
        /** Minutes Title. */
        JLabel mLabel = new JLabel();
        /** Index Label. */
        JLabel sLabel = new JLabel();
        /** Hidden Blank Label For Last Interval. */
        JLabel emptyLabel = new JLabel();

        /** Times Panel. */
        JPanel timesPanel = new JPanel();
        /** Start Label. */
        JLabel startLabel = new JLabel();
        /** Stop Label. */
        JLabel stopLabel = new JLabel();
        /** Start Time Label . */
        JLabel startTimeLabel = new JLabel();
        /** Stop Time Label. */
        JLabel stopTimeLabel = new JLabel();
        
        /** Self reference. */
        LaunchDialog ld;
        /** Number of hours. */
        int myHours = 0;
        /** Number of minutes. */
        int myMinutes = 0;
        /** Number of seconds. */
        int mySeconds = 0;
        /** Number of samples. */
        int mySamples = 1;
        /** Index of this panel. */
        int index = 0;
        
        /**
         * Constructor.  Splits the duration into hours, minutes and seconds
         * and keeps the sample count.
         */
        public JIntervalPanel(double durationSeconds, int sampleCount) {

            // Durations under one second leave hours, minutes and seconds at 0.
            super();

            // Initialize duration specification (convert this to hours, minutes, and seconds).
            if (durationSeconds >= 1) {

	            // Whole hours.
	            myHours = (int)(durationSeconds / 3600);
	            // Example: 3725.9 s gives 1 hour, dr = 125.9, then 2 minutes and (int)125.9 - 120
	            // = 5 seconds; the fraction is dropped.
	            double dr = durationSeconds - (myHours * 3600);
	            
	            // Whole min.
	            myMinutes = (int)(dr / 60);
	            
	            // Rest is secs.
	            mySeconds = (int)dr - (myMinutes * 60);
	            if ((myHours == 0) && (myMinutes == 0) && (mySeconds == 0)) {
	            	
	                mySeconds = 1;
	            }
            }

            mySamples = sampleCount;
            // Kept so the remove callback can repack the dialog.
            ld = LaunchDialog.this;
        }

        /** Initializes JPanel components. */
        public void initComponents(int i) {

            // Must run before the sample spinner is sized below, which reads the hour spinner's
            // preferred size.
            spinnerPanel.initComponents(myHours, myMinutes, mySeconds);

            // Text labels.
            hLabel.setText(UIMessageLibrary.getMessage(129));
            titleLabel.setText(UIMessageLibrary.getMessage(130));
            mLabel.setText(UIMessageLibrary.getMessage(131));
            
            // Set top interval take off hrs, mins, and secs labels.
            if (i == 1) {

                hLabel.setVisible(true);
                titleLabel.setVisible(true);
                mLabel.setVisible(true);
                
            } else {

                hLabel.setVisible(false);
                titleLabel.setVisible(false);
                mLabel.setVisible(false);
            }

            // Placeholder shown instead of the sample spinner on the last interval; it shares the
            // spinner's grid cell.
            emptyLabel.setVisible(false);
            emptyLabel.setText("0000");
            emptyLabel.setHorizontalAlignment(SwingConstants.CENTER);
            emptyLabel.setEnabled(false);

            // Add times panel.
            startLabel.setVisible(true);
            startLabel.setText(UIMessageLibrary.getMessage(132) + " ");
            startLabel.setFont(startLabel.getFont().deriveFont(startLabel.getFont().getSize() - 1f));
            startLabel.setForeground(Color.DARK_GRAY);
            stopLabel.setVisible(true);
            stopLabel.setText(UIMessageLibrary.getMessage(133) + " ");
            stopLabel.setFont(stopLabel.getFont().deriveFont(stopLabel.getFont().getSize() - 1f));
            stopLabel.setForeground(Color.DARK_GRAY);
            startTimeLabel.setVisible(true);
            startTimeLabel.setFont(startTimeLabel.getFont().deriveFont(startTimeLabel.getFont().getSize() - 1f));
            // Start and stop labels are sized to fit "00 h 00 m 00 s" in the localized unit texts,
            // so changing times do not reflow the layout.
            FontMetrics fontMetrics = startTimeLabel.getFontMetrics(startTimeLabel.getFont());
            Dimension dimension = new Dimension(fontMetrics.stringWidth("00 " + UIMessageLibrary.getMessage(845) + " "
                                        + "00 " + UIMessageLibrary.getMessage(847) + " "
                                        + "00 " + UIMessageLibrary.getMessage(849) + " "),
                                        fontMetrics.getHeight());
            startTimeLabel.setPreferredSize(dimension);
            startTimeLabel.setForeground(Color.DARK_GRAY);
            startTimeLabel.setVerticalAlignment(SwingConstants.BOTTOM);
            stopTimeLabel.setVisible(true);
            stopTimeLabel.setFont(stopTimeLabel.getFont().deriveFont(stopTimeLabel.getFont().getSize() - 1f));
            stopTimeLabel.setPreferredSize(dimension);
            stopTimeLabel.setForeground(Color.DARK_GRAY);
            stopTimeLabel.setVerticalAlignment(SwingConstants.TOP);

            // Panel.
            timesPanel.setBackground(null);
            timesPanel.setLayout(new GridBagLayout());
            timesPanel.add(startLabel, ODialog.makeGridBagConstraints(0, 0, 1, 1, 0, 0,
                           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            timesPanel.add(startTimeLabel, ODialog.makeGridBagConstraints(1, 0, 1, 1, 0, 0,
                           GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            timesPanel.add(stopLabel, ODialog.makeGridBagConstraints(0, 1, 1, 1, 0, 0,
                           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            timesPanel.add(stopTimeLabel, ODialog.makeGridBagConstraints(1, 1, 1, 1, 0, 0,
                           GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            
            // Remember index.
            index = i;
            
            // Index label.
            sLabel.setVisible(true);
            sLabel.setFont(sLabel.getFont().deriveFont(sLabel.getFont().getSize() - 1f));
            // The index label reads as "n.".
            sLabel.setText(String.valueOf(i) + ".");

            // A result of zero or less sets the cap to mySamples + 1, for example 11 when
            // mySamples is 10.
            long samplesFromStart = getMaxSamples();
            if (samplesFromStart <= 0) {

                samplesFromStart = mySamples + 1;
            }

            // Example: a cap of 100 with 150 samples lowers the count to 99.
            if (mySamples > samplesFromStart) {
            	
                mySamples = (int)samplesFromStart - 1;
            }

            SpinnerNumberModel sm = null;
            
            try {
            	// Throws IllegalArgumentException if mySamples lies outside [0, samplesFromStart],
            	// such as a negative count.
            	sm = new SpinnerNumberModel(mySamples, 0, (int)samplesFromStart, 1);
            } catch (IllegalArgumentException iae) {

                // Use same defaults.
            	onsetSystem.writeLoggingMessage("Samples spinner reverting to defaults.");
                // The fallback starts at 1 sample with no practical upper bound.
                sm = new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1);
            }

            jSpinnerSampleCount = new JSpinner(sm);
            jSpinnerSampleCount.setVisible(true);
            Dimension spinnerDimension = spinnerPanel.jSpinnerHour.getPreferredSize();
            fontMetrics = jSpinnerSampleCount.getFontMetrics(jSpinnerSampleCount.getFont());
            int spinnerWidth = fontMetrics.stringWidth("000");
            // The sample spinner is as wide as the hour spinner plus the width of "000" in its own
            // font.
            dimension = new Dimension(spinnerDimension.width + spinnerWidth, spinnerDimension.height);
            jSpinnerSampleCount.setPreferredSize(dimension);
            
            removeButton.setVisible(true);
            removeButton.setBackground(null);
            removeButton.setMargin(new Insets(2, 3, 2, 3));
            removeButton.setText(UIMessageLibrary.getMessage(134));

            removeButton.setToolTipText(UIMessageLibrary.getMessage(135));
            
            // Layout panel.
            this.setBackground(null);
            this.setBorder(null);
            this.setLayout(new GridBagLayout());
            this.add(hLabel, ODialog.makeGridBagConstraints(0, 0, 2, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap, gap, 0, 0), 0, 0));
            this.add(titleLabel, ODialog.makeGridBagConstraints(2, 0, 1, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap, 0, 0, gap), 0, 0));
            this.add(mLabel, ODialog.makeGridBagConstraints(3, 0, 2, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap, gap, 0, gap), 0, 0));
            this.add(sLabel, ODialog.makeGridBagConstraints(0, 1, 1, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, gap, 0, 0), 0, 0));
            this.add(spinnerPanel, ODialog.makeGridBagConstraints(1, 1, 1, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            // The sample spinner and emptyLabel share cell (2, 1); only one is visible at a time.
            this.add(jSpinnerSampleCount, ODialog.makeGridBagConstraints(2, 1, 1, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, gap), 0, 0));
            this.add(emptyLabel, ODialog.makeGridBagConstraints(2, 1, 1, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, gap), 0, 0));
            this.add(timesPanel, ODialog.makeGridBagConstraints(3, 1, 1, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, gap, 0, gap), 0, 0));
            this.add(removeButton, ODialog.makeGridBagConstraints(4, 1, 1, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, gap, 0, gap), 0, 0));
            // Must follow the sample spinner's sizing so the placeholder takes its widened size.
            emptyLabel.setPreferredSize(jSpinnerSampleCount.getPreferredSize());

            removeButton.addActionListener(new java.awt.event.ActionListener() {
            	
            	public final void actionPerformed(ActionEvent ae) { jButtonRmvActionPerformed(ae); }
            	
            });
            
            // Completes the chain spinner, spinner panel, interval panel, dialog for verify
            // events.
            spinnerPanel.addVerifyListener(
            		new OVerifyListener() {
            			public final void verified(OVerifyEvent oe) { fireVerifyEvent(oe); }
            		});          
            
            // React to value changes of the sample count text field.
            JSpinner.DefaultEditor tEditor = ((JSpinner.DefaultEditor)jSpinnerSampleCount.getEditor());
            final JFormattedTextField tText = tEditor.getTextField();
            // Same "value" listening as the time spinners, for the sample count.
            tText.addPropertyChangeListener
            	(new PropertyChangeListener(){
            			public final void propertyChange(PropertyChangeEvent e) {
            				if(e.getPropertyName().equals("value") ){
            					jSpinnerSampleCountValueChanged(e);
            				}
                    }
            	});            	
        }
        
        /** Sets start time of interval. */
        public void setDurationStart(String start) {
            
            startTimeLabel.setText(start);
            startTimeLabel.setToolTipText(start);
            startLabel.setToolTipText(start);
        }

        /** Sets stop time of interval. */
        public void setDurationStop(String stop, boolean lastInterval) {
            
            stopTimeLabel.setText(stop);
            String tipText = stop;
            
            if (lastInterval) {
            	
            	// The tooltip shows the stop time on the first line and the message below it,
            	// centered.
            	String fmt = "<HTML><P ALIGN=\"CENTER\">";            	
            	stop = UIMessageLibrary.getMessage(139);
            	// stopTimeLabel still holds the stop time set above, since stop has just been
            	// replaced by the message.
            	tipText = fmt + stopTimeLabel.getText() + "<BR>" + stop;
            }
            
            stopTimeLabel.setToolTipText(tipText);
            stopLabel.setToolTipText(tipText);            
        }
        
        /** Get current index. */
        public int getIndex() {

            return index;
        }

        /**
         * Set current index.  Also updates sLabel to reflect change.
         *
         * @param i Index to be set.
         */
        public void setIndex(int i) {

            index = i;
            // Keeps the visible "n." label in step with the stored index.
            sLabel.setText(String.valueOf(i) + ".");
        }

        /**
         * Convenience method to get interval in seconds
         * (converting from hours and minutes as necessary).
         *
         * @return Seconds for total interval.
         */
        public int getInterval() {
        	
        	return spinnerPanel.getInterval();
        }
        
        /** Returns sample count. */
        public int getSample() {
        	
        	// Also refreshes mySamples from the spinner, so reading has a side effect.
        	mySamples = ((Integer)jSpinnerSampleCount.getValue()).intValue();
            
            return mySamples;
        }
        
        /** Sets my samples spinner field. */
        public void setSample(int sc) {
        	
        	mySamples = sc;
            jSpinnerSampleCount.setValue(new Integer(sc));
        }
        
        /** Set interval UI for first interval. */
        protected void setFirstIntervalUI() {

            hLabel.setVisible(true);
            titleLabel.setVisible(true);
            mLabel.setVisible(true);
        }
        
        /**
         * Set interval UI for last interval.
         *
         * @param cascadeNotice If true, the remove button is disabled too.
         */
        protected void setLastIntervalUI(boolean cascadeNotice) {

        	// The last interval shows the placeholder in place of a sample count.
        	jSpinnerSampleCount.setEnabled(false);
        	jSpinnerSampleCount.setVisible(false);
        	emptyLabel.setToolTipText(UIMessageLibrary.getMessage(138));
            emptyLabel.setVisible(true);
            emptyLabel.setEnabled(false);
            stopTimeLabel.setEnabled(false);
            
            if (cascadeNotice) {

                removeButton.setEnabled(false);
            }
        }
        
        /** Reset interval UI as per layout JPanel specifications. */
        protected void resetIntervalUI() {

            // Undoes setLastIntervalUI, including re-enabling the remove button.
            emptyLabel.setVisible(false);
            emptyLabel.setToolTipText(null);
            stopTimeLabel.setEnabled(true);
            jSpinnerSampleCount.setVisible(true);
            jSpinnerSampleCount.setEnabled(true);
            removeButton.setEnabled(true);
        }
        
        /** Make sure sample count is not zero. */
        protected void setSafeSample() {

            // The model's minimum is 0, so 0 can be entered; it is raised to 1 here.
            if (getSample() == 0) {
            	
            	jSpinnerSampleCount.setValue(new Integer(1));
            }
        }
        
        /** Call-back for removing intervals from list of dur/interval. */
        public void jButtonRmvActionPerformed(ActionEvent ae) {

            // The position is looked up in the list at click time, since earlier removals shift
            // the positions.
            int intervalIndex = intervalPanels.indexOf(this);
            removeInterval(intervalIndex);
            updateAllIntervalComponents();        
            // Repacks so the dialog shrinks to the remaining intervals.
            ld.pack();
        }
        
        /**
         * Sets sample count for given interval.
         *
         * @param evt Property change event.
         */
        public void jSpinnerSampleCountValueChanged(PropertyChangeEvent evt) {

        	// Runs first so the updates below never see a zero sample count.
        	setSafeSample();
            updateSamples();
            updateDuration();
        }
        
        /** Checks to see if there has been any invalid data written to the spinners. */
        public boolean getBadSpinnerValue() {

            return spinnerPanel.getBadSpinnerValue();
        }
    }        
}
