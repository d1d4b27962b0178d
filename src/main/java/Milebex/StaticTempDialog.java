/*
 * Asks the user for a constant temperature, shown in Celsius or Fahrenheit but always returned in
 * Celsius, and remembers the value and unit in user preferences. A caller constructs the dialog,
 * calls initComponents() to build the controls and listeners, then calls showWindow(). That method
 * may first wait for a companion readout dialog, then shows the dialog repeatedly until a value is
 * confirmed. The OK button, Enter in the field and closing the window all go through
 * jButtonOKActionPerformed(), which sets confirmed and hides the dialog, while the unit radio
 * buttons convert the field's value and its allowed range between scales.
 */
package Milebex;

import RalreVan.OMTemp_Thermistor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.text.NumberFormatter;

public class StaticTempDialog extends ODialog 
{
  
  /**
   * This node keeps static_temp, stored in Celsius, and static_temp_units, true for Celsius,
   * between uses.
   */
  Preferences preferences = HOBOware.m_UserPrefs.node( PreferencesDialog.GENERAL );

  /**
   * Prompt text looked up by message id 200 and the channel word from getChannelType().
   */
  String message;
  /**
   * Readout dialog that showWindow() waits for before showing; it is cleared when this dialog
   * closes, so later passes do not wait again.
   */
  JDialog waitDialog = null;
  
  // Units
  ButtonGroup unitGroup = new ButtonGroup();
  /**
   * True while the field holds Celsius; the unit handlers compare it with the buttons so a
   * conversion happens only on a real change.
   */
  boolean celsius;
  
  // Value
  double temperature;
  /**
   * The field's format comes from the thermistor's current display format; being a DecimalFormat,
   * it gives the field a NumberFormatter, which the casts below rely on.
   */
  DecimalFormat format = new DecimalFormat(new OMTemp_Thermistor().getCurrentDisplayFormat());

  // UI
  JLabel messageLabel = new JLabel();
  JLabel iconLabel = new JLabel();
  JPanel headerPanel = new JPanel();
  JPanel inputPanel = new JPanel();
  JLabel temperatureLabel = new JLabel( "Temperature:");
  JFormattedTextField temperatureField = new JFormattedTextField(format);
  /**
   * Code passed to the constructor; getChannelType() turns it into a word for the prompt.
   */
  int channelType;

  JPanel unitPanel = new JPanel();  
  JRadioButton fahrenheitButton = new JRadioButton();
  JRadioButton celsiusButton = new JRadioButton();

  JButton okButton = new JButton( "OK" );

  private boolean confirmed = false;
  /**
   * Total time spent waiting for the readout dialog; it is never reset, so one dialog instance
   * waits about 5 s at most overall.
   */
  private int waitedMillis = 0;

  public StaticTempDialog( MilebexFrame owner, boolean modal, int channelType ) 
  {
    super( owner, "Constant Temperature", modal );
    this.channelType = channelType;
    message = UIMessageLibrary.getMessage(200, getChannelType());
  }

  public StaticTempDialog( MilebexFrame owner, JDialog readoutDialog, boolean modal, int channelType ) 
  {
    super( owner, readoutDialog, modal );
    setTitle("Constant Temperature");
    
    // Store the readout dialog
    waitDialog = readoutDialog;
    
    // Store the channel type
    this.channelType = channelType;
    
    // Get the message
    message = UIMessageLibrary.getMessage(200, getChannelType());

  }

  /**
   * Maps channel codes 2, 7 and 37 to RH, pressure and conductivity; any other code gives UNKNOWN.
   */
  public String getChannelType() {
    switch (channelType) {
      case 2:
        return "RH";
      case 7:
        return "pressure";
      case 37:
        return "conductivity";
      default:
        return "UNKNOWN";
    }
  }
  
