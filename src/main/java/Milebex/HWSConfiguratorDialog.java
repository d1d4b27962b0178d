/*
 * Edits one sensor channel's measured property, units, part number, raw-to-scaled range and
 * excitation setting, then sends the result to the connected logger. The constructor calls
 * setupDialog, which builds new combo boxes for several fields, fills every widget from the
 * channel through initializeFields and registers the listeners; only then does the constructor lay
 * the widgets out and show the window. Every action works on the shared channel field:
 * getUserSelections copies the widgets into it, configureSensor checks it and passes it to the
 * logger, Save writes it out with XMLEncoder, and Load swaps in a stored channel and refills the
 * widgets. User-added properties and units persist in Preferences as "|"-delimited lists, with one
 * pair of keys per module family.
 */
package Milebex;

import Graphing.ULGHelp;

import RalreVan.OLogger;
import RalreVan.OLoggerSF22;
import RalreVan.OLoggerUF769;
import RalreVan.OSensorChannel;
import RalreVan.PartNumberValue;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

/**
 * Dialog that configures the module, and sets which
 * values are used for the different units
 */
public class HWSConfiguratorDialog extends ODialog {

    /**
     * Reference to this dialog kept for the anonymous listeners, which pass it to the input and
     * excitation dialogs alongside HWSConfiguratorDialog.this.
     */
    HWSConfiguratorDialog self = this;
    /**
     * Gap in pixels used for every inset in the layout, taken from the inherited spacing value.
     */
    int strutInterval = spacing;
    /**
     * Logger obtained from the frame; configureSensor picks the configure call by its concrete
     * type, and the preference methods write their log messages through its system object.
     */
    OLogger logger;

    // The parent JFrame
    MilebexFrame frame;
    // The parent JDialog
    JDialog parentDialog;

    /**
     * The channel being edited. Listeners and methods read and write it directly, and a confirmed
     * Load replaces it with the loaded channel, so code must fetch it from this field each time
     * rather than keep an older reference.
     */
    OSensorChannel channel;
    /**
     * Set true by Cancel and by the window close box; the closing paths in configureSensor leave
     * it false.
     */
    boolean closed = false;
    /**
     * Index restored when a "Custom..." property entry is cancelled; ordinary selections keep it
     * current. Example: with "Current" selected at index 1, choosing "Custom..." and cancelling
     * reselects index 1.
     */
    int lastPropertyIndex = 0;
    /**
     * Same role as lastPropertyIndex, for the unit combo box.
     */
    int lastUnitIndex = 0;
    

