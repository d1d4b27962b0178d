/*
 * Builds a sheet dialog where the user chooses which channels and event types of the logger's data
 * set to plot, a unit for each channel, and an offset from GMT, and where the user can also run,
 * inspect, install or manage processors. The constructor caches the parent frame, system, logger
 * and data set, and initComponents must run before the dialog is shown, because it creates the
 * rows, the processor list and every button listener. The Plot button reads the check boxes and
 * unit selectors, rewrites the time zones of the data set's calendars through setGMTOffset, stores
 * an OPlotParameters and closes the dialog. The caller then reads getOKClicked and
 * getOPlotParameters. Several lists stay parallel by index: channelCheckBoxes with the channels,
 * eventTypeCheckBoxes with allEventTypes, and processors with the rows of processorListModel.
 */
package Milebex;

import Graphing.ULGHelp;

import RalreVan.OChannel;
import RalreVan.ODataSet;
import RalreVan.ODataSetLoggerParameters;
import RalreVan.OEvent;
import RalreVan.OException;
import RalreVan.OLogger;
import RalreVan.OMeasurement;
import RalreVan.OnsetSystem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.text.NumberFormatter;

/**
 * Every button handler below returns at once while the inherited blocked flag is set, and messages
 * go through the inherited showOKSheet. Layout goes into a content pane that takes GridBag
 * constraints from makeGridBagConstraints.
 */
public class OPlotDialog extends AnimatedSheetDialog
{
	JButton seriesAllButton = new JButton();
	JButton seriesNoneButton = new JButton();
	JButton eventAllButton = new JButton();
	JButton eventNoneButton = new JButton();
  JButton plotButton = new JButton();
  JButton cancelButton = new JButton();
	JButton helpButton = new JButton();
  JLabel gmtOffsetLabel = new JLabel();
  /**
   * Pattern "#0.0" gives one decimal place and at least one integer digit, so 13 prints as "13.0"
   * and -5.5 as "-5.5". The same instance formats the offset label, the spinner's editor and the
   * error message, so the three always match.
   */
  DecimalFormat decimalFormat = new DecimalFormat("#0.0");
  JSpinner gmtOffsetSpinner = new JSpinner();
	JPanel seriesPanel = new JPanel();
	JPanel eventPanel = new JPanel();
	JScrollPane seriesScrollPane = new JScrollPane(seriesPanel);
	JScrollPane eventScrollPane = new JScrollPane(eventPanel);
	JLabel selectSeriesLabel = new JLabel();
  JLabel seriesLabel = new JLabel();
  JLabel measurementLabel = new JLabel();
  JLabel unitsLabel = new JLabel();
  JLabel selectEventsLabel = new JLabel();
  JLabel eventLabel = new JLabel();
  JLabel eventTypeLabel = new JLabel();
  JLabel eventUnitsLabel = new JLabel();
  JLabel descriptionLabel = new JLabel();
	JLabel assistantToggleLabel = new JLabel();
	/**
	 * These processor-section widgets are created only inside the try block of initComponents,
	 * after getAvailableProcessors returns, and not in field initialisers like the rest.
	 */
	JLabel dataAssistantsLabel;
	JList processorList;
  DefaultListModel processorListModel;
	JScrollPane processorScrollPane = new JScrollPane();
	JButton processButton;
	JButton whatsThisButton;
	JButton loadButton;
	JButton manageButton;

	/**
	 * Set once in the constructor from the parent frame; dataSet is the logger's data set as it
	 * stood at construction.
	 */
	MilebexFrame parentFrame = null;
	OnsetSystem onsetSystem = null;
  ODataSet dataSet = null;
  OLogger logger = null;

  OPlotParameters plotParameters = null;

  /**
   * tzOffset is the data set's own offset in milliseconds, and firstSampleTime is its first sample
   * calendar, whose zone setGMTOffset rewrites.
   */
  Calendar firstSampleTime = null;
  int tzOffset = 0;
  /**
   * Both values are in milliseconds and are set only by setGMTOffset. The shift is the chosen
   * offset minus tzOffset.
   */
  double userSelectedGMTShift = 0;
  double gmtOffset = 0;
  /**
   * Entry i is the check box for channel i of the data set, because every channel, enabled or not,
   * gets a row in order. Rows added after a processor run keep the same indexing.
   */
  ArrayList channelCheckBoxes = new ArrayList();
  /**
   * Holds a JComboBox for a channel with several unit options or a JLabel for one with a single
   * option. getSelectedUnits reads it in the same order.
   */
  ArrayList unitSelectors = new ArrayList();
  /**
   * Entry i is the check box for the event type held at index i of allEventTypes. Both lists grow
   * together in initComponents, one entry per distinct type.
   */
  ArrayList eventTypeCheckBoxes = new ArrayList();
  ArrayList allEventTypes = new ArrayList();

  /**
   * Becomes true only when the Plot path succeeds and builds plotParameters. Cancel and window
   * closing leave it false.
   */
  boolean okClicked = false;
	boolean usUnitsPreference = false;
	/**
	 * Serves as the toggle state of the processor section. When it is true, the next doMouseClick
	 * hides the section; when false, the next click shows it. Each click flips it.
	 */
	boolean noProcessors;

	/**
	 * The down arrow marks the processor section as open and the right arrow marks it as closed.
	 */
	ImageIcon downArrowIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/Down Arrow South.png")));
	ImageIcon rightArrowIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/Right Arrow East.png")));
	/**
	 * Kept in the same order as the rows of processorListModel. The cell renderer and the Process
	 * and What's This handlers index into it by list row.
	 */
	ArrayList processors;//ArrayList of OProcessors

	// left, right, top and bottom insets (in pixels) of the window's layout
	static int leftInset = 14,
			rightInset = 14,
			topInset = 14,
			bottomInset = 14;

	  // the number of pixels between each component of subpanes of the window
  static int spacing = 3;

	// maxVisibleRows specifies the number of rows we
	// can show at most for a scrollpane.
	static int maxVisibleRows = 5;

  // screenHeightFraction specifies the fraction of the screen's
	// height above which a scroll pane is cut down to maxVisibleRows rows.
	static double screenHeightFraction = 0.25;

	/**
	 * Nothing is laid out here; initComponents does that. The logger must be non-null because its
	 * data set is read at once.
	 */
	public OPlotDialog(MilebexFrame parentFrameRef, String title, boolean modal)
  {
    super(parentFrameRef, title);
		parentFrame = parentFrameRef;
		onsetSystem = parentFrameRef.getOnsetSystem();
    logger = parentFrameRef.getOLogger();
    dataSet = logger.getDataSet();
		// Makes Enter trigger the Plot button while the dialog has focus.
		getRootPane().setDefaultButton(plotButton);
	}

  /**
   * Builds and wires the whole dialog in a fixed order. It configures the buttons and spinner,
   * then gathers processors, lays out the header rows and the content grid, and attaches
   * listeners. Next it adds one row per channel and per distinct event type, caps the scroll pane
   * heights on small screens, and finally sets the opening state of the processor section. It
   * throws a bare Exception when the logger's data set, read again near the end, is null.
   */
  public void initComponents() throws Exception
  {
		usUnitsPreference = parentFrame.getUnitsPreference();

    seriesAllButton.setToolTipText("Check all series");
    seriesAllButton.setVisible(true);
    seriesAllButton.setText("All");

    seriesNoneButton.setToolTipText("Uncheck all series");
    seriesNoneButton.setVisible(true);
    seriesNoneButton.setText("None");

    eventAllButton.setToolTipText("Check all events");
    eventAllButton.setVisible(true);
    eventAllButton.setText("All");

    eventNoneButton.setToolTipText("Uncheck all events");
    eventNoneButton.setVisible(true);
    eventNoneButton.setText("None");

    // Each All button takes the None button's preferred size so that both buttons of a pair are
    // the same width.
    seriesAllButton.setPreferredSize(seriesNoneButton.getPreferredSize());
    eventAllButton.setPreferredSize(eventNoneButton.getPreferredSize());

    gmtOffsetLabel.setVisible(true);
    // Used only for the label text, which reads "+/- 13.0 hours". The spinner's bounds below are
    // written out separately.
    double hoursOfOffset = 13;
    gmtOffsetLabel.setText("Offset from GMT (+/- " +
            decimalFormat.format(hoursOfOffset) + " hours, 0 = GMT)");

    gmtOffsetSpinner.setToolTipText("Enter offset from GMT here");
    gmtOffsetSpinner.setVisible(true);

    firstSampleTime = dataSet.getFirstSampleTime();
    tzOffset = dataSet.getTZOffset();
    // Converts milliseconds to hours; a tzOffset of -18000000 gives -5.0.
    double offsethours =(double) tzOffset/(1000*60*60);
    // The spinner starts at the data set's offset and allows -13 to 13 hours in half-hour steps.
    // SpinnerNumberModel rejects a start value outside its bounds with IllegalArgumentException,
    // so a data set offset beyond 13 hours fails here.
    gmtOffsetSpinner.setModel(new SpinnerNumberModel(offsethours, -13.0, 13.0, 0.5));
    // Swaps the editor's number format for decimalFormat and sets the value again so that the
    // field redraws with one decimal place, for example "-5.0".
    JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) gmtOffsetSpinner.getEditor();
    JFormattedTextField textField = editor.getTextField();
    NumberFormatter formatter = (NumberFormatter) textField.getFormatter();
    formatter.setFormat(decimalFormat);
    textField.setValue(gmtOffsetSpinner.getValue());

    plotButton.setToolTipText("Create Plot");
    plotButton.setVisible(true);
    plotButton.setText("Plot");

    cancelButton.setToolTipText("Return to main application");
    cancelButton.setVisible(true);
    cancelButton.setText("Cancel");

    // Gives Plot the width of the None buttons so that it lines up with them in the same column.
    plotButton.setPreferredSize(eventNoneButton.getPreferredSize());

