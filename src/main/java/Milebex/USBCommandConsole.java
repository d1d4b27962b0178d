/*
 * Runs a dialog that finds a USB logger, sends it a command typed as hex bytes, and shows the
 * reply as hex in a scrolling text area. Scan picks a device and opens a connection to it, and
 * Send needs that connection. Send parses the command field into a byte array of commandLength
 * bytes, transmits it, and passes the result through addEntry, which appends to the text area on
 * the event thread. The size combo sets commandLength, which both parsing and hex formatting rely
 * on. Close, window closing and a rescan each release the connection first.
 */
package Milebex;

import RalreVan.OConnectMacUSB;
import RalreVan.OConnectPCUSB;
import RalreVan.OConnectUSB;
import RalreVan.ODevice;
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;

public class USBCommandConsole extends ODialog {    	
	
    /*** MEMBERS ***/
	OConnectUSB connection;
	OnsetSystem onsetSystem = null;
	
	JButton clearButton = new JButton("Clear");
	JButton closeButton = new JButton("Close");    
	JButton dumpButton = new JButton("Dump to File...");
	JButton examplesButton = new JButton("Examples");
	
	JTextArea outputArea = new JTextArea();
    JScrollPane scrollPane = new JScrollPane(outputArea);    
    
    JLabel commandLabel = new JLabel("Command:");
	/**
	 * The default text is exactly 23 characters (eight byte pairs and seven spaces), so it fits
	 * the 8-byte field limit set by adjustCommandSize.
	 */
	JTextField commandField = new JTextField("00 00 00 00 00 00 00 00");
	JButton sendButton = new JButton("Send");    
	JButton scanButton = new JButton("Scan");
	
	/**
	 * Index 0 selects 8-byte mode and any other index selects 32-byte mode; adjustCommandSize
	 * reads this.
	 */
	JComboBox commandSizeCombo = new JComboBox(new String[] {"8-byte Commands", "32-byte Commands"});
	
	/**
	 * Only adjustCommandSize sets this, and initComponents calls it, so it is 8 or 32 before any
	 * command is sent. It sets the array size in formatCommandString and the row width in
	 * getStringFromBytes.
	 */
	int commandLength;
	/**
	 * Taken from the spacing value inherited from ODialog.
	 */
	int defaultInset = spacing;
    
    /*** PUBLIC METHODS ***/	
    
    
    public USBCommandConsole (MilebexFrame p, boolean bModal) {
        super(p, p, Milebex.getApplicationName() + " USB Console", bModal);
        
        onsetSystem = p.getOnsetSystem();
        
        // Close logger connection
        if (p.getOLogger() != null) {
            p.getOLogger().closeLoggerConnection();
        }

        try {
            initComponents();
            pack();
            OSwingUtilities.centerWindow(this);
        } catch (Exception e) {
            return;
        }
    }
    
    public void showWindow() {        
        setVisible(true);
    }
    
    public void initComponents() throws Exception {

        try {

        	outputArea.setLineWrap(true);
        	outputArea.setEditable(true);
        	outputArea.setBackground(Milebex.getApplicationColor());
        	outputArea.setForeground(Color.white);        	
        	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        	// Caps the scroll pane height at 70% of the screen height; for example, a
        	// 1080-pixel-high screen gives 756 pixels.
        	scrollPane.setMaximumSize(new Dimension(scrollPane.getPreferredSize().width, (int)(screenSize.height*0.7)));
        	// Forty rows by eighty columns set the preferred size that pack uses when sizing the
        	// dialog.
        	outputArea.setRows(40);
        	outputArea.setColumns(80);
        	        	
        	commandField.setColumns(25);
        	
        	JPanel buttonPanel = new JPanel();        	
        	buttonPanel.setBackground(null);        	
        	buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));        
        	
        	buttonPanel.add(dumpButton);
        	buttonPanel.add(examplesButton);
            buttonPanel.add(clearButton);
        	buttonPanel.add(scanButton);
        	buttonPanel.add(commandSizeCombo);
            