    //--------------------------------------------------------------------------
    //
    //  Custom JComponents for Sensor Panel
    //
    //--------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc=" UI Variables ">
    JLabel sensorNameLabel = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_PRODUCT));
    JLabel sensorNameValueLabel = new JLabel();
    JLabel firmwareLabel = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_FIRMWARE_VERSION));
    JLabel firmwareValueLabel = new JLabel();
    JLabel serialNumberLabel = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_SERIAL_NUMBER));
    JLabel serialNumberValueLabel = new JLabel();
    JLabel subsensorLabel = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_CHANNEL_NUMBER));
    JLabel subsensorValueLabel = new JLabel();
    JLabel propertyLabel = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_MEASURED_PROPERTY));
    /**
     * The property, unit, part-number and measurement-type boxes are placeholders: setupDialog
     * builds new boxes and assigns them to these fields before the constructor adds them to the
     * panels, so layout and listeners act on the replacements.
     */
    JComboBox propertyComboBox = new JComboBox();
    JLabel unitLabel = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_MEASURED_UNITS));
    JComboBox unitComboBox = new JComboBox();
    JLabel partNumberLabel = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_ONSET_PART_NUMBER));
    /**
     * When the channel offers no parts, this placeholder is kept and hidden, and its visibility
     * then decides whether part logic runs in setupDialog, initializeFields and getUserSelections.
     */
    JComboBox partNumberComboBox = new JComboBox();
    JButton excitationPowerButton = new JButton(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_EXCITATION_POWER));
    JLabel excitationLabel = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_EXCITATION_POWER_CURRENTLY));
    JLabel excitationPowerLabel = new JLabel();
    /**
     * Starts empty; setupDialog either replaces it with a captioned label or hides it, depending
     * on how many native unit options the channel reports.
     */
    JLabel measurementTypeLabel = new JLabel();
    JComboBox measurementTypeComboBox = new JComboBox();
    /**
     * "Custom..." must stay the last entry of both arrays: findAndSelectInComboBox inserts new
     * entries before the last item, and the listeners treat selecting this exact text as a request
     * for user input.
     */
    String propertyOptions[] = { "Voltage", "Current", "Custom..."};
    String unitOptions[] = { "V", "mV", "A", "mA", "Custom..."};

    /**
     * The transfer-function row is hidden in setupDialog, and nothing in this class makes it
     * visible again.
     */
    JLabel customUnitLabel = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_TRANSFER_FUNCTION));
    JComboBox customUnitComboBox = new JComboBox();

    //--------------------------------------------------------------------------
    //
    //  Custom JComponents for Calibration Panel
    //
    //--------------------------------------------------------------------------
            
    JLabel lowHeaderLabel = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_RAW));
    JLabel highHeaderLabel = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_SCALED));
    JLabel nativeUnitsLabel  = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_UNITS));
    /**
     * Shows the channel's native unit for the selected measurement type; the measurement-type
     * listener and initializeFields keep it in step with that box's index.
     */
    JLabel nativeUnitsValueLabel = new JLabel();
    /**
     * Receives the chosen unit text from the unit listener and from initializeFields.
     */
    JLabel measurementUnitsLabel = new JLabel();
    JLabel nativeLowLabel = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_VALUE1));
    /**
     * Raw low and high inputs. initializeFields gives them new number models, bounded by the
     * channel's gain limit, each time it runs, and their bad-value flags block OK and Save.
     */
    OSpinner nativeLowSpinner = new OSpinner();
    JLabel nativeLowUnitLabel = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_EQUALS));
    JLabel nativeHighLabel = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_VALUE2));
    OSpinner nativeHighSpinner = new OSpinner();
    JLabel nativeHighUnitLabel = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_EQUALS));
    /**
     * Scaled low and high values. initializeFields sets their format and limits, and
     * getUserSelections copies them into the channel's measurement, user and display ranges.
     */
    JFormattedTextField measurementLowField = new JFormattedTextField(new NumberFormatter());
    JFormattedTextField measurementHighField = new JFormattedTextField(new NumberFormatter());

    //--------------------------------------------------------------------------
    //
    //  Custom Buttons for the Configurator 
    //
    //--------------------------------------------------------------------------

    JButton helpButton = new JButton(UIMessageLibrary.getMessage(UIMessageLibrary.HELP_BUTTON));
    JButton cancelButton = new JButton(UIMessageLibrary.getMessage(UIMessageLibrary.CANCEL_BUTTON));
    JButton saveButton = new JButton(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_SAVE_BUTTON));
    JButton loadButton = new JButton(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_LOAD_BUTTON));
    /**
     * Labelled as Send: it runs configureSensor, which passes the channel to the logger.
     */
    JButton okButton = new JButton(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_SEND_BUTTON));

    //--------------------------------------------------------------------------
    //
    //  Other UI Pieces
    //
    //--------------------------------------------------------------------------
    
    JPanel sensorPanel = new JPanel();
    /**
     * Scaling panel that pairs the raw range with the scaled range.
     */
    JPanel rangePanel = new JPanel();
    JPanel dateTimePanel = new JPanel();

    //</editor-fold>
    
    ArrayList pendingChannels = new ArrayList();
        
    //--------------------------------------------------------------------------
    //
    //  Constructor
    //
    //--------------------------------------------------------------------------

    /**
     * Display the dialog so that the user can change the selection values
     * @param onsetFrame The parent JFrame
     * @param parentDialog The parent JDialog (This class is a JDialog itself)
     * @param modal Modal or not Modal.
     * @param status The OSensorChannel that we are going to be displaying
     * values for.
     * @param channels The channels still waiting to be configured after this one.
     * @throws java.awt.HeadlessException Thrown if this application is executed
     * without a GUI.
     */    
    public HWSConfiguratorDialog(MilebexFrame onsetFrame,
                                 JDialog parentDialog,
                                 boolean modal,
                                 OSensorChannel status,
                                 ArrayList channels) throws HeadlessException {
        // ODialog receives the owner frame, the parent dialog, the localized title and the
        // modality.
        super(onsetFrame, parentDialog, UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_MODULE_TITLE), modal);
    
        channel = status; // Grab this channels status;
        frame = onsetFrame;
        this.parentDialog = parentDialog;
        frame.getPreferences();
        
        logger = frame.getOLogger();
        // The list is not copied, so removals made by this dialog are seen by whoever passed it
        // in.
        pendingChannels = channels;
        
        // setupDialog must run before the panel additions below, because it assigns new combo
        // boxes and labels to the fields those additions use. A failure inside it is only printed,
        // and construction goes on with whatever it had set up by then.
        try {
            this.setupDialog();
        } catch (Exception e) {
            OSwingUtilities.printStackTrace(e,onsetFrame.m_OSystem);
        }

        
        int ai = strutInterval;
        // Module panel grid: captions in column 0 aligned right, values in column 1 spanning two
        // columns aligned left. Rows 0 to 8 hold product, firmware, serial number, channel, part
        // number, property, excitation, excitation button and measurement type.
        sensorPanel.add(sensorNameLabel,
                        makeGridBagConstraints(0, 0, 1, 1, 0, 0,
                                               GridBagConstraints.EAST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        sensorPanel.add(sensorNameValueLabel,
                        makeGridBagConstraints(1, 0, 2, 1, 0, 0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        sensorPanel.add(firmwareLabel,
                        makeGridBagConstraints(0, 1, 1, 1, 0, 0,
                                               GridBagConstraints.EAST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        sensorPanel.add(firmwareValueLabel,
                        makeGridBagConstraints(1, 1, 2, 1, 0, 0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        sensorPanel.add(serialNumberLabel,
                        makeGridBagConstraints(0, 2, 1, 1, 0, 0,
                                               GridBagConstraints.EAST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        sensorPanel.add(serialNumberValueLabel,
                        makeGridBagConstraints(1, 2, 2, 1, 0, 0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        sensorPanel.add(subsensorLabel,
                        makeGridBagConstraints(0, 3, 1, 1, 0, 0,
                                               GridBagConstraints.EAST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        sensorPanel.add(subsensorValueLabel,
                        makeGridBagConstraints(1, 3, 2, 1, 0, 0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        // Added even when the part list is empty; setupDialog has then hidden the label and box,
        // so the row takes no space.
        sensorPanel.add(partNumberLabel,
                        makeGridBagConstraints(0, 4, 1, 1, 0, 0,
                                               GridBagConstraints.EAST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        sensorPanel.add(partNumberComboBox,
                        makeGridBagConstraints(1, 4, 2, 1, 0, 0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        sensorPanel.add(propertyLabel,
                        makeGridBagConstraints(0, 5, 1, 1, 0, 0,
                                               GridBagConstraints.EAST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        sensorPanel.add(propertyComboBox,
                        makeGridBagConstraints(1, 5, 2, 1, 0, 0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        // The excitation caption and its current value share row 6, and the button sits alone in
        // row 7 under the value; initializeFields hides all three for module type 2.
        sensorPanel.add(excitationLabel,
                        makeGridBagConstraints(0, 6, 1, 1, 0, 0,
                                               GridBagConstraints.EAST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        sensorPanel.add(excitationPowerLabel,
                        makeGridBagConstraints(1, 6, 1, 1, 0, 0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
		sensorPanel.add(excitationPowerButton,
                        makeGridBagConstraints(1, 7, 1, 1, 0, 0,
                        		               GridBagConstraints.WEST,
                        		               GridBagConstraints.NONE,
                        		               new Insets(ai, ai, ai, ai),
											   0,0));
        // Whichever label setupDialog left in the field is added here; it is visible with a
        // caption only when the channel has more than one native unit option.
        sensorPanel.add(measurementTypeLabel,
                        makeGridBagConstraints(0, 8, 1, 1, 0, 0,
                                               GridBagConstraints.EAST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        sensorPanel.add(measurementTypeComboBox,
                        makeGridBagConstraints(1, 8, 1, 1, 0, 0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));

        // Scaling panel columns: 0 for captions, 1 for raw values, 2 for the "=" labels and 3 for
        // scaled values. Row 0 holds the hidden transfer-function row, and row 1 holds the bold
        // raw and scaled headers.
        rangePanel.add(customUnitLabel,
                        makeGridBagConstraints(0, 0, 2, 1, 0, 0,
                                               GridBagConstraints.EAST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        rangePanel.add(customUnitComboBox,
                        makeGridBagConstraints(2, 0, 2, 1, 0, 0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));

        rangePanel.add(lowHeaderLabel,
                        makeGridBagConstraints(1, 1, 1, 1, 0, 0,
                                               GridBagConstraints.CENTER,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        
        rangePanel.add(highHeaderLabel,
                        makeGridBagConstraints(3, 1, 1, 1, 0, 0,
                                               GridBagConstraints.CENTER,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        rangePanel.add(nativeUnitsLabel,
                        makeGridBagConstraints(0, 2, 1, 1, 0, 0,
                                               GridBagConstraints.EAST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        // Row 2 places the native unit opposite the selectable scaled unit, so each row below
        // reads as a raw value in native units equal to a scaled value in the chosen units.
        rangePanel.add(nativeUnitsValueLabel,
                       makeGridBagConstraints(1, 2, 1, 1, 0, 0,
                                              GridBagConstraints.CENTER,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(ai, ai, ai, ai),
											   0,0));
        rangePanel.add(unitComboBox,
                       makeGridBagConstraints(3, 2, 1, 1, 0, 0,
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(ai, ai, ai, ai),
											   0,0));
        rangePanel.add(nativeLowLabel,
                        makeGridBagConstraints(0, 3, 1, 1, 0, 0,
                                               GridBagConstraints.EAST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        // Row 3 maps raw low to scaled low; row 4 maps raw high to scaled high.
        rangePanel.add(nativeLowSpinner,
                       makeGridBagConstraints(1, 3, 1, 1, 0, 0,
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(ai, ai, ai, ai),
											   0,0));
        rangePanel.add(nativeLowUnitLabel,
                       makeGridBagConstraints(2, 3, 1, 1, 0, 0,
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.NONE,
                                              new Insets(ai, ai, ai, ai),
											   0,0));
        rangePanel.add(measurementLowField,
                        makeGridBagConstraints(3, 3, 1, 1, 0, 0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        rangePanel.add(nativeHighLabel,
                        makeGridBagConstraints(0, 4, 1, 1, 0, 0,
                                               GridBagConstraints.EAST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        rangePanel.add(nativeHighSpinner,
                        makeGridBagConstraints(1, 4, 1, 1, 0, 0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        rangePanel.add(nativeHighUnitLabel,
                        makeGridBagConstraints(2, 4, 1, 1, 0, 0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(ai, ai, ai, ai),
											   0,0));
        rangePanel.add(measurementHighField,
                        makeGridBagConstraints(3, 4, 1, 1, 0, 0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(ai, ai, ai, ai),
											   0,0));

		// Content pane: the module panel spans five columns in row 0, the scaling panel spans them
		// in row 1, and the five buttons take one column each in row 2.
		getContentPane().add(sensorPanel,
                             makeGridBagConstraints(0, 0, 5, 1, 0, 0,
                                                    GridBagConstraints.WEST,
                                                    GridBagConstraints.HORIZONTAL,
                                                    new Insets(0, ai, ai, ai),
                                                    0,0));
        getContentPane().add(rangePanel,
                             makeGridBagConstraints(0, 1, 5, 1, 0, 0,
                                                    GridBagConstraints.WEST,
                                                    GridBagConstraints.HORIZONTAL,
                                                    new Insets(ai, ai, ai, ai),
                                                    0,0));
        // From left to right the buttons are Help, Cancel, Load, Save and Send. Help drops its
        // left inset and Send its right inset, so the row lines up with the panels above.
        getContentPane().add(helpButton,
                             makeGridBagConstraints(0, 2, 1, 1, 0, 0,
                                                    GridBagConstraints.EAST,
                                                    GridBagConstraints.NONE,
                                                    new Insets(ai, 0, 0, ai),
                                                    0,0));
		getContentPane().add(cancelButton,
                             makeGridBagConstraints(1, 2, 1, 1, 0, 0,
                                                    GridBagConstraints.EAST,
                                                    GridBagConstraints.NONE,
                                                    new Insets(ai, ai, 0, ai),
                                                    0,0));
		getContentPane().add(loadButton,
                             makeGridBagConstraints(2, 2, 1, 1, 0, 0,
                                                    GridBagConstraints.EAST,
                                                    GridBagConstraints.NONE,
                                                    new Insets(ai, ai, 0, ai),
                                                    0,0));
        getContentPane().add(saveButton,
                             makeGridBagConstraints(3, 2, 1, 1, 0, 0,
                                                    GridBagConstraints.EAST,
                                                    GridBagConstraints.NONE,
                                                    new Insets(ai, ai, 0, ai),
                                                    0,0));
        getContentPane().add(okButton,
                             makeGridBagConstraints(4, 2, 1, 1, 0, 0,
                                                    GridBagConstraints.EAST,
                                                    GridBagConstraints.NONE,
                                                    new Insets(ai, ai, 0, 0),
                                                    0,0));
        // Comes last, so the window opens with every widget already added.
        showWindow(true); // Show the window. Also validate the dialog.    
    }
    
    //--------------------------------------------------------------------------
    //
    //  Channel Independent Panel Setup
    //
    //--------------------------------------------------------------------------
	
    /**
     * Setup the components for this dialog and add listeners
     *
     * @throws Exception
     */
    private void setupDialog() throws Exception {
        // The constructor's additions pass GridBagConstraints, so these layouts must be in place
        // before they run.
        getContentPane().setLayout(new GridBagLayout());
        sensorPanel.setLayout(new GridBagLayout());
        rangePanel.setLayout(new GridBagLayout());
        sensorPanel.setBorder(OSwingUtilities.createTitledBorder(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_MODULE_INFO)));
        rangePanel.setBorder(OSwingUtilities.createTitledBorder(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_SCALING_PARAMS)));

        // Bold headers and unit labels.
        lowHeaderLabel.setFont(lowHeaderLabel.getFont().deriveFont(Font.BOLD));
        highHeaderLabel.setFont(highHeaderLabel.getFont().deriveFont(Font.BOLD));
        nativeLowUnitLabel.setFont(nativeLowUnitLabel.getFont().deriveFont(Font.BOLD));
        nativeHighUnitLabel.setFont(nativeHighUnitLabel.getFont().deriveFont(Font.BOLD));

        // Ten columns give both scaled fields the same width whatever their content.
        measurementLowField.setColumns(10);
        measurementHighField.setColumns(10);
        
        customUnitLabel.setVisible(false);
        customUnitComboBox.setVisible(false);
        
        ArrayList partNumberValues;
        // The assignment inside the test keeps the list for the constructor call below. A null or
        // empty list keeps the placeholder box and hides it together with its label.
        if((partNumberValues = channel.getPartNumberValues()) != null 
            && partNumberValues.size() != 0){
            // The new box holds the PartNumberValue objects themselves, so later code casts
            // selected items back to PartNumberValue. It is visible by default, which is how the
            // rest of the class tells that parts exist.
            partNumberComboBox = new JComboBox(partNumberValues.toArray());
        }
        else{
            partNumberComboBox.setVisible(false);
            partNumberLabel.setVisible(false);
        }
        // Read-only facts. The firmware number goes through Float.toString, so 1.5f is shown as
        // "1.5".
        sensorNameValueLabel.setText(channel.getParentSensor().getDescription());
        firmwareValueLabel.setText(Float.toString(channel.getFirmware()));
        serialNumberValueLabel.setText(channel.getSerialNumber());
        subsensorValueLabel.setText(Integer.toString(channel.getSubsensorNumber()));
        
        //--------------------------------------
        // Update the local variable store..
        // Property & Unit fields
        //--------------------------------------
        
        propertyComboBox = new JComboBox(propertyOptions);
        String userDef[] = getUserDefinedProperties();
        for(int i = 0; i < userDef.length; i++){
            if(userDef[i] != null && !userDef.equals("")){
                findAndSelectInComboBox(propertyComboBox, userDef[i]);
            }
            lastPropertyIndex = propertyComboBox.getSelectedIndex();
        }
        // Same steps for units: stored unit entries go in before the last entry of the unit list,
        // and lastUnitIndex ends at the last one selected.
        unitComboBox = new JComboBox(unitOptions);
        userDef = getUserDefinedUnits();
        for(int i = 0; i < userDef.length; i++){
            if(userDef[i] != null && !userDef.equals("")){
                findAndSelectInComboBox(unitComboBox, userDef[i]);
            }
            lastUnitIndex = unitComboBox.getSelectedIndex();
        }
        
        // Make the width of the unit combo box static
        
        FontMetrics metrics = unitComboBox.getFontMetrics(unitComboBox.getFont());
        int width = metrics.stringWidth("WWWWWWWWWWWW");
        unitComboBox.setPreferredSize(new Dimension(width, unitComboBox.getPreferredSize().height));

        // The box lists the channel's native mode options, while the unit label reads
        // getNativeUnitOptions at the same index, so the two arrays must line up entry by entry.
        measurementTypeComboBox = new JComboBox(channel.getNativeModeOptions());
        nativeUnitsValueLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // With several native units, the caption label is replaced and the listener keeps the unit
        // label in step with the chosen mode; for example, choosing index 1 shows
        // getNativeUnitOptions()[1]. With a single unit, the row is hidden and only that unit is
        // shown.
        if (channel.getNativeUnitOptions().length > 1){
            measurementTypeLabel = new JLabel("Measurement Type:");
            nativeUnitsValueLabel.setText(channel.getNativeUnitOptions()[0]);

            measurementTypeComboBox.addActionListener(new ActionListener(){
                public final void actionPerformed(ActionEvent e){
                    nativeUnitsValueLabel.setText(channel.getNativeUnitOptions()[measurementTypeComboBox.getSelectedIndex()]);
                }
            });
        } 
        else{
            measurementTypeLabel.setVisible(false);
            measurementTypeComboBox.setVisible(false);
            nativeUnitsValueLabel.setText(channel.getNativeUnitOptions()[0]);
        }
        
        // Runs before any listener below is registered, so the selections it makes neither open
        // custom-entry dialogs nor trigger the part-number listener.
        initializeFields(channel);
		
        helpButton.setToolTipText(UIMessageLibrary.getMessage(UIMessageLibrary.HELP_TOOLTIP));
		// On Mac the help button shows image icons for its normal, hover and pressed states, with
		// no text or border.
		if (frame.m_bOnMac) {
	    helpButton.setText("");
	    helpButton.setIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PNG))));
            helpButton.setRolloverIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_HOVER_PNG))));
            helpButton.setPressedIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PRESSED_PNG))));
	    helpButton.setBorderPainted(false);
		}
        cancelButton.setToolTipText(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_CANCEL_BUTTON_TIP));
        saveButton.setToolTipText(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_SAVE_BUTTON_TIP));
        loadButton.setToolTipText(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_LOAD_BUTTON_TIP));
        okButton.setToolTipText(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_SEND_BUTTON_TIP));
        excitationPowerButton.setToolTipText(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_EXCITATION_BUTTON_TIP));
        
        // Any change to a raw value clears the red background that configureSensor sets for an
        // inverted range.
        nativeLowSpinner.addChangeListener(new ChangeListener(){
            public final void stateChanged(ChangeEvent e) {
                setColorOfRawSpinners(Color.white);
            }
        });
        nativeHighSpinner.addChangeListener(new ChangeListener(){
            public final void stateChanged(ChangeEvent e) {
                setColorOfRawSpinners(Color.white);
            }
        });
        
        // Choosing "Custom..." asks for text. Empty text counts as cancel and restores
        // lastPropertyIndex; otherwise the text is inserted and selected and, if the box is
        // ticked, saved for this module family. Each of these selections fires this listener
        // again, which takes the else branch and records the new index.
        propertyComboBox.addActionListener(new ActionListener(){
            public final void actionPerformed(ActionEvent e){                
                if(((String)propertyComboBox.getSelectedItem()).equals("Custom...")){
                    StringInputDialog customProperty = new StringInputDialog(HWSConfiguratorDialog.this,
                                                                                frame,
                                                                                self,
                                                                                UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_INSERT_PROPERTY_TITLE),
                                                                                UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_INSERT_PROPERTY),
                                                                                16,
                                                                                true);
                    // The entered text is read as soon as showWindow returns, so this relies on
                    // the input dialog having finished by then.
                    customProperty.initComponents();
                    customProperty.showWindow();

                    if(customProperty.enteredText.equals("")){ // The user selected cancel
                        propertyComboBox.setSelectedIndex(lastPropertyIndex);
                    }
                    else{ // The user selected "Ok"
                        // Always insert and select the property
                        findAndSelectInComboBox(propertyComboBox, customProperty.enteredText);
                        // Add the prop to the module def if checked
                        if(customProperty.addToModuleCheckBox.isSelected())
                            addPropertyToModuleDef(customProperty.enteredText);
                    }
                }
                else{
                    lastPropertyIndex = propertyComboBox.getSelectedIndex();
                }
            }
        });

        // Same flow as the property listener; in addition, every path copies the resulting unit
        // text into measurementUnitsLabel.
        unitComboBox.addActionListener(new ActionListener(){
            public final void actionPerformed(ActionEvent e){
                if(((String)unitComboBox.getSelectedItem()).equals("Custom...")){
                    StringInputDialog customUnit = new StringInputDialog(HWSConfiguratorDialog.this,
                                                                            frame,
                                                                            self,
                                                                            UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_INSERT_UNITS_TITLE),
                                                                            UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_INSERT_UNITS),
                                                                            8,
                                                                            true);
                    customUnit.initComponents();
                    customUnit.showWindow();

                    if(customUnit.enteredText.equals("")){ // The user selected cancel
                        unitComboBox.setSelectedIndex(lastUnitIndex);
						measurementUnitsLabel.setText((String)unitComboBox.getSelectedItem());
                    }
                    else{ // The user selected "Ok"
                        // Always insert and select the unit
                        findAndSelectInComboBox(unitComboBox, customUnit.enteredText);
                        // Add the unit to the module def if it is checked
                        if(customUnit.addToModuleCheckBox.isSelected())
                            addUnitToModuleDef(customUnit.enteredText);
						measurementUnitsLabel.setText(customUnit.enteredText);
                    }
                }
                else{
                    lastUnitIndex = unitComboBox.getSelectedIndex();
					measurementUnitsLabel.setText((String)unitComboBox.getSelectedItem());
                }
            }
        });
        
        // Registered only when a part list exists; at this point isVisible is still true for the
        // box built from that list.
        if(partNumberComboBox.isVisible()){
            partNumberComboBox.addActionListener(new ActionListener(){
                public final void actionPerformed(ActionEvent evt){

                    // Compares the selected part's index with the channel's stored selection. On a
                    // change the index goes into the channel at once, before OK, and the part's fixed
                    // values are applied and locked.
                    PartNumberValue currentValue = (PartNumberValue)partNumberComboBox.getSelectedItem();
                    // Re-selecting the part already stored makes no change, so this listener then
                    // applies and locks nothing.
                    if(channel.getPartNumberSelected() != currentValue.getPartIndex()){
                        channel.setPartNumberSelected(currentValue.getPartIndex());
                        
                        updateFieldsWithPart(currentValue);
                    }
                }
            });
        }

        // The ok button configures the sensor before closing.
        okButton.addActionListener(new ActionListener(){
            public final void actionPerformed(ActionEvent evt) {
                
                // OSpinner reports a bad value through this flag. While either spinner has it set,
                // the dialog stays open and only a log message is written.
                if (nativeLowSpinner.getBadSpinnerValue() || nativeHighSpinner.getBadSpinnerValue()) {
                    parentFrame.getOnsetSystem().writeLoggingMessage("Bad spinner value, not closing");
                    return;
                }
                configureSensor();
            }
        });
        // Closes without copying the widgets into the channel. Changes already written to the
        // channel remain, such as a part index from the part listener or a warm-up from
        // updateFieldsWithPart or the excitation dialog.
        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                setVisible(false);
                dispose();
                closed = true;
            }
        });
        saveButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });
        loadButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                jButtonLoadActionPerformed(evt);
            }
        });
        excitationPowerButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // The excitation dialog receives the channel itself, so the label is refreshed
                // afterwards from whatever warm-up that dialog stored there.
                ExcitationPowerDialog excitationPowerDialog = new ExcitationPowerDialog(HWSConfiguratorDialog.this, frame, self, true, channel);
                excitationPowerDialog.initComponents();
                excitationPowerDialog.showWindow();
                
                setCurrentExcitationPowerLabel(channel.getWarmUp(),channel.getSubWarmUp()); // The user may have changed this value.
                
            }
        });
        helpButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        // Closing the window behaves exactly like Cancel.
        addWindowListener(new WindowAdapter(){
            public final void windowClosing(WindowEvent e){
                setVisible(false);
                dispose();
                closed = true;
            }
        });
        // Pressing Enter anywhere in the dialog triggers Send.
        getRootPane().setDefaultButton(okButton); // Set this button as the default button.
    }
    
    //--------------------------------------------------------------------------
    //
    //  Updating all the Spinner Field Data
    //
    //--------------------------------------------------------------------------
    
    /**
     * Update the fields with a part number
     *
     */
    public void updateFieldsWithPart(PartNumberValue currentValue){
        // Clears any red raw background, then applies each setting the part fixes and disables its
        // widget. An empty string for text, -1 for an index or warm-up, or Float.NEGATIVE_INFINITY
        // for a number means the part leaves that setting free, and its widget is re-enabled.
        setColorOfRawSpinners(Color.white);

        // Property and units are selected, or inserted if missing, but these boxes are not
        // disabled here; an empty value only re-enables them.
        if(!currentValue.getProperty().equals("")){
            findAndSelectInComboBox(propertyComboBox, currentValue.getProperty());
        }
        else
            propertyComboBox.setEnabled(true);
            
        if(!currentValue.getMeasurementUnits().equals("")){
            findAndSelectInComboBox(unitComboBox, currentValue.getMeasurementUnits());
        }
        else
            unitComboBox.setEnabled(true);
            
        // The part's native unit index selects the measurement type directly, so it must be a
        // valid index into that box.
        if(currentValue.getNativeUnits() != -1){
            measurementTypeComboBox.setSelectedIndex(currentValue.getNativeUnits());
            measurementTypeComboBox.setEnabled(false);
        }
        else{
            measurementTypeComboBox.setEnabled(true);
        }
        // Raw values are rounded with ULGHelp.roundTo at a step of 0.1 before going into the
        // spinner, which is then locked.
        if(currentValue.getNativeLow() != Float.NEGATIVE_INFINITY){
            double val = ULGHelp.roundTo(currentValue.getNativeLow(), .1d);
            nativeLowSpinner.setValue(new Double(val));
            nativeLowSpinner.setEnabled(false);
        }
        else{
            nativeLowSpinner.setEnabled(true);
        }
        if(currentValue.getNativeHigh() != Float.NEGATIVE_INFINITY){
            double val = ULGHelp.roundTo(currentValue.getNativeHigh(), .1d);
            nativeHighSpinner.setValue(new Double(val));
            nativeHighSpinner.setEnabled(false);
        }
        else{
            nativeHighSpinner.setEnabled(true);
        }
        if(currentValue.getMeasurementLow() != Float.NEGATIVE_INFINITY){
            // Going through Float.toString avoids the extra digits of float-to-double widening.
            // For example, 0.1f widened directly is 0.10000000149011612, while parsing "0.1" gives
            // 0.1.
            measurementLowField.setValue(new Double( Double.parseDouble(Float.toString(currentValue.getMeasurementLow())) ));
           measurementLowField.setEnabled(false);
        }
        else{
            measurementLowField.setEnabled(true);
        }
        if(currentValue.getMeasurementHigh() != Float.NEGATIVE_INFINITY){
            measurementHighField.setValue(new Double( Double.parseDouble(Float.toString(currentValue.getMeasurementHigh())) ));
            measurementHighField.setEnabled(false);
        }
        else{
            measurementHighField.setEnabled(true);
        }
        // A fixed warm-up is written into the channel at once, not only at Send, and the
        // excitation button is locked so it cannot be changed.
        if(currentValue.getWarmUp() != -1){
            channel.setWarmUp(currentValue.getWarmUp());
            setCurrentExcitationPowerLabel(channel.getWarmUp(), channel.getSubWarmUp());    
            excitationPowerButton.setEnabled(false);
        }
        else{
            excitationPowerButton.setEnabled(true);
        }
    }
    //--------------------------------------------------------------------------
    //
    //  Save/Load Related Functions
    //
    //--------------------------------------------------------------------------    

    /**
     * Save the configuration. Creates a configuration file with an "hcfg"
     * file extension.
     *
     * @param evt The save button ActionPerformed
     */
    public void jButtonSaveActionPerformed(ActionEvent evt) {
        
        // Blocked while a raw spinner holds a bad value; nothing is copied or written.
        if (nativeLowSpinner.getBadSpinnerValue() || nativeHighSpinner.getBadSpinnerValue()){
            parentFrame.getOnsetSystem().writeLoggingMessage("Bad spinner value, not closing");
            return;
        }
        
        // Copying the widgets changes the channel itself, so these values stay on it even if the
        // dialog is cancelled afterwards.
        getUserSelections(); // Grab the user selections on the main screen and save them
                             // to this channel object
        
        // Save the file...
        OutputStream os = null;
        // The save directory comes from the "hcfg_directory" preference, with PreferencesDialog's
        // default; mkdir creates only the last missing level of that path.
        Preferences prefs = frame.getPreferences();
        String hcfgDir = prefs.get("hcfg_directory", PreferencesDialog.strHCFG_DIRECTORY);
        
        File dirTest = new File(hcfgDir);

        if(!dirTest.exists())
            dirTest.mkdir();
        
        // The buffer passed here receives the chosen directory but is not kept, so the next save
        // starts again from the preference.
        File saveFile = saveFile(this, "Save Configuration","Configuration", new StringBuffer(hcfgDir), "hcfg");
        
        // Null means the user cancelled or declined to replace an existing file.
        if(saveFile == null)
            return;
        try {
            os = new FileOutputStream(saveFile);
            // XMLEncoder writes the channel through its bean properties, and close flushes the
            // document and closes the file stream.
            XMLEncoder w = new XMLEncoder(os);
            //write the object out
            w.writeObject(channel);
            //close the stream
            w.close();
            frame.getOnsetSystem().writeLoggingMessage("Saved configuration to: " + saveFile.toString());
            
        } catch (FileNotFoundException e) {
            // A file that cannot be opened ends the save with an error message to the user.
            JOptionPane.showMessageDialog(this, e.getMessage(), "Save Configuration", JOptionPane.ERROR_MESSAGE);
            return;
        }

    }
    
    /**
     * Load a HCFG configuration file into the currently selected sensor channel
     * so that the user does not have to reenter values for the exact same sensor.
     *
     * @param evt The load button ActionPerformed
     */
    public void jButtonLoadActionPerformed(ActionEvent evt){
        // The load dialog receives the current channel and, once confirmed, offers the stored
        // channel in selectedChannel.
        LoadConfigurationDialog loadDialog = 
                new LoadConfigurationDialog(frame, this, 
                    UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_LOAD_CONFIGURATION), true, channel);
            
        try{
            loadDialog.initComponents();
            loadDialog.showWindow(true);
            
            // Nothing changes unless the user confirmed.
            if(loadDialog.confirmed){
                OSensorChannel selectedChannel = loadDialog.selectedChannel;
                if(selectedChannel != null){

                    // Override some of the values based on this current channels
                    // calibration.
                    
                    selectedChannel.setNativeCurrentUnit(channel.getNativeCurrentUnit());
                    selectedChannel.setNativeVoltageUnit(channel.getNativeVoltageUnit());
                    // The gain fields and the part list come from the present channel rather than
                    // from the file, so the loaded settings sit on this channel's values.
                    selectedChannel.m_GainCurLow = channel.m_GainCurLow;
                    selectedChannel.m_GainCurHigh = channel.m_GainCurHigh;
                    selectedChannel.m_GainVolLow = channel.m_GainVolLow;
                    selectedChannel.m_GainVolHigh = channel.m_GainVolHigh;
                    selectedChannel.m_OnsetPartValues = channel.m_OnsetPartValues;
                    
                    // The part selection points at the last part in the copied list. Example: with
                    // three parts, lastPart is 2 and the selection becomes that entry's part
                    // index; with none, lastPart is -1 and the selection is -1.
                    int lastPart = selectedChannel.m_OnsetPartValues.size() - 1;
                    selectedChannel.setPartNumberSelected( lastPart < 0 ? -1
                            : ((PartNumberValue)selectedChannel.m_OnsetPartValues.get(lastPart)).getPartIndex());
                    
                    // Retain the slot and channel numbers
                    selectedChannel.setSlotNum(channel.getSlotNum());
                    selectedChannel.setChannelNum(channel.getChannelNum());

                    // Replace the channel with this newly constructed channel
                    channel = selectedChannel;
                    
                    // Reinitialize the fields
                    initializeFields(selectedChannel);
                    
                    // The new spinner models hold the loaded values, so any earlier bad-value flag
                    // is cleared; without this OK and Save stay blocked. channel is replaced
                    // before initializeFields runs, so listeners fired during it read and write
                    // the new one.
                    nativeLowSpinner.setBadSpinnerValue(false);
                    nativeHighSpinner.setBadSpinnerValue(false);
                }
                else{
                    // A confirmed load that returns no channel gets the same failure message as an
                    // exception.
                    JOptionPane.showMessageDialog(null, 
                                                  UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_LOAD_FAILED),  
                                                  UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_LOAD_FAILED_TITLE), 
                                                  JOptionPane.ERROR_MESSAGE ); 
                }
            }
        }
        catch(Exception e){
            // Any exception ends the load with an error message. Steps done before it, including
            // the overrides on the selected channel, are not rolled back.
            JOptionPane.showMessageDialog(null, 
                                          UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_LOAD_FAILED),  
                                          UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_LOAD_FAILED_TITLE), 
                                          JOptionPane.ERROR_MESSAGE ); 
            return;
        }
    }
    
    /**
     * Set the background color of the nativeLow and nativeHigh spinner text fields.
     *
     * @param cred The background color, red for failed configurations.
     */

    public void setColorOfRawSpinners(Color cred) {

        // The colour must go on the editor's text field, and the cast requires each spinner's
        // editor to be a JSpinner.DefaultEditor.
        JSpinner.DefaultEditor nativeLowSpinnerEditor =
                (JSpinner.DefaultEditor) nativeLowSpinner.getEditor();
        JFormattedTextField nativeLowSpinnerTextField = nativeLowSpinnerEditor.getTextField();
        nativeLowSpinnerTextField.setBackground(cred);

        JSpinner.DefaultEditor nativeHighSpinnerEditor =
                (JSpinner.DefaultEditor) nativeHighSpinner.getEditor();
        JFormattedTextField nativeHighSpinnerTextField = nativeHighSpinnerEditor.getTextField();
        nativeHighSpinnerTextField.setBackground(cred);
        
    }
    

    
    /**
     * Configure the sensor on the ok button, and send this information to the
     * currently configured logger
     */
    public void configureSensor(){

        // The widgets are copied into the channel first, so the range check and the logger both
        // see the on-screen values. For a channel that is not configurable, nothing is copied and
        // the stored values are checked.
        getUserSelections();
        
        // Make sure the low value is not higher than the high value...

        if(channel.getNativeLow() > channel.getNativeHigh()){
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); // Turn off the wait cursor
            setColorOfRawSpinners(Color.red);
            JOptionPane.showMessageDialog(frame, 
                                          UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_INVERTED_RAWS),  
                                          UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_INVERTED_RAWS_TITLE), 
                                          JOptionPane.ERROR_MESSAGE );
            return;
        }
        else{
            nativeLowSpinner.setBackground(Color.white);
            nativeHighSpinner.setBackground(Color.white);
        }
        

        // Only configurable channels are sent; others just close the dialog.
        if(channel.isConfigurable()){
            // success stays -1 when the logger is neither an SF22 nor a UF769, which then leads to
            // the configuration error message.
            int success = -1;
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            if(logger instanceof OLoggerSF22){
				success = ((OLoggerSF22)logger).configureChannel(channel);
            }
            else if(logger instanceof OLoggerUF769){
                success = ((OLoggerUF769)logger).configureChannel(channel);
            }            
            
            // On failure the dialog stays open, so the user can retry or cancel.
            if(success == -1){
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); // Turn off the wait cursor
                JOptionPane.showMessageDialog(frame, 
                                              UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_ERROR),  
                                              UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_ERROR_TITLE), 
                                              JOptionPane.ERROR_MESSAGE );
            }
            else{
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); // Turn off the wait cursor
                
                // When channels remain, the user may go on to the next one.
                if(pendingChannels.size() > 0){
                    int choice = JOptionPane.showConfirmDialog(frame, 
                                                    UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_SUCCESS_MORE),  
                                                    UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_SUCCESS_TITLE), 
                                                    JOptionPane.YES_NO_OPTION, 
                                                    JOptionPane.QUESTION_MESSAGE);
                    
                    // This dialog closes first. Then the first pending channel is removed from the
                    // shared list, and a new dialog is built for it with the same list. The new
                    // dialog shows itself from its constructor, so the reference is not needed.
                    if(choice == JOptionPane.YES_OPTION){
                        setVisible(false);
                        dispose();
                        OSensorChannel nextChannel = (OSensorChannel)pendingChannels.get(0);
                        pendingChannels.remove(0);
                        
                        HWSConfiguratorDialog nextDialog = new HWSConfiguratorDialog(frame, 
                                                                                     parentDialog, 
                                                                                     true, 
                                                                                     nextChannel, 
                                                                                     pendingChannels);
                    }
                    else{
                        // Answering No closes the dialog and leaves the remaining channels in the
                        // list.
                        setVisible(false);
                        dispose();
                    }        
                }
                else{
                    // The last channel gets a completion message before the dialog closes.
                    JOptionPane.showMessageDialog(frame, 
                                                  UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_SUCCESS_DONE),  
                                                  UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_SUCCESS_TITLE), 
                                                  JOptionPane.INFORMATION_MESSAGE);
                    setVisible(false);
                    dispose();
                }
            }
        }
        else{
            setVisible(false);
            dispose();
        }
    }
    
    /**
     * Get the selections of the user and store them to the channel
     *
     */
    public void getUserSelections(){
        // Copies only for configurable channels; otherwise the channel keeps what it had.
        if(channel.isConfigurable()){   
            // The two scaled fields feed the measurement, user and display ranges alike, so all
            // three become identical here. The casts require the fields to hold Double values, as
            // initializeFields and updateFieldsWithPart set them.
            channel.setMeasurementLow((Double)measurementLowField.getValue());
            channel.setMeasurementHigh((Double)measurementHighField.getValue());
            channel.setUserLow((Double)measurementLowField.getValue());
            channel.setUserHigh((Double)measurementHighField.getValue());
            channel.setDisplayLow((Double)measurementLowField.getValue());
            channel.setDisplayHigh((Double)measurementHighField.getValue());
                    
            // The spinner values are Doubles because initializeFields always builds double-valued
            // models, the fallback ones included.
            channel.setNativeLow((Double)nativeLowSpinner.getValue());
            channel.setNativeHigh((Double)nativeHighSpinner.getValue());
                    
            channel.setProperty(propertyComboBox.getSelectedItem().toString());
            channel.setMeasurementUnits(unitComboBox.getSelectedItem().toString());
            
            // With a part list the selected part's index is stored; without one the value 255 is
            // stored.
            if(partNumberComboBox.isVisible()){
                PartNumberValue partVal = (PartNumberValue)partNumberComboBox.getSelectedItem();
                channel.setPartNumberSelected(partVal.getPartIndex());
            }
            else{
                channel.setPartNumberSelected(255);
            }
            
            // Index 0 sets the channel's native-units flag true and any other index sets it false,
            // matching how initializeFields maps the flag back to the first or last entry.
            if(measurementTypeComboBox.getSelectedIndex() == 0)
                channel.setNativeUnits(true);
            else
                channel.setNativeUnits(false);

            // Runs last, so it works from the values just stored.
            channel.calculateAdjustedMeasuredValues();
        }
    }
    
    
    /**
     * Save the currently selected fields through a file selection dialog.
     *
     * @param parentDialog The dialog the file chooser is shown over
     * @param fileSaveTitle The title of the save dialog
     * @param fileNameValue The proposed file name
     * @param dir The start directory; receives the chosen directory
     * @param extension The file extension
     * @return The chosen file, or null if the user cancelled
     */
    public File saveFile(JDialog parentDialog, String fileSaveTitle, String fileNameValue, StringBuffer dir, String extension) {
		
		String fileSep = System.getProperty("file.separator");
		
        // Name handling, for example with "hcfg": "my config" becomes "my config.hcfg", and the
        // proposal becomes "my_config.hcfg"; a null or blank name becomes "Config.hcfg".
        if(fileNameValue == null)
            fileNameValue = "Config";
        String updatedFilename = fileNameValue.trim();
        if (updatedFilename.length() == 0)
            updatedFilename = "Config";
        // A name that already contains the dotted extension anywhere is left as it is.
        if(updatedFilename.indexOf("."+extension) == -1)
            updatedFilename = updatedFilename + "." + extension;
        fileNameValue = updatedFilename.trim();
        String proposedName = fileNameValue.replaceAll(" ", "_");

        String fileSaveName = null;
        String fileSaveDir = null;
        FileDialog fd = null;
        JFileChooser jfc = null;
        int dialogResult;
        boolean bExtFound = false;
        
        File fileTest = new File(dir + proposedName);

        // Find a numbered name that does not exist yet
        if(fileTest.exists()){
            // Example: if Configuration.hcfg exists, Configuration_0.hcfg, Configuration_1.hcfg
            // and so on are tried until one is free; the counter has no upper bound.
            int counter = 0;
            fileNameValue = proposedName.replace("."+extension, "");
            while(true){
                proposedName = fileNameValue + "_" + Integer.toString(counter++) + "." + extension;
                fileTest = new File(dir + proposedName);
                if(!fileTest.exists()){
                    break;
                }
            }
        }

        // On Mac OS (mrj.version is set) use the native FileDialog
        if (System.getProperty("mrj.version") != null) {

            // The AWT dialog is owned by the frame rather than by parentDialog, and a null file
            // name from it means Cancel.
            fd = new FileDialog(frame, fileSaveTitle, FileDialog.SAVE);
            fd.setFilenameFilter(new HoboFilenameFilter(null));
            fd.setDirectory(dir.toString());
            fd.setFile(proposedName);
            fd.setVisible(true);
            try {
                fileSaveName = fd.getFile();
                if (fileSaveName == null) {
                    return null;
                }
            } catch (NullPointerException npe) {
            }
            fileSaveDir = fd.getDirectory();
        } else {
            // On other systems a JFileChooser starts in dir, filters by the extension and proposes
            // the numbered name.
            jfc = new JFileChooser(dir.toString());

            HoboFileFilter filter = new HoboFileFilter(new String[]{extension}, '.' + extension + " Files");
            jfc.setFileFilter(filter);

            jfc.setSelectedFile(new File(proposedName));

            // Pop up a file save dialog.
            dialogResult = jfc.showSaveDialog(parentDialog);

            if (dialogResult != JFileChooser.APPROVE_OPTION) {
                return null;
            }

            // The chooser's directory gets a trailing separator here. On this path bExtFound
            // becomes true whether or not the name carries the extension.
            fileSaveDir = jfc.getCurrentDirectory().toString() + System.getProperty("file.separator");
            fileSaveName = jfc.getName(jfc.getSelectedFile());
            bExtFound = true;
        }
        // see if file already has the correct extension
        if (fileSaveName.indexOf(extension) == -1) {
            // Example: "Backup" becomes "Backup.hcfg".
            bExtFound = true;
            fileSaveName = fileSaveName + "." + extension;
        }
        File fileCheckExistence = new File(fileSaveDir + fileSaveName);
        // OSwingUtilities decides whether an existing file may be replaced; a false answer cancels
        // the save with null.
        if (!OSwingUtilities.replaceExistingFile(fileCheckExistence, bExtFound)) {
            return null;
        }

        File returnFile = new File(fileSaveDir + fileSaveName);

        // Makes sure the directory handed back in dir ends with the separator, which the
        // FileDialog path may not supply.
        if(!fileSaveDir.substring(fileSaveDir.length() - 1, fileSaveDir.length()).equals(fileSep))
            fileSaveDir += fileSep;

		// The caller's buffer is overwritten with the chosen directory, which is how the directory
		// is returned alongside the file.
		dir.delete(0, dir.length());
		dir.append(fileSaveDir);
        return returnFile;
    }

    /**
     * Initialize the fields of the HWSConfiguratorDialog box after configuration 
     *
     * @param status the OSensorChannel to use data from.
     */
    
    public void initializeFields(OSensorChannel status) {

        // Set some bounds for the SpinnerNumberModel
        
        SpinnerNumberModel nativeLowSpinnerModel, nativeHighSpinnerModel;

        // The upper bound for both raw spinners comes from the channel's gain limit for its
        // current native-unit mode, and both lower bounds are 0.
        double maxNativeValue = status.getGainMax(status.getNativeUnits());
        
        try{
            // SpinnerNumberModel throws IllegalArgumentException when the value lies outside its
            // bounds. The fallback then starts at 0, with the gain limit as its maximum.
            nativeLowSpinnerModel = new SpinnerNumberModel(status.getNativeLow(), 0, maxNativeValue, .1d);
        }
        catch(IllegalArgumentException e){
            // Fallback when the stored value is outside the allowed range.
            nativeLowSpinnerModel = new SpinnerNumberModel(0, 0, maxNativeValue, .1d);
        }
        // Example: with a limit of 5.0, a stored raw value of 7.2 or -1 is rejected and the
        // spinner starts at 0.
        try{
            // Same fallback for the high spinner, again bounded by the gain limit.
            nativeHighSpinnerModel = new SpinnerNumberModel(status.getNativeHigh(), 0, maxNativeValue, .1d);
        }
        catch(IllegalArgumentException e){
            // Fallback when the stored value is outside the allowed range.
            nativeHighSpinnerModel = new SpinnerNumberModel(0, 0, maxNativeValue, .1d);
        }
        
        // New models are installed on every call, so a Load starts with fresh bounds and values;
        // both models hold Double values, which getUserSelections relies on when casting.
        nativeLowSpinner.setModel(nativeLowSpinnerModel);
        nativeHighSpinner.setModel(nativeHighSpinnerModel);
        
        // Make sure the verifier is added so they can't enter bogus data
        
        nativeLowSpinner.addVerifier();
        nativeHighSpinner.addVerifier();
        
        // grab the formatted text field
        
        JSpinner.DefaultEditor lowSpinnerEditor = (JSpinner.DefaultEditor) nativeLowSpinner.getEditor();
        JFormattedTextField nativeLowSpinnerTextField = lowSpinnerEditor.getTextField();
        
        // Show up to 5 decimal places.

        NumberFormatter lowSpinnerFormatter = (NumberFormatter)nativeLowSpinnerTextField.getFormatter();
        // "0.#####" shows at most five decimals; for example, 1.2345678 appears as "1.23457" and
        // 2.0 as "2".
        lowSpinnerFormatter.setFormat(new DecimalFormat("0.#####"));
        nativeLowSpinnerTextField.setColumns(8);
        
        //Init the native low value every time the window is opened
        nativeLowSpinnerTextField.setText(lowSpinnerFormatter.getFormat().format(nativeLowSpinner.getValue()));

        // grab the formatted text field
        
        JSpinner.DefaultEditor highSpinnerEditor = (JSpinner.DefaultEditor) nativeHighSpinner.getEditor();
        JFormattedTextField nativeHighSpinnerTextField = highSpinnerEditor.getTextField();
        
        // Show up to 5 decimal places.
        
        final NumberFormatter highSpinnerFormatter = (NumberFormatter)nativeHighSpinnerTextField.getFormatter();        
        highSpinnerFormatter.setFormat(new DecimalFormat("0.#####"));
        nativeHighSpinnerTextField.setColumns(8);
        
        //Init the native high value every time the window is opened
        nativeHighSpinnerTextField.setText(highSpinnerFormatter.getFormat().format(nativeHighSpinner.getValue()));
        
        // Update the local variable store..
        // Property & Unit fields
        
        findAndSelectInComboBox(propertyComboBox, status.getProperty());
        // A value missing from its list is inserted before "Custom..." and selected. When this
        // runs again after setup, as on Load, these selections also fire the combo listeners.
        findAndSelectInComboBox(unitComboBox, status.getMeasurementUnits());
        
        // Excitation fields
        
        setCurrentExcitationPowerLabel(status.getWarmUp(),status.getSubWarmUp());

        // Module type 2 hides the excitation caption, value and button, and nothing in this class
        // shows them again.
        if (status.getModuleType() == 2) {
            excitationPowerButton.setVisible(false);
            excitationPowerLabel.setVisible(false);
            excitationLabel.setVisible(false);
        }
     
        // The label text starts with an HTML paragraph so that Swing centres it.
        measurementUnitsLabel.setText("<HTML><P ALIGN=\"CENTER\">" + status.getMeasurementUnits());
        
        // Measurement units field
		// allows a # from -999,999,999 to 999,999,999 with up to 10 decimal places
		DecimalFormat df = new DecimalFormat("#,###,##0.##########");
		NumberFormatter lowFormatter = ((NumberFormatter)measurementLowField.getFormatter());
		lowFormatter.setFormat(df);
		lowFormatter.setMinimum(new Double(-999999999d));
		lowFormatter.setMaximum(new Double(999999999d));
        // The scaled fields start from the channel's user low and high values.
        measurementLowField.setValue(new Double(status.getUserLow()));
		NumberFormatter highFormatter = ((NumberFormatter)measurementHighField.getFormatter());
		highFormatter.setFormat(df);
		highFormatter.setMinimum(new Double(-999999999d));
		highFormatter.setMaximum(new Double(999999999d));
        measurementHighField.setValue(new Double(status.getUserHigh()));
        
        // Native units select the first measurement type, otherwise the last, and the unit label
        // reads the matching entry of getNativeUnitOptions.
        if(status.getNativeUnits())
        {
            measurementTypeComboBox.setSelectedIndex(0);
            nativeUnitsValueLabel.setText(status.getNativeUnitOptions()[measurementTypeComboBox.getSelectedIndex()]);
        }
        else
        {
            measurementTypeComboBox.setSelectedIndex(measurementTypeComboBox.getItemCount()-1);
            nativeUnitsValueLabel.setText(status.getNativeUnitOptions()[measurementTypeComboBox.getSelectedIndex()]);
        }
        
        // Scan for a match in our combo-list and display it
        
        if(partNumberComboBox.isVisible()){
            boolean found = false;
            // The stored part index is looked up among the entries; if none matches, the last
            // entry is chosen. The chosen part's fixed values are then applied and override values
            // set above.
            for(int i = 0; i < partNumberComboBox.getItemCount(); i++){
                PartNumberValue cur = (PartNumberValue)partNumberComboBox.getItemAt(i);
                if(cur.getPartIndex() == status.getPartNumberSelected()){
                    partNumberComboBox.setSelectedItem(cur);
                    found = true;
                    break;
                }
            }
            
            if(!found){
                // Example: a stored selection of 255 with parts indexed 0 to 2 matches nothing, so
                // the entry in the last position is selected.
                partNumberComboBox.setSelectedIndex(partNumberComboBox.getItemCount()-1);
            }
        
            updateFieldsWithPart((PartNumberValue)partNumberComboBox.getSelectedItem());
        }
        
    }
    

    /**
     * Loop through the given combo box for matches for addString
     *
     * @param comboBox The combo box to search
     * @param addString The entry to select, inserted before the last item if missing
     */
    
    public void findAndSelectInComboBox(JComboBox comboBox, String addString){
        // Every item must be a String. A match selects it, and several matches leave the last one
        // selected. Otherwise the text goes in before the last item, which keeps "Custom..." at
        // the end; for example, "psi" turns V, mV, A, mA, Custom... into V, mV, A, mA, psi,
        // Custom... with psi selected. Once listeners are registered, each selection made here
        // fires them.
        boolean found = false;
        for(int i = 0; i < comboBox.getItemCount(); i++ ){
            String internalString = (String)comboBox.getItemAt(i);
            if(internalString.equals(addString)){
                found = true;
                comboBox.setSelectedIndex(i);
            }
        }
        if(!found){
            comboBox.insertItemAt(addString,comboBox.getItemCount() - 1);
            comboBox.setSelectedItem(addString);  // We want to select this
        }
    }
    
    /**
     * Set the excitation label in the Configurator dialog with the supplied values.
     *
     * @param warmUp The integer value seconds for warmup
     * @param subWarmUp A the millisecond portion of the warm up time
     */
    
    public void setCurrentExcitationPowerLabel(int warmUp,int subWarmUp) {
        
        // Cases in order: warm-up 0 with 0 ms shows no excitation, warm-up -1 shows continuous,
        // 121 to 254 show invalid, and anything else is formatted as seconds. Example: 2 with 500
        // ms gives 2.5, shown as "2.5"; 0 with 250 gives "0.25"; 255 reaches the formatted case as
        // "255".
        if(warmUp == 0 && subWarmUp == 0){
            excitationPowerLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_CURRENTLY_NO_EXCITATION));
        }
        else if (warmUp == -1){
            excitationPowerLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_CURRENTLY_CONTINUOUS));
        }
        else if(warmUp > 120 && warmUp < 255){
            excitationPowerLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.CONFIG_CURRENTLY_INVALID));
        }
        else{
            DecimalFormat df = new DecimalFormat("##0.###");
            double dblWarmUp = (double) warmUp + ((double) subWarmUp / 1000.0d );
            String formattedWarmUpType = df.format( dblWarmUp );
            // Message 1027 receives the formatted time as its argument.
            excitationPowerLabel.setText(UIMessageLibrary.getMessage(1027, formattedWarmUpType));
        }
    }
    
    
    /**
     * Used to add a property to the user defined properties of this channel's module type
     *
     * @param addProperty The property to add
     */
    public void addPropertyToModuleDef(String addProperty){
        
        // Module types 2 and 4 use the TRMS keys and types 1 and 3 use the FSA keys; any other
        // type only writes a log message.
        Preferences prefs = frame.getPreferences();
        
        if(channel.getModuleType() == 2 || channel.getModuleType() == 4){
            logger.getOnsetSystem().writeLoggingMessage("Adding property: " + addProperty + " to TRMS list");
            String property = prefs.get("user_def_trms_props", PreferencesDialog.strUSER_DEF_TRMS_PROPS);
            // An empty list starts as "|text|", so the duplicate check below finds the text and
            // adds nothing more. Example: adding "psi" to "" gives "|psi|", adding "rpm" then
            // gives "|psi|rpm|", and adding "psi" again leaves it unchanged.
            if(property.length() == 0){
                property += "|" + addProperty + "|";
            }
            
            // Prevent duplicates.
            if(property.indexOf("|"+addProperty+"|") < 0){
                property += addProperty + "|";
            }
            
            prefs.put("user_def_trms_props", property);
        }
        else if(channel.getModuleType() == 1 || channel.getModuleType() == 3){ 
            logger.getOnsetSystem().writeLoggingMessage("Adding property: " + addProperty + " to FSA list");
            String property = prefs.get("user_def_fsa_props", PreferencesDialog.strUSER_DEF_FSA_PROPS);
            if(property.length() == 0){
                property += "|" + addProperty + "|";
            }
            
            // Prevent duplicates.
            if(property.indexOf("|"+addProperty+"|") < 0){
                property += addProperty + "|";
            }
            prefs.put("user_def_fsa_props", property);
        }
        else{
            logger.getOnsetSystem().writeLoggingMessage("Cannot add property, unknown module");
        }
    }
    
    
    /**
     * Reads the same per-family preference that addPropertyToModuleDef writes and splits it on
     * "|". StringTokenizer skips empty pieces, so "|psi|rpm|" gives psi and rpm, and an empty
     * string gives an empty array, as does an unknown module type.
     */
    public String[] getUserDefinedProperties(){
        
        Preferences prefs = frame.getPreferences();
        String propertyString = null;
        
        if(channel.getModuleType() == 2 || channel.getModuleType() == 4){
            logger.getOnsetSystem().writeLoggingMessage("Find user def properties for TRMS");
            propertyString = prefs.get("user_def_trms_props", PreferencesDialog.strUSER_DEF_TRMS_PROPS);
        }
        else if(channel.getModuleType() == 1 || channel.getModuleType() == 3){
            logger.getOnsetSystem().writeLoggingMessage("Find user def properties for FSA");
            propertyString = prefs.get("user_def_fsa_props", PreferencesDialog.strUSER_DEF_FSA_PROPS);
        }
        else{
            logger.getOnsetSystem().writeLoggingMessage("Cannot find properties, unknown module");
            return new String[0];
        }
        StringTokenizer st = new StringTokenizer(propertyString,  "|");
        // countTokens sizes the array exactly, so the loop fills every slot.
        String tokens[] = new String[st.countTokens()];
        
        int i = 0;
        while(st.hasMoreTokens()){
            tokens[i] = st.nextToken();
            i++;
        }
        return tokens;
    }
    
    
    /**
     * Used to add a unit to the appropriately defined module definition
     * It will only add a unit if it has not already been added.
     * @param addUnit The unit to add
     */
    public void addUnitToModuleDef(String addUnit){
        
        // Same scheme as addPropertyToModuleDef, using the unit keys; for example, "|psi|" plus
        // "kPa" becomes "|psi|kPa|".
        Preferences prefs = frame.getPreferences();
        
        if(channel.getModuleType() == 2 || channel.getModuleType() == 4){
            logger.getOnsetSystem().writeLoggingMessage("Adding units: " + addUnit + " to TRMS list");
            String unit = prefs.get("user_def_trms_units", PreferencesDialog.strUSER_DEF_TRMS_UNITS);
            if(unit.length() == 0){
                unit += "|" + addUnit + "|";
            }
            
            // Prevent duplicates.
            if(unit.indexOf("|"+addUnit+"|") < 0){
                unit += addUnit + "|";
            }
            
            prefs.put("user_def_trms_units", unit);
        }
        else if( (channel.getModuleType() == 1) || (channel.getModuleType() == 3) ){ 
            logger.getOnsetSystem().writeLoggingMessage("Adding units: " + addUnit + " to FSA list");
            String unit = prefs.get("user_def_fsa_units", PreferencesDialog.strUSER_DEF_FSA_UNITS);
            if(unit.length() == 0){
                unit += "|" + addUnit + "|";
            }
            
            // Prevent duplicates.
            if(unit.indexOf("|"+addUnit+"|") < 0){
                unit += addUnit + "|";
            }
            prefs.put("user_def_fsa_units", unit);
        }
        else{
            logger.getOnsetSystem().writeLoggingMessage("Cannot add units, unknown module");
        }
    } 
   
    /**
     * Mirrors getUserDefinedProperties with the unit keys; setupDialog inserts its results into
     * the unit box.
     */
    public String[] getUserDefinedUnits(){
        
        Preferences prefs = frame.getPreferences();
        String moduleProperties = null;
        
        if(channel.getModuleType() == 2 || channel.getModuleType() == 4){
            logger.getOnsetSystem().writeLoggingMessage("Find user def properties for TRMS");
            moduleProperties = prefs.get("user_def_trms_units", PreferencesDialog.strUSER_DEF_TRMS_UNITS);
        }
        else if(channel.getModuleType() == 1 || channel.getModuleType() == 3){
            logger.getOnsetSystem().writeLoggingMessage("Find user def properties for FSA");
            moduleProperties = prefs.get("user_def_fsa_units", PreferencesDialog.strUSER_DEF_FSA_UNITS);
        }
        else{
            logger.getOnsetSystem().writeLoggingMessage("Cannot find properties, unknown module");
            return new String[0];
        }
        StringTokenizer st = new StringTokenizer(moduleProperties,  "|");
        String tokens[] = new String[st.countTokens()];
        
        int i = 0;
        while(st.hasMoreTokens()){
            tokens[i] = st.nextToken();
            i++;
        }
        return tokens;
    }   
    
    /**
     * Get the web page that will be displayed for the help button.
     * 
     * @return the web page that will be displayed.
     */   
    public String getHelpWebPage() {
        // Page name that jButtonHelpActionPerformed hands to the frame's web help.
        return "configure_module.htm";
    }
    
    /**
     * Display the help web page for this dialog.
     * 
     * @param event The help button ActionPerformed
     */
    public void jButtonHelpActionPerformed(ActionEvent event) {
        frame.showWebHelp(getHelpWebPage());
	}
}