		// On the flag m_bOnMac, the help button shows only icons, with separate rollover and
		// pressed images and no border; otherwise it shows the text "Help".
		if(parentFrame.m_bOnMac)
		{
			helpButton.setText("");
			helpButton.setIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PNG))));
			helpButton.setRolloverIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_HOVER_PNG))));
			helpButton.setPressedIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PRESSED_PNG))));
			helpButton.setBorderPainted(false);
		}
		else
		{
			helpButton.setText("Help");
		}
    helpButton.setToolTipText("Launch Help");
    helpButton.setVisible(true);

    // The two list panels get a white background when the mrj.version system property is absent.
    // Otherwise a null background lets them take their parent's colour.
    if(System.getProperty("mrj.version")==null)
    {
      seriesPanel.setBackground(Color.white);
      eventPanel.setBackground(Color.white);
    }

    else
    {
      seriesPanel.setBackground(null);
      eventPanel.setBackground(null);
    }

    seriesPanel.setVisible(true);
    seriesPanel.setLayout(new GridBagLayout());

    selectSeriesLabel.setVisible(true);
    selectSeriesLabel.setText("Select Series to Plot");
    selectSeriesLabel.setBackground(seriesPanel.getBackground());

    seriesLabel.setVisible(true);
    seriesLabel.setText("Series");
    seriesLabel.setBackground(seriesPanel.getBackground());
    // Header labels are bold and one point larger than the default font.
    seriesLabel.setFont(seriesLabel.getFont().deriveFont(Font.BOLD, seriesLabel.getFont().getSize() + 1));

    measurementLabel.setVisible(true);
    measurementLabel.setText("Measurement");
    measurementLabel.setFont(measurementLabel.getFont().deriveFont(Font.BOLD, measurementLabel.getFont().getSize() + 1));
    measurementLabel.setBackground(seriesPanel.getBackground());

    unitsLabel.setVisible(true);
    unitsLabel.setText("Units");
    unitsLabel.setFont(unitsLabel.getFont().deriveFont(Font.BOLD, unitsLabel.getFont().getSize() + 1));
    unitsLabel.setBackground(seriesPanel.getBackground());

    eventPanel.setVisible(true);
    eventPanel.setLayout(new GridBagLayout());

    selectEventsLabel.setVisible(true);
    selectEventsLabel.setText("Select Internal Logger Events to Plot");

    eventLabel.setVisible(true);
    eventLabel.setText("Event");
    eventLabel.setFont(eventLabel.getFont().deriveFont(Font.BOLD, eventLabel.getFont().getSize() + 1));

    eventTypeLabel.setVisible(true);
    eventTypeLabel.setText("Event Type");
    eventTypeLabel.setFont(eventTypeLabel.getFont().deriveFont(Font.BOLD, eventTypeLabel.getFont().getSize() + 1));

    eventUnitsLabel.setVisible(true);
    eventUnitsLabel.setText("Units");
    eventUnitsLabel.setFont(eventUnitsLabel.getFont().deriveFont(Font.BOLD, eventUnitsLabel.getFont().getSize() + 1));

    descriptionLabel.setVisible(true);
    descriptionLabel.setText("Description:");

    // A vertical bar is present even when the rows fit, so the pane width does not jump when rows
    // are added.
    seriesScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    seriesScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    seriesScrollPane.setVisible(true);
    seriesScrollPane.setAutoscrolls(true);

    eventScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    eventScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    eventScrollPane.setVisible(true);
    eventScrollPane.setAutoscrolls(true);

    Dimension scrollPaneMaxSize = new Dimension();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Caps each list pane at half the screen width and 60% of its height; a 1920x1080 screen gives
    // 960x648.
    scrollPaneMaxSize.setSize((int) (.5*screenSize.width), (int) (.6*screenSize.height));
    seriesScrollPane.setMaximumSize(scrollPaneMaxSize);
    eventScrollPane.setMaximumSize(scrollPaneMaxSize);

		// shows or hides the Data Assistants section, toggling the arrow icon
		class AssistantToggleListener extends MouseAdapter
		{
			/**
			 * After toggling, pack resizes the dialog to take in or drop the processor section,
			 * and repaint redraws it.
			 */
			public void mouseClicked(MouseEvent e)
			{
				doMouseClick();
				pack();
				repaint();
			}
			/**
			 * Called on each click and once at the end of initComponents. With processors present,
			 * noProcessors starts false, so that first call opens the section and sets the flag
			 * true. With none, the section starts closed.
			 */
			public void doMouseClick()
			{

				boolean makeVisible = true;
				if(noProcessors)
				{
					assistantToggleLabel.setIcon(rightArrowIcon);
					makeVisible = false;
				}
				else
				{
					assistantToggleLabel.setIcon(downArrowIcon);
					makeVisible = true;
				}
				processorScrollPane.setVisible(makeVisible);
				processButton.setVisible(makeVisible);
				whatsThisButton.setVisible(makeVisible);
				loadButton.setVisible(makeVisible);
				manageButton.setVisible(makeVisible);
				// Flipping after the change makes the next click do the opposite.
				noProcessors = !noProcessors;
			}
		}

		// Declared outside the try block so that the last line of initComponents can reach it. It
		// stays null if an exception occurs before its creation.
		AssistantToggleListener assttoggleListener = null;
		try
		{
			// The order matters: getProcessorNames and displayProcessorList both read the
			// processors field, which must be filled first.
			processors = getAvailableProcessors(dataSet); //returns ArrayList of OProcessors
			String[] processorNames = getProcessorNames();
			// An empty result marks the section for closing on the first doMouseClick.
			if(processors.size() > 0)
				noProcessors = false;
			else
				noProcessors = true;

			// Data Assistants section
			assistantToggleLabel.setBackground(Color.white);
			// The only mouse listener on the arrow label, so clicking the arrow is the only way to
			// open or close the section.
			assttoggleListener = new AssistantToggleListener();
			assistantToggleLabel.addMouseListener(assttoggleListener);

			dataAssistantsLabel = new JLabel("Data Assistants");

			displayProcessorList(processorNames);

			// The four processor buttons are created here, after displayProcessorList. They are
			// added to the layout only outside the lite version.
			this.processButton = new JButton("Process...");
			processButton.addActionListener(new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					JButtonProcessActionPerformed(e);
				}
			});
			whatsThisButton = new JButton("What's This?");
			whatsThisButton.addActionListener(new ActionListener()
				{

					public final void actionPerformed(ActionEvent e)
					{
						JButtonWhatsThisActionPerformed(e);
					}
				});

			loadButton = new JButton("Load...");
			loadButton.setToolTipText("Install new Data Assistants");
			loadButton.addActionListener(new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					JButtonBrowseActionPerformed(e);
				}
			});
			manageButton = new JButton("Manage...");
			manageButton.setToolTipText("Go to the Data Assistants section of Preferences");
			manageButton.addActionListener(new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					jButtonManageActionPerformed(e);
				}
			});
		}
		catch (Exception ex)
		{
			// A failure while gathering or listing processors is only logged, and the rest of the
			// dialog is still built.
			OSwingUtilities.printStackTrace(ex,onsetSystem);
		}

    // Row 0 of each list panel holds the column headers; addMeasurement puts entry num at row num
    // + 1, so entries start at row 1.
    int unit_row = 0,
            eventRow = 0;

    //*********** series panel ************

    seriesPanel.add(seriesLabel,
                    makeGridBagConstraints(0,
                             unit_row,
                             1,
                             1,
                             0,
                             0,
                             GridBagConstraints.WEST,
                             GridBagConstraints.HORIZONTAL,
                             new Insets(spacing, spacing, spacing, 3*spacing),
                             0,
                             0));

    // The Measurement header is the only one in its panel with a weight of 1, so that column takes
    // any spare width.
    seriesPanel.add(measurementLabel,
                    makeGridBagConstraints(1,
                             unit_row,
                             1,
                             1,
                             1,
                             0,
                             GridBagConstraints.WEST,
                             GridBagConstraints.HORIZONTAL,
                             new Insets(spacing, 3*spacing, spacing, 3*spacing),
                             0,
                             0));

    // The post-increment passes row 0 and leaves unit_row at 1, matching where the first
    // measurement row goes.
    seriesPanel.add(unitsLabel,
                    makeGridBagConstraints(2,
                             unit_row++,
                             1,
                             1,
                             0,
                             0,
                             GridBagConstraints.WEST,
                             GridBagConstraints.HORIZONTAL,
                             new Insets(spacing, 3*spacing, spacing, spacing),
                             0,
                             0));


    //*********** event panel ************

    eventPanel.add(eventLabel,
                   makeGridBagConstraints(0,
                            eventRow++,
                            1,
                            1,
                            0,
                            0,
                            GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL,
                            new Insets(spacing, spacing, spacing, 3*spacing),
                            0,
                            0));

    // eventRow was already incremented when eventLabel was placed, so eventRow - 1 puts this
    // header back on row 0.
    eventPanel.add(eventTypeLabel,
                   makeGridBagConstraints(1,
                            eventRow - 1,
                            1,
                            1,
                            1,
                            0,
                            GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL,
                            new Insets(spacing, 3*spacing, spacing, 3*spacing),
                            0,
                            0));

    eventPanel.add(eventUnitsLabel,
                   makeGridBagConstraints(2,
                            eventRow - 1,
                            1,
                            1,
                            0,
                            0,
                            GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL,
                            new Insets(spacing, 3*spacing, spacing, spacing),
                            0,
                            0));

    //***********************************************************************//

    //description label//////////////////////////////////////////////////////////
    getContentPane().add(descriptionLabel,
                         makeGridBagConstraints(0,
                                  0,
                                  5,
                                  1,
                                  0,
                                  0,
                                  GridBagConstraints.WEST,
                                  GridBagConstraints.NONE,
                                  new Insets(topInset, leftInset, spacing, rightInset),
                                  0,
                                  0));
    //Series Panel///////////////////////////////////////////////////////////////
    getContentPane().add(selectSeriesLabel,
                         makeGridBagConstraints(0,
                                  1,
                                  1,
                                  1,
                                  0,
                                  0,
                                  GridBagConstraints.NORTH,
                                  GridBagConstraints.BOTH,
                                  new Insets(spacing,
                                             leftInset,
                                             spacing,
                                             spacing),
                                  8,
                                  8));
    // The series pane spans two rows so that the All and None buttons beside it, given rows 2 and
    // 3, can anchor to its top and bottom halves.
    getContentPane().add(seriesScrollPane,
                         makeGridBagConstraints(0,
                                  2,
                                  3,
                                  2,
                                  0,
                                  0,
                                  GridBagConstraints.CENTER,
                                  GridBagConstraints.BOTH,
                                  new Insets(spacing,
                                             leftInset,
                                             spacing,
                                             spacing),
                                  8,
                                  8));

    // The All/None buttons, the GMT spinner, the processor buttons and Plot all take first
    // argument 4, which keeps them in one column on the right.
    getContentPane().add(seriesAllButton,
                         makeGridBagConstraints(4, 
                                  2, 
                                  1,
                                  1,
                                  0,
                                  0,
                                  GridBagConstraints.SOUTHWEST,
                                  GridBagConstraints.HORIZONTAL,
                                  new Insets(spacing, spacing, spacing, rightInset),
                                  0,
                                  0));
    
    getContentPane().add(seriesNoneButton,
                         makeGridBagConstraints(4,
                         				  3,
                         				  1,
                         				  1,
                         				  0,
                         				  0,
                         				  GridBagConstraints.NORTHWEST,
                         				  GridBagConstraints.HORIZONTAL,
                         				  new Insets(spacing, spacing, spacing, rightInset),
                         				  0,
                         				  0));
	   //Event Panel//////////////////////////////////////////////////////////////
    getContentPane().add(selectEventsLabel,
                         makeGridBagConstraints(0,
                         				  4,
                         				  1,
                         				  1,
                         				  0,
                         				  0,
                         				  GridBagConstraints.NORTH,
                         				  GridBagConstraints.BOTH,
                         				  new Insets(spacing, leftInset, spacing, spacing),
                         				  8,
                         				  8));

    getContentPane().add(eventScrollPane,
                         makeGridBagConstraints(0,
                         				  5,
                         				  3,
                         				  2,
                         				  0,
                         				  0,
                         				  GridBagConstraints.NORTH,
                         				  GridBagConstraints.BOTH,
                         				  new Insets(spacing, leftInset, spacing, spacing),
                         				  8,
                         				  8));

    getContentPane().add(eventAllButton,
                         makeGridBagConstraints(4,
                         				  5,
                         				  1,
                         				  1,
                         				  0,
                         				  0,
                         				  GridBagConstraints.SOUTHWEST,
                         				  GridBagConstraints.HORIZONTAL,
                         				  new Insets(spacing, spacing, spacing, rightInset),
                         				  0,
                         				  0));

    getContentPane().add(eventNoneButton,
                         makeGridBagConstraints(4,
                         				  6,
                         				  1,
                         				  1,
                         				  0,
                         				  0,
                         				  GridBagConstraints.NORTHWEST,
                         				  GridBagConstraints.HORIZONTAL,
                         				  new Insets(spacing, spacing, spacing, rightInset),
                         				  0,
                         				  0));
    //GMT Time Shift Panel///////////////////////////////////////////////////////
    getContentPane().add(gmtOffsetLabel,
                         makeGridBagConstraints(0, 
                                  7, 
                                  3, 
                                  1, 
                                  0, 
                                  0, 
                                  GridBagConstraints.EAST, 
                                  GridBagConstraints.NONE, 
                                  new Insets(spacing, 
                                             spacing, 
                                             spacing, 
                                             spacing), 
                                  0, 
                                  0));

    getContentPane().add(gmtOffsetSpinner,
                         makeGridBagConstraints(4,
                                          7, 
                                          1, 
                                          1, 
                                          0, 
                                          0, 
                                          GridBagConstraints.CENTER,
                                          GridBagConstraints.BOTH, 
                                          new Insets(spacing, 
                                                     spacing, 
                                                     spacing, 
                                                     rightInset), 
                                          0,
                                          0));

    // first free grid row below the rows laid out so far
    int row = 8;
    // The separators, the processor label and arrow, the four buttons and the list are added only
    // outside the lite version. Without them, the bottom buttons use row 8, directly below the GMT
    // row; with them, they use row 14.
    if(!Milebex.isLiteVersion())
		{
 			getContentPane().add(new JSeparator(JSeparator.HORIZONTAL),
                           makeGridBagConstraints(0,
                           				  8,
                           				  0,
                           				  1,
                           				  0,
                           				  0,
                           				  GridBagConstraints.CENTER, 
                           				  GridBagConstraints.HORIZONTAL,
                           				  new Insets(spacing, leftInset, spacing, rightInset),
                           				  0,
                           				  0));

			Dimension dataPanelSize = dataAssistantsLabel.getPreferredSize();
			Dimension paneContentSize = processorScrollPane.getPreferredSize();

			// The left inset adds the arrow label's preferred width, read before any icon has been
			// set on it, so an empty label contributes nothing. In that case the inset is 14 + 14
			// = 28 pixels, which clears the arrow that shares this cell at a 14-pixel inset.
			getContentPane().add(dataAssistantsLabel,
                           makeGridBagConstraints(0,
                           				  9,
                           				  0,
                           				  1,
                           				  0,
                           				  0,
                           				  GridBagConstraints.WEST, 
                           				  GridBagConstraints.NONE,
                           				  new Insets(spacing, leftInset + leftInset + assistantToggleLabel.getPreferredSize().width, spacing, rightInset),
                           				  0,
                           				  0));

      // Placed in the same cell as dataAssistantsLabel at the smaller inset, so the arrow sits to
      // the left of the text.
      getContentPane().add(assistantToggleLabel,
                           makeGridBagConstraints(0,
                           				  9,
                           				  0,
                           				  1,
                           				  0,
                           				  0,
                           				  GridBagConstraints.WEST, GridBagConstraints.NONE,
                           				  new Insets(spacing, leftInset, spacing, rightInset),
                           				  0,
                           				  0));
			// Process, What's This, Manage and Load stack in rows 9 to 12 beside the list, which
			// spans rows 10 to 12.
			getContentPane().add(processButton,
                           makeGridBagConstraints(4,
                           				  9,
                           				  0,
                           				  1,
                           				  0,
                           				  0,
                           				  GridBagConstraints.SOUTHEAST,
                           				  GridBagConstraints.HORIZONTAL,
                           				  new Insets(1, spacing, spacing, rightInset),
                           				  0,
                           				  0));

			getContentPane().add(whatsThisButton,
                           makeGridBagConstraints(4,
                           				  10,
                           				  0,
                           				  1,
                           				  0,
                           				  0,
                           				  GridBagConstraints.NORTHEAST,
                           				  GridBagConstraints.HORIZONTAL,
                           				  new Insets(1, spacing, 1, rightInset),
                           				  0,
                           				  0));

			getContentPane().add(manageButton,
                           makeGridBagConstraints(4,
                           				  11,
                           				  0,
                           				  1,
                           				  0,
                           				  0,
                           				  GridBagConstraints.NORTHEAST,
                           				  GridBagConstraints.HORIZONTAL,
                           				  new Insets(1, spacing, 1, rightInset),
                           				  0,
                           				  0));

			getContentPane().add(loadButton,
                           makeGridBagConstraints(4,
                           				  12,
                           				  0,
                           				  1,
                           				  0,
                           				  0,
                           				  GridBagConstraints.NORTHEAST,
                           				  GridBagConstraints.HORIZONTAL,
                           				  new Insets(1, spacing, spacing, rightInset),
                           				  0,
                           				  0));

			// The list pane's visible height comes from the visible row count chosen in
			// displayProcessorList.
			getContentPane().add(processorScrollPane,
                           makeGridBagConstraints(0,
                           				  10,
                           				  3,
                           				  3,
                           				  0,
                           				  0,
                           				  GridBagConstraints.NORTHWEST,
                           				  GridBagConstraints.BOTH,
                           				  new Insets(spacing, leftInset, bottomInset, spacing),
                           				  0,
                           				  0));
			getContentPane().add(new JSeparator(JSeparator.HORIZONTAL),
                           makeGridBagConstraints(0, 
                           				  13,
                           				  0, 
                           				  1, 
                           				  0, 
                           				  0,
                           				  GridBagConstraints.CENTER,
                           				  GridBagConstraints.HORIZONTAL,
                           				  new Insets(spacing, leftInset, spacing, rightInset),
                           				  0,
                           				  0));
			// Gives an empty processor section the closed arrow at once; the final doMouseClick
			// sets the same icon again.
			if(processors.size() == 0)
        assistantToggleLabel.setIcon(rightArrowIcon);
			// Moves the bottom buttons below the separator in row 13.
			row = 14;
		}

    //Buttons ///////////////////////////////////////////////////////////////////

    getContentPane().add(helpButton,
                         makeGridBagConstraints(0,
                         				  row,
                         				  1,
                         				  1,
                         				  0,
                         				  0,
                         				  GridBagConstraints.WEST,
                         				  GridBagConstraints.NONE,
                         				  new Insets(spacing, leftInset, bottomInset, spacing),
                         				  0,
                         				  0));

    // cancel button
    getContentPane().add(cancelButton,
                         makeGridBagConstraints(2,
                         				  row,
                         				  1,
                         				  1,
                         				  0,
                         				  0,
                         				  GridBagConstraints.EAST,
                         				  GridBagConstraints.NONE,
                         				  new Insets(spacing, spacing, bottomInset, spacing),
                         				  0,
                         				  0));

    // plot button
    getContentPane().add(plotButton,
                         makeGridBagConstraints(4,
                         				  row,
                         				  1,
                         				  1,
                         				  0,
                         				  0,
                         				  GridBagConstraints.WEST,
                         				  GridBagConstraints.HORIZONTAL,
                         				  new Insets(spacing, spacing, bottomInset, rightInset),
                         				  0,
                         				  0));

    // add listeners for the buttons
    seriesAllButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        jButtonAllChannelsActionPerformed(e);
      }
    });
    seriesNoneButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        jButtonNoChannelsActionPerformed(e);
      }
    });
    eventAllButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        jButtonAllEventsActionPerformed(e);
      }
    });
    eventNoneButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        jButtonNoEventsActionPerformed(e);
      }
    });
    plotButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        jButtonOKActionPerformed();
      }
    });
    cancelButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        jButtonCancelActionPerformed(e);
      }
    });
    helpButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        jButtonHelpActionPerformed(e);
      }
    });

    // close the dialog when the window is closed
    addWindowListener(new WindowAdapter()
    {
      // Closing through the window frame leaves okClicked false and plotParameters untouched, so
      // the caller sees no plot request.
      public final void windowClosing(WindowEvent e)
      {
        thisWindowClosing(e);
      }
    });

    // disallow resizing
    setResizable(false);

    // Replaces the placeholder text with the logger's launch description.
    descriptionLabel.setText("Description: " + logger.getLaunchParameters().getLaunchDescription());

    // Read again from the logger instead of using the field, so a data set that is null at this
    // point stops initComponents with an exception.
    ODataSet dataRef = logger.getDataSet();
    if(dataRef == null)
    {
      throw new Exception();
    }

    // Adds one row per channel, so check box indexes match channel indexes. A disabled channel
    // still gets a row, but that row is greyed out and unchecked.
    ArrayList channelsRef = dataRef.getChannels();
    int chanCount = 0;
    boolean allChannelsDisabled = true;
    for(int channelLoop = 0; channelLoop < channelsRef.size(); channelLoop++)
    {
      OChannel channelRef = ((OChannel) channelsRef.get(channelLoop));
      boolean bChannelEnabled = channelRef.isEnabled();
      boolean bIsRealChannel = channelRef.isReal();
      // By default only enabled, real channels start checked. An enabled channel that is not real
      // starts unchecked unless the preference below says otherwise.
      boolean bCanBePlotted = bChannelEnabled && bIsRealChannel;
      if(bChannelEnabled)
      {
        allChannelsDisabled = false;
      }

			// The select_all_chans preference checks every row. addMeasurement still ANDs this
			// with enabled, so disabled channels stay unchecked.
			if(parentFrame.getPreferences().getBoolean("select_all_chans", false))
				bCanBePlotted = true;

      {
        // The preferred unit index depends on the units preference read at the top of
        // initComponents: the US index when it is set, otherwise the SI index.
        addMeasurement(seriesPanel, 
                       channelCheckBoxes, 
                       unitSelectors,
                       chanCount, 
                       bCanBePlotted, 
                       bChannelEnabled, 
                       channelRef.getShortDescription(), 
                       channelRef.getUnitOptions(), 
                       (usUnitsPreference ? channelRef.getPrefUSUnitIndex() : channelRef.getPrefSIUnitIndex()));
        // Counts every channel, so chanCount always equals channelLoop here.
        chanCount++;
      }
    }
    // With no enabled channel there is nothing All or None could change, since setVectorChecked
    // skips disabled boxes.
    if(allChannelsDisabled)//no channels enabled, guess we can't have all
    {
      seriesAllButton.setEnabled(false);
      seriesNoneButton.setEnabled(false);
    }

    ArrayList eventsRef = dataRef.getEvents();
    if(eventsRef.size() == 0)
    {
      eventAllButton.setEnabled(false);
      eventNoneButton.setEnabled(false);
    }
    // Adds one check box per distinct event type, in order of first appearance, labelled with the
    // description of the first event of that type. Events of types 3, 5, 3 and 7 give boxes for 3,
    // 5 and 7 and an allEventTypes of [3, 5, 7]. Each box starts checked when the show_events
    // preference is set.
    for(int chanLoop = 0; chanLoop < eventsRef.size(); chanLoop++)
    {
      OEvent eventRef = ((OEvent) eventsRef.get(chanLoop));
      int eventTypeNumber = eventRef.getEventType();
      // the first event's type always gets a check box
      if(chanLoop == 0)
      {
        // The first event is added directly. The lookup below then finds its type and adds nothing
        // more for it.
        addMeasurement(eventPanel,
                       eventTypeCheckBoxes,
                       null, 
                       chanLoop, 
                       parentFrame.getPreferences().getBoolean("show_events", PreferencesDialog.bSHOW_EVENTS), 
                       true, 
                       eventRef.getDescription(), 
                       null,
                       0);
        allEventTypes.add(new Integer(eventTypeNumber));
      }
      // Set when this event's type already has a box; only an unseen type adds a row.
      boolean checkbox = false;
      for(int arrayLoop = 0; arrayLoop < allEventTypes.size(); arrayLoop++)
      {
        Integer intRef = ((Integer) allEventTypes.get(arrayLoop));
        int intRefScalar = intRef.intValue();
        if(intRefScalar == eventTypeNumber)
        {
          checkbox = true;
          break;
        }
      }
      // A new type's box goes at index eventTypeCheckBoxes.size(), keeping that list and
      // allEventTypes the same length.
      if( !checkbox)
      {
        addMeasurement(eventPanel, 
									 eventTypeCheckBoxes,
									 null, 
									 eventTypeCheckBoxes.size(), 
									 parentFrame.getPreferences().getBoolean("show_events", PreferencesDialog.bSHOW_EVENTS), 
									 true,
									 eventRef.getDescription(),
									 null, 
									 0);
        allEventTypes.add(new Integer(eventTypeNumber));
      }
    }
    // Puts a "No events" label in row 1, under the headers, so the panel is not left empty.
    if(eventsRef.size() == 0)
    {
      eventAllButton.setEnabled(false);
      eventNoneButton.setEnabled(false);
      JLabel label = new JLabel("No events");
      eventPanel.add(label,
			makeGridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3,3,0,10), 0, 0));
    }
		
		// Fixes each pane's preferred size at its full content height. The small-screen check
		// below compares against these fixed values.
		seriesScrollPane.setPreferredSize(seriesScrollPane.getPreferredSize());
		eventScrollPane.setPreferredSize(eventScrollPane.getPreferredSize());

    // Screens under 1000 pixels tall cut a pane down to a fixed number of rows when its full
    // height exceeds a quarter of the screen.
    screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    boolean bOverrideSizesAndLocations = false;
    if(screenSize.height < 1000)
      bOverrideSizesAndLocations = true;
    if(bOverrideSizesAndLocations)
    {
      // Approximate height of one row: the header label's height plus the spacing.
      int h = seriesLabel.getPreferredSize().height + spacing;
      // On a 900-pixel screen a pane taller than 225 pixels is cut. With a 16-pixel header, h is
      // 19 and ten rows give 190 pixels.
      int croppedHeight = (int) (screenHeightFraction * screenSize.height);
      

      Dimension seriesDim = seriesScrollPane.getPreferredSize();
      Dimension eventDim = eventScrollPane.getPreferredSize();
			// Screens from 781 to 999 pixels tall show ten rows instead of five. maxVisibleRows is
			// static, so the new value also applies to later dialogs and to the resizing in
			// JButtonProcessActionPerformed.
			if(screenSize.height > 780)
				maxVisibleRows = 10;
			// Only the height changes; the pane keeps its full preferred width.
			if(seriesDim.height > croppedHeight)
				seriesScrollPane.setPreferredSize(new Dimension(seriesDim.width, h * maxVisibleRows));
			if(eventDim.height > croppedHeight)
				eventScrollPane.setPreferredSize(new Dimension(eventDim.width, h * maxVisibleRows));
    }
		// Sets the opening state of the processor section from noProcessors.
		assttoggleListener.doMouseClick();
  }

	/**
	 * Only delegates to the superclass.
	 */
	public void addNotify()
	{
		super.addNotify();
	}


  /**
   * Hides and then disposes the dialog. Cancel, Plot and window closing all end here.
   */
  void thisWindowClosing(WindowEvent e)
  {
    this.setVisible(false);
    this.dispose();
  }

	public String getHelpID()
	{
		return "working_with_a_datafile_htm";
	}

	/**
	 * The page opened by the Help button.
	 */
	public String getHelpWebPage()
	{
			return "plot_setup_window.htm";
	}

  /**
	 * Get the array of boolean values that indicate which channels should
	 * be plotted.
	 *
	 * @return boolean[] : non-null boolean array indicating which channels
	 * should be plotted.
	 */
  public boolean[] getSelectedChannels()
  {
    // Reads each check box in list order, so entry i is channel i; disabled channels report false
    // because they are never checked.
    boolean[] channels = new boolean[channelCheckBoxes.size()];
    for(int loop = 0; loop < channelCheckBoxes.size(); loop++)
    {
      JCheckBox checkbox = (JCheckBox) channelCheckBoxes.get(loop);
      channels[loop] = checkbox.isSelected();
    }
    return channels;
  }
  
	/**
	 * Get the array of integers that indicate which units should
	 * be plotted.
	 *
	 * @return int[] : non-null int array indicating which units should
	 * be plotted.
	 */
  public int[] getSelectedUnits()
  {
    // A JLabel entry stands for a channel with one unit option and reports index 0, the only
    // option. A combo reports the index the user selected.
    int[] units = new int[unitSelectors.size()];
    for(int loop = 0; loop < unitSelectors.size(); loop++)
    {
			if(unitSelectors.get(loop) instanceof JComboBox)
			{
				JComboBox unitComboRef = (JComboBox) unitSelectors.get(loop);
				units[loop] = unitComboRef.getSelectedIndex();
			}
			else
				units[loop] = 0;
    }

    return units;
  }

	/**
	 * Get the data set in question.
	 *
	 * @return ODataSet : the data set we are using
	 */
  public ODataSet getDataSet()
  {
		return dataSet;
  }

	/**
	 * Get the array of boolean values that indicate which event types should
	 * be plotted.
	 *
	 * @return boolean[] : non-null boolean array indicating which event types should
	 * be plotted.
	 */
  public boolean[] getSelectedEventTypes()
  {
    // Entry i corresponds to the event type at index i of getAllEventTypes.
    boolean[] events = new boolean[eventTypeCheckBoxes.size()];
    for(int loop = 0; loop < eventTypeCheckBoxes.size(); loop++)
    {
      JCheckBox checkbox = (JCheckBox) eventTypeCheckBoxes.get(loop);
      events[loop] = checkbox.isSelected();
    }
    return events;
  }

  
	/**
	 * Get the GMT offset value inside this dialog.
	 *
	 * @return int : The selected offset from GMT in milliseconds.
	 */
  public int getGMTOffset()
  {
      // Truncates the millisecond offset to int; 5.5 hours gives 19800000, and ±13 hours fits
      // easily within int range.
      return (int)gmtOffset;
  }

	/**
	 * Get the user selected GMT shift value inside this dialog.
	 *
	 * @return int : The GMT shift = gmtOffset - tzOffset
	 */
  public int getUserSelectedGMTShift()
  {
    {
      // With a data set at -5 hours (-18000000) and a chosen -4 hours, the shift is 3600000.
      return (int)(userSelectedGMTShift);
    }
  }

	/**
	 * Set the GMT offset value inside this dialog and return a boolean
	 * indicating if it is valid or not.
	 *
	 * @return boolean : Indication of validity of new offset.
	 */
  public boolean setGMTOffset()
  {
    // Reads the spinner's current Double, which the number model keeps between -13 and 13 in
    // half-hour steps. It converts that value to milliseconds and shifts the time zones of the
    // data set's calendars by the difference from the data set's own offset.
    double tzNumber = ((Double) gmtOffsetSpinner.getValue()).doubleValue();
    // Hours to milliseconds: -4.5 gives -16200000.
    gmtOffset = tzNumber * 1000 * 60 * 60;
    // The shift, not the absolute offset, is applied to each zone below. Zones that already differ
    // keep their difference.
    userSelectedGMTShift = gmtOffset - tzOffset;

    // The zones read from the launch and first sample calendars get the shift added to their raw
    // offsets and are given new IDs from ULGHelp.getCustomTimeZoneID. This happens even when the
    // shift is zero.
    Calendar launchTime = dataSet.getLastLaunchTime();
    TimeZone launchTimeZone = launchTime.getTimeZone();
    TimeZone sampleTime = firstSampleTime.getTimeZone();
    int oldLaunchRawOffset = launchTimeZone.getRawOffset();
    int oldSampleRawOffset = sampleTime.getRawOffset();
    // Truncates the shift to int before adding; a 3600000 shift turns a raw offset of -18000000
    // into -14400000.
    launchTimeZone.setRawOffset(oldLaunchRawOffset + (int) userSelectedGMTShift);
    launchTimeZone.setID(ULGHelp.getCustomTimeZoneID(launchTime));

    int newSampleRawOffset = oldSampleRawOffset + (int) userSelectedGMTShift;
    sampleTime.setRawOffset(newSampleRawOffset);
    sampleTime.setID(ULGHelp.getCustomTimeZoneID(firstSampleTime));
    // Logs the new raw offset in hours; -14400000 appears as -4.0.
    onsetSystem.writeLoggingMessage( "New Raw Offset: " + (double)sampleTime.getRawOffset()/(1000*60*60));

		// A zero shift returns before any calendar is given a new zone, so channel calendars are
		// touched only when the offset actually changes.
		if(userSelectedGMTShift == 0.0)
			return true;

		// When the GMT offset of the current datafile is changed then we want to use the newly
		// formed timezone for this file anytime thereafter so we need to set all the Calendar
		// objects for this dataset to the new timezone.
		launchTime.setTimeZone(launchTimeZone);
		firstSampleTime.setTimeZone(sampleTime);
		dataSet.setLastLaunchTime(launchTime);
		dataSet.setFirstSampleTime(firstSampleTime);

		ArrayList dataSetChannels = dataSet.getChannels();

		// get(0) needs at least one channel; with an empty list it throws
		// IndexOutOfBoundsException. The loop below also fixes this same creation date again.
		Calendar calendarToFix = ((OChannel)dataSetChannels.get(0)).getLoggerParameters().getCreationDate();
		// getTime() computes the calendar's time before its zone is replaced
		calendarToFix.getTime();
		// Because the time was computed just before, the instant stays the same, and only its
		// fields are read in the launch zone.
		calendarToFix.setTimeZone(launchTimeZone);

		// For every channel, the creation, calibration and launch calendars take the launch zone,
		// and the first sample calendar takes the sample zone.
		ListIterator iterator = dataSetChannels.listIterator();
		while (iterator.hasNext ())
		{
				OChannel scan = (OChannel)iterator.next ();
				ODataSetLoggerParameters scanLoggerParameters = scan.getLoggerParameters();
				
				// Fix the creation date
				{
					Calendar creationDate = scanLoggerParameters.getCreationDate();
					creationDate.getTime();
					creationDate.setTimeZone(launchTimeZone);
				}
				
				// fix the calibration date
				Calendar calibrationDate = scanLoggerParameters.getCalibrationDate();
				// A channel without a calibration date is skipped for that step only.
				if (calibrationDate != null)
				{
					calibrationDate.getTime();
					calibrationDate.setTimeZone(launchTimeZone);
				}

				Calendar sampleTimeTemp = scan.getFirstSampleTime();
				Calendar launchTimeTemp = scanLoggerParameters.getLaunchTime();
				// Despite its name, this holds the channel's data set's last launch time, and it
				// gets the launch zone.
				Calendar firstSampleTimeChannel = scanLoggerParameters.getDataSet().getLastLaunchTime();
				sampleTimeTemp.setTimeZone(sampleTime);
				launchTimeTemp.setTimeZone(launchTimeZone);
				firstSampleTimeChannel.setTimeZone(launchTimeZone);
		}

		return true;
  }
	
	/**
	 * Returns the list itself, whose order matches getSelectedEventTypes.
	 */
	public ArrayList getAllEventTypes()
	{
		return allEventTypes;
	}

  public boolean getOKClicked()
  {
      // True only after a successful Plot.
      return okClicked;
  }

  public OPlotParameters getOPlotParameters()
  {
      return plotParameters;
  }

  /**
   * Adds one row to panel at row num + 1. The row holds a check box numbered num + 1, a label with
   * text and, when unitOptions is non-null, a unit widget. The check box is inserted at index num
   * of checkBoxList and the unit widget at index num of unitSelectorList. Callers pass num equal
   * to the current list size, so both inserts append. Event rows pass null options and a null
   * selector list, and get no unit widget.
   */
  protected void addMeasurement(JPanel panel,
                                ArrayList checkBoxList,
                                ArrayList unitSelectorList,
                                int num,
                                boolean selected,
                                boolean enabled,
                                String text,
                                String[] unitOptions,
                                int prefUnitIndex)
  {
		// Rows are numbered from 1, so entry 0 shows "1".
		String intString = Integer.toString(num + 1);
    JCheckBox newCheck = new JCheckBox(intString, true);
    // A disabled row can never start checked, whatever selected says.
    newCheck.setSelected(enabled && selected);
    newCheck.setEnabled(enabled);
    if(enabled)
    {
      newCheck.setToolTipText("Show/Hide " + text);
    }
    else
    {
      newCheck.setToolTipText(text + " was not logged");
    }
    newCheck.setBackground(panel.getBackground());

    JLabel descriptionLabel = new JLabel(text);
    descriptionLabel.setBackground(panel.getBackground());

    // Created for every row, but added to the panel only when there are two or more unit options.
    JComboBox unitCombo = new JComboBox();
    unitCombo.setBackground(null);
    unitCombo.setEnabled(enabled);
    JLabel nullUnitSelector = new JLabel();
    // Minimum width is eight characters; a longer option raises it to its length plus 2.
    int maxUnitStringLength = 8;
    FontMetrics fm = unitCombo.getFontMetrics(unitCombo.getFont());
    if(unitOptions != null)
    {
      // A single option gets a plain label, since there is nothing to choose between.
      if(unitOptions.length == 1)
      {
        nullUnitSelector.setText(" " + unitOptions[0]);
      }
      else
      {
        for(int loop = 0; loop < unitOptions.length; loop++)
        {
          unitCombo.addItem(" " + unitOptions[loop]);
          String unitString = unitOptions[loop];
          // "Kilopascals" gives 13, which beats the minimum of 8; "°F" gives 4, so 8 stays.
          int unitStringLength = unitString.length()+2;
          maxUnitStringLength = Math.max(unitStringLength, maxUnitStringLength);
        }
        // JComboBox rejects an index at or beyond the number of items with
        // IllegalArgumentException, so the channel's preferred unit index must be in range.
        unitCombo.setSelectedIndex(prefUnitIndex);
      }
    }
    // size the combo box to fit the longest unit string
    String dummyString = "";
    // Sizes the combo as that many "W" characters in its own font, a wide character chosen so any
    // option fits.
    for(int x =0 ; x<maxUnitStringLength; x++)
    {
      dummyString = dummyString + "W";
    }
    int stringEnd = fm.stringWidth(dummyString);


    unitCombo.setPreferredSize(new Dimension(stringEnd, unitCombo.getPreferredSize().height));

    // Column 0 holds the check box, column 1 the description and column 2 the unit widget, in line
    // with the headers placed in initComponents.
    panel.add(newCheck,
              makeGridBagConstraints(0, 
                       num + 1,
                       1,
                       1,
                       0,
                       0,
                       GridBagConstraints.WEST,
                       GridBagConstraints.BOTH,
                       new Insets(3, spacing, 0, 3*spacing),
                       0,
                       0));
    panel.add(descriptionLabel,
              makeGridBagConstraints(1,
                       num + 1, 
                       1, 
                       1,
                       0, 
                       0, 
                       GridBagConstraints.WEST, 
                       GridBagConstraints.BOTH, 
                       new Insets(3, 3*spacing, 0, 3*spacing), 
                       0,
                       0));

    if(unitOptions != null)
    {
			if(unitOptions.length > 1)
			{
				panel.add(unitCombo,
									makeGridBagConstraints(2, 
													 num + 1,
													 1, 
													 1, 
													 0, 
													 0, 
													 GridBagConstraints.WEST, 
													 GridBagConstraints.BOTH,
													 new Insets(3, 3*spacing, 0, spacing), 
													 0, 
													 0));
				// Stored at the channel's index so that getSelectedUnits lines up with
				// getSelectedChannels.
				unitSelectorList.add(num, unitCombo);
			}
			else
			{
				panel.add(nullUnitSelector,
									makeGridBagConstraints(2,
													 num + 1, 
													 1,
													 1, 
													 0, 
													 0,
													 GridBagConstraints.WEST, 
													 GridBagConstraints.BOTH, 
													 new Insets(3, 3*spacing, 0, spacing), 
													 0, 
													 0));
				unitSelectorList.add(num, nullUnitSelector);
			}
    }
    // Added last, after the unit widget, at index num.
    checkBoxList.add(num, newCheck);
  }


  /**
   * Only enabled boxes change, so All and None never check a channel that was not logged.
   */
  protected void setVectorChecked(boolean state, ArrayList checkBoxList)
  {
    for(int loop = 0; loop < checkBoxList.size(); loop++)
    {
      JCheckBox box = ((JCheckBox) checkBoxList.get(loop));
      if(box.isEnabled())
      {
        box.setSelected(state);
      }
    }
    repaint();
  }

  /**
   * Returns the processors from the frame's list that are neither blocked by name nor unusable for
   * dataSet. Each one is initialised first, and an init failure is logged without dropping the
   * processor from the checks. Both initComponents and the Manage handler call this to rebuild the
   * list.
   */
  protected ArrayList getAvailableProcessors(ODataSet dataSet) throws OException
  {
    ArrayList availableProcessors = new ArrayList();
    // With no processor list on the frame, the result is an empty list rather than null.
    if(parentFrame.m_oProcessorList == null)
      return availableProcessors;
    // The preference is a '|'-separated list of short descriptions: "A|B" blocks A and B, and an
    // empty string blocks none.
    String blockedProcessorsList = parentFrame.getPreferences().get("blocked_processors", "");
    StringTokenizer tokenizer = new StringTokenizer(blockedProcessorsList, "|");
    ArrayList blockedProcessors = new ArrayList();
    while(tokenizer.hasMoreTokens())
    {
      blockedProcessors.add(tokenizer.nextToken());
    }
    // Every processor is initialised on each call, including blocked ones, before the block check
    // runs.
    for(int i = 0; i < parentFrame.m_oProcessorList.size(); i++)
    {
      OProcessor oProc = ((OProcessor) parentFrame.m_oProcessorList.get(i));
      onsetSystem.writeLoggingMessage("Initializing class " + oProc.getClass().toString());
      try{
        onsetSystem.writeLoggingMessage("Parent Frame: " + parentFrame.toString() );
        onsetSystem.writeLoggingMessage("Preferences: " +  parentFrame.getPreferences().toString() );
        // Passes the us_units preference, which defaults to true when unset.
        oProc.initObject(
                parentFrame,
                parentFrame.getPreferences().getBoolean("us_units",true));
      }
      catch(Exception e)
      {
        onsetSystem.writeLoggingMessage(e.toString());
        OSwingUtilities.printStackTrace(e, onsetSystem);
      }

      boolean isblocked = false;
      // A processor is blocked only when its short description matches a token exactly.
      for(int j = 0; j < blockedProcessors.size(); j++)
      {
        if( ((String)blockedProcessors.get(j)).equals(oProc.getShortDescription()))
        {
          isblocked = true;
          break;
        }
      }
      if(!isblocked)
      {
        // isProcessorUsable decides whether this processor can work on this data set; only usable
        // ones reach the list.
        if( oProc.isProcessorUsable(dataSet))
        {
          parentFrame.getOnsetSystem().writeLoggingMessage( "OProcessor is usable" );
          availableProcessors.add(oProc);
        }
        else
        {
          parentFrame.getOnsetSystem().writeLoggingMessage( "OProcessor is not usable" );
        }
      }
    }
    return availableProcessors;
  }

  /**
   * Returns the long descriptions in the same order as processors, which makes row i of the list
   * correspond to processors[i].
   */
  public String[] getProcessorNames()
  {
    String[] procList = new String[processors.size()];
    String maxLength = "";
    for(int i = 0; i < processors.size(); i++)
    {
      OProcessor oProc = ((OProcessor) processors.get(i));
      String procListEntry =  oProc.getLongDescription();
      procList[i] =  procListEntry;
      if(procListEntry.length() >maxLength.length())
      {
        maxLength = procListEntry ;
      }
    }
    return procList;
  }

  /**
   * Replaces the list view with a new JList and model holding procList. Because the model is
   * replaced, any earlier reference to processorListModel stops matching what is shown. Callers
   * must have set processors first, because the row count and the renderer read it.
   */
  public void displayProcessorList(String[] procList)
  {
		processorScrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    // A fresh model each call; browseForProcessors later appends to and removes from this model
    // directly.
    processorListModel = new DefaultListModel();
    processorList = new JList(processorListModel);
		for(int i = 0; i < procList.length; i++)
		{
			processorListModel.addElement(procList[i]);
		}

		// Visible height is clamped to 3 to 8 rows: 0 to 3 processors show 3 rows, 4 to 7 show
		// their own count, and 8 or more show 8.
		if(processors.size() < 8)
		{
			if( processors.size() > 3 ) //minimum size of three rows
				processorList.setVisibleRowCount(processors.size());
			else
				processorList.setVisibleRowCount(3);
		}
		else
			processorList.setVisibleRowCount(8);

		// Process and What's This use getSelectedIndex, which is the first row of any selected
		// range.
		processorList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		processorList.setSelectedIndex(0);
		processorList.addMouseListener(new MouseAdapter()
		{
			public final void mouseClicked(MouseEvent e)
			{
				// Runs the selected processor exactly as the Process button does, with a null
				// event.
				if(e.getClickCount() == 2) // double-click runs the selected processor
          JButtonProcessActionPerformed(null);
			}
			public final void mousePressed(MouseEvent e)
			{
			}
			public final void mouseReleased(MouseEvent e)
			{
			}
		});
    _OPListCellRenderer mtr = new _OPListCellRenderer();
    processorList.setCellRenderer(mtr);
    // Shows the new JList in the existing scroll pane, which keeps its place in the layout.
    processorScrollPane.setViewportView(processorList);

		pack();
  }

  /**
   * Lets the user pick a jar, then scans its top-level classes. Each class is loaded through its
   * own URLClassLoader and instantiated. An OProcessor is version-checked and compared against any
   * installed copy, added to the frame, copied into the Processors folder and listed here if it
   * suits the data set. An OMeasurement is only added to the frame's measurement list. Unsupported
   * or not-newer processors stop the scan with a message, and any other failure shows a jar-open
   * error.
   */
  protected void browseForProcessors()
  {
    FileDialog fd = null;
    JFileChooser jfc = null;
    File jarFile = null;
    String jarFilename = null;
    String extensions[] =
            {
              "jar"
            };
		boolean bProcessorFound = false;
    // Target folder for the copied jar.
    String localFolder = parentFrame.getAppFolderPath("Processors");
    // The platform check picks an AWT FileDialog with a filename filter, or a Swing JFileChooser
    // with a file filter. Cancelling either returns without touching the lists.
    if(MilebexFrame.isOnMac())
    {
      fd = new FileDialog(parentFrame, "Select Jar File", FileDialog.LOAD);
      fd.setFilenameFilter(new HoboFilenameFilter(extensions));
      fd.setVisible(true);
      if(fd.getFile() == null)
        return;
      // FileDialog returns a directory and a file name separately, so the two are joined into one
      // path.
      jarFile = new File(fd.getDirectory() + fd.getFile());
      jarFilename = fd.getFile();
    }
    else
    {
      jfc = new JFileChooser();
      jfc.setFileFilter(new HoboFileFilter(extensions, ".jar Files"));
      if(jfc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
      {
        return;
      }
      jarFile = jfc.getSelectedFile();
      jarFilename = jfc.getName(jfc.getSelectedFile());

    }

    JarFile jf = null;
    try
    {
    // The jar is opened here and closed in the finally block, whatever happens during the scan.
    jf = new JarFile(jarFile);
    Enumeration e = jf.entries();
    String jarName = "", className = "";
    while(e.hasMoreElements())
    {
      JarEntry je = (JarEntry) e.nextElement();
      jarName = je.getName();

      // only want class files, not inner classes
      if((jarName.indexOf(".class") != -1) && (jarName.indexOf("$") == -1))
      {
        onsetSystem.writeLoggingMessage("Class Name: " + jarName);
        className = jarName;
        Class cProcBean = null;
        URLClassLoader cl = null;

        URL urlToCall = null;
        // Builds a file URL from the jar's absolute path, drive letter included. For
        // example "/Users/x/a.jar" becomes "file:/Users/x/a.jar", and the URL below becomes
        // "jar:file:/Users/x/a.jar!/".
        String jarFileURL = jarFile.toURI().toURL().toString();
        urlToCall = new URL(
                "jar",
                "",
                jarFileURL + "!/");

        // One loader per class entry; loaders for discarded classes are closed below.
        cl = new URLClassLoader(new URL[]{urlToCall});

        // Turns the entry path into a binary class name, so "com/x/Foo.class" becomes "com.x.Foo".
        className = className.replaceAll("/", ".");
        className = className.replaceAll("\\.class$", "");
        onsetSystem.writeLoggingMessage("Calling loadClass " + className);
        // Loading goes through the new loader, so the class is found inside the selected jar.
        cProcBean = cl.loadClass(className);

        Object objProcBean = null;
        onsetSystem.writeLoggingMessage("Calling newInstance on cProcBean " + cProcBean.toString());
        try
        {
          // Needs an accessible no-argument constructor. An exception or error here logs a
          // message, closes the loader and moves on to the next entry.
          objProcBean = cProcBean.newInstance();
        }
        catch(Exception ex)
        {
          onsetSystem.writeLoggingMessage("Class " + cProcBean.toString() + " has no default constructor");
          cl.close();
          continue;

        }
        catch(Error ex)
        {
          onsetSystem.writeLoggingMessage("Class " + cProcBean.toString() + " newInstance threw an error");
          cl.close();
          continue;
        }
        // Only OProcessor and OMeasurement instances are kept; any other class is dropped.
        if(objProcBean instanceof OProcessor)
        {
          onsetSystem.writeLoggingMessage("objProcBean is an OProcessor");
          // A processor that does not support this application version ends the whole scan. Later
          // entries are skipped, and the "no Data Assistant" message is not shown.
          if
                  (!((OProcessor) objProcBean).isSupported(Milebex.getApplicationVersionAsInt()))
          {
            onsetSystem.writeLoggingMessage("OProcessor version issue, " + objProcBean.getClass().toString() + " ignored");
            showOKSheet("The Data Assistant in this jar file is incompatible\n" + "with this version of " + Milebex.getApplicationName() + ".  Please update " + Milebex.getApplicationName() + "\n" + "using the Help menu.", null);
            cl.close();
            return;
          }

          // Turns a dotted version into an integer by deleting the dots, for the log only:
          // "1.2.3" becomes 123 and "2.0" becomes 20; compareVersions compares the parts. Any
          // non-digit part throws NumberFormatException, which lands in the outer catch and shows
          // the jar-open error.
          int installVersion = Integer.parseInt(((OProcessor) objProcBean).getVersion().replace('.', 'z').replaceAll("z", ""));
          onsetSystem.writeLoggingMessage("installVersion = " + installVersion);
          // Looks for an installed processor of the same class, which decides whether this one
          // replaces it or is refused.
          for(int j = 0; j < parentFrame.m_oProcessorList.size(); j++)
          {
            String parentProcBeanClassName = parentFrame.m_oProcessorList.get(j).getClass().getName();
            // A class counts as already installed when its loaded name equals the name of an
            // installed processor's class. Only the first such match is considered, because of the
            // break below.
            if(className.equals(parentProcBeanClassName))
            {
              int currentVersion = Integer.parseInt(((OProcessor) parentFrame.m_oProcessorList.get(j)).getVersion().replace('.', 'z').replaceAll("z", ""));

              onsetSystem.writeLoggingMessage("currentVersion = " + currentVersion);

              // Compares versions part by part: a newer jar such as "1.10" over "1.9" replaces the
              // installed processor; an equal or older one is refused and the scan ends.
              if(compareVersions(((OProcessor) objProcBean).getVersion(), ((OProcessor) parentFrame.m_oProcessorList.get(j)).getVersion()) > 0)
              {
                //delete old process
                parentFrame.m_oProcessorList.remove(j);
                onsetSystem.writeLoggingMessage("Removed Processor from MilebexFrame list");
                // Removes the old entry from processors and from the model at the same index,
                // keeping the list rows in step.
                for(int i = 0; i < processors.size(); i++)
                {
                  if(processors.get(i).getClass().getName().equals(parentProcBeanClassName))
                  {
                    onsetSystem.writeLoggingMessage("About to remove from m_Processors");
                    processors.remove(i);
                    onsetSystem.writeLoggingMessage("About to remove from listModel");
                    processorListModel.removeElementAt(i);
                    onsetSystem.writeLoggingMessage("Removed Processor from m_Processors and listModel");
                    break;
                  }
                }
              }
              else
              {
                //reinstall refused since the installed version is not older
                showOKSheet("The Data Assistant in this jar file is not \n" + "newer than the version currently installed.  The Data \n" + "Assistant will not be installed.", null);
                cl.close();
                return;
              }
              // Stops after the first matching class name.
              break;
            }
          }

          onsetSystem.writeLoggingMessage("Adding " + objProcBean.getClass().toString() + " to Processor list");
          // The processor joins the frame's list before its jar is copied, so it is available for
          // this session even if the copy fails.
          parentFrame.m_oProcessorList.add(objProcBean);
					// Marks that the jar held at least one accepted processor, which suppresses
					// the closing "no Data Assistant" message.
					bProcessorFound = true;
					OProcessor processor = (OProcessor) objProcBean;
          try
          {
            // copy the jar file into the processors folder, keeping a backup of an existing one
            String newJarFilePathAndName =localFolder + System.getProperty("file.separator") + jarFilename;
            onsetSystem.writeLoggingMessage("New jarfile name: " + newJarFilePathAndName);

            // The target has the same file name as the selected jar, inside the Processors folder.
            File newJarFile = new File(newJarFilePathAndName);
            if(newJarFile.exists())
            {
              // An existing jar of that name is first renamed with a "_bak" suffix.
              newJarFile.renameTo(new File(localFolder + System.getProperty("file.separator") + jarFilename + "_bak"));
              newJarFile = new File(newJarFilePathAndName);
						}

	          // The nested try/finally blocks close both channels even when the transfer throws.
	          FileChannel filechannelSrc = new FileInputStream(jarFile).getChannel();
						try
						{
	            FileChannel filechannelDest = new FileOutputStream(newJarFile).getChannel();
							try
							{
								filechannelSrc.transferTo(0L, filechannelSrc.size(), filechannelDest);
							}
							finally
							{
								filechannelDest.close();
							}
						}
						finally
						{
							filechannelSrc.close();
						}
					}
          catch(Exception exc)
          {
			// A copy failure is only logged; the processor stays loaded.
			OSwingUtilities.printStackTrace(exc, parentFrame.getOnsetSystem());
          }

          // Initialised with the us_units preference, just as getAvailableProcessors does for
          // installed processors.
          processor.initObject(parentFrame, parentFrame.getPreferences().getBoolean("us_units", true));
          // Only a processor usable on this data set joins the dialog's list; otherwise the user
          // is told it was loaded but is not available here.
          if( processor.isProcessorUsable(dataSet))
          {
            processors.add(objProcBean);
            processorListModel.addElement(processor.getLongDescription());

            // scroll to the bottom of the list and select the new entry
            JViewport viewport = processorScrollPane.getViewport();
            // Targets the point at the bottom of the viewport's bounds so that the list view moves
            // toward the newly appended last row.
            Rectangle r = viewport.getBounds();
            Point vPRaw = new Point((int)r.getX(), (int)(r.getY() + r.getHeight()));
            viewport.setViewPosition(viewport.toViewCoordinates(vPRaw));
            processorList.getCellRenderer();
            // Selects the new entry, which is the last row of the model.
            processorList.setSelectedIndex(processorListModel.getSize() - 1);
            pack();
            repaint();
          }
          else
          {
            // The message is rewrapped at 40 characters by reformatUIString before being shown.
            String message = "The data contained in this file does not contain the channel types necessary for use with this Data Assistant.  The Data Assistant has been loaded into " + Milebex.getApplicationName() + ", but" + " is not available for this datafile.";
            onsetSystem.writeLoggingMessage("Newly loaded OProcessor is not usable with this dataset");
            showOKSheet(OSwingUtilities.reformatUIString(message, 40), null);
          }
        }
        else if(objProcBean instanceof OMeasurement)
        {
          // Measurements do not set bProcessorFound, so a jar with only measurements still ends
          // with the "does not contain a Data Assistant" message.
          parentFrame.m_oMeasurementList.add(objProcBean);
        }
        else
        {
          // Nothing of this class is kept, so its loader is closed. The loader of a kept
          // processor or measurement stays open, since its classes load through it.
          cl.close();
        }
      }
    }
    }
    catch(Exception e)
    {
      // Any failure in the scan, such as an unreadable jar, a missing class or a non-numeric
      // version, ends up here and shows one error sheet.
      OSwingUtilities.printStackTrace(e, parentFrame.getOnsetSystem());
      showOKSheet("Error opening selected jar file.", null);
      return;
    }
    finally
    {
      try
      {
        // Runs after both the normal and the error paths, including the early returns inside the
        // scan.
        if(jf != null)
          jf.close();
      }
      catch(Exception closeExc)
      {
        OSwingUtilities.printStackTrace(closeExc, parentFrame.getOnsetSystem());
      }
    }
		// Shown when the scan finished without accepting any OProcessor.
		if(!bProcessorFound)
		{
			showOKSheet("This jar file does not contain a Data Assistant.", null);
		}
  }


  /**
   * Compares dotted versions numerically part by part, treating missing parts as 0. It returns -1,
   * 0 or 1: "1.10" beats "1.9", and "2.0" equals "2". A part that is not a number throws
   * NumberFormatException.
   */
  private static int compareVersions(String a, String b)
  {
    String[] pa = a.split("\\.");
    String[] pb = b.split("\\.");
    // Runs to the longer length so that trailing parts count: "1.2.1" against "1.2" compares 1
    // with 0 and returns 1.
    for(int i = 0; i < Math.max(pa.length, pb.length); i++)
    {
      int va = i < pa.length ? Integer.parseInt(pa[i]) : 0;
      int vb = i < pb.length ? Integer.parseInt(pb[i]) : 0;
      if(va != vb)
        return va < vb ? -1 : 1;
    }
    return 0;
  }

	// =========================================================================
	// Event Handlers
	// =========================================================================

  public void jButtonAllChannelsActionPerformed(ActionEvent e)
  {
    // Every handler starts with this guard, so input is ignored while the dialog is blocked.
    if(blocked)
    {
      return;
    }
    setVectorChecked(true, channelCheckBoxes);
  }

  public void jButtonNoChannelsActionPerformed(ActionEvent e)
  {
    if(blocked)
    {
      return;
    }
    setVectorChecked(false, channelCheckBoxes);
  }

  public void jButtonAllEventsActionPerformed(ActionEvent e)
  {
    if(blocked)
    {
      return;
    }
    setVectorChecked(true, eventTypeCheckBoxes);
  }

  public void jButtonNoEventsActionPerformed(ActionEvent e)
  {
    if(blocked)
    {
      return;
    }
    setVectorChecked(false, eventTypeCheckBoxes);
  }

  public void jButtonCancelActionPerformed(ActionEvent e)
  {
    if(blocked)
    {
      return;
    }
    // Cancel shows the plot container again before closing and leaves plotParameters unset.
    parentFrame.getPlotManager().setPlotContainerVisible(true);
    thisWindowClosing(null);
  }

  public void jButtonOKActionPerformed()
  {
    if(blocked)
    {
      return;
    }
    // These arrays are used only to test whether anything is checked; the parameters below are
    // read again from the widgets.
    boolean[] chanBool = getSelectedChannels();
    boolean[] eventBool = getSelectedEventTypes();
    int[] units = getSelectedUnits();
    // canPlot stays true only when no channel box and no event box is checked, and in that case
    // the user is asked what to do.
    boolean canPlot = true;
    for(int loop = 0; loop < chanBool.length; loop++)
    {
      if(chanBool[loop])
      {
        canPlot = false;
        break;
      }
    }
    if(canPlot)
    {
      for(int loop = 0; loop < eventBool.length; loop++)
      {
        if(eventBool[loop])
        {
          canPlot = false;
          break;
        }
      }
    }
    if(canPlot)
    {
      String message = "No plot can be created, since you have deselected all\nchannels " +
              "and events.  Would you like to reselect\nitem(s) to plot?";
      Object[] messageOptions = new Object[]
              {
	"Yes",
	"No, do not generate plot"
      };
      int answer =
	      JOptionPane.
	      showOptionDialog(
	      this,
	      message,
	      "Nothing To Plot",
	      JOptionPane.YES_NO_OPTION,
	      JOptionPane.INFORMATION_MESSAGE,
	      null,
				messageOptions,
				messageOptions[0]);
      // 0 is "Yes", 1 is "No", and anything else means the option dialog was closed.
      switch(answer)
			{
	// "Yes" returns with the dialog still open so the user can check items.
	case 0://0 yes
        return;
	case 1://1 no
        plotParameters = null;
	thisWindowClosing(null);
				return;				
	// Closing the question dialog is treated like "No": no parameters, and the plot dialog closes.
	default://dialog closed
        plotParameters = null;
        thisWindowClosing(null);
	return;
      }
    }
    // setGMTOffset has already rewritten the data set's time zones by the time its result is
    // checked.
    if(!setGMTOffset())
    {
      gmtOffsetLabel.setForeground(Color.red);
      gmtOffsetSpinner.setBackground(Color.red);
      JOptionPane.showMessageDialog(this,
				"<HTML><P ALIGN=\"LEFT\">Please enter a valid field for Offset from GMT.<BR>" +
				"Note the valid range is +/- " +
				decimalFormat.format((double) 13) + " hours.",
				"Invalid Field", JOptionPane.ERROR_MESSAGE);
    }
    else
    {
      // okClicked is set before the parameters are built, because its value is passed into them.
      okClicked = true;
      // Gathers the channel, event and unit selections, the shift and absolute offset in
      // milliseconds, and the list of distinct event types that the event flags refer to.
      plotParameters =
              new OPlotParameters(okClicked,
                                  getSelectedChannels(),
                                  getSelectedEventTypes(),
                                  getSelectedUnits(),
                                  getUserSelectedGMTShift(),
                                  getGMTOffset(),
                                  getAllEventTypes());
      thisWindowClosing(null);
    }
  }

  public void jButtonHelpActionPerformed(ActionEvent e)
  {
    if(blocked)
    {
      return;
    }
		// Opens the page named by getHelpWebPage.
		parentFrame.showWebHelp(getHelpWebPage());
  }

  public void JButtonProcessActionPerformed(ActionEvent e)
  {
    if(blocked)
    {
      return;
    }
    // -1 means no row is selected, in which case nothing happens.
    int selected = processorList.getSelectedIndex();
    if(selected != -1)
    {
      OProcessor proc = (OProcessor) processors.get(selected);
      // Channel counts before and after process show which channels the processor appended to the
      // data set.
      int oldChannelCount = dataSet.getChannels().size();
      // The processor gets this dialog. A true result means its new channels should be added as
      // rows.
      boolean doPlot = proc.process(this);
      int newChannelCount = dataSet.getChannels().size();
      if (doPlot)
      {
        ArrayList dataSetChannels = dataSet.getChannels();
        // Each new channel gets a row at its own index, checked and enabled, which keeps
        // channelCheckBoxes aligned with the data set.
        for (int loop = oldChannelCount; loop < newChannelCount; loop++)
        {
          OChannel channel = (OChannel) dataSetChannels.get(loop);
          // Unlike the rows built in initComponents, these rows skip the enabled and real checks
          // and start selected.
          addMeasurement(seriesPanel,
                         channelCheckBoxes,
                         unitSelectors,
                         loop,
                         true,
                         true,
                         channel.getShortDescription(),
                         channel.getUnitOptions(),
                         (usUnitsPreference ? channel.getPrefUSUnitIndex() : channel.getPrefSIUnitIndex()));
        }
        pack();

        // Resizing happens only when at least one channel was added.
        if (oldChannelCount < newChannelCount)
        {
          Dimension size = seriesPanel.getPreferredSize();
          // Adds 12 pixels each way to the panel's preferred size.
          Dimension newSize = new Dimension(size.width + 12, size.height + 12);
          Dimension maxSize = new Dimension();
          Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
          // The height cap on larger screens is 40% of the screen height; a 1200-pixel screen
          // gives 480.
          maxSize.setSize(newSize.width, (int) (.4 * screenSize.height));

          boolean bOverrideSizesAndLocations = false;
          // Under 1000 pixels the cap is a row count instead: maxVisibleRows times the row height.
          if(screenSize.height < 1000)
            bOverrideSizesAndLocations = true;
          if(bOverrideSizesAndLocations)
					{
            // With a 16-pixel header label and ten rows, the cap is (16 + 3) × 10 = 190 pixels.
            int h = seriesLabel.getPreferredSize().height + spacing;
              if(newSize.height > h * maxVisibleRows)
                seriesScrollPane.setPreferredSize(new Dimension(newSize.width, h * maxVisibleRows));
              else
                seriesScrollPane.setPreferredSize(newSize);
					}
          else if(newSize.height > maxSize.height)
          {
						// The maximum and preferred sizes are both set to the cap, so pack keeps
						// the pane at that height.
						seriesScrollPane.setMaximumSize(maxSize);
						seriesScrollPane.setPreferredSize(maxSize);
          }
          else
          {
            seriesScrollPane.setMaximumSize(newSize);
            seriesScrollPane.setPreferredSize(newSize);
          }
          pack();
          // Centres the dialog again, since packing changed its size.
          OSwingUtilities.centerWindow(this);
          // Returning here also skips disposing the frame's progress dialog below.
          if (!(seriesPanel.getParent() instanceof javax.swing.JViewport))
          {
            parentFrame.getOnsetSystem().writeLoggingMessage("No Viewport found");
            return;
          }
          javax.swing.JViewport viewport = (javax.swing.JViewport) seriesPanel.getParent();
          // A far position moves the view toward the bottom, where the new rows were appended.
          viewport.setViewPosition(new Point(2000,2000));
          pack();
          repaint();
        }

        // After a successful run, any progress dialog held by the frame is disposed and cleared.
        if(parentFrame.m_ProgressDialog!= null)
        {
          parentFrame.m_ProgressDialog.dispose();
          parentFrame.m_ProgressDialog = null;
        }
      }
    }
  }

  public void JButtonWhatsThisActionPerformed(ActionEvent e)
  {
    if(blocked)
    {
      return;
    }
    // Uses the same list index into processors as the Process handler.
    int selected = processorList.getSelectedIndex();
    if(selected != -1)
    {
      OProcessor proc = (OProcessor) processors.get(selected);
			// Shows the processor's description in a sheet with its icon.
			showOKSheet(proc.getDescription(), proc.getIcon());
    }
  }

  public void JButtonBrowseActionPerformed(ActionEvent e)
  {
    if(blocked)
    {
      return;
    }
    browseForProcessors();
  }

	public void jButtonManageActionPerformed(ActionEvent evt)
	{
		if(blocked)
			return;

		// Opens preferences at the processors pane.
		PreferencesDialog preferencesDialog = new PreferencesDialog(parentFrame);
		preferencesDialog.initComponents(PreferencesDialog.PROCESSORS_PANE_INDEX, PreferencesDialog.PROCESSORS_PANE_DATA_POST_PROCESSORS);
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// Once showWindow returns, the processors and list are rebuilt, so changes made there,
		// such as blocking, apply.
		preferencesDialog.showWindow(false);

		try
		{
			// Rebuilds processors from the frame's list and the current blocked_processors
			// preference, re-initialising each one.
			processors = getAvailableProcessors(dataSet);
			String[] processorNames = getProcessorNames();

			displayProcessorList(processorNames);
		}
		catch(Exception ex)
		{
			OSwingUtilities.printStackTrace(ex, onsetSystem);
		}

		pack();
	}



	// =========================================================================
	// Inner Classes
	// =========================================================================

	class _OPListCellRenderer extends JLabel implements ListCellRenderer
	{
		/**
		 * Gives the renderer access to the dialog's processors list, which it indexes by row.
		 */
		private final OPlotDialog owner;

		public _OPListCellRenderer()
		{
			super();
			this.owner = OPlotDialog.this;
		}

		/**
		 * Returns this one label, reconfigured on each call: the row text, selection colours taken
		 * from the list, and the processor's icon.
		 */
		public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
		{
			// Row index maps to processors, so the model and processors must stay the same length
			// and order.
			OProcessor oProc = (OProcessor) owner.processors.get(index);
			String processorListEntry = value.toString();
			setHorizontalTextPosition(SwingConstants.TRAILING);

			setText(processorListEntry);

			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			
      // Scales the processor's icon to 20x20 with smooth scaling on every call.
      Image image = oProc.getIcon().getImage();
      ImageIcon icon = new ImageIcon(image.getScaledInstance(20,20,Image.SCALE_SMOOTH));
      setIcon(icon);

			setEnabled(list.isEnabled());
			setFont(list.getFont());
			// Opacity makes the label paint its background, which is how the selection colour
			// shows.
			setOpaque(true);

			return this;
		}
	}

}
