/*
 * Guides the user through calibrating the selected logger's accelerometer in five steps, with one
 * counter, stepIndex, deciding both which step's controls are enabled and which device command is
 * sent. The constructor builds the layout and takes the logger from the parent frame. addActions
 * then binds every Next button and Finish to processNextAction and calls it once to check the
 * device. Each later Next click sends the capture command for the axis the user just oriented. The
 * fourth click sends the store command and shows the logger's EEPROM bytes as hex, and Finish or
 * Cancel hides the dialog.
 */
package Milebex;

import RalreVan.OException;
import RalreVan.OLogger;
import RalreVan.OLoggerUSB;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class XLCalDialog extends ODialog {
    
    /**
     * Carries the step 3 instruction text, playing the part the other steps' instruction labels
     * play, so processNextAction enables it only when stepIndex is 2.
     */
    private JLabel zAxisLabel;
    private JButton cancelButton;
    private JButton finishButton;
    private JButton step4NextButton;
    private JButton step1NextButton;
    private JButton step2NextButton;
    private JButton step3NextButton;
    private JLabel reviewLabel;
    private JLabel step1Label;
    private JLabel step2Label;
    private JLabel step3Label;
    private JLabel step4Label;
    private JLabel step5Label;
    private JLabel step4InstructionLabel;
    private JLabel step1InstructionLabel;
    private JLabel step1ThenLabel;
    private JLabel step2InstructionLabel;
    private JLabel step2ThenLabel;
    private JLabel step3ThenLabel;
    private JScrollPane scrollPane;
    private JSeparator separator1;
    private JSeparator separator2;
    private JSeparator separator3;
    private JSeparator separator4;
    /**
     * Shows the EEPROM dump filled in when stepIndex is 4, as two-digit hex bytes separated by
     * spaces, sixteen per line.
     */
    private JTextArea eepromTextArea;
    
    /**
     * Counts calls to processNextAction: 0 to 4 pick the step whose controls are enabled and the
     * command sent, 5 hides the dialog, and higher values report an error. It advances after every
     * case except the two early returns of step 0.
     */
    private int stepIndex = 0;
    /**
     * Taken from the parent frame after the widgets exist; it may be null, which step 0 handles by
     * hiding the dialog without a message.
     */
    private OLogger logger;
    
    
    public XLCalDialog(MilebexFrame parentFrame, boolean model) {
        super(parentFrame, "Calibrate Accelerometer", model);
        parentFrame.selectLogger(-1);
        // Creates every widget that addActions and processNextAction later touch, so it must run
        // before both.
        initComponents();
        // Must be assigned before addActions, because addActions runs step 0 at once and step 0
        // decides from this field whether calibration can go on.
        this.logger = parentFrame.getOLogger();
        addActions();
    }   
    
    /**
     * Construct the dialog (Draw the GUI)
     */
    private void initComponents() {

        step1Label = new JLabel();
        step1InstructionLabel = new JLabel();
        step1NextButton = new JButton();
        separator1 = new JSeparator();
        step2Label = new JLabel();
        step2InstructionLabel = new JLabel();
        step2NextButton = new JButton();
        separator2 = new JSeparator();
        step3Label = new JLabel();
        zAxisLabel = new JLabel();
        step4Label = new JLabel();
        step4InstructionLabel = new JLabel();
        step3NextButton = new JButton();
        separator3 = new JSeparator();
        finishButton = new JButton();
        cancelButton = new JButton();
        step1ThenLabel = new JLabel();
        step2ThenLabel = new JLabel();
        step3ThenLabel = new JLabel();
        step4NextButton = new JButton();
        step5Label = new JLabel();
        separator4 = new JSeparator();
        reviewLabel = new JLabel();
        scrollPane = new JScrollPane();
        eepromTextArea = new JTextArea();

        // The window's close box disposes the dialog, whereas Cancel, Finish and the error paths
        // only hide it with setVisible(false).
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Step headings are bold 13-point; the instruction and "then press Next." labels keep the
        // default font.
        step1Label.setFont(new Font("Lucida Grande", Font.BOLD, 13));
        step1Label.setText("Step 1:");

        step1InstructionLabel.setText("Orient the logger with the X-Axis vertical (1G),");

        step1NextButton.setText("Next");

        step2Label.setFont(new Font("Lucida Grande", Font.BOLD, 13));
        step2Label.setText("Step 2:");

        step2InstructionLabel.setText("Orient the logger with the Y-Axis vertical (1G),");

        step2NextButton.setText("Next");

        step3Label.setFont(new Font("Lucida Grande", Font.BOLD, 13));
        step3Label.setText("Step 3:");

        zAxisLabel.setText("Orient the logger with the Z-Axis vertical (1G),");

        step4Label.setFont(new Font("Lucida Grande", Font.BOLD, 13));
        step4Label.setText("Step 4:");

        step4InstructionLabel.setText("Press Next to write the calibration values to the  EEPROM");

        step3NextButton.setText("Next");

        finishButton.setText("Finish");

        cancelButton.setText("Cancel");

        step1ThenLabel.setText("then press Next.");

        step2ThenLabel.setText("then press Next.");

        step3ThenLabel.setText("then press Next.");

        step4NextButton.setText("Next");

        step5Label.setFont(new Font("Lucida Grande", Font.BOLD, 13));
        step5Label.setText("Step 5:");

        reviewLabel.setText("Review the EEPROM calibration values");

        // Twenty columns and five rows only set the text area's preferred size; the scroll pane
        // around it lets a longer dump scroll, and the layout stretches that pane.
        eepromTextArea.setColumns(20);
        eepromTextArea.setRows(5);
        scrollPane.setViewportView(eepromTextArea);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally every row sits in one leading-aligned column between container gaps. The
        // scroll pane and separators prefer 410 pixels and may grow without limit. In steps 1 to 3
        // a gap that prefers 178 pixels and can stretch pushes each Next button to the right edge,
        // beside its "then press Next." label.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(scrollPane, GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(cancelButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(finishButton))
                    .add(GroupLayout.TRAILING, separator1, GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, separator2, GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, separator3, GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(step4Label)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(step4InstructionLabel))
                    .add(layout.createSequentialGroup()
                        .add(step1Label)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                .add(step1ThenLabel)
                                .addPreferredGap(LayoutStyle.RELATED, 178, Short.MAX_VALUE)
                                .add(step1NextButton))
                            .add(step1InstructionLabel)))
                    .add(layout.createSequentialGroup()
                        .add(step2Label)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                .add(step2ThenLabel)
                                .addPreferredGap(LayoutStyle.RELATED, 178, Short.MAX_VALUE)
                                .add(step2NextButton))
                            .add(step2InstructionLabel)))
                    .add(layout.createSequentialGroup()
                        .add(step3Label)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                .add(step3ThenLabel)
                                .addPreferredGap(LayoutStyle.RELATED, 178, Short.MAX_VALUE)
                                .add(step3NextButton))
                            .add(zAxisLabel)))
                    .add(GroupLayout.TRAILING, step4NextButton)
                    .add(GroupLayout.TRAILING, separator4, GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(step5Label)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(reviewLabel)))
                .addContainerGap())
        );
        // Vertically the steps stack top to bottom: each heading is baseline-aligned with its
        // instruction, followed by its button row and a separator of fixed height (11, 12, 11 and
        // 15 pixels). Only the scroll pane, preferring 115 pixels with no maximum, absorbs extra
        // height when the dialog is resized.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(step1Label)
                    .add(step1InstructionLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(step1NextButton)
                    .add(step1ThenLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(separator1, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(step2Label)
                    .add(step2InstructionLabel))
                .add(5, 5, 5)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(step2NextButton)
                    .add(step2ThenLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(separator2, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(step3Label)
                    .add(zAxisLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(step3NextButton)
                    .add(step3ThenLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(separator3, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(step4Label)
                    .add(step4InstructionLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(step4NextButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(separator4, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(step5Label)
                    .add(reviewLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(scrollPane, GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(finishButton)
                    .add(cancelButton))
                .addContainerGap())
        );

        // Sizes the dialog to the preferred sizes of the two layout groups, so the content is at
        // least as wide as the 410-pixel preferred width of the scroll pane and separators.
        pack();
    }    
    
    
    
    /**
     * Add action listeners
     */
    public void addActions() {
       // All four Next buttons and Finish share one handler, and what it does depends only on
       // stepIndex, not on which button fired; the enabling done in processNextAction is what
       // keeps the clicks in order.
       step1NextButton.addActionListener(new ActionListener(){
          public final void actionPerformed(ActionEvent evt){
              processNextAction();
          }
       });
       
       step2NextButton.addActionListener(new ActionListener(){
          public final void actionPerformed(ActionEvent evt){
              processNextAction();
          }
       });
       
       step3NextButton.addActionListener(new ActionListener(){
          public final void actionPerformed(ActionEvent evt){
              processNextAction();
          }
       });
       
       step4NextButton.addActionListener(new ActionListener(){
          public final void actionPerformed(ActionEvent evt){
              processNextAction();
          }
       });
       
       finishButton.addActionListener(new ActionListener(){
          public final void actionPerformed(ActionEvent evt){
              processNextAction();
          }
       });
       
       // Cancel bypasses the step logic and only hides the dialog.
       cancelButton.addActionListener(new ActionListener(){
           public final void actionPerformed(ActionEvent evt){
              jButtonCancelActionPerformed();
          }
       });
       
       // Runs step 0 straight away: it enables step 1's controls, checks that the logger supports
       // calibration, and moves stepIndex to 1 so the first Next click sends the X-axis command.
       processNextAction();
    }
    
    
    /**
     * Process the logic for the next button based on the step number
     */
    public void processNextAction(){
        // Step 1
        step1InstructionLabel.setEnabled(stepIndex == 0);
        // Each block enables only the controls of the step numbered stepIndex + 1, read before
        // this call's increment, and disables the rest; with stepIndex 1, for example, step 2
        // lights up while steps 1, 3, 4 and 5 grey out.
        step1NextButton.setEnabled(stepIndex == 0);
        step1Label.setEnabled(stepIndex == 0);
        step1ThenLabel.setEnabled(stepIndex == 0);
        // Focus moves to the one enabled button, so the keyboard can carry on the sequence without
        // clicking.
        if(stepIndex == 0)
            step1NextButton.requestFocus();
        
        // Step 2
        step2InstructionLabel.setEnabled(stepIndex == 1);
        step2NextButton.setEnabled(stepIndex == 1);
        step2Label.setEnabled(stepIndex == 1);
        step2ThenLabel.setEnabled(stepIndex == 1);
        if(stepIndex == 1)
            step2NextButton.requestFocus();
        
        // Step 3
        zAxisLabel.setEnabled(stepIndex == 2);
        step3NextButton.setEnabled(stepIndex == 2);
        step3Label.setEnabled(stepIndex == 2);
        step3ThenLabel.setEnabled(stepIndex == 2);
        if(stepIndex == 2)
            step3NextButton.requestFocus();
        
        // Step 4 
        step4InstructionLabel.setEnabled(stepIndex == 3);
        step4NextButton.setEnabled(stepIndex == 3);
        step4Label.setEnabled(stepIndex == 3);
        if(stepIndex == 3)
            step4NextButton.requestFocus();
        
        // Step 5
        step5Label.setEnabled(stepIndex == 4);
        reviewLabel.setEnabled(stepIndex == 4);
        eepromTextArea.setEnabled(stepIndex == 4);
        finishButton.setEnabled(stepIndex == 4);
        
        // Cancel is disabled only while stepIndex is 4, after the store command has been sent,
        // leaving Finish as the way out of the review step.
        cancelButton.setEnabled(stepIndex != 4);
        if(stepIndex == 4)
            finishButton.requestFocus();
        
        // Sends the command for the step the user has just completed, one behind the controls
        // enabled above; the first Next click arrives with stepIndex 1, enables step 2 and sends
        // the X-axis command.
        switch(stepIndex){
            case 0: // Check that the selected device has an accelerometer
                // With no logger the dialog hides silently, and the return skips the increment, so
                // stepIndex stays 0.
                if(logger == null){
                    setVisible(false);
                    return;
                }
                else if (logger instanceof OLoggerUSB && (((OLoggerUSB)logger).getProductID() == 340 || ((OLoggerUSB)logger).getProductID() == 341)){
                    // device supports accelerometer calibration
                    }
                else{
                    // Only a USB logger whose product ID is 340 or 341 passes; any other device
                    // gets this message, and the return again leaves stepIndex at 0.
                    JOptionPane.showMessageDialog(this, "The selected device does not have an accelerometer to be calibrated.", 
                                 "Calibration Error", JOptionPane.ERROR_MESSAGE);
                    setVisible(false);
                    return;
                }
                break;
            case 1: // Send calibrate X command
                // The cast holds because step 0 only lets OLoggerUSB instances through. Command
                // code 0 goes with the X axis, 1 with Y, 2 with Z and 3 with storing. On failure
                // the error is shown and the dialog hidden, but stepIndex still advances.
                try{ ((OLoggerUSB)logger).executeACCALCommand((byte)0); }
                catch(OException e){
                    JOptionPane.showMessageDialog(this, e.getMessage(), 
                                 "Calibration Error", JOptionPane.ERROR_MESSAGE);
                    setVisible(false);
                }
                break;
            case 2: // Send calibrate Y command
                try{ ((OLoggerUSB)logger).executeACCALCommand((byte)1); }
                catch(OException e){
                    JOptionPane.showMessageDialog(this, e.getMessage(), 
                                 "Calibration Error", JOptionPane.ERROR_MESSAGE);
                    setVisible(false);
                }
                break;
            case 3: // Send calibrate Z command
                try{ ((OLoggerUSB)logger).executeACCALCommand((byte)2); }
                catch(OException e){
                    JOptionPane.showMessageDialog(this, e.getMessage(), 
                                 "Calibration Error", JOptionPane.ERROR_MESSAGE);
                    setVisible(false);
                } 
                break;
            case 4: // Send the command to store values into eeprom
                // Code 3 asks the device to store the three captured axis values; its result is
                // then read back below for review.
                try{ ((OLoggerUSB)logger).executeACCALCommand((byte)3); }
                catch(OException e){
                    JOptionPane.showMessageDialog(this, e.getMessage(), 
                                 "Calibration Error", JOptionPane.ERROR_MESSAGE);
                    setVisible(false);
                
                }
                try{
                    // The read goes through the OLogger interface itself, with no cast, and
                    // returns the raw EEPROM bytes.
                    byte[] cachedData = logger.readEEPROMData();
                    String cachedDataString = "";
                    int byteCount=0;
                    // A null or empty result leaves the string empty, so the text area is cleared
                    // rather than left with old content.
                    if (cachedData != null && cachedData.length > 0)
                    {
                        for (int i=0;i<cachedData.length;i++){
                            String bytehexRep;
                            byteCount++;
                            // Masking with 0xFF turns a signed byte into 0 to 255 before hex
                            // conversion; byte -1 becomes "FF " (length 3), while byte 10 becomes
                            // "A " (length 2) and is padded to "0A ", so every byte takes exactly
                            // three characters.
                            if (((bytehexRep = (new StringBuffer(Integer.toHexString(cachedData[i] & 0xFF).toUpperCase()).append(" ")).toString()).length()) == 2)
                                bytehexRep = new StringBuffer("0").append(bytehexRep).toString();
                            cachedDataString = (new StringBuffer(cachedDataString).append(bytehexRep)).toString();

                            // byteCount starts at 1 for the first byte, so a line break follows
                            // bytes 16, 32 and so on, giving rows of sixteen bytes.
                            if (byteCount % 16 == 0) 
                                cachedDataString = (new StringBuffer(cachedDataString).append("\n")).toString();
                        }
                    }
                    eepromTextArea.setText(cachedDataString);
                }catch (OException exc) {
                    // A failed read shows its own message title and hides the dialog; stepIndex
                    // still advances to 5.
                    JOptionPane.showMessageDialog(this, exc.getMessage(), "EEPROM Read Error", JOptionPane.ERROR_MESSAGE);
                    setVisible(false);
                }
                break;
            case 5: // Close the dialog
                // Reached by the Finish click, the only button enabled once stepIndex is 5.
                setVisible(false);
                break;
            default: // Unexpected step
                // Only a stepIndex above 5 lands here, which needs processNextAction to run again
                // after Finish.
                JOptionPane.showMessageDialog(this, "There has been an error calibrating the device.", 
                             "Calibration Error", JOptionPane.ERROR_MESSAGE);
                setVisible(false);
                break;
        }
        
        // Runs after every case that breaks, including the failure paths of steps 1 to 4, so a
        // later call never repeats a command.
        stepIndex++;
    }
    
    /**
     *  Action performed when user cancels the dialog box. Just close the dialog
     */
    public void jButtonCancelActionPerformed() {
        // Sends nothing to the device and leaves stepIndex where it was.
        setVisible(false);
    }
    
}