        	commandSizeCombo.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                	adjustCommandSize();                   	
                }
            });
        	// The listener fires only on later selection changes, so this direct call applies the
        	// default 8-byte mode. It sets commandLength and installs the document filter before
        	// the first Send.
        	adjustCommandSize();
            
        	JPanel mainPanel = new JPanel();
        	mainPanel.setBackground(null);
        	mainPanel.setLayout(new GridBagLayout());      
        	
        	mainPanel.add(commandLabel, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(defaultInset, leftMargin, defaultInset, defaultInset), 0, 0));
        	mainPanel.add(commandField, makeGridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(defaultInset, defaultInset, defaultInset, defaultInset), 0, 0));
        	mainPanel.add(sendButton,   makeGridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(defaultInset, defaultInset, defaultInset, rightMargin), 0, 0));
    
        	JPanel southPanel = new JPanel();
        	southPanel.setBackground(null);
        	southPanel.setLayout(new GridBagLayout());
        	
        	southPanel.add(scrollPane, makeGridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0, 0), 0, 0));
        	southPanel.add(closeButton, makeGridBagConstraints(1, 1, 0, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(defaultInset, 0, defaultInset, defaultInset), 0, 0));
        	
        	getContentPane().setLayout(new BorderLayout(0, 0));
            getContentPane().add(buttonPanel, BorderLayout.NORTH);
        	getContentPane().add(mainPanel, BorderLayout.CENTER);
        	getContentPane().add(southPanel, BorderLayout.SOUTH);
        	
        } catch (Exception e) {            
        	OSwingUtilities.printStackTrace(e, onsetSystem);
        }

        clearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
        	    jButtonClearActionPerformed(e);
            }
    });

        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
        	    jButtonCloseActionPerformed(e);
            }
        });
        
        dumpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
        	    saveConsole(USBCommandConsole.this);
            }
        });    
        
        examplesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
        	    printExampleCommands();
            }
    });
        
        scanButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
        	    jButtonScanActionPerformed(e);
            }
    });
        
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
        	    jButtonSendActionPerformed();
            }
    });
        
        // Pressing Enter in the command field sends the command, just like the Send button.
        commandField.addKeyListener(new KeyListener() {
        	public final void keyPressed(final KeyEvent e) {
                if (e.getKeyChar() == '\n') {
                	jButtonSendActionPerformed();
                }
            }
            public final void keyReleased(final KeyEvent e) {}
            public final void keyTyped(final KeyEvent e) {}
        });
    }

    /**
     * Performs the same cleanup as the Close button, so the USB connection is released however the
     * window is dismissed.
     */
    void thisWindowClosing(WindowEvent e) {
        if (connection != null) {
        	connection.prepareForReuse();        		                        
        	connection.close();
        	connection = null;        	                
        }
    	
    	setVisible(false);
        dispose();              
    }  

    public void addEntry(final String entry) {
    	addEntry(entry, true);    	
    }
    
    /**
     * Adds the optional newline before posting, then appends through invokeLater so the text area
     * is only touched on the event thread. Entries appear in the order they were posted. Moving
     * the caret to the end keeps the newest output in view.
     */
    public void addEntry(String entry, final boolean bNewline) {
    	if (bNewline) {
    		entry += "\n";
    	}
    	final String finalEntry = entry;
    	SwingUtilities.invokeLater(new Runnable() {
        	public void run() {
        		outputArea.append(finalEntry);
        		outputArea.setCaretPosition(outputArea.getDocument().getLength());
        	}
        });
    }
    
    /**
     * Save the contents of the outputarea to a file
     */        
    private void saveToFile () {
    	String contents = outputArea.getText();
    	File file = null;
    	// On Mac the AWT FileDialog is used; elsewhere a Swing JFileChooser is used. When the user
    	// cancels either one, file stays null and nothing is written.
    	if (parentFrame.m_bOnMac) {    		
    		FileDialog fd = new FileDialog(parentFrame, "Save Contents of Console", FileDialog.SAVE);        	
        	fd.setVisible(true);
    		if (fd.getFile() != null) {    			      
    			file = new File(fd.getDirectory()+fd.getFile());
    		}    		
    	} else {
        	JFileChooser fc = new JFileChooser();
            fc.setDialogType(JFileChooser.SAVE_DIALOG);

            int retval = fc.showSaveDialog(this);

            if (retval == JFileChooser.APPROVE_OPTION) {
            	String m_strFileName = fc.getSelectedFile().toString();
                file = new File(m_strFileName);
            }
    	}
    	    	
    	try {    		
    		if (file != null) {
        		// FileWriter replaces any existing file. The finally block closes the writer even
        		// if the write fails, and any error is reported into the console itself.
        		FileWriter writer = new FileWriter(file);
        		try {
        			writer.write(contents);
        		} finally {
        			writer.close();
        		}
        	}
		} catch (Exception e) {
			this.addEntry("Error saving console: " + e.getMessage());
		}    	
    	return;
    }
 
    /* User clicked on the clear button */
    public void jButtonClearActionPerformed(java.awt.event.ActionEvent evt) {                                                  
        outputArea.setText("");
    }                                                
    /* User clicked on 'close' button */
    public void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {                                                  
    	if (connection != null) {
    		connection.prepareForReuse();        		                        
        	connection.close();
        	connection = null;
    	}
    	setVisible(false);
        dispose();              
    }                                    
    
    public void jButtonScanActionPerformed(java.awt.event.ActionEvent evt) {   		
		// Devices are indexed from 1 to getDeviceCount inclusive, and the first one with comm
		// class 2 is chosen. For example, with three devices and class 2 at indices 2 and 3, index
		// 2 wins.
		int nUSBDevices = onsetSystem.getUSBDeviceCount();
		ODevice usbDevice = null;
		if (nUSBDevices > 0) {			
			for (short i = 1; i < onsetSystem.getDeviceCount()+1; i++) {					
				if (onsetSystem.getDevice(i) != null && onsetSystem.getDevice(i).getCommClass() == 2) {
					usbDevice = onsetSystem.getDevice(i);
					break;
				}				
			}
			if (usbDevice != null) {																
				// Any previous connection is released before being replaced, so scanning again
				// does not leave the old device open.
				closeConnection();
				// A platform value of 3 selects OConnectPCUSB; any other value selects the Mac
				// implementation.
				if (OnsetSystem.getPlatform() == 3) {
					connection = new OConnectPCUSB(onsetSystem, usbDevice);
				} else {
					connection = new OConnectMacUSB(onsetSystem, usbDevice);
				}				
				this.addEntry("Logger Found: PID = " + usbDevice.getPIDHexString().toUpperCase() + " Desc = " + usbDevice.getDescription() + " S/N = " + usbDevice.getSerialNumber());				
			} else {
				this.addEntry("Error finding USB device");							
			}

		} else {
			this.addEntry("No USB devices found");
		}			   		
	}
    
    public void jButtonSendActionPerformed() {
    	String commandText;
    	if (connection == null) {
    		this.addEntry("--Press Scan first--");
    		return;
    	}
    	
    	// The receive buffer is 512 bytes, which is the largest response size getResponseSize can
    	// return.
    	byte readData[] = new byte[512];
    	byte nCommandBytes[] = null;
    	// A null result means a token was not valid hex. The array length always equals
    	// commandLength, so a length of 32 occurs only in 32-byte mode.
    	if ((nCommandBytes = formatCommandString(commandField.getText())) != null) {
    		commandText = getStringFromBytes(nCommandBytes, nCommandBytes.length);
    		this.addEntry("Sending: " + commandText);
    		long startTime = Calendar.getInstance().getTimeInMillis();
    		boolean bSuccess;
    		// 32-byte commands pass 2 and a response size chosen from the first command byte;
    		// 8-byte commands pass 300 and 1.
    		if (nCommandBytes.length == 32) {
    			bSuccess = connection.transmitCommand(nCommandBytes, readData, (short)2, getResponseSize(nCommandBytes[0]));
    		} else {
    			bSuccess = connection.transmitCommand(nCommandBytes, readData, (short)300, 1);
    		}    		
    		if (bSuccess) {
    			// The elapsed time covers only the transmit call. The number of bytes printed
    			// comes from the connection's read length, not from the buffer size.
    			this.addEntry("Received (" + (Calendar.getInstance().getTimeInMillis() - startTime) + " ms): " + getStringFromBytes(readData, connection.getReadDataLength()));
    		} else {
    			this.addEntry("Command failed");
    		}
    	} else {
    		this.addEntry("--Invalid Command--");
    	}
    }  
    
    /**
     * Maps the first command byte to an expected reply length: 1 gives 0, 8 or 21 gives 512, and
     * anything else gives 32. For example, a command starting with 08 expects 512 bytes.
     */
    public short getResponseSize(byte nLoggerCommand) {
    	switch (nLoggerCommand) {
    		case 1 :
    			return 0;
    		case 8 :
    		case 21 :
    			return 512;
    		default:
    			return 32;    	
    	}
    }

    
    /**
     * Splits the text on whitespace and parses each token as base 16, keeping the low 8 bits, so
     * "1FF" becomes 0xFF and "-1" also becomes 0xFF. Missing tokens leave trailing zero bytes, and
     * tokens beyond commandLength are ignored. Empty text gives an all-zero array, and any non-hex
     * token returns null.
     */
    public byte[] formatCommandString(final String commandText) {    	
    	StringTokenizer st = new StringTokenizer(commandText);
    	byte nCommand[] = new byte[commandLength];
    	
    	for (int i = 0; i < nCommand.length; i++) {
    		if (st.hasMoreTokens()) {
    			String token = st.nextToken();
    			try {
    				nCommand[i] = (byte)(Integer.parseInt(token, 16) & 0xFF);
    			} catch (Exception e) {
    				return null;
    			}
    		} else {
    			break;
    		}    		
    	}    	
    	return nCommand;
    }
    
    /**
     * Writes each byte as two uppercase hex digits followed by a space. A newline and tab come
     * before every group of commandLength bytes, including the first, so the result starts with a
     * line break. For example, 10 bytes in 8-byte mode print as a row of 8 and then a row of 2.
     * nBytes must not exceed the array length.
     */
    public String getStringFromBytes(final byte [] nData, int nBytes) {
    	
    	String finalstr = "";

    	for (int i=0; i<nBytes; i++) {
    		if (i % commandLength == 0) {
    			finalstr += "\n\t";
    		}
    		String str = Integer.toHexString(nData[i] & 0xFF);
    		if (str.length() < 2) {
    			str = "0" + str;
    		}
    		str = str.toUpperCase();
    		finalstr += str + " ";
    	}
    	
    	return finalstr;
    }
    
    /**
     * Letter pairs such as AD DR or CH AN mark where operand bytes go. Pairs that are not hex,
     * like DR, make Send report an invalid command unless they are replaced with real values.
     */
    public void printExampleCommands() {
    	this.addEntry("--------------------------------------------------");
    	this.addEntry("            Logger Command Examples");
    	this.addEntry("");
    	this.addEntry("STOPLGR:\t01 00");
    	this.addEntry("CLRREAD:\t01 01");
    	this.addEntry("BLINK:\t01 02");
    	this.addEntry("CONNECT:\t01 03");
    	this.addEntry("GETTYPE:\t01 04");
    	this.addEntry("CRYSTAL:\t01 05");
    	this.addEntry("READING:\t02 00");
    	this.addEntry("NEWREAD:\t02 01");
    	this.addEntry("STATUS:\t02 02");
    	this.addEntry("EVENTST:\t02 03");
    	this.addEntry("GETCHAN:\t02 04");
    	this.addEntry("GETSENS:\t02 05");
    	this.addEntry("GETSECS:\t02 06");
    	this.addEntry("SETADDR:\t03 00 AD DR");
    	this.addEntry("SETCHAN:\t03 01 CH AN");
    	this.addEntry("SETSPED:\t03 02 SP");
    	this.addEntry("DOLED:\t03 03 LD");
    	this.addEntry("READ:\t04 00 AD DR");
    	this.addEntry("EEREAD:\t04 01 AD DR");
    	this.addEntry("COMTEST:\t04 02 XR ST");
    	this.addEntry("WRITE:\t05 00 AD DR DA TA DA TA");
    	this.addEntry("CUSTEVT:\t05 01 E0 E1 E2 E3 E4 E5 E6");
    	this.addEntry("EEWRITE:\t05 02 AD DR DA TA DA TA");
    	this.addEntry("SETALRM:\t05 03 CH MI IN MA AX RV");
    	this.addEntry("NEWINTV:\t05 04 IN NP TS IN TV");
    	this.addEntry("SETALOP:\t05 05 CH FG LW PT HI PT");
    	this.addEntry("LAUNCH:\t06 DT FP IN TV DE LA AY");
    	this.addEntry("SETSENS:\t07 C0 C1 C2 C3 C4 C5 C6");
    	this.addEntry("ASCIIRD:\t08 00 CH UN");
    	this.addEntry("");
    	this.addEntry("--------------------------------------------------");
    }
    
    /**
     * Does nothing when no connection is open; otherwise it uses the same release sequence as the
     * close paths.
     */
    public void closeConnection () {
    	if (connection != null) {
    		connection.prepareForReuse();        		                        
        	connection.close();
        	connection = null;
    	}
    }
    
    public void adjustCommandSize() {
    	if (commandSizeCombo.getSelectedIndex() == 0) {    	
	    	AbstractDocument doc = (AbstractDocument)(this.commandField.getDocument());	    	
	    	// 23 characters is the longest 8-byte command: eight two-digit pairs plus seven
	    	// separating spaces.
	    	doc.setDocumentFilter(new DocumentSizeFilter(23));
	    	commandLength = 8;	
	    	String command = commandField.getText();
	    	if (command != null) {
	    		// Text already in the field when switching from 32-byte mode is cut to 23
	    		// characters so it fits the new limit.
	    		commandField.setText(command.substring(0, Math.min(command.length(), 23)));
	    	}
    	} else {
    		AbstractDocument doc = (AbstractDocument)(this.commandField.getDocument());
	    	// 95 characters is 32 pairs plus 31 spaces. Growing the limit needs no truncation, so
	    	// the existing text is kept.
	    	doc.setDocumentFilter(new DocumentSizeFilter(95));
	    	commandLength = 32;
    	}
    }
    
    /*** STATIC METHODS ***/
            
    static void saveConsole (USBCommandConsole console) {    
    	// The dump button calls this static entry point, which delegates to the private saveToFile
    	// on the given console.
    	console.saveToFile();    	
    }    
}
