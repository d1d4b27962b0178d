package Milebex;

import RalreVan.OChannel;
import RalreVan.OLaunchParameters;
import RalreVan.OLogger;
import RalreVan.OLoggerUSB;
import RalreVan.OLoggerUSB.OExternalSensor;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

public class LaunchDialog extends ODialog
{
    JPanel intervalContainer = new JPanel();
    ArrayList intervalPanels = new ArrayList();
    JScrollPane intervalScrollPane = new JScrollPane(intervalContainer);
    JRadioButton normalLoggingRadio = new JRadioButton();
    JRadioButton subSecondLoggingRadio = new JRadioButton();
    OSpinner subSecondSpinner = new OSpinner();
    SpinnerNumberModel spinnerModel = new SpinnerNumberModel();
    JComboBox hertzComboBox = new JComboBox();
    JLabel dateLabel = new JLabel();
    MilebexFrame milebexFrame;
    OLogger logger;
    OLaunchParameters launchParameters;

    ArrayList channelCheckBoxes;
    ArrayList sensorComboBoxes;
    int[] externalSensorIndexes;
    boolean[] linearScaledFlags;
    int[] hertzDivisors;

    long[] intervalSamples;

    int intervalCount;
    int maxIntervalCount;
    StatusDialog statusDialog;

    
    static int maxVisibleIntervals = 3;
    static int gap = 3;

  /*
   * This is the event handler for clicking add interval.
   */
    public void jButtonAddNewIntvlActionPerformed(ActionEvent e)
    {
        int totalSamples = 0;

        // Sums every interval except the last one.
        for(int i = 0; i < intervalCount - 1; i++)
        {
            totalSamples += intervalSamples[i];
        }

        if(totalSamples < (getMaxSamples() - 1))//account for last data point
        {
            if(intervalCount < maxIntervalCount)
            {
                // The new interval copies the previous last panel's interval with one sample, and
                // that panel is then cut back to one sample, so only one sample is moved into the
                // new interval.
                JIntervalPanel p = (JIntervalPanel)intervalPanels.get(intervalCount - 1);
                JIntervalPanel lastPanel = addInterval(p.getInterval(),1);	//increment the interval to make sure that there are the correct number of samples
                p.setSample(1);	//reset the interval size
                
                p.resetIntervalUI();
                updateAllIntervalComponents();	//update all of the GUI for the new intervals
                lastPanel.setLastIntervalUI(false);	//this sets the correct UI for non-final intervals

                int h, b, c, f;
                h = 0;
                // Caps the number of panels the pane is sized for at maxVisibleIntervals. Past
                // that, the pane scrolls.
                if(intervalCount >= maxVisibleIntervals)
                    c = maxVisibleIntervals;
                else
                    c = intervalCount;
                JIntervalPanel temp = (JIntervalPanel)intervalPanels.get(0);
                Dimension scrollPanelSize = new Dimension(temp.getPreferredSize());
                double scrollPanelMinHeight = scrollPanelSize.getHeight();
                double dPanelMinHeight = temp.lastIntervalControls.getPreferredSize().getHeight();
                // b is the height of a panel without its last-interval controls, so the pane shows
                // one full panel plus b for each other visible panel. For a panel of 60 with
                // controls of 20 and three visible panels: b = 40, h = 63, f = 63 + 40*2 = 143.
                b = (int)(scrollPanelMinHeight - dPanelMinHeight);
                h = (int)scrollPanelSize.getHeight();

                h += gap;
                f = h + b*(c - 1);
                intervalScrollPane.setPreferredSize(new Dimension((int)intervalScrollPane.getPreferredSize().getWidth(), f));
                // Packs after the preferred size changes so the dialog takes the new height.
                pack();
                
                if(intervalCount > maxVisibleIntervals) //don't attempt to scroll if you don't need to.
                {
                    if(intervalContainer.getParent() instanceof JViewport)
                    {
                        JViewport p1 = (JViewport)intervalContainer.getParent();
                        // A far point moves the view toward the end so the newly added interval is
                        // visible.
                        p1.setViewPosition(new Point(2000,2000));
                    }
                    else
                        milebexFrame.getOnsetSystem().writeLoggingMessage("No Viewport found");
                }
            }
        }
        else
        {
            //warn the user that there are no more samples left
            JOptionPane.showMessageDialog(this, UIMessageLibrary.getMessage(141), UIMessageLibrary.getMessage(140), JOptionPane.WARNING_MESSAGE);
        }
    }