  // *************************************************************************
  // Initialisation
  // *************************************************************************  
  public void initComponents() throws Exception 
  {

    // Icon label
    messageLabel.setText( message );
    messageLabel.setVisible( true );
    iconLabel.setVisible( true );
    Image image = getToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/Schenkons/Temp.png"));
    iconLabel.setIcon( new ImageIcon(image) );
    
    // Ok button
    okButton.setVisible( true );
    
    // Panels
    headerPanel.setVisible( true );
    inputPanel.setVisible( true );
    unitPanel.setVisible( true );
    
    // Unit buttons
    celsius = preferences.getBoolean("static_temp_units", PreferencesDialog.bSTATIC_TEMP_UNITS);
    // The unit comes from the stored preference, defaulting to
    // PreferencesDialog.bSTATIC_TEMP_UNITS, and both buttons join one ButtonGroup so selecting one
    // clears the other.
    fahrenheitButton.setText( "Fahrenheit (°F)");
    fahrenheitButton.setVisible( true );
    fahrenheitButton.setSelected( !celsius );
    celsiusButton.setText( "Celsius (°C)" );
    celsiusButton.setVisible( true );
    celsiusButton.setSelected( celsius );
    unitGroup.add( fahrenheitButton );
    unitGroup.add( celsiusButton );
    
    
    // Value label & field
    temperatureLabel.setVisible( true );
    
    FontMetrics metrics = temperatureField.getFontMetrics(temperatureField.getFont());
    // The field is sized to fit the sample "000000.0000" in its own font, plus 5 px of height.
    temperatureField.setPreferredSize(new Dimension(metrics.stringWidth("000000.0000"), metrics.getHeight() + 5));

    // The stored value and the limits -273 and 100 are in Celsius; for Fahrenheit all three are
    // converted, giving limits -459.4 and 212.
    double temp = preferences.getDouble("static_temp", PreferencesDialog.dSTATIC_TEMP);
    double cmax = 100;
    double cmin = -273;
    if (!celsius) {
      temp = CelsToFahr(temp);
      cmax = CelsToFahr(cmax);
      cmin = CelsToFahr(cmin);
    }

    // The formatter's minimum and maximum bound what typed text can commit as the field's value.
    NumberFormatter formatter = (NumberFormatter)temperatureField.getFormatter();
    formatter.setMaximum(new Double(cmax));
    formatter.setMinimum(new Double(cmin));

    temperatureField.setValue(new Double(temp));
    temperatureField.setText(temperatureField.getText());
    // Selecting all the text lets the user type a new value over the old one.
    temperatureField.setSelectionStart(0);
    temperatureField.setSelectionEnd(temperatureField.getText().length());
    temperatureField.setToolTipText( "Enter temperature value");

    // Header Panel
    headerPanel.setLayout( new BorderLayout(0, 0) );
    headerPanel.add(iconLabel, BorderLayout.WEST );
    headerPanel.add(messageLabel, BorderLayout.EAST );
    
    // Unit panel
    unitPanel.setLayout( new GridLayout(2, 1, 0, 0) );
    unitPanel.add( celsiusButton );
    unitPanel.add( fahrenheitButton );
    
    // Input panel
    inputPanel.setLayout( new GridBagLayout() );
    
    // Input row: label, field, then the two unit buttons stacked in one column.
    inputPanel.add(temperatureLabel,
      makeGridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(gap, gap, gap, gap), 0, 0 ) );

