package Milebex;
import RalreVan.OnsetSystem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

public class LaunchDialog extends ODialog
{
	OnsetSystem onsetSystem;
	int				maxHours;
	int				maxMinutes;
	int				maxSeconds;

	JButton startButton = new JButton();
	JCheckBox checkBox = new JCheckBox();
	JButton cancelButton2 = new JButton();
	JButton helpButton = new JButton();
	JButton resetButton = new JButton();
	JLabel headerLabel = new JLabel();
	JLabel deviceTitleLabel = new JLabel();
	JLabel deviceDescriptionLabel = new JLabel();
	JLabel serialNumberTitleLabel = new JLabel();
	JLabel serialNumberLabel = new JLabel();
	JLabel deploymentCountTitleLabel = new JLabel();
	JLabel deploymentCountLabel = new JLabel();
	JLabel batteryStateTitleLabel = new JLabel();
	JPanel batteryLedPanel = new JPanel();
	JLabel[] batteryLedLabels = new JLabel[4];
	JLabel launchDescriptionTitleLabel = new JLabel();
	JTextField descriptionField = new JTextField();
	JLabel delayTitleLabel = new JLabel();
	JLabel intervalSummaryLabel = new JLabel();
	JLabel subSecondTitleLabel = new JLabel();
	JLabel intervalDurationLabel = new JLabel();
	JLabel durationLabel = new JLabel();
	JLabel durationValueLabel = new JLabel();
	JPanel intervalPanel = new JPanel();
	/**
	 * Anonymous interval panel; its spinners stay null until initComponents runs. maxHours,
	 * maxMinutes, maxSeconds and onsetSystem are read from the dialog when the code runs, so they
	 * must be set before initComponents is called.
	 */
	JSpinnerPanel spinnerPanel = new OVerifyEventPanel(){
		
		public OSpinner jSpinnerHour;
		
		public OSpinner jSpinnerMin;
		
		public OSpinner jSpinnerSec;
		
		public void initComponents(int hours, int minutes, int seconds) {
			
			 SpinnerNumberModel spinnerModel1 = null;
			 
			 try {
		        // SpinnerNumberModel throws IllegalArgumentException when hours lies outside
		        // 0..maxHours, so the fallback starts at 0 with no practical upper bound.
		        spinnerModel1 = new SpinnerNumberModel(hours, 0, maxHours, 1);
			 } catch (IllegalArgumentException iae) {
				 	onsetSystem.writeLoggingMessage("Hours spinner reverting to defaults.");
		        	spinnerModel1 = new SpinnerNumberModel(0,0,Integer.MAX_VALUE, 1);
			 }
					
		       	jSpinnerHour = new OSpinner(spinnerModel1);					

		        SpinnerNumberModel spinnerModel2 = null;
		        
		        try {
		        	 // Minutes outside 0..59 fall back to 0.
		        	 spinnerModel2 = new SpinnerNumberModel(minutes, 0, 59, 1);
		        } catch (IllegalArgumentException iae) {
				 	onsetSystem.writeLoggingMessage("Minutes spinner reverting to defaults.");
		        	spinnerModel2 = new SpinnerNumberModel(0, 0, 59, 1); 	
		        }

			jSpinnerMin = new OSpinner(spinnerModel2);
		        
		        // an all-zero interval is not allowed
		        if (hours <= 0 && minutes <=0 && seconds <= 0)
		        	seconds = 1;
		        
		        // Seconds has already been raised to 1 above if all three parts were zero, so the
		        // fallback also uses 1 to keep the starting interval non-zero.
		        SpinnerNumberModel spinnerModel3 = null;
		                
		        try {
		        		spinnerModel3 = new SpinnerNumberModel(seconds, 0, 59, 1);
		        	} catch (IllegalArgumentException iae) {
					 	onsetSystem.writeLoggingMessage("Seconds spinner reverting to defaults.");
		        		spinnerModel3 = new SpinnerNumberModel(1, 0, 59, 1); 	
		        }

			jSpinnerSec = new OSpinner(spinnerModel3);

			// A null background makes the spinners take the panel's background.
			jSpinnerHour.setBackground(null);
			jSpinnerMin.setBackground(null);
			jSpinnerSec.setBackground	(null);
			
			jSpinnerHour.addVerifyListener(new OVerifyListener() {
				public final void verified(OVerifyEvent evt) {
					spinnerVerified(evt);
				}
			});		
			
			jSpinnerMin.addVerifyListener(new OVerifyListener() {
				public final void verified(OVerifyEvent evt) {
					spinnerVerified(evt);
				}
			});	
			
			jSpinnerSec.addVerifyListener(new OVerifyListener() {
				public final void verified(OVerifyEvent evt) {
					spinnerVerified(evt);
				}
			});
			
			JLabel hourLab;
			JLabel minLab;
			JLabel secLab;
			
			hourLab = new JLabel(UIMessageLibrary.getMessage(845)+" ");
			minLab = new JLabel(UIMessageLibrary.getMessage(847)+" ");
			secLab = new JLabel(UIMessageLibrary.getMessage(849)+" ");
			
			// Unit labels are drawn one point smaller than the default font.
			hourLab.setFont(hourLab.getFont().deriveFont(hourLab.getFont().getSize()-1f));	
			minLab.setFont(minLab.getFont().deriveFont(minLab.getFont().getSize()-1f));
			secLab.setFont(secLab.getFont().deriveFont(secLab.getFont().getSize()-1f));
			
			setBackground(null);
			setBorder(null);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
				
			add(jSpinnerHour);
			add(hourLab);
			add(jSpinnerMin);
			add(minLab);
			add(jSpinnerSec);
			add(secLab);
			
		    // The cast assumes each OSpinner keeps a JSpinner.DefaultEditor; another editor type
		    // would throw ClassCastException here. Only "value" changes are handled, i.e.
		    // committed edits and model changes.
		    JSpinner.DefaultEditor hourEditor = (JSpinner.DefaultEditor) jSpinnerHour.getEditor();
		    JFormattedTextField hourJft = hourEditor.getTextField();
		  	hourJft.addPropertyChangeListener( new PropertyChangeListener() {
				public final void propertyChange( PropertyChangeEvent e) {
					 final String pName =  e.getPropertyName();
					  if ( pName.equals("value")) {
					     jSpinnerHourValueChanged(e);
					  }
					 }
			});
		    
		    JSpinner.DefaultEditor minEditor = (JSpinner.DefaultEditor) jSpinnerMin.getEditor();
		    JFormattedTextField minJft = minEditor.getTextField();
		  	minJft.addPropertyChangeListener( new PropertyChangeListener() {
				public final void propertyChange( PropertyChangeEvent e) {
					 final String pName =  e.getPropertyName();
					  if ( pName.equals("value")) {
					     jSpinnerMinValueChanged(e);
					  }
					 }
			});  
			
		    JSpinner.DefaultEditor secEditor = (JSpinner.DefaultEditor) jSpinnerSec.getEditor();
		    JFormattedTextField secJft = secEditor.getTextField();
		  	secJft.addPropertyChangeListener( new PropertyChangeListener() {
				public final void propertyChange( PropertyChangeEvent e) {
					 final String pName =  e.getPropertyName();
					  if ( pName.equals("value")) {
					     jSpinnerSecValueChanged(e);
					  }
					 }
			});  
			
		}
		
		public void setAllValues(int hour, int min, int sec) {
			
			// Each setValue goes through the value-changed handlers, so the limits are re-applied
			// after each part in hours, minutes, seconds order.
			jSpinnerHour.setValue(new Integer(hour));
			jSpinnerMin.setValue(new Integer(min));
			jSpinnerSec.setValue(new Integer(sec));
			
		}
		
		// Index 0 is hours, 1 minutes, 2 seconds; any other index is ignored.
		public void setValue(int index, int newValue) {
			
			switch (index) {
				case 0:
					jSpinnerHour.setValue(new Integer(newValue));
					break;
			
				case 1:
					jSpinnerMin.setValue(new Integer(newValue));
					break;
			
				case 2:
					jSpinnerSec.setValue(new Integer(newValue));
					break;
			}
		
		}
		
		// An unknown index yields 0, like an empty part.
		public int getValue(int index) {
			
			switch (index) {
				case 0:
					return ((Integer)jSpinnerHour.getValue()).intValue();
			
				case 1:
					return ((Integer)jSpinnerMin.getValue()).intValue();
			
				case 2:
					return ((Integer)jSpinnerSec.getValue()).intValue();
			}
			return 0;
		}
								
		// An unknown index yields null.
		public SpinnerModel getModel(int index) {
			
			switch (index) {
				case 0:
					return jSpinnerHour.getModel();
			
				case 1:
					return jSpinnerMin.getModel();
			
				case 2:
					return jSpinnerSec.getModel();
			}
			return null;
		}
		
		// total interval in seconds
		public int getInterval() {
			// For example, 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723.
			return (((Integer)jSpinnerHour.getValue()).intValue() * 3600) +
					(((Integer)jSpinnerMin.getValue()).intValue() * 60) +
					((Integer)jSpinnerSec.getValue()).intValue();
		}

		// Forces 1 second when the total is zero. The resulting seconds change re-enters here with
		// a total of 1, so it stops there.
		protected void setSafeInterval() {
			
			int interval = getInterval();
			if (interval == 0)
				setValue(2,1);
				
		}

			protected void spinnerVerified(OVerifyEvent evt) {
		
			fireVerifyEvent(evt);
		
			}
			

			
			// Once hours reach maxHours, minutes are capped at maxMinutes, and seconds at
			// maxSeconds only when minutes also reach their cap. Below maxHours both caps return
			// to 59.
			public void jSpinnerHourValueChanged(PropertyChangeEvent e) {
		
					setSafeInterval();
		
					// Read after setSafeInterval so that a forced 1 second is seen.
					int hour = ((Integer)jSpinnerHour.getValue()).intValue();
					int min = ((Integer)jSpinnerMin.getValue()).intValue();
					int sec = ((Integer)jSpinnerSec.getValue()).intValue();
					
					SpinnerNumberModel minModel = ((SpinnerNumberModel) jSpinnerMin.getModel());
					SpinnerNumberModel secModel = ((SpinnerNumberModel) jSpinnerSec.getModel());
					
					if (hour >= maxHours) {
				
						minModel.setMaximum(new Integer(maxMinutes));
						if (min >= maxMinutes) {
							
							jSpinnerMin.setValue(new Integer(maxMinutes));
						
							secModel.setMaximum(new Integer(maxSeconds));
							
							if (sec >= maxSeconds) {
								
								jSpinnerSec.setValue(new Integer(maxSeconds));
								
							}
						}
					} else {
						
						minModel.setMaximum(new Integer(59));
						secModel.setMaximum(new Integer(59));
					}
					
					// With hours and minutes both 0, the seconds minimum becomes 1 so the spinner
					// cannot step down to a zero interval. Otherwise 0 seconds is allowed again.
					if (hour == 0 && min == 0) {
						
						secModel.setMinimum(new Integer(1));
						
						if (sec == 0) {
						
							jSpinnerSec.setValue(new Integer(1));
						
						}
					} else {
						
						secModel.setMinimum(new Integer(0));
					
					}
								
					updateIntervals();
					updateDuration();
				
				}
								
			public void jSpinnerMinValueChanged(PropertyChangeEvent e) {

					setSafeInterval();
		
					int hour = ((Integer)jSpinnerHour.getValue()).intValue();
					int min = ((Integer)jSpinnerMin.getValue()).intValue();
					int sec = ((Integer)jSpinnerSec.getValue()).intValue();
					
					SpinnerNumberModel secModel = ((SpinnerNumberModel) jSpinnerSec.getModel());
					
					// Seconds are capped only when both higher parts sit at their maxima.
					if (hour >= maxHours && min >= maxMinutes) {
							
							secModel.setMaximum(new Integer(maxSeconds));
							if (sec >= maxSeconds) {
								jSpinnerSec.setValue(new Integer(maxSeconds));
							}
						
					} else {
						
						secModel.setMaximum(new Integer(59));
						
					}
						
					if (hour == 0 && min == 0) {
						
						secModel.setMinimum(new Integer(1));
						
						if (sec == 0) {
						
							jSpinnerSec.setValue(new Integer(1));
						
						}
					} else {
						
						secModel.setMinimum(new Integer(0));
					
					}
									
					updateIntervals();
					updateDuration();
				
				}
				
			// A seconds change only needs the zero check; its caps are set by the hour and minute
			// handlers.
			public void jSpinnerSecValueChanged(PropertyChangeEvent e) {
				
					setSafeInterval();
								
					updateIntervals();
					updateDuration();

				}
		
			// Spinners that are disabled or not yet built are skipped. Returns true on the first
			// spinner that reports a bad value.
			public boolean getBadSpinnerValue() {
				
				if (jSpinnerHour != null && jSpinnerHour.isEnabled())
					if (jSpinnerHour.getBadSpinnerValue()) 
						return true;
				
				if (jSpinnerMin != null && jSpinnerMin.isEnabled())
					if (jSpinnerMin.getBadSpinnerValue()) 
						return true;
				
				if (jSpinnerSec != null && jSpinnerSec.isEnabled() )
					if (jSpinnerSec.getBadSpinnerValue()) 
						return true;
				
				return false;
				
			}
		
	};
	JPanel intervalContainer = new JPanel();
	ArrayList intervalPanels = new ArrayList();
	JScrollPane intervalScrollPane = new JScrollPane(intervalContainer);
	JButton addIntervalButton = new JButton();
	JLabel durationLabel2 = new JLabel();
	JRadioButton normalLoggingRadio = new JRadioButton();
	JLabel subSecondLoggingLabel = new JLabel();
	JRadioButton subSecondLoggingRadio = new JRadioButton();
	OSpinner subSecondSpinner = new OSpinner();
	SpinnerNumberModel spinnerModel = new SpinnerNumberModel();
	JComboBox hertzComboBox = new JComboBox();
	JLabel modeLabel = new JLabel();
	JLabel intervalTitleLabel = new JLabel();
	JLabel sectionLabel = new JLabel();
	JLabel delayLabel = new JLabel();
	JLabel dateLabel = new JLabel();
	JLabel intervalLabel = new JLabel();
	JLabel startTriggerNoteLabel = new JLabel();
	JRadioButton startNowRadio = new JRadioButton();
	JRadioButton savedTimeButton = new JRadioButton();
	JRadioButton scheduledButton = new JRadioButton();
	JRadioButton delayedButton = new JRadioButton();
	JRadioButton continuousButton = new JRadioButton();
	JPanel buttonPanel = new JPanel();
}
