package Milebex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

/**
 * One settings row for a state channel: a title label, then name, open and closed text fields.
 */
public class LaunchDialogEvtState$JStateChannelPanel extends JPanel {
    String titleText = null;
    String stateName = "State";
    String stateOpen = "";
    String stateClose = "";
    JLabel titleLabel = new JLabel();
    JTextField stateNameField = new JTextField();
    JTextField stateOpenField = new JTextField();
    JTextField stateCloseField = new JTextField();
    int index;
    JLabel nameLabel = new JLabel("Name:");
    JLabel openLabel = new JLabel("Open:");
    JLabel closedLabel = new JLabel("Closed:");

    private final LaunchDialogEvtState owner;

    public LaunchDialogEvtState$JStateChannelPanel(LaunchDialogEvtState owner, String title,
        String stateName, String stateOpen, String stateClose, int index) {
        super();
        this.owner = owner;
        this.titleText = title;
        // index chooses which pair of logger slots supplies the defaults below.
        this.index = index;

        if (stateName.equals("")) {
            // Each channel owns two slots starting at 8+2*index. For example, index 1 uses
            // property 10 for the name and descriptions 10 and 11 for open and closed. Null
            // arguments throw on equals.
            this.stateName = owner.logger.getEventProperty(8+2*this.index);
        } else {
            this.stateName = stateName;
        }

        if (stateOpen.equals("")) {
            this.stateOpen = owner.logger.getEventDescription(8+2*this.index);
        } else {
            this.stateOpen = stateOpen;
        }

        if (stateClose.equals("")) {
            this.stateClose = owner.logger.getEventDescription(9+2*this.index);
        } else {
            this.stateClose = stateClose;
        }
    }

    public void initComponents(boolean listPanel) {
        // Without listPanel the header labels are hidden, though they still occupy grid row 0.
        if (!listPanel) {
            nameLabel.setVisible(false);
            openLabel.setVisible(false);
            closedLabel.setVisible(false);
        }
        AbstractDocument stateNameDoc = (AbstractDocument)stateNameField.getDocument();
        // The filters are installed before setText, so the initial texts pass through them too.
        stateNameDoc.setDocumentFilter(new DocumentSizeFilter(20));
        AbstractDocument stateOpenDoc = (AbstractDocument)stateOpenField.getDocument();
        stateOpenDoc.setDocumentFilter(new DocumentSizeFilter(20));
        AbstractDocument stateCloseDoc = (AbstractDocument)stateCloseField.getDocument();
        stateCloseDoc.setDocumentFilter(new DocumentSizeFilter(20));
        titleLabel.setVisible(true);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        titleLabel.setText(this.titleText);
        // The width is fixed to owner.labelWidth so titles align with the event rows above.
        titleLabel.setPreferredSize(new Dimension(owner.labelWidth, (int)titleLabel.getPreferredSize().height));
        stateNameField.setVisible(true);
        stateNameField.setText(stateName);
        // Each field's text is preselected so typing replaces the default.
        stateNameField.setSelectionStart(0);
        stateNameField.setSelectionEnd(stateName.length());
        stateNameField.setColumns(owner.nameColumns);
        stateOpenField.setVisible(true);
        stateOpenField.setText(stateOpen);
        stateOpenField.setSelectionStart(0);
        stateOpenField.setSelectionEnd(stateOpen.length());
        stateOpenField.setColumns(owner.valueColumns);
        stateCloseField.setVisible(true);
        stateCloseField.setText(stateClose);
        stateCloseField.setSelectionStart(0);
        stateCloseField.setSelectionEnd(stateClose.length());
        stateCloseField.setColumns(owner.valueColumns);

        this.setLayout(new GridBagLayout());
        this.setBackground(Color.lightGray);
        this.add(nameLabel, ODialog.makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, LaunchDialog.gap),
            0, 0));
        this.add(openLabel, ODialog.makeGridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, LaunchDialog.gap, 0,
            LaunchDialog.gap), 0, 0));
        this.add(closedLabel, ODialog.makeGridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, LaunchDialog.gap, 0,
            LaunchDialog.gap), 0, 0));
        this.add(titleLabel, ODialog.makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, LaunchDialog.gap,
            LaunchDialog.gap, 0), 0, 0));
        this.add(stateNameField, ODialog.makeGridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, LaunchDialog.gap,
            LaunchDialog.gap), 0, 0));
        this.add(stateOpenField, ODialog.makeGridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, LaunchDialog.gap, LaunchDialog.gap,
            LaunchDialog.gap), 0, 0));
        this.add(stateCloseField, ODialog.makeGridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, LaunchDialog.gap, LaunchDialog.gap,
            LaunchDialog.gap), 0, 0));

        // Each field gets its own adapter holding this panel. Open text uses the description
        // adapter; closed text uses the header adapter.
        stateNameField.addFocusListener(new StateChannelPropertyFocusAdapter(this));
        stateOpenField.addFocusListener(new StateChannelDescriptionFocusAdapter(this));
        stateCloseField.addFocusListener(new StateChannelHeaderFocusAdapter(this));
    }

    /**
     * Getters read the live field text and refresh the cached copy.
     */
    public String getStateName() {
        stateName = stateNameField.getText();
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
        stateNameField.setText(this.stateName);
    }

    public String getStateOpen() {
        stateOpen = stateOpenField.getText();
        return stateOpen;
    }

    public void setStateOpen(String stateOpen) {
        this.stateOpen = stateOpen;
        stateOpenField.setText(this.stateOpen);
    }

    public String getStateClose() {
        stateClose = stateCloseField.getText();
        return stateClose;
    }

    public void setStateClose(String stateClose) {
        this.stateClose = stateClose;
        stateCloseField.setText(this.stateClose);
    }
}
