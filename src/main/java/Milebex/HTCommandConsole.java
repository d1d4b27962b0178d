/*
 * Provides a dialog console for sending raw hex command bytes to a USB logger and showing the
 * replies as hex text. Open Port must run before Send: it scans the attached devices for the first
 * one with comm class 2 and keeps an OConnectUSBHT for it in usbConnection. Send turns the command
 * field into at most 16 bytes, transmits them, and prints the response bytes held in the shared
 * response object, along with the elapsed time. All output goes through addEntry, which appends on
 * the Swing event thread. The close button, window closing, closeConnection and a repeated Open
 * Port all close usbConnection and set it to null.
 */
package Milebex;

import RalreVan.OConnectUSBHT;
import RalreVan.ODevice;
import RalreVan.OResponseData;
import RalreVan.OnsetSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;

/**
 * <p>Logger Command Console
 * 	</p>
 *
 *
 */
public class HTCommandConsole extends ODialog {

  JButton clearButton = new JButton("Clear");
  JButton closeButton = new JButton("Close");
  JButton dumpButton = new JButton("Dump to File...");
  JButton examplesButton = new JButton("Examples");
  JTextArea consoleTextArea = new JTextArea();
  JScrollPane consoleScrollPane = new JScrollPane(consoleTextArea);
  JLabel commandLabel = new JLabel("Command:");
  /**
   * The default text is 16 two-digit tokens with 15 separating spaces, 16*2+15 = 47 characters,
   * which is exactly the length the document filter allows.
   */
  JTextField commandField = new JTextField("00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
  JButton sendButton = new JButton("Send");
  JButton openPortButton = new JButton("Open Port");
	OnsetSystem onsetSystem = null;

  OConnectUSBHT usbConnection;
  /**
   * The same object is handed to the connection when a port is opened, and its buffer and length
   * are read back after each successful transmit.
   */
  OResponseData response = new OResponseData();
  /**
   * Field initialisers run after the superclass constructor returns, so this takes whatever
   * parentFrame holds at that point.
   */
  MilebexFrame ad = parentFrame;
  int dialogInset = spacing;

  public HTCommandConsole(MilebexFrame ad, boolean bModal) {
    super(ad, ad, Milebex.getApplicationName() +
        " HT Console", bModal);
		// This is fetched before initComponents because the error path there and the Open Port
		// handler both use it.
		onsetSystem = ad.getOnsetSystem();
    try {

      initComponents();
      pack();
      OSwingUtilities.centerWindow(this);
    } catch (Exception e) {

    }
  } // HTCommandConsole()


  public void showWindow() {
    setVisible(true);
  } // showWindow


  /**
   * <p>Initialises the components for the dialog</p>
   *
   */
	public void initComponents() throws Exception {
		try {
			// Setup UI components
			consoleTextArea.setLineWrap(true);
			consoleTextArea.setEditable(true);
			consoleTextArea.setBackground(Milebex.getApplicationColor());
			consoleTextArea.setForeground(Color.white);
			consoleScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			Toolkit kit = Toolkit.getDefaultToolkit();
			Dimension screen = kit.getScreenSize();
			// Caps the console height at 70% of the screen, for example 756 pixels on a
			// 1080-pixel-high display.
			consoleScrollPane.setMaximumSize(new Dimension(consoleScrollPane.getPreferredSize().width, (int)(screen.height*0.7)));
			consoleTextArea.setRows(40);
			consoleTextArea.setColumns(80);
			commandField.setColumns(35);

			AbstractDocument doc = (AbstractDocument) commandField.getDocument();
			// Limits typed or pasted input to 47 characters, enough for 16 hex bytes in "XX " form
			// without the final space.
			doc.setDocumentFilter( new DocumentSizeFilter( 47 ) );

			JPanel optionPanel = new JPanel();
			optionPanel.setBackground(null);
			optionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5 ));
			optionPanel.add(dumpButton);
			optionPanel.add(examplesButton);
			optionPanel.add(clearButton);


			JPanel entryPanel = new JPanel();
			entryPanel.setBackground(null);
			entryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
			entryPanel.add(commandLabel);
			entryPanel.add(commandField);
			entryPanel.add(sendButton);
			entryPanel.add(openPortButton);

			JPanel footerPanel = new JPanel();
			footerPanel.setBackground(null);
			footerPanel.setLayout(new GridBagLayout());
			// The console spans both grid columns and stretches horizontally; the Close button
			// sits below it at the right.
			footerPanel.add(consoleScrollPane,
					makeGridBagConstraints(0, 0, 2, 1, (double)1, (double)0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(0,0,0,0), 0, 0) );

			footerPanel.add(closeButton,
					makeGridBagConstraints(1, 1, 0, 1, (double)1, (double)0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					new Insets(dialogInset,0, dialogInset, dialogInset), 0, 0) );


			// Add panels to dialog
			getContentPane().setLayout(new BorderLayout(0,0));

			getContentPane().add(optionPanel, BorderLayout.NORTH);
			getContentPane().add(entryPanel, BorderLayout.CENTER);
			getContentPane().add(footerPanel, BorderLayout.SOUTH);

		}
		catch (Exception e) {

			OSwingUtilities.printStackTrace (e, onsetSystem);
		}