    public void jButtonScaleActionPerformed(ActionEvent e)
    {
        ArrayList scaledChannels = new ArrayList();

        ArrayList channels = launchParameters.getChannels();
        int iNumberOfChannels = launchParameters.getNumberOfChannels();
        boolean atLeastOneScaledSelected = false;
        OLoggerUSB lgrusb = null;
        JCheckBox cb;
        JComboBox scb;
        OChannel c;

        int i = 0;
        int z = 0;
        try
        {
            // Any logger that is not USB leaves the dialog without a message.
            lgrusb = (OLoggerUSB) logger;
        }
        catch(ClassCastException x)
        {
            //You tried to scale something other than a USB Logger.
            return;
        }
        for(int x = 0; x < iNumberOfChannels ; x++)
        {
            c = (OChannel)channels.get(x);
            // Works on clones, so the launch parameters change only when the scale dialog is
            // accepted.
            OChannel clonedChannel = (OChannel)c.clone();
            if((clonedChannel.getChanIdentifier() != 9) &&
               (clonedChannel.getChanIdentifier() != 10)) //do not try to scale anything with an ID of date/time
            {
                // i counts only the non-date/time channels, matching the check boxes. z counts
                // only the external channels, matching the sensor combo boxes.
                // externalSensorIndexes is indexed by channel position x.
                if(i < channelCheckBoxes.size())
                {
                    cb = (JCheckBox)channelCheckBoxes.get(i++);
                    if(clonedChannel.isExternal())
                    {
                        scb = (JComboBox)sensorComboBoxes.get(z++);
                        int selIdx = scb.getSelectedIndex();
                        if(cb.isSelected() && clonedChannel.isChannelRaw())
                        {
                            // Scaling is reset only when the selected sensor differs from the
                            // stored one, so existing scaling survives reopening.
                            if(selIdx != externalSensorIndexes[x])
                            {
                                //reset the scaling parameters for this channel
                                externalSensorIndexes[x] = selIdx;
                                resetScalingParameters(clonedChannel);
                            }
                            scaledChannels.add(clonedChannel);
                            atLeastOneScaledSelected = true;
                        }
                    }
                }
            }
        }
        
        // Lists each scalable sensor name on its own line in the warning.
        if(atLeastOneScaledSelected == false)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(UIMessageLibrary.getMessage(100));
            OExternalSensor sensors[] = lgrusb.getExternalSensorArray();
            for(int x = 0; x < sensors.length; x++)
            {
                if(sensors[x].isScalable())
                    sb.append("<BR><I>" + sensors[x].getName());
            }

            JOptionPane.showMessageDialog(this, sb.toString(), UIMessageLibrary.getMessage(101), JOptionPane.WARNING_MESSAGE);
            return;
        }
        ScaleRawDialog scaleDialog = new ScaleRawDialog(milebexFrame, this, true, scaledChannels);
        scaleDialog.initComponents();
        scaleDialog.showWindow(false);
        if (scaleDialog.accepted)
        {
            // scaledChannels were collected in channel order, so each search resumes after the
            // last match and each channel is replaced at most once.
            int k = 0;	//index to run through the array of channels to scale
            for (int j = 0; j < scaledChannels.size(); j++)
            {
                c = (OChannel)scaledChannels.get(j);
                // linearScaledFlags is indexed by channel number, not by list position.
                linearScaledFlags[c.getChannelNumber()] = c.isLinearScaled();	//store whether this channel is linearly scaled
                for(int chn = k; chn < iNumberOfChannels; chn++)
                {
                    OChannel chk = launchParameters.getChannel(chn);
                    if(chk.getChannelNumber() == c.getChannelNumber())
                    {
                        channels.set(chn, c);
                        k = chn + 1;
                        break;
                    }
                }
            }
            updateChannelAttrs();
        }
    }
    
 /*
  * Determine if the selected start has enough memory to be logged.
  */
    public void jSpinnerDateStateChanged(ChangeEvent e)             
    {                                               
        checkMaxDelay();
    }

        
    public void jSpinnerTimeStateChanged(ChangeEvent e)                          
    {                                               
        checkMaxDelay();
    }
    
    public void jButtonHelpActionPerformed(ActionEvent e)
    {
        milebexFrame.showWebHelp(getHelpWebPage());
    }
    
    public void jButtonStatusActionPerformed(ActionEvent e)
    {
        // A dialog whose stop was requested is replaced rather than brought to the front.
        if(statusDialog == null)
        	statusDialog = milebexFrame.getLoggerStatus(this, false);
        else if(!statusDialog.stopRequested)
            statusDialog.toFront();
        else	//a previous iteration of status dialog has exited
        	statusDialog = milebexFrame.getLoggerStatus(this, false);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    public void jrbNormalLoggingActionPerformed(ActionEvent e)
    {
        if(normalLoggingRadio.isSelected())
        {
            enableLoggingModeComponents(true);
            updateIntervals();
            updateDuration();
        }
    }

    public void jrbSubSecondLoggingActionPerformed(ActionEvent e)
    {
        if(subSecondLoggingRadio.isSelected())
        {
            enableLoggingModeComponents(false);
            updateIntervals();
            updateDuration();
        }
    }

    public void jSpinnerSubSecondValueChanged(PropertyChangeEvent e)
    {
        // Reads the value through Number so any numeric spinner value type works.
        double hz = ((Number)subSecondSpinner.getValue()).doubleValue();
        updateHertz(hz);
        updateIntervals();
        updateDuration();
    }

    public void jcbSubSecondHertzActionPerformed(ActionEvent e)
    {
        int idx = hertzComboBox.getSelectedIndex();
        // Index 0 has no divisor, so entry idx uses hertzDivisors[idx-1]. The spinner receives
        // 1/divisor: a divisor of 4 gives 0.25.
        if(idx > 0)
        {
            spinnerModel.setValue(new Double(1.0d /(double)hertzDivisors[idx-1]));
        }
    }
    
    //lets other classes in the package run the private helpers
    static void invokeE(LaunchDialog pInstance)
    {
        pInstance.updateStartButtonState();
    }
    static void invokeD(LaunchDialog pInstance)
    {
        pInstance.updateStartTime();
    }

}//end LaunchDialog class
