/*
 * Builds a Swing dialog that lists attached loggers as radio-button rows and passes the chosen one
 * to the owning MilebexFrame. initComponents reads the device-type preference and deviceAction,
 * gets USB devices from OnsetSystem, and then does one of two things. It either selects a lone
 * supported device at once through selectLogger, or it lays out one row per USB device, comm port
 * and network entry. Comm-port and network rows start disabled; background threads probe each
 * endpoint and store any device found into the devices array at the row's position in buttonList.
 * That shared index (USB rows first, then ports, then network entries) is how OK, label clicks,
 * Blink and selectLogger map the selected button back to a device.
 */
package Milebex;

import RalreVan.ODevice;
import RalreVan.OException;
import RalreVan.OLoggerOSER;
import RalreVan.OMessageLibrary;
import RalreVan.OMessenger;
import RalreVan.OnsetSystem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.border.LineBorder;

/**
 * initComponents must be called after construction, because until then no rows, listeners or
 * layout exist. setDisplayMode affects USB rows only if it is called before initComponents.
 */
public class SelectDeviceDialog2 extends ODialog {
    JPanel listPanel = new JPanel();
    JScrollPane listScrollPane = new JScrollPane(listPanel);
    JLabel titleLabel = new JLabel();
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    JButton blinkButton = new JButton();
    JLabel explanationLabel = new JLabel();
    JLabel deviceTypeLabel = new JLabel();

    MilebexFrame milebexFrame = null;
    /**
     * Holds one toggle button per listed row, in the order rows are added, so a button's position
     * here is also its device's index in devices. A port or network row's slot stays null until
     * its scan thread finds a device.
     */
    ArrayList buttonList = new ArrayList();
    /**
     * Every row button joins this group, so at most one row is selected at a time.
     */
    ButtonGroup deviceButtonGroup = new ButtonGroup();
    OnsetSystem onsetSystem = null;
    /**
     * Holds the USB devices first. Unless deviceAction is 6, -3 or -2, initComponents widens the
     * array so comm-port slots and then network slots follow the USB ones.
     */
    ODevice[] devices = null;
    ArrayList commPorts = null;
    ArrayList selectedPorts = null;
    /**
     * Handed to every serial and TCP scan thread, and flagged with setWorkerQuit when OK or Cancel
     * is pressed.
     */
    final OMessenger messenger = new OMessenger(new JLabel());

    /**
     * Starts as the USB device count and goes up by one for each device a scan thread finds. Each
     * change is pushed to the frame with updateDeviceCount.
     */
    int deviceCount = 0;
    /**
     * Chooses what selectLogger does with the picked device and which shortcuts initComponents
     * takes. The first two constructors leave it at -1, which rules out the single-device
     * shortcut.
     */
    int deviceAction = -1;
    /**
     * Index into devices chosen by selectLogger; it stays -1 until then.
     */
    int selectedIndex = -1;

    /**
     * Stays true until a supported device is seen, either in the USB list or by a scan thread. OK
     * calls selectLogger only once it is false.
     */
    boolean noSupported = true;
	boolean okPressed = false;

	/**
	 * Read while USB rows are built and again whenever a scan thread finishes; NO_SHUTTLES
	 * disables rows for shuttle devices.
	 */
	int displayMode = ALL_DEVICES;
	public static final int ALL_DEVICES = 0;
	public static final int NO_SHUTTLES = 1;

	/**
	 * Outer margins and the gap, in pixels, for the dialog's grid layout. These are static, so all
	 * instances share them.
	 */
	static int leftMargin = 14;
	static int rightMargin = 14;
	static int topMargin = 14;
	static int bottomMargin = 14;
	static int spacing = 5;

    /**
     * Leaves deviceAction at -1, so initComponents never takes the single-device shortcut.
     */
    public SelectDeviceDialog2(MilebexFrame parent, String title, boolean modal) {
        super(parent, title, modal);
        this.milebexFrame = parent;
        this.onsetSystem = parent.getOnsetSystem();
    }

    /**
     * Passes a progress dialog to the parent constructor instead of a title; deviceAction also
     * stays -1 here.
     */
    public SelectDeviceDialog2(MilebexFrame parent, JDialog progressDialog, boolean modal) {
        super(parent, progressDialog, modal);
        this.milebexFrame = parent;
        this.onsetSystem = parent.getOnsetSystem();
    }

    /**
     * The only constructor that sets deviceAction; the title is fixed.
     */
    public SelectDeviceDialog2(MilebexFrame parent, int deviceAction, boolean modal) {
        super(parent, "Select Device", modal);
        this.milebexFrame = parent;
		this.deviceAction = deviceAction;
		this.onsetSystem = parent.getOnsetSystem();
	}

