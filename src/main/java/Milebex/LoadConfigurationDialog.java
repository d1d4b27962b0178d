/*
 * Lets the user load a saved sensor channel from the list of .hcfg files in the configured folder,
 * or from any file picked with Browse. initComponents fills the list and wires the buttons. Load
 * and Browse both end in load, which decodes the file, reattaches the channel and closes the
 * dialog. Callers read confirmed and selectedChannel once the dialog is gone. Cancel leaves
 * confirmed false.
 */
package Milebex;

import RalreVan.OSensorChannel;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lets the user pick a saved sensor channel configuration (.hcfg, written by the configuration
 * window with XMLEncoder) from the configurations folder or elsewhere. When confirmed,
 * selectedChannel holds the loaded channel, attached to the sensor of the channel being
 * configured, or null if the file could not be read.
 */
public class LoadConfigurationDialog extends ODialog
{
    public boolean confirmed = false;
    public OSensorChannel selectedChannel = null;

    HWSConfiguratorDialog configurator;
    OSensorChannel currentChannel;
    String hcfgDirectory;
    /**
     * Kept in step with listModel: list row i shows the name of files.get(i), and the Load button
     * relies on that to map the selected index back to a File.
     */
    ArrayList files = new ArrayList();
    DefaultListModel listModel = new DefaultListModel();
    JList fileList = new JList(listModel);

    public LoadConfigurationDialog(MilebexFrame frame, HWSConfiguratorDialog configurator, String title, boolean modal,
            OSensorChannel currentChannel)
    {
        super(frame, configurator, title, modal);
        this.configurator = configurator;
        this.currentChannel = currentChannel;
    }

    public void initComponents()
    {
        // Without a stored preference the default configurations folder is used.
        hcfgDirectory = parentFrame.getPreferences().get("hcfg_directory", PreferencesDialog.strHCFG_DIRECTORY);
        // If the folder does not exist, files stays empty, the list shows nothing and only Browse
        // can load a configuration.
        if (new File(hcfgDirectory).isDirectory())
            files = OSwingUtilities.findFirstLevelFiles(hcfgDirectory, "hcfg");
        for (int i = 0; i < files.size(); i++)
            listModel.addElement(((File) files.get(i)).getName());
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fileList.setVisibleRowCount(8);
        // Selecting the first row means Enter, through the default button, loads it straight away.
        // An empty list leaves no selection.
        if (listModel.size() > 0)
            fileList.setSelectedIndex(0);

        JButton browseButton = new JButton("Browse...");
        JButton okButton = new JButton(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_LOAD_BUTTON));
        JButton cancelButton = new JButton("Cancel");
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                JFileChooser chooser = new JFileChooser(hcfgDirectory);
                chooser.setFileFilter(new HoboFileFilter(new String[] { "hcfg" }, ".hcfg Files"));
                if (chooser.showOpenDialog(LoadConfigurationDialog.this) == JFileChooser.APPROVE_OPTION)
                    load(chooser.getSelectedFile());
            }
        });
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                int index = fileList.getSelectedIndex();
                // The index is -1 when nothing is selected, for example with an empty list; the
                // click is then ignored and the dialog stays open.
                if (index != -1)
                    load((File) files.get(index));
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                confirmed = false;
                setVisible(false);
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        buttonPanel.add(browseButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
        getRootPane().setDefaultButton(okButton);

        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(new JLabel("Saved configurations:"), makeGridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(topMargin, leftMargin, gap, rightMargin), 0, 0));
        getContentPane().add(new JScrollPane(fileList), makeGridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(gap, leftMargin, gap, rightMargin), 0, 0));
        getContentPane().add(buttonPanel, makeGridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(gap, leftMargin, bottomMargin, rightMargin), 0, 0));
    }

    /** Reads the channel from file and closes the dialog as confirmed. */
    void load(File file)
    {
        // Cleared first so that any failure below leaves null rather than a channel from an
        // earlier call.
        selectedChannel = null;
        try
        {
            XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)));
            Object object;
            try
            {
                object = decoder.readObject();
            }
            finally
            {
                // The decoder is closed even when readObject throws; the exception still reaches
                // the outer catch.
                decoder.close();
            }
            // A file holding some other type leaves selectedChannel null, but the dialog still
            // closes as confirmed.
            if (object instanceof OSensorChannel)
            {
                selectedChannel = (OSensorChannel) object;
                // the file keeps the channel's settings, not its sensor: it is loaded into this one
                selectedChannel.setParentSensor(currentChannel.getParentSensor());
            }
        }
        catch (Exception e)
        {
            // Read and decode errors are only logged here, with no message to the user.
            OSwingUtilities.printStackTrace(e, parentFrame.getOnsetSystem());
        }
        // Set even after a failure, so a caller must check selectedChannel for null as well as
        // confirmed.
        confirmed = true;
        setVisible(false);
        dispose();
    }
}