		// Add action listeners
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonClearActionPerformed(evt);
			}
		});
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonCloseActionPerformed(evt);
			}
		});
		dumpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dumpToFile();
			}
		});
		examplesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				printExampleCommands();
			}
		});
		openPortButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonOpenActionPerformed(evt);
			}
		});
		sendButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonSendActionPerformed();
			}
		});
		// Pressing Enter in the command field sends the command, the same way as the Send button.
		commandField.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyChar()=='\n') {
					jButtonSendActionPerformed();
				}
			}
			public void keyReleased(KeyEvent e) {
				;
			}
			public void keyTyped(KeyEvent e) {
				;
			}
		});

	} // initComponents()

  /**
   * Mirrors the Close button by releasing the USB connection before the dialog is hidden and
   * disposed.
   */
  void thisWindowClosing(WindowEvent evt) {
    // If driver is open, close here:
    if (usbConnection != null) {
      usbConnection.close();
      usbConnection = null;
    }
    setVisible(false);
    dispose();
  } // thisWindowClosing()


  public void addEntry(String message) {
    addEntry(message, true);
  }

  /**
   * <p>Adds an entry to the console. If newLine is true, a new line
   * is added to the end of txt.</p>
   */
  public void addEntry(String txt, boolean newLine) {
    // The text area is only changed inside invokeLater, so callers on other threads do not touch
    // it directly. Moving the caret to the document length scrolls the newest entry into view.
    if (newLine)
      txt = txt + "\n";
		final String finalTxt = txt;
		final HTCommandConsole ad = this;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ad.consoleTextArea.append( finalTxt );
				ad.consoleTextArea.setCaretPosition(consoleTextArea.getDocument().getLength());
			}
		});
  }

  /**
   * <p>Writes the data in the text area to a file
   */
  private void dumpToFile() {
    // Despite its name, this holds the whole console text, which is what gets written to the
    // chosen file.
    String fileName = consoleTextArea.getText();
    File saveFile = null;
    // The AWT FileDialog returns a null file name on cancel, and JFileChooser returns something
    // other than APPROVE_OPTION. In both cases saveFile stays null and nothing is written.
    if (ad.m_bOnMac) {
      FileDialog fd = new FileDialog(ad, "Save Contents of Console", FileDialog.SAVE);
      fd.setVisible(true);
      if (fd.getFile() != null)
        saveFile = new File(fd.getDirectory()+fd.getFile());
    }		// if
    else {
      JFileChooser fileChooser = new JFileChooser();
      fileChooser.setDialogType( JFileChooser.SAVE_DIALOG );
      int retVal = fileChooser.showSaveDialog( this );
      if( retVal == JFileChooser.APPROVE_OPTION )
      {
				String fileString =fileChooser.getSelectedFile().toString();
				saveFile = new File(fileString);
      }	// if
    }	// else

    try {
      if (saveFile != null) {
        // Overwrites any existing file. Write errors are reported in the console.
        FileWriter output = new FileWriter(saveFile);
        try {
          output.write(fileName);
        } finally {
          output.close();
        }
      }	// if
    } catch (Exception e) {
      addEntry("Error saving console: " + e.getMessage());
    }
  }	// dumpToFile()

  public void jButtonClearActionPerformed(ActionEvent event) {
    consoleTextArea.setText("");
  }

  public void jButtonCloseActionPerformed(ActionEvent event) {
    if (usbConnection != null) {
      usbConnection.close();
      usbConnection = null;
    }
    setVisible(false);
    dispose();
  }

  public void jButtonOpenActionPerformed(ActionEvent event) {
    // USB
    // Close any open port
    if (usbConnection != null) {
      // Reopening always drops the current connection first, so at most one connection is held.
      addEntry("Closing USB port");
      usbConnection.close();
      usbConnection = null;
    }

    // Get the number of attached USB devices:
    int nbrUSBLoggers = onsetSystem.getUSBDeviceCount();
    ODevice loggerDevice = null;

    if (nbrUSBLoggers > 0) {
      // Search the connected devices for the first one of comm class 2 (USB HT logger)
        for (short deviceIndex=1; deviceIndex<(onsetSystem.getDeviceCount()+1); deviceIndex++) {
          if (onsetSystem.getDevice(deviceIndex) != null && onsetSystem.getDevice(deviceIndex).getCommClass() == 2) {
            loggerDevice = onsetSystem.getDevice(deviceIndex);
            break;
          }	// if
        }	// for
        if (loggerDevice != null) {
          usbConnection = new OConnectUSBHT(response, onsetSystem, loggerDevice);
          addEntry("Logger Found: " +
             "PID = " + loggerDevice.getPIDHexString().toUpperCase() + " " +
             "Desc = " + loggerDevice.getDescription() + " " +
             "S/N = " + loggerDevice.getSerialNumber());
        }	// if
        else {
          addEntry("Error finding USB device");
        }	// else
     } else {
          addEntry("No USB devices found");
     }
  } // jButtonOpenActionPerformed()

  public void jButtonSendActionPerformed() {
    // Send requires Open Port to have succeeded; otherwise usbConnection is still null.
    if ((usbConnection == null)) {
      addEntry("Open a port first");
      return;
    }

    // Format the command string.  If it is not formatted correctly, print an error and skip this part
    byte[] command = formatCommandString(commandField.getText());

    try {
      // If the field held a non-hex token, command is null and this throws. If the field was
      // empty, command is a zero-length array and command[0] below throws. Both cases end in the
      // catch and print "--Invalid Command--".
      String commandToPrint = getStringFromBytes(command, command.length);
      addEntry("Sending: " + commandToPrint);

      Calendar nowCalendar = Calendar.getInstance();
      long startTime = nowCalendar.getTimeInMillis();

      // A first byte of 0x5C ('\\', listed under the examples as CMD_MBR) is only reported and
      // never transmitted. Any other command goes to transmitCommand, and a false result prints
      // "Command failed".
      if (command[0] == '\\') {
        addEntry("  Multi-Block command not specifically implemented");

      }	// if
      else if (usbConnection.transmitCommand(command, 5000, 500, 1)) {
        // Print the response:
        commandToPrint = getStringFromBytes(response.m_byLoggerData, response.getResponseLength());
				// Only the first getResponseLength() bytes of the response buffer are printed.
				addEntry("  Received: " + commandToPrint);

        Calendar cal = Calendar.getInstance();
        // The elapsed time covers formatting, transmitting and printing, measured from just before
        // the send.
        addEntry("  Total Command Time: " + (cal.getTimeInMillis() - startTime) + " ms");

      }	// else if
      else {
        addEntry("  Command failed");
      }	// else if
    }	// try
    catch (Exception e) {
      addEntry("--Invalid Command--");
    }	// catch
  }	// jButtonSendActionPerformed()


  /**
   * Takes a string as input and returns a byte array if the string contains only hex characters.
   * Returns null if it doesn't contain valid hex bytes.
   */
  public byte[] formatCommandString(String command) {
    StringTokenizer hexTokenizer = new StringTokenizer(command);
    // At most 16 tokens are converted, and extra tokens are ignored. For example, "41 0a" gives
    // {0x41, 0x0A}, and "1FF" parses to 511, which masks to 0xFF.
    byte[] bytes = new byte[Math.min(hexTokenizer.countTokens(), 16)];
    int index = 0;

    while ((index<bytes.length) && hexTokenizer.hasMoreTokens()) {
      String byteStr = hexTokenizer.nextToken();
      try {
        byte cmdByte = (byte)(Integer.parseInt(byteStr, 16) & 0xFF);
        bytes[index] = cmdByte;
        index++;
      }	// try
      catch (Exception e) {
        // A single bad token such as "ZZ" rejects the whole command, even if earlier tokens
        // parsed.
        return null;	// this is not a valid hex byte.  return null.
      }	// catch
    }	// while
    return bytes;
  } // formatCommandString()

  /**
   * Convert a byte array to a Hex String.
   */
  public String getStringFromBytes(byte[] bytes, int length) {
    String returnString = "";

    String next;
    for (int i=0; i<length; i++) {
      // The mask keeps negative bytes positive: (byte)-1 becomes 255, which is "ff" and then "FF".
      // A value such as 0x0A gives "a", which the padding turns into "0A". Each byte is followed
      // by a space, so the result ends with one.
      next = Integer.toHexString(bytes[i] & 0xFF);
      if (next.length()<2)
        next = "0" + next;
      next = next.toUpperCase();
      returnString += (next + " ");
    }	// for
    return returnString;
  } // getStringFromBytes()

  /**
   * Each line shows the command letter, its name and the hex bytes to type; the two-letter pairs
   * such as AD DR or SL are placeholders to replace with real byte values.
   */
  public void printExampleCommands() {
    addEntry("--------------------------------------------------");
    addEntry("            Logger Command Examples");
    addEntry("");
    addEntry("('A') CMD_GET_INFO:\t\t41");
    addEntry("('B') CMD_WRITE_AT_ADDR:\t42 AD DR AD DR DA TA DA TA DA TA DA TA DA TA");
    addEntry("('C') CMD_GET_CONVERSION:\t43 SL");
    addEntry("('D') CMD_STOP_LOGGING:\t\t44");
    addEntry("('E') CMD_READ_AT_ADDR:\t\t45 AD DR AD LN");
    addEntry("('F') CMD_LAUNCH:\t\t46");
    addEntry("('G') CMD_BATTERY:\t\t47");
    addEntry("('H') CMD_LOW_POWER:\t\t48");
    addEntry("('I') CMD_TERMINATE_COMM:\t49");
    addEntry("('J') CMD_WRITE_PROTECT_OFF:\t4A");
    addEntry("('K') CMD_GET_RTC:\t\t4B");
    addEntry("('L') CMD_SET_RTC:\t\t4C TI ME TI ME");
    addEntry("('M') CMD_GET_DATAFILE_PTR:\t4D");
    addEntry("('O') CMD_GET_LOGGER_STATUS:\t4F");
    addEntry("('P') CMD_GET_SENSOR_HEADER:\t50 SL");
    addEntry("('Q') CMD_ATTACHED_SENSORS:\t51");
    addEntry("('R') CMD_ASSIGN_SENSORS:\t52");
    addEntry("('T') CMD_LED_TEST:\t\t54");
    addEntry("('[') CMD_TEST_READINGS:\t5B");
    addEntry("('^') CMD_CONFIG:\t\t5E SL LN SC ??");
    addEntry("('_') CMD_SET_EXCITATION:\t5F");
    addEntry("('\\') CMD_MBR:\t\t\t5C AD DR AD BL");
    addEntry("");
    addEntry("--------------------------------------------------");
  } // printExampleCommands()

  /**
   * Lets callers outside the dialog release the USB connection without closing the window.
   */
  public void closeConnection() {
    // If driver is open, close here:
    if (usbConnection != null) {
      usbConnection.close();
      usbConnection = null;
    }
	} // closeConnection()

} // HTCommandConsole class definition