    /**
     * Must run before the dialog is shown. It throws when no devices were gathered or when mode -3
     * finds none, and throws OException when mode 6 finds no shuttle. It returns early after
     * calling selectLogger when exactly one supported device can be chosen without asking.
     */
    public void initComponents() throws Exception {
		// Shows an error and builds nothing, leaving the dialog empty.
		if (onsetSystem == null) {
		    JOptionPane.showMessageDialog(this, "Error: OnsetSystem is null.", "Could not find OnsetSystem", JOptionPane.ERROR_MESSAGE);
		    return;
		}

		URL url = MilebexFrame.class.getResource("Images/Serial2.png");

		Toolkit.getDefaultToolkit().getImage(url);

		boolean commPortsExist = false;

		// Determine what kind of devices the user is interested in selecting from.
		int devicerForDevices1 = 0;
        Preferences preferences = milebexFrame.getPreferences();

		boolean autoOffloadActive = false;
		// An action of 10 or more forces USB-only listing, whatever the saved preference says.
		if (deviceAction >= 10) {
			autoOffloadActive = true;
			devicerForDevices1 = 1;
		} else {
			// With serial support on, the saved preference picks 1 for USB only, 2 for serial only
			// or 3 for both, defaulting to 3. The label text chosen further down shows these same
			// meanings.
			if (MilebexFrame.ENABLE_SERIAL)
		        devicerForDevices1 = preferences.getInt("devicetype_sel", 3);
			else
				devicerForDevices1 = 1;
		}

		// prepare a list of the different kinds of devices to check
		commPorts = new ArrayList();
		// Get a list of the devices that are USB devices.
    	if (devicerForDevices1 != 2)
    		devices = onsetSystem.listDevices(1);

		// In modes 2 and 3 a missing USB list becomes empty so that ports can still be listed. In
		// USB-only mode it stays null, and the length read below then fails.
		if (devices == null && devicerForDevices1 != 1)
			devices = new ODevice[0];

    	// Get a list of any comm ports and determine which are available
    	if (devicerForDevices1 == 2 || devicerForDevices1 == 3) {
    		// Get a listing of all of the comm ports
    		commPorts = onsetSystem.getAllCommPorts();

    		// The preference holds port names separated by semicolons; for example "COM1;COM3"
    		// yields two selected ports. When the preference is unset, only the first port found
    		// counts as selected.
    		String port = milebexFrame.getPreferences().get("comm_port", "");
    		if (port.equals("") && commPorts.size() > 0) {
    			port = (String) commPorts.get(0);
    		}

    		// Determine which ports have been selected by the current preferences
    		selectedPorts = new ArrayList();
    		StringTokenizer tokenizer = new StringTokenizer(port, ";");
    		while(tokenizer.hasMoreTokens()) {
    			selectedPorts.add(tokenizer.nextToken());
    		}

    		// commPortsExist becomes true only when a selected port is actually present among the
    		// listed ports.
    		for (int i = 0; i < commPorts.size(); i++) {
    			String commPort = (String) commPorts.get(i);
    			if (selectedPorts.contains(commPort))
    				commPortsExist = true;
    		}

    		// no selected comm port exists and no USB devices were found
    		if (commPortsExist == false && devices.length == 0)
    			// erase the reference of the USB devices so its obvious that there aren't any
    			devices = null;
    	}

		int supportedDevices1 = 0;
		int deviceCount1;
    	try {
		    // A null devices array makes this read throw. The catch logs "No devices in
		    // collection" and rethrows, which is how an empty search reaches the caller.
		    deviceCount = devices.length;
		    onsetSystem.getMilebexFrame().updateDeviceCount(deviceCount);

			deviceCount1 = deviceCount;

			// Throw a "No Devices" exception if updating firmware (mode -3) and no devices were found.
			if (deviceCount == 0 && deviceAction == -3) {
				// This plain Exception is caught just below, logged and rethrown, like any other
				// failure in the block.
				throw(new Exception());
			}
		} catch (Exception exception) {
			onsetSystem.writeLoggingMessage("No devices in collection");
			throw exception;
    	}

	    // Counts the supported USB devices; any hit also clears noSupported so that OK can select.
	    for (int i = 0; i < deviceCount1; i++) {
			if (devices[i].isSupported()) {
			    noSupported = false;
				supportedDevices1++;
			}
		}

		// Mode 6 needs a shuttle among the devices, otherwise throw the "Wrong Type" exception.
		if (deviceAction == 6) {
			boolean foundShuttle = false;
			for (int i = 0; i < devices.length; i++) {
				if (devices[i].isShuttle()) {
					foundShuttle = true;
				}
			}

			if (!foundShuttle)
				throw new OException(OMessageLibrary.SEVERITY_NO_LOGGER, OMessageLibrary.NO_SHUTTLES_ATTACHED, OMessageLibrary.getMessage(OMessageLibrary.NO_SHUTTLES_ATTACHED));
		}

		// Skips the dialog and selects at once when three things hold: exactly one USB device is
		// supported, the action is not -1, and either no port is selected or the action is -2, -3
		// or 6. For example, action -3 with one supported and one unsupported device selects the
		// supported one even when ports are configured.
		if (supportedDevices1 == 1 && (selectedPorts == null || selectedPorts.size() == 0 || deviceAction == -2 || deviceAction == -3 || deviceAction == 6) && deviceAction != -1) {
			selectLogger();
			return;
        }

        listPanel.setBorder(null);
    	listScrollPane.getViewport().setBackground(Color.white);

        Dimension scrollPaneMaximum = null;
        Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension scrollPaneMinimum = listScrollPane.getPreferredSize();
       	// The scroll pane may grow to the full screen width and to 80 percent of the screen
       	// height.
       	scrollPaneMaximum = new Dimension(screenDimension.width, (int) (screenDimension.height * 0.80));
        listScrollPane.setMaximumSize(scrollPaneMaximum);

        listPanel.setVisible(true);
        listPanel.setLayout(new GridBagLayout());
        listPanel.setBackground(null);

        titleLabel.setText("Attached Onset Devices");

        okButton.setToolTipText("Choose selected device");
        okButton.setVisible(true);
        okButton.setText("OK");

        cancelButton.setToolTipText("No device will be selected");
        cancelButton.setVisible(true);
        cancelButton.setText("Cancel");

        blinkButton.setToolTipText("Device light will blink once");
        blinkButton.setVisible(true);
        blinkButton.setText("Blink Device Light");

        explanationLabel.setText("<HTML><P ALIGN=\"CENTER\">To select a device to communicate with,<BR>choose it from the list above and press OK.");
        // The explanation text is drawn one point smaller than the label's default font.
        explanationLabel.setFont(explanationLabel.getFont().deriveFont(explanationLabel.getFont().getSize() - 1.0f));

        deviceTypeLabel = new JLabel();
        // Values other than 1 to 3 leave the label empty.
        switch(devicerForDevices1) {
        	case 1:
        		deviceTypeLabel.setText("USB devices only");
        		break;
        	case 2:
        		deviceTypeLabel.setText("Serial devices only");
        		break;
        	case 3:
        		deviceTypeLabel.setText("USB and Serial devices");
        		break;
        }

        getContentPane().setLayout(new GridBagLayout());

        int row = -1;

    	// The preference row appears only outside the lite version. row moves from -1 to 0 here so
    	// later rows follow it; in the lite version the title lands on row 0 and gets the top
    	// margin instead.
    	if (!HOBOware.isLiteVersion()) {
    		row++;
    		getContentPane().add(new JLabel("Device Communication Preference:"), makeGridBagConstraints(0,
    			0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(topMargin, leftMargin,
    			spacing, spacing), 0, 0));
    		getContentPane().add(deviceTypeLabel, makeGridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
    			GridBagConstraints.NONE, new Insets(topMargin, 0, spacing, rightMargin), 0, 0));
    	}

