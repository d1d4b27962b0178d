/*
 * A modal choice of excitation mode for one sensor channel. initComponents reads the channel's
 * warm-up pair, selects the matching radio button and lays out the controls. The spinners are
 * enabled only while the warm-up button is selected. OK writes the pair back to the channel: 0/0
 * for none, -1/0 for continuous, or the spinner values for a warm up. Cancel closes the dialog
 * without touching the channel.
 */
package Milebex;

import RalreVan.OSensorChannel;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpinnerNumberModel;

/**
 * Sets a sensor channel's excitation power: none, a warm up before each sample (seconds and
 * milliseconds, at least 5 ms), or continuous (warm up -1). OK writes it to the channel.
 */
public class ExcitationPowerDialog extends ODialog
{
    HWSConfiguratorDialog configurator;
    OSensorChannel channel;

    JRadioButton noneButton = new JRadioButton("None");
    JRadioButton warmUpButton = new JRadioButton(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_EXCITATION_WARM_UP));
    JRadioButton continuousButton = new JRadioButton(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_EXCITATION_CONTINUOUS));
    /**
     * Seconds range from 0 to 120 and milliseconds from 0 to 999, both in steps of 1.
     */
    OSpinner secondsSpinner = new OSpinner(new SpinnerNumberModel(0, 0, 120, 1));
    OSpinner msSpinner = new OSpinner(new SpinnerNumberModel(0, 0, 999, 1));

    public ExcitationPowerDialog(HWSConfiguratorDialog configurator, MilebexFrame frame, JDialog owner, boolean modal,
            OSensorChannel channel)
    {
        super(frame, owner, UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_EXCITATION_TITLE), modal);
        this.configurator = configurator;
        this.channel = channel;
    }

    public void initComponents()
    {
        ButtonGroup group = new ButtonGroup();
        group.add(noneButton);
        group.add(warmUpButton);
        group.add(continuousButton);
        // A warm up of -1 marks continuous power, and 0 seconds with 0 ms means none. Any other
        // pair is a timed warm up.
        int warmUp = channel.getWarmUp();
        if (warmUp == -1)
            continuousButton.setSelected(true);
        else if (warmUp == 0 && channel.getSubWarmUp() == 0)
            noneButton.setSelected(true);
        else
        {
            warmUpButton.setSelected(true);
            // Seconds are capped at the seconds spinner's maximum, so a stored value of 300 is
            // shown as 120. Pressing OK then saves 120.
            secondsSpinner.setValue(new Integer(Math.min(warmUp, 120)));
            msSpinner.setValue(new Integer(channel.getSubWarmUp()));
        }
        // One listener is shared by all three buttons, so every mode change re-evaluates whether
        // the spinners are enabled.
        ActionListener modeListener = new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                updateComponents();
            }
        };
        noneButton.addActionListener(modeListener);
        warmUpButton.addActionListener(modeListener);
        continuousButton.addActionListener(modeListener);
        // setSelected above fires no action event, so the spinners' enabled state for the
        // preselected mode is set here once.
        updateComponents();

        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                jButtonOKActionPerformed();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
                dispose();
            }
        });
        // The warm-up radio button shares a row with its two spinners and their unit labels.
        JPanel warmUpPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, gap, 0));
        warmUpPanel.add(warmUpButton);
        warmUpPanel.add(secondsSpinner);
        warmUpPanel.add(new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_EXCITATION_SECONDS)));
        warmUpPanel.add(msSpinner);
        warmUpPanel.add(new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_EXCITATION_MS)));
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
        // Pressing Enter in the dialog triggers OK and its validation.
        getRootPane().setDefaultButton(okButton);

        // A single grid column, with rows 0 to 4: heading, none, warm up, continuous and buttons.
        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_EXCITATION_USED)),
                makeGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(topMargin, leftMargin, gap, rightMargin), 0, 0));
        getContentPane().add(noneButton, makeGridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(gap, leftMargin, gap, rightMargin), 0, 0));
        getContentPane().add(warmUpPanel, makeGridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(gap, leftMargin, gap, rightMargin), 0, 0));
        getContentPane().add(continuousButton, makeGridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(gap, leftMargin, gap, rightMargin), 0, 0));
        getContentPane().add(buttonPanel, makeGridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(gap, leftMargin, bottomMargin, rightMargin), 0, 0));
    }

    void updateComponents()
    {
        secondsSpinner.setEnabled(warmUpButton.isSelected());
        msSpinner.setEnabled(warmUpButton.isSelected());
    }

    void jButtonOKActionPerformed()
    {
        if (noneButton.isSelected())
        {
            channel.setWarmUp(0);
            channel.setSubWarmUp(0);
        }
        else if (continuousButton.isSelected())
        {
            channel.setWarmUp(-1);
            channel.setSubWarmUp(0);
        }
        else
        {
            int seconds = ((Number) secondsSpinner.getValue()).intValue();
            int ms = ((Number) msSpinner.getValue()).intValue();
            // A timed warm up must be at least 5 ms, and both spinners must report a good value.
            // For example, 0 s 4 ms is rejected, while 0 s 5 ms and 1 s 0 ms are accepted.
            if (secondsSpinner.getBadSpinnerValue() || msSpinner.getBadSpinnerValue() || (seconds == 0 && ms < 5))
            {
                JOptionPane.showMessageDialog(this, UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_EXCITATION_INVALID),
                        UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_EXCITATION_INVALID_TITLE), JOptionPane.ERROR_MESSAGE);
                // Returning here leaves the dialog open with the channel unchanged, so the user
                // can correct the values.
                return;
            }
            channel.setWarmUp(seconds);
            channel.setSubWarmUp(ms);
        }
        // The dialog closes only after the channel has been written.
        setVisible(false);
        dispose();
    }

    /** Shows the dialog over the configuration window; returns when it closes. */
    public void showWindow()
    {
        showWindow(true);
    }
}