    inputPanel.add(temperatureField,
      makeGridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(gap, 0, gap, 0), 0, 0 ) );

    inputPanel.add(unitPanel,
      makeGridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap, 0, gap, gap), 0, 0 ) );

    
    // Static temperature dialog panel
    getContentPane().setLayout( new GridBagLayout() );
    // The content is a single column: the header with icon and prompt, the input row, and the OK
    // button at the bottom.
    getContentPane().add( headerPanel,
      makeGridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(topMargin, gap, gap, rightMargin), 0, 0 ) );

    getContentPane().add( inputPanel,
      makeGridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(gap, leftMargin, gap, rightMargin), 0, 0 ) );


    getContentPane().add( okButton,
      makeGridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(gap, leftMargin, bottomMargin, rightMargin), 0, 0 ) );

    okButton.addActionListener( new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        jButtonOKActionPerformed(e);
      }
    } );

    // Enter typed in the field confirms in the same way as the OK button.
    temperatureField.addKeyListener( new KeyAdapter()
    {
      public void keyTyped( KeyEvent event )
      {
        if( event.getKeyChar() == '\n' )
        {
          jButtonOKActionPerformed( null );
        }
      }
    } );

    
    fahrenheitButton.addActionListener( new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        jrbFahrActionPerformed(e);
      }
    } );
        
    celsiusButton.addActionListener( new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        jrbCelsActionPerformed(e);
      }
    } );
    
    // Closing the window also confirms, so the value in the field is taken rather than discarded.
    addWindowListener( new WindowAdapter()
    {
      public void windowClosing( WindowEvent event )
      {
        jButtonOKActionPerformed( null );
      }
    } );

  }


  // *************************************************************************
  // Public interface
  // *************************************************************************
  
  public double showWindow()
  {
    // Returns the confirmed temperature in Celsius. While the readout dialog exists but is not
    // showing yet and less than 5 s has been spent, it polls every 100 ms and logs each attempt.
    // It then shows the dialog, which blocks while modal, and repeats until confirmed is true.
    pack();
    OSwingUtilities.centerWindow(this);
    while( true ) {
      if(waitDialog != null && !waitDialog.isShowing() && waitedMillis < 5000) {
        // wait for the ReadOut dialog to show
        try {
          application.m_OSystem.writeLoggingMessage("StaticTempDialog waiting for Readout to show " + waitedMillis);
          Thread.sleep(100);
          waitedMillis += 100;
        }
        catch(InterruptedException e) {
        }
        continue;
      }

      // Show again until a valid temperature has been confirmed
      setVisible( true );
      
      if( confirmed ) {
        return getTemp();
      }
    }
  }
 
  /**
   * Celsius value from the last successful confirmation.
   */
  public double getTemp() {
    return temperature;
  }
  
  // *************************************************************************
  // UI Event handlers
  // *************************************************************************
  
  public void thisWindowClosing(WindowEvent e)  
  {
    // Hides the dialog and drops the readout dialog so showWindow() no longer waits for it.
    setVisible( false );
    waitDialog = null;
  }
  
  public void jButtonOKActionPerformed(java.awt.event.ActionEvent e)
  {
    try {
      // The field value is converted to Celsius before it is kept; for example, 77 °F is stored as
      // 25.
      temperature = ((Double)temperatureField.getValue()).doubleValue();
      if (isFahrenheit()) { temperature = FahrToCels(temperature); }
    } catch(NumberFormatException nfe) {
      // On a NumberFormatException the text is reselected and confirmed stays false, so
      // showWindow() shows the dialog again.
      JOptionPane.showMessageDialog(this,
        "The temperature entered '" + temperatureField.getText() + "'" +
        "\nis not a valid number. Try again.",
        "Warning", JOptionPane.WARNING_MESSAGE );

      temperatureField.setSelectionStart(0);
      temperatureField.setSelectionEnd(temperatureField.getText().length());
      confirmed = false;
      return;
    }

    // Units and value are saved only after a successful read, with the value in Celsius whatever
    // unit is shown.
    confirmed = true;
    preferences.putBoolean("static_temp_units", celsiusButton.isSelected());
    preferences.putDouble("static_temp", temperature);

    thisWindowClosing(null);
  }



  /* Switch the field and its limits to Fahrenheit. */
  public void jrbFahrActionPerformed(java.awt.event.ActionEvent e) {
    // Acts only on a switch away from Celsius: the limits move to the Fahrenheit range, -459.4 to
    // 212, and the current value is converted, so 50 °C becomes 122 °F.
    if (fahrenheitButton.isSelected()) {
      if (celsius) {
        celsius = false;

        NumberFormatter formatter = (NumberFormatter)temperatureField.getFormatter();
        formatter.setMaximum(new Double(CelsToFahr(100)));
        formatter.setMinimum(new Double(CelsToFahr(-273)));
        double value = ((Double)temperatureField.getValue()).doubleValue();
        temperatureField.setValue(new Double(CelsToFahr(value)));
      }
    }
  }

  /* Switch the field and its limits to Celsius. */
  public void jrbCelsActionPerformed(java.awt.event.ActionEvent e) {
    // The reverse switch: the limits return to -273 and 100 and the value is converted, so 212 °F
    // becomes 100 °C.
    if (celsiusButton.isSelected()) {
      if (isFahrenheit()) {
        celsius = true;

        NumberFormatter formatter = (NumberFormatter)temperatureField.getFormatter();
        formatter.setMaximum(new Double(100));
        formatter.setMinimum(new Double(-273));

        double value = ((Double)temperatureField.getValue()).doubleValue();
        temperatureField.setValue(new Double(FahrToCels(value)));
      }
    }
  }


  public static double CelsToFahr(double celsValue) {
    // Example: 100 °C gives 212 °F and -273 °C gives -459.4 °F.
    return (celsValue * (9.0/5.0)) + 32.0;
  }
    public static double FahrToCels(double fahrValue) {
    // Inverse of CelsToFahr; 32 °F gives 0 °C.
    return ((fahrValue - 32.0) * (5.0/9.0));
  }

  private boolean isFahrenheit() {
    // Fahrenheit is simply the state where celsius is false.
    if (!celsius) {
      return true;
    }
    return false;
  }
}