        getContentPane().add(titleLabel, makeGridBagConstraints(0, ++row, 2, 1, 0, 0, GridBagConstraints.WEST,
        	GridBagConstraints.NONE, new Insets(HOBOware.isLiteVersion()? topMargin : spacing, leftMargin, spacing, rightMargin),
        	0, 0));
        getContentPane().add(listScrollPane, makeGridBagConstraints(0, ++row, 4, 1, 0, 0, GridBagConstraints.WEST,
        	GridBagConstraints.BOTH, new Insets(spacing, leftMargin, spacing, rightMargin), 0, 0));
        getContentPane().add(explanationLabel, makeGridBagConstraints(0, ++row, 4, 1, 0, 0, GridBagConstraints.CENTER,
        	GridBagConstraints.NONE, new Insets(spacing, leftMargin, spacing, rightMargin), 0, 0));
        // OK, Cancel and Blink share the last row.
        getContentPane().add(okButton, makeGridBagConstraints(3, ++row, 1, 1, 0, 0, GridBagConstraints.EAST,
        	GridBagConstraints.NONE, new Insets(spacing, spacing, bottomMargin, rightMargin), 0, 0));
        // Cancel uses the same grid arguments as OK but with a right inset widened by OK's width
        // plus spacing, so it sits just left of OK.
        getContentPane().add(cancelButton, makeGridBagConstraints(3, row, 1, 1, 0, 0, GridBagConstraints.EAST,
        	GridBagConstraints.NONE, new Insets(spacing, spacing, bottomMargin, rightMargin + spacing + okButton.getPreferredSize().width), 0, 0));
		getContentPane().add(blinkButton, makeGridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, 
			GridBagConstraints.NONE, new Insets(spacing, leftMargin, bottomMargin, rightMargin), 0, 0));

        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                jButtonOKActionPerformed(event);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                jButtonCancelActionPerformed(event);
            }
        });

        blinkButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                jButtonBlinkActionPerformed(event);
            }
        });

        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent event) {
                thisWindowClosing(event);
            }
        });

        // Pressing Enter triggers OK.
        getRootPane().setDefaultButton(okButton);

        // determine what device should be selected
        // reselect the previously selected device, if its available
        int selectedDevice = 0;
        ODevice oldDevice = null;

        // Reselects the frame's current device when a listed serial number contains that device's
        // serial number; for example, an old "123" matches a listed "A123". Otherwise row 0 is the
        // starting candidate.
        if ((oldDevice = milebexFrame.getODevice()) != null) {
			String sn = oldDevice.getSerialNumber();
    	    for (int i = 0; i < devices.length; i++) {
    			String newSN = devices[i].getSerialNumber();
    			if (newSN.indexOf(sn) != -1) {
    			    selectedDevice = i;
    			    break;
	    		}
    		}
        }

        // Both buttons start disabled. OK is enabled below once a row is preselected; Blink is
        // enabled only when a row's button is used.
        okButton.setEnabled(false);
        blinkButton.setEnabled(false);

        onsetSystem.writeLoggingMessage("Adding loggers");

        try {
	        for (int i = 0; i < devices.length; i++) {
    	        // failedTest holds isSupported(), so true here means the device is supported.
    	        boolean failedTest = devices[i].isSupported();
    	        boolean okIsEnabled = false;

    	        // An unsupported candidate passes the preselection on to the next row. With
    	        // devices [unsupported, supported] and candidate 0, row 0 stays unselected, the
    	        // candidate becomes 1 and row 1 is selected.
    	        if (i == selectedDevice) {
    				okIsEnabled = true;
    				if (failedTest == false) {
    				    okIsEnabled = false;
    				    selectedDevice++;
    				}
    	    	}

    			String string = devices[i].getDescription() + ", S/N: " + devices[i].getSerialNumber();

    			// Unsupported device; devices with a bad battery get no prefix
    			if (failedTest == false && !devices[i].isBadBattery()) {
					string = "(Unsupported Device) " + string;
				}

				// In NO_SHUTTLES mode a shuttle row is disabled, left unselected, and moves the
				// candidate on by one.
				switch(displayMode) {
					case NO_SHUTTLES:
						if (devices[i] != null && devices[i].isShuttle()) {
							failedTest = false;
							okIsEnabled = false;
							selectedDevice++;
						}
						break;
					case ALL_DEVICES:
					default:
						// leave things untouched
				}

				// OK turns on as soon as any row is preselected.
				if (okButton.isEnabled() == false && okIsEnabled == true)
					okButton.setEnabled(true);

    			int pid = devices[i].getPID();
    			// The row index passed here is also its grid row, and the button lands at position
    			// i in buttonList, matching i in devices.
    			addLogger(listPanel, i, okIsEnabled, string, pid, failedTest);
	        }

			// comm ports and network loggers can't be used in modes 6, -3 and -2
			if (deviceAction != 6 && deviceAction != -3 && deviceAction != -2) {
				int networkCount = 0;
				ArrayList networkList = new ArrayList();
				if (MilebexFrame.ENABLE_TCP) {
					// Network entries come from a preference of host:port pairs separated by "|";
					// for example "alpha:502|beta:503" gives two entries.
					String network = milebexFrame.getPreferences().get("network_loggers", PreferencesDialog.strNETWORK_LOGGERS);
					StringTokenizer tokenizer = new StringTokenizer(network, "|");  // split the network logger preference into tokens
					networkCount = tokenizer.countTokens();
					while(tokenizer.hasMoreTokens()) {
						networkList.add(tokenizer.nextToken());
					}
				}

				// if there are any comm ports, then time to add'm to the display (and the collection)
				ODevice[] tempDevices = new ODevice[devices.length + commPorts.size() + networkCount];
				System.arraycopy(devices, 0, tempDevices, 0, devices.length);
				devices = tempDevices;

				int j;
				for (j = 0; j < commPorts.size(); j++) {
					String port = (String) commPorts.get(j);
					// Grid rows are offset by the widened length so that port rows always sit
					// below the USB rows. The last port row gets the extra bottom inset only when
					// no network rows follow it.
					addSerialPort(listPanel, j + devices.length, port, selectedPorts.contains(port), (j == commPorts.size() - 1 && networkCount == 0));
				}

				if (MilebexFrame.ENABLE_TCP) {
					for (int i = 0; i < networkList.size(); i++) {
						// j carries on from the port loop, so network rows are placed after every
						// port row.
						j++;
						String network = (String) networkList.get(i);
						String host = network.substring(0, network.indexOf(":"));

						// Parses the text after the colon as the port: "alpha:502" gives host
						// "alpha" and port 502. If parsing fails, the port stays 1.
						DecimalFormat format = new DecimalFormat("###");
						int portNumber = 1;
						try {
							portNumber = format.parse(network.substring(network.indexOf(":") + 1)).intValue();
						} catch (ParseException exception) {
							exception.printStackTrace();
						}

						// Each network entry is treated as enabled, so every one gets a scan
						// thread; only the last entry gets the extra bottom inset.
						addTCP(listPanel, j + devices.length, host, portNumber, true, i == networkCount - 1);
					}
				}
			}
        } catch (NullPointerException exception) {
        	NullPointerException exception1 = exception;
        	throw exception;
        }

        // Caps the list height at 70 percent of the screen and raises its width to at least 18
        // percent. On a 1000-pixel-high screen, a preferred height of 850 becomes 700.
        scrollPaneMinimum = listScrollPane.getPreferredSize();
        if (scrollPaneMinimum.height > screenDimension.height * 0.70) {
        	listScrollPane.setPreferredSize(new Dimension(scrollPaneMinimum.width, (int)(screenDimension.height * 0.70)));
        }

        if (scrollPaneMinimum.width < screenDimension.width * 0.18) {
			listScrollPane.setPreferredSize(new Dimension((int)(screenDimension.width * 0.18), scrollPaneMinimum.height));
        }

        // Sizes the dialog to the rows added so far; port and network rows later change only their
        // text, icons and button state.
        pack();
    }

	/**
	 * Takes effect on USB rows only if called before initComponents; scan threads read the mode
	 * whenever they finish.
	 */
	public void setDisplayMode(int displayMode1) {
		displayMode = displayMode1;
	}

	public int getDisplayMode() {
		return displayMode;
	}

    public void setExplanation(String string) {
        this.explanationLabel.setText(string);
    }

    public JButton getActionComponent() {
		return okButton;
	}

    public ButtonGroup getDeviceButtonGroup() {
    	return deviceButtonGroup;
	}

    public JButton getCancelButton() {
    	return cancelButton;
	}

    public JButton getBlinkButton() {
    	return blinkButton;
	}

    public ArrayList getButtonList() {
    	return buttonList;
	}

    public ODevice[] getDevices() {
    	return devices;
	}

    public void addNotify() {
		super.addNotify();
    }

    /**
     * Hides and disposes the dialog. OK, Cancel and the window's close control all end here.
     */
    void thisWindowClosing(WindowEvent event) {
        setVisible(false);
        dispose();
    }

    /**
     * On each repaint, moves focus to the selected row button. Through the focus handlers, this
     * gives its label the gray outline and updates Blink.
     */
    public void paint(Graphics g) {
        super.paint(g);

        if (buttonList != null) {
    		for (int i = 0; i < buttonList.size(); i++) {
    			JToggleButton button = (JToggleButton) buttonList.get(i);
    			boolean selected = button.isSelected();

    			if (selected == true) {
					button.requestFocus();
    			}
    		}
        }
    }

    /**
     * Picks the device to act on and hands it to the frame. With more than one supported device,
     * the first selected button's position is used. Otherwise the first supported device in
     * devices is taken, even if another row is selected.
     */
    protected void selectLogger() {
    	int supportedDevices = 0;

		// Count the number of supported devices in the collection
        for (int i = 0; i < devices.length; i++) {
    		if (devices[i] != null && devices[i].isSupported())
				supportedDevices++;
    	}

        // If there is more than one supported device then...
		if (supportedDevices > 1) {
            // Check the buttonlist to find the one that is selected.
	    	for (int i = 0; i < buttonList.size(); i++) {
				JToggleButton button = (JToggleButton) buttonList.get(i);
    			boolean selected = button.isSelected();

    			if (selected == true) {
					selectedIndex = i;
			    	break;
    			}
			}
		} else {
            for (int i = 0; i < devices.length; i++) {
        		// skip unsupported devices
    			if (devices[i] != null && devices[i].isSupported()) {
				    selectedIndex = i;
				    break;
    			}
	    	}
		}

    	onsetSystem.writeLoggingMessage("m_DevID = " + selectedIndex);

    	String deviceInformation = (devices[selectedIndex].getDescription() + ", S/N: " + devices[selectedIndex].getSerialNumber());
    	// The frame is told the chosen device's description and serial number before any action
    	// runs.
    	milebexFrame.updateDeviceCallback(deviceInformation);    // update the associated frame

    	// Actions 4, -2 and -3 hand the device to a dedicated frame operation and stop. Every
    	// other action goes through the normal logger setup below.
    	if (deviceAction == 4) {
        	milebexFrame.showEEPROMDialog(devices[selectedIndex]);
        	return;
    	} else if (deviceAction == -2) {
			milebexFrame.forceOffloadUSBLogger(devices[selectedIndex]);
			return;
    	} else if (deviceAction == -3) {
			milebexFrame.updateUSBFirmware(devices[selectedIndex]);
			return;
		}

		// Sets the device and logger on the frame. deviceSelectedCallback runs only when this call
		// and testVariousConditions both succeed.
		boolean succeeded = milebexFrame.setDeviceAndLogger(devices[selectedIndex]);

		if (succeeded) {
			succeeded = milebexFrame.testVariousConditions();

			// An OLoggerOSER logger's connection is closed after the checks, whether they passed
			// or not.
			if (milebexFrame.getOLogger() instanceof OLoggerOSER) {
				milebexFrame.getOLogger().closeLoggerConnection();
			}
		}

		if (succeeded)
			milebexFrame.deviceSelectedCallback(deviceAction);
	}

    /**
     * Adds one USB row: a radio button plus a label carrying the device icon. Here, enabled means
     * the row is preselected. The label border matches the background, so it shows only once focus
     * gained paints it gray; an unsupported row is disabled.
     */
    protected void addLogger(JPanel parent, int index, boolean enabled, String description, int pid, boolean supported) {
		JToggleButton button = createLoggerButton();
		button.setBackground(parent.getBackground());
		button.setSelected(enabled);

		JLabel label = new JLabel(description);
		label.setIcon(MilebexFrame.getDeviceImage(pid, description, false));
		label.setBorder(new LineBorder(parent.getBackground()));

		if (!supported) {
			button.setEnabled(false);
			label.setEnabled(false);
		}

		// The label is added right after its button; the focus and label-click handlers rely on
		// that neighbor order in the panel.
		parent.add(button, makeGridBagConstraints(0, index, 1, 1, 0, 0, GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(3, 3, 0, 5), 0, 0));
		// A grid width of 0 is GridBagConstraints.REMAINDER, so the label fills the rest of its
		// row.
		parent.add(label, makeGridBagConstraints(1, index, 0, 1, 1, 0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(3, 3, 0, 10), 0, 0));

		label.setLabelFor(button);
		buttonList.add(button);

		addListeners(button, label);
    }

    protected JToggleButton createLoggerButton() {
    	JToggleButton button = new JRadioButton();
		deviceButtonGroup.add(button);
		return button;
    }

    protected void addListeners(JToggleButton button, JLabel label) {
		button.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				loggerButtonActionPerformed(event);
			}
		});

		button.addFocusListener(new FocusListener() {
			public final void focusLost (FocusEvent event) {
				loggerButtonFocusLost(event);
			}

			public final void focusGained (FocusEvent event) {
			    loggerButtonFocusGained(event);
			}
		});

		label.addMouseListener(new MouseAdapter() {
			public final void mouseClicked(MouseEvent event) {
			    loggerLabelMouseClicked(event);
			}
		});
    }

    /**
     * Adds a comm-port row that starts disabled and gray. If the port is selected in preferences,
     * the row shows a thin indeterminate progress bar and starts a scan; otherwise the label says
     * the port is disabled.
     */
    protected void addSerialPort(JPanel parent, int index, String port, boolean enabled, boolean last) {
		JToggleButton button = createSerialPortButton();
		button.setSelected(false);
		button.setBackground(parent.getBackground());
		button.setEnabled(false);
		button.setForeground(Color.gray);

		JLabel label = new JLabel(port);
		JProgressBar progressBar = new JProgressBar();
		// The icon is loaded from the system class path and scaled to 24 by 24 pixels.
		Image image = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/Serial2.png"));
		Image scaledImage = image.getScaledInstance(24, 24, Image.SCALE_SMOOTH);
		ImageIcon icon = new ImageIcon(scaledImage);
		label.setIcon(icon);
		label.setBorder(new LineBorder(parent.getBackground()));

		progressBar.setIndeterminate(true);
		progressBar.setForeground(MilebexFrame.PROGRESS_COLOR);
		progressBar.setPreferredSize(new Dimension(progressBar.getPreferredSize().width, 7));

		parent.add(button, makeGridBagConstraints(0, index, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 3, last ? 10 : 0, 5), 0, 0));
		parent.add(label, makeGridBagConstraints(1, index, 0, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, last ? 10 : 0, 10), 0, 0));

		if (enabled) {
			parent.add(progressBar, makeGridBagConstraints(2, index, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, last ? 10 : 0, 10), 0, 0));
		}

		label.setLabelFor(button);
		// The button is recorded before the scan starts, so the thread can find its position in
		// buttonList.
		buttonList.add(button);
		addListeners(button, label);

		if (enabled) {
			startPortScan(progressBar, button, label, port);
		} else {
			label.setText("Port Disabled in Preferences (" + port + ")");
			label.setEnabled(false);
			progressBar.setVisible(false);
		}
    }

    protected JToggleButton createSerialPortButton() {
    	JToggleButton button = new JRadioButton();
		deviceButtonGroup.add(button);
		return button;
    }

    /**
     * Probes one port on a new thread and updates its row from the result. An OException shows its
     * message, and no device shows "No device found". A found device fills the label, icon and
     * button state, and is then stored into devices at the button's buttonList position.
     */
    protected void startPortScan(JProgressBar progressBar, JToggleButton button, JLabel label, String port) {
		Thread thread = new Thread() {
		    // store parameters for later use
		    JToggleButton portButton;
		    JLabel portLabel;
		    JProgressBar portBar;
		    String portName;
			OMessenger portMessenger;

		    {
		    	portButton = button;
		    	portLabel = label;
		    	portBar = progressBar;
		    	portName = port;
				portMessenger = messenger;
		    }

		    public void run() {
				ODevice portDevice = null;
			    try {
			    	// Blocks this thread, not the dialog, until the probe returns; the shared
			    	// messenger goes with it.
			    	portDevice = onsetSystem.addSerialDeviceToCollection(portName, portMessenger);
			    	System.out.println("Back from addSerialDeviceToCollection on port " + portName);
			    } catch (OException exception) {
			        portLabel.setText(exception.getMessage() + " (" + portName + ")");
			        portBar.setVisible(false);
			        portLabel.setVisible(true);
    			    portLabel.setEnabled(false);

			        return;
			    }

				if (portDevice != null) {
				    int componentIndex = -1;
				    boolean somethingSelected = false;

				    // Finds this row's position and checks whether any row is already selected.
				    // The position, not the grid row, is the devices slot filled below.
				    for (int i = 0; i < buttonList.size(); i++) {
						JToggleButton originalButton = (JToggleButton) buttonList.get(i);
						if (originalButton == portButton) {
						    componentIndex = i;
						}

						if (originalButton.isSelected()) {
						    somethingSelected = true;
						}
				    }

				    portBar.setVisible(false);
				    portLabel.setVisible(true);

				    // A supported device enables its row unless NO_SHUTTLES is set and it is a
				    // shuttle; OK takes the same state, and stays on while a row is selected.
				    if (portDevice.isSupported()) {
				        noSupported = false;
				        boolean enabled = true;

						switch(displayMode) {
							case NO_SHUTTLES:
								if (portDevice.isShuttle()) {
									enabled = false;
								}
								break;
							case ALL_DEVICES:
							default:
								// leave things untouched
						}


						portButton.setEnabled(enabled);
				        okButton.setEnabled(enabled || somethingSelected);
    	    	        portLabel.setText(portDevice.getDescription() + ", S/N: " + portDevice.getSerialNumber() + " (" + portName + ")");
    			        portLabel.setIcon(MilebexFrame.getDeviceImage(portDevice.getPID(), portDevice.getDescription(), false));

				        // The row selects itself only when no row, USB or port, is selected yet.
				        // If two ports finish in turn, the first takes the selection and the
				        // second finds it taken.
				        if (!somethingSelected && enabled) {
				         	portButton.setSelected(true);
				        }
					} else {
				        portButton.setEnabled(false);
    		            portLabel.setText("(Unsupported Device) " + portDevice.getDescription() + ", S/N: " + portDevice.getSerialNumber() + " (" + portName + ")");
    			        portLabel.setIcon(MilebexFrame.getDeviceImage(portDevice.getPID(), portDevice.getDescription(), false));
				    }

					if (componentIndex != -1) {
						// This will update MilebexFrame after the device has been located
						updateDeviceList(componentIndex, portDevice);
					}
				} else {
				    portLabel.setText("No device found (" + portName + ")");
				    portBar.setVisible(false);
				    portLabel.setVisible(true);
				    portLabel.setEnabled(false);
				}
			}

		    // Stores the found device in the given slot, increments deviceCount and pushes the new
		    // count to the frame.
		    public synchronized void updateDeviceList(int index, ODevice device) {
			    devices[index] = device;
			    deviceCount++;

				// This updates the device count in the main milebex window
				milebexFrame.updateDeviceCount(deviceCount);
		    }
		};

		thread.start();
    }

    /**
     * Adds a network row for a host and port, with the same layout and scan behavior as a
     * comm-port row but probing through addTCPDeviceToCollection. Once a device is found or
     * reported missing, the row text names only the port number.
     */
    protected void addTCP(JPanel parent, int index, String host, int number, boolean enabled, boolean last) {
		JToggleButton button = createTCPButton();
		button.setSelected(false);
		button.setBackground(parent.getBackground());
		button.setEnabled(false);
		button.setForeground(Color.gray);

		JLabel label = new JLabel(host + ":" + number);
		Image image = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/Ethernet.png"));
		Image scaledImage = image.getScaledInstance(24, 24, Image.SCALE_SMOOTH);
		ImageIcon icon = new ImageIcon(scaledImage);
		label.setIcon(icon);
		label.setBorder(new LineBorder(parent.getBackground()));

		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		progressBar.setForeground(MilebexFrame.PROGRESS_COLOR);
		progressBar.setPreferredSize(new Dimension(progressBar.getPreferredSize().width, 7));

		parent.add(button, makeGridBagConstraints(0, index, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 3, last ? 10 : 0, 5), 0, 0));
		parent.add(label, makeGridBagConstraints(1, index, 0, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, last ? 10 : 0, 10), 0, 0));

		if (enabled) {
			parent.add(progressBar, makeGridBagConstraints(2, index, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, last ? 10 : 0, 10), 0, 0));
		}

		deviceButtonGroup.add(button);
		buttonList.add(button);
		label.setLabelFor(button);
		addListeners(button, label);

		if (enabled) {
			// begin scanning
			Thread thread = new Thread() {
			    // store parameters for later use
			    JToggleButton tcpButton;
			    JLabel tcpLabel;
			    JProgressBar tcpBar;
			    String tcpHost;
			    int tcpPort;
				OMessenger tcpMessenger;

			    {
			    	tcpButton = button;
			    	tcpLabel = label;
			    	tcpBar = progressBar;
			    	tcpHost = host;
			    	tcpPort = number;
					tcpMessenger = messenger;
			    }

			    public void run() {
					ODevice tcpDevice = null;
				    try {
				    	tcpDevice = onsetSystem.addTCPDeviceToCollection(tcpHost, tcpPort, tcpMessenger);
				    	System.out.println("Back from addTCPDeviceToCollection on " + tcpHost + ":" + tcpPort);
				    } catch (OException exception) {
				        tcpLabel.setText(exception.getMessage() + " (" + tcpHost + ":" + tcpPort + ")");
				        tcpBar.setVisible(false);
				        tcpLabel.setVisible(true);
	    			    tcpLabel.setEnabled(false);

				        return;
				    }

					if (tcpDevice != null) {
					    int ix = -1;
					    boolean somethingSelected = false;

					    // Same lookup as in the port scan: this row's buttonList position becomes
					    // its devices slot.
					    for (int i = 0; i < buttonList.size(); i++) {
							JToggleButton originalButton = (JToggleButton) buttonList.get(i);
							if (originalButton == tcpButton) {
							    ix = i;
							}

							if (originalButton.isSelected()) {
							    somethingSelected = true;
							}
					    }

					    tcpBar.setVisible(false);
					    tcpLabel.setVisible(true);
					    if (tcpDevice.isSupported()) {
					        noSupported = false;
					        boolean enabled = true;

							switch(displayMode) {
								case NO_SHUTTLES:
									if (tcpDevice.isShuttle()) {
										enabled = false;
									}
									break;
								case ALL_DEVICES:
								default:
									// leave things untouched
							}

							tcpButton.setEnabled(enabled);
					        okButton.setEnabled(enabled || somethingSelected);
	    	    	        tcpLabel.setText(tcpDevice.getDescription() + ", S/N: " + tcpDevice.getSerialNumber() + " (" + tcpPort + ")");
	    			        tcpLabel.setIcon(MilebexFrame.getDeviceImage(tcpDevice.getPID(), tcpDevice.getDescription(), false));

					        if (!somethingSelected && enabled) {
					         	tcpButton.setSelected(true);
					        }
					    } else {
					        tcpButton.setEnabled(false);
	    		            tcpLabel.setText("(Unsupported Device) " + tcpDevice.getDescription() + ", S/N: " + tcpDevice.getSerialNumber() + " (" + tcpPort + ")");
	    			        tcpLabel.setIcon(MilebexFrame.getDeviceImage(tcpDevice.getPID(), tcpDevice.getDescription(), false));
					    }

						if (ix != -1) {
							// This will update MilebexFrame after the device has been located
							udpateDeviceList(ix, tcpDevice);
						}
					} else {
					    tcpLabel.setText("No device found (" + tcpPort + ")");
					    tcpBar.setVisible(false);
					    tcpLabel.setVisible(true);
					    tcpLabel.setEnabled(false);
					}
				}

			    // Same slot store and count update as in the port scan.
			    public synchronized void udpateDeviceList(int index, ODevice device) {
				    devices[index] = device;
				    deviceCount++;

					// This updates the device count in the main milebex window
					milebexFrame.updateDeviceCount(deviceCount);
			    }
			};

			thread.start();
		} else {
			label.setText("IP Disabled in Preferences (" + host + ":" + number + ")");
			label.setEnabled(false);
			progressBar.setVisible(false);
		}
    }

    protected JToggleButton createTCPButton() {
    	JToggleButton button = new JRadioButton();
		deviceButtonGroup.add(button);
		return button;
    }

	/**
	 * Returns true while any devices slot is still null, since an unresolved port or network row
	 * could still hold a supported logger. Otherwise it returns true only for two or more
	 * supported devices, and false when devices is null.
	 */
	public boolean doMultipleSupportedDevicesExist() {
		int supportedDevices = 0;

		// if the null device is in the list, then there might be supported loggers
		if (devices != null) {
	        for (int i = 0; i < devices.length; i++) {
				if (devices[i] == null)
	        		return true;

	    		if (devices[i] != null && devices[i].isSupported())
					supportedDevices++;
			}
		}

		if (supportedDevices > 1)
			return true;
		else
			return false;
    }

    /**
     * Reports whether no supported device has been seen yet; scan threads can flip this while the
     * dialog is open.
     */
    public boolean noSupportedDevices() {
		return noSupported;
	}

    public void checkLED() {
		int componentIndex = -1;

		// search the button list for the item that is selected
	 	for (int i = 0; i < buttonList.size(); i++) {
			JToggleButton button = (JToggleButton) buttonList.get(i);
			boolean somethingSelected = button.isSelected();

			// we have found the selected one
    		if (somethingSelected) {
				// this is the index of the one they want
			    componentIndex = i;
			    break;
	    	}
		}

		if (componentIndex == -1)
	    	// don't do anything
	    	return;

    }

    /**
     * Hides the dialog first, flags the scan messenger, selects only if a supported device was
     * seen, then disposes. When nothing supported was found, OK just closes.
     */
    public void jButtonOKActionPerformed(ActionEvent event) {
        setVisible(false);

        messenger.setWorkerQuit();

	    if (!noSupported) {
	    	okPressed = true;
    		selectLogger();
    	}

    	thisWindowClosing(null);
    }

    /**
     * Leaves the frame's device unchanged and resets its text only when none is set. It then ends
     * the frame's progress display and unblocks the frame before closing.
     */
    public void jButtonCancelActionPerformed(ActionEvent event) {
        messenger.setWorkerQuit();

		if (milebexFrame.getODevice() == null) {
		    milebexFrame.updateDeviceCallback("No device selected.");
		}

		milebexFrame.killProgress(true);
		milebexFrame.setAllBlocked(false);

		thisWindowClosing(null);
    }

    /**
     * Enables Blink according to the first selected row's device, or row 0's device when no row is
     * selected.
     */
    public void loggerButtonActionPerformed(ActionEvent event) {
	    int componentIndex = 0;

	    for (int i = 0; i < buttonList.size(); i++) {
			JToggleButton ft = (JToggleButton) buttonList.get(i);
			boolean somethingSelected = ft.isSelected();

			if (somethingSelected) {
			    componentIndex = i;
			    break;
	    	}
	    }

	    getBlinkButton().setEnabled(devices[componentIndex].isBlinkable());
    }

    /**
     * Finds the button among its panel's children and resets the outline of the label right after
     * it to the background color. Children that are not buttons throw ClassCastException and are
     * skipped.
     */
    public void loggerButtonFocusLost(FocusEvent event) {
		JToggleButton button = (JToggleButton) event.getSource();
		JPanel label = (JPanel) button.getParent();
		Component[] versus = label.getComponents();

		for (int i = 0; i < versus.length; i++) {
	    	try {
		    	JToggleButton check = (JToggleButton) versus[i];

				if (check.equals(button)) {
                    ((JLabel) versus[i + 1]).setBorder(new LineBorder(label.getBackground()));
	    		    break;
	    		}
	    	} catch (ClassCastException exception) {
	    		// do nothing
	    	}
		}
    }

    /**
     * Outlines the focused row's label in light gray, then enables Blink according to the first
     * selected row's device, defaulting to row 0.
     */
    public void loggerButtonFocusGained(FocusEvent event) {
		JToggleButton button = (JToggleButton) event.getSource();
		JPanel label = (JPanel) button.getParent();
		Component[] versus = label.getComponents();

		for (int i = 0; i < versus.length; i++) {
	    	try {
		    	JToggleButton check = (JToggleButton) versus[i];

				if (check.equals(button) == true) {
                    ((JLabel) versus[i + 1]).setBorder(new LineBorder(Color.LIGHT_GRAY));
	    		    break;
	    		}
	    	} catch (ClassCastException exception) {
	    		// do nothing
	    	}
		}

        int componentIndex1 = 0;
        for (int i = 0; i < buttonList.size(); i++) {
            JToggleButton toggleButton = (JToggleButton) buttonList.get(i);
            boolean somethingSelected = toggleButton.isSelected();

            if (somethingSelected) {
                componentIndex1 = i;
                break;
            }
        }

        blinkButton.setEnabled(devices[componentIndex1].isBlinkable());
    }

    /**
     * A click on a row label toggles its button when that button is enabled, focuses it and
     * updates Blink; a double click then acts as OK. The button is the component just before the
     * label in the panel.
     */
    public void loggerLabelMouseClicked(MouseEvent event) {
		JLabel label = (JLabel) event.getSource();
		JPanel container = (JPanel) label.getParent();
		Component[] versus = container.getComponents();

		for (int i = 0; i < versus.length; i++) {
			try {
			    // Casting a button or a progress bar to JLabel fails and is caught, so only labels
			    // are compared.
			    JLabel check = (JLabel) versus[i];

				// check whether this component is the clicked label
				if (check.equals(label)) {
                    JToggleButton button = (JToggleButton) versus[i - 1];

				    if (button.isEnabled())	{
    					// Within the shared ButtonGroup, deselecting a selected radio button is
    					// ignored, so a click on an already selected row keeps it selected.
    					button.setSelected(!button.isSelected());
                        button.requestFocus();

                        int componentIndex1 = 0;

                        for (int i2 = 0; i2 < buttonList.size(); i2++) {
                            JToggleButton toggleButton = (JToggleButton) buttonList.get(i2);
                            boolean somethingSelected = toggleButton.isSelected();

                            if (somethingSelected) {
                                componentIndex1 = i2;
                                break;
                            }
                        }

                        blinkButton.setEnabled(devices[componentIndex1].isBlinkable());

                        boolean doubleClick = event.getClickCount() == 2;
                        if (doubleClick) {
							jButtonOKActionPerformed(null);
                        }

                        return;
                    }
                }
            } catch (ClassCastException exception) {
				// not really a problem, just keep going
            }
		}
    }

    /**
     * Blinks the device of every selected row; the group allows at most one.
     */
    public void jButtonBlinkActionPerformed(ActionEvent event) {
		boolean somethingSelected;
    	int componentIndex = -1;

		// search the button list for the item that is selected
	 	for (int i = 0; i < buttonList.size(); i++) {
			JToggleButton button = (JToggleButton) buttonList.get(i);
			somethingSelected = button.isSelected();

			// we have found the selected one
	    	if (somethingSelected) {
				// this is the index of the one they want
				componentIndex = i;
                devices[componentIndex].blinkLogger(onsetSystem);
			}
		}

		if (componentIndex == -1)
			// don't do anything
			return;
    }
}
