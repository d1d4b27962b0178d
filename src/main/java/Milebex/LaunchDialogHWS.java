package Milebex;

import RalreVan.OChannel;
import RalreVan.OException;
import RalreVan.OLoggerOSER;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The launch window for weather-station (HWS) loggers: the common launch window, plus a location
 * for each logger channel, entered in SetLocationDialog. The common window itself treats this
 * kind specially: the saved-time start is always offered, and Cancel closes the logger
 * connection.
 */
public class LaunchDialogHWS extends LaunchDialog
{
    /** The channels that can take a location, in the order of locationChannelBox. */
    ArrayList locationChannels = new ArrayList();
    JComboBox locationChannelBox = new JComboBox();
    JButton setLocationButton = new JButton();

    public LaunchDialogHWS(MilebexFrame frame, Boolean modal)
    {
        super(frame, modal);
    }

    /**
     * Reads the logger's state and its sensor channels, builds the common launch window, then a
     * row to pick a channel and set its location. A logger that cannot be reached ends in the
     * connection error message.
     */
    public void initComponents() throws Exception
    {
        OLoggerOSER oserLogger = (OLoggerOSER) milebexFrame.getOLogger();
        try
        {
            oserLogger.readLoggerStatus();
            oserLogger.setUpChannelsFromLogger(false);
        }
        catch (OException e)
        {
            oserLogger.closeLoggerConnection();
            JOptionPane.showMessageDialog(milebexFrame, e.getMessage(), "Launch", JOptionPane.ERROR_MESSAGE);
            throw e;
        }
        super.initComponents();

        for (int i = 0; i < launchParameters.getNumberOfChannels(); i++)
        {
            OChannel c = launchParameters.getChannel(i);
            int id = c.getChanIdentifier();
            // the channels that have a check box in the channel list
            if (!c.isReal() || id == 0 || id == 9 || id == 10)
                continue;
            locationChannels.add(c);
            locationChannelBox.addItem(channelText(c));
        }
        if (locationChannels.isEmpty())
            return;

        setLocationButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.SET_LOCATION_BUTTON));
        setLocationButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonSetLocationActionPerformed();
            }
        });
        JPanel panel = getCustomPanel(0);
        panel.removeAll();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, gap, 0));
        panel.setBackground(null);
        panel.add(locationChannelBox);
        panel.add(setLocationButton);
        panel.setVisible(true);
        JLabel label = getCustomLabel(0);
        label.setText("Location:");
        label.setVisible(true);
        pack();
    }

    /** "n) description", followed by the location when one is set. */
    String channelText(OChannel c)
    {
        String text = (c.getChannelNumber() + 1) + ") " + c.getLongDescription();
        if (c.getLocation() != null && !c.getLocation().equals(""))
            text += " (Loc: " + c.getLocation() + ")";
        return text;
    }

    public void jButtonSetLocationActionPerformed()
    {
        int index = locationChannelBox.getSelectedIndex();
        if (index < 0)
            return;
        OChannel c = (OChannel) locationChannels.get(index);
        SetLocationDialog dialog = new SetLocationDialog(c);
        dialog.showWindow(true);
        // show the new location in the list
        locationChannelBox.insertItemAt(channelText(c), index);
        locationChannelBox.removeItemAt(index + 1);
        locationChannelBox.setSelectedIndex(index);
    }

    /**
     * Asks for the location of one channel: the logger's serial number and the channel are shown,
     * OK (or Enter in the field) stores the text as the channel's location.
     */
    class SetLocationDialog extends ODialog
    {
        OChannel channel;
        JTextField locationField = new JTextField(20);
        JButton locationOKButton = new JButton();
        JButton locationCancelButton = new JButton();

        SetLocationDialog(OChannel channel)
        {
            super(milebexFrame, LaunchDialogHWS.this,
                    UIMessageLibrary.getMessage(UIMessageLibrary.SET_LOCATION_TITLE), true);
            this.channel = channel;

            locationField.setText(channel.getLocation() == null ? "" : channel.getLocation());
            locationField.selectAll();
            locationField.addKeyListener(new SetLocationEnterKeyAdapter(this));
            locationOKButton.setText("OK");
            locationOKButton.setToolTipText(UIMessageLibrary.getMessage(UIMessageLibrary.LAUNCH_SET_LOCATION_OK_TOOLTIP));
            locationOKButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jButtonOKActionPerformed();
                }
            });
            locationCancelButton.setText("Cancel");
            locationCancelButton.setToolTipText(UIMessageLibrary.getMessage(UIMessageLibrary.LAUNCH_SET_LOCATION_CANCEL_TOOLTIP));
            locationCancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });

            JPanel buttons = new JPanel();
            buttons.add(locationCancelButton);
            buttons.add(locationOKButton);
            getContentPane().setLayout(new GridBagLayout());
            getContentPane().add(new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.SET_LOCATION_SERIAL)),
                    makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                    new Insets(topMargin, leftMargin, gap, gap), 0, 0));
            getContentPane().add(new JLabel(device.getSerialNumber()),
                    makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(topMargin, gap, gap, rightMargin), 0, 0));
            getContentPane().add(new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.SET_LOCATION_CHANNEL)),
                    makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                    new Insets(gap, leftMargin, gap, gap), 0, 0));
            getContentPane().add(new JLabel((channel.getChannelNumber() + 1) + ") " + channel.getLongDescription()),
                    makeGridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(gap, gap, gap, rightMargin), 0, 0));
            getContentPane().add(locationField,
                    makeGridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(gap, leftMargin, gap, rightMargin), 0, 0));
            getContentPane().add(buttons,
                    makeGridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                    new Insets(gap, leftMargin, bottomMargin, rightMargin), 0, 0));
        }

        public void jButtonOKActionPerformed()
        {
            channel.setLocation(locationField.getText().trim());
            dispose();
        }
    }
}
