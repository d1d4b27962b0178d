/*
 * Edits one plot axis through a dialog: initComponents copies the axis name, location, bounds,
 * tick spacing, grid, hidden, lock and color settings into Swing controls, and applyUserData
 * writes the controls back to the axis and refreshes the plot. Time axes get date pickers paired
 * with time spinners and value axes get numeric spinners; the same instanceof checks recur in both
 * methods, so the widget fields for the other kind stay null. Time axes also get subset-statistics
 * controls, shown on a second tab unless the lite-version check holds. Their start, end and
 * duration widgets stay consistent through listeners that call getLeftValue, getRightValue,
 * setDurationValues, setLeftValue and setRightValue. Every date conversion uses the axis time
 * zone, so calendar fields read back match what the user saw.
 */
package Milebex;

import Graphing.LGAbsTimeAxis;
import Graphing.LGAxis;
import Graphing.LGPane;
import Graphing.LGValueAxis;
import Graphing.LGView;
import Graphing.PlotControl;
import Graphing.ULGHelp;
import Graphing.ULGMarker;

import com.quasavik.component.date.DateSelectionModel;
import com.quasavik.component.date.DefaultDateSelectionModel;
import com.quasavik.component.date.swing.JDatePicker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ListIterator;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AbstractDocument;

import org.wonderly.awt.Packer;

/**
 * Builds on OPlotFormatDialog, whose initComponents, buttonPanel, margins, gap, logger,
 * plotControl and ownerFrame are used below; applyUserData is where the edited values reach the
 * axis.
 */
public class AxisFormatDialog extends OPlotFormatDialog
{
	JTextField nameField = new JTextField();
	JRadioButton leftButton = new JRadioButton("Left");
	JRadioButton rightButton = new JRadioButton("Right");
	JRadioButton topButton = new JRadioButton("Top");
	JRadioButton bottomButton = new JRadioButton("Bottom");
	/**
	 * Makes the four location buttons mutually exclusive, so applyUserData finds at most one of
	 * them selected.
	 */
	ButtonGroup locationGroup = new ButtonGroup();
	/**
	 * Bounds editors: the value spinners are created only for value axes, and the date pickers and
	 * time spinners only for time axes; the set not built stays null.
	 */
	JSpinner maxValueSpinner;
	JSpinner minValueSpinner;
	JDatePicker maxDatePicker;
	JDatePicker minDatePicker;
	JSpinner maxTimeSpinner;
	JSpinner minTimeSpinner;
	JCheckBox gridCheckBox = new JCheckBox("Show Gridlines");
	JCheckBox hiddenCheckBox = new JCheckBox("Hide Axis");
	JCheckBox lockCheckBox = new JCheckBox("Lock Axis Scaling and Tick Marks");
	JRadioButton autoTickButton = new JRadioButton("Auto Calculate Tick Marks");
	JRadioButton customTickButton = new JRadioButton("Custom Tick Marks");
	ButtonGroup tickGroup = new ButtonGroup();
	/**
	 * Tick spacing editors, split the same way: days and time spinners for time axes, value
	 * spinners for value axes.
	 */
	JSpinner majorDaysSpinner;
	JSpinner minorDaysSpinner;
	JSpinner majorTimeSpinner;
	JSpinner minorTimeSpinner;
	JSpinner majorValueSpinner;
	JSpinner minorValueSpinner;
	JButton colorButton = new JButton("Choose...");
	JPanel colorSwatch = new JPanel();
	/**
	 * Set by showColorChooser; applyUserData copies selectedColor to the axis only when
	 * colorChosen is true, so an axis whose chooser was never opened keeps both of its colors.
	 */
	Color selectedColor;
	boolean colorChosen = false;
	/**
	 * Subset-statistics widgets, created only for time axes; setStartState, setEndState,
	 * setDurationState, getLeftValue and getRightValue dereference them and so need a time axis.
	 */
	JDatePicker endDatePicker;
	JDatePicker startDatePicker;
	JSpinner endTimeSpinner;
	JSpinner startTimeSpinner;
	OSpinner durationDaysSpinner;
	OSpinner durationHoursSpinner;
	OSpinner durationMinutesSpinner;
	OSpinner durationSecondsSpinner;
	JCheckBox statsCheckBox = new JCheckBox("Show subset statistics for time bounds below");
	JCheckBox statsBarsCheckBox = new JCheckBox("Show times, duration, & vertical indicators on graph (double-click in subset stats bar to toggle on/off)");
	JCheckBox anchorStartCheckBox = new JCheckBox("Anchor Start Point");
	JCheckBox anchorEndCheckBox = new JCheckBox("Anchor End Point");
	JRadioButton groupRadioOne = new JRadioButton();
	JRadioButton groupRadioTwo = new JRadioButton();
	JRadioButton groupRadioThree = new JRadioButton();
	JRadioButton groupRadioFour = new JRadioButton();
	/**
	 * Graphics placed at either end of the duration row, loaded and scaled in initComponents.
	 */
	JLabel leftStatsIcon;
	JLabel rightStatsIcon;
	JPanel boundsPanel = new JPanel();
	JPanel locationPanel = new JPanel();
	JPanel tickPanel = new JPanel();
	JPanel miscPanel = new JPanel();
	JPanel generalPanel = new JPanel(new GridBagLayout());
	JPanel statsPanel = new JPanel();
	/**
	 * Lays out statsPanel through the Packer builder calls near the end of initComponents.
	 */
	Packer statsPacker = new Packer(statsPanel);
	JTabbedPane tabbedPane = new JTabbedPane();
    MilebexFrame appFrame;

	/**
	 * The axis being edited, and the view asked to refit its series after new bounds are applied.
	 */
	LGAxis axis;
	LGView view;
	/**
	 * When true, applyUserData sets the axis bounds without calling UpdateSeriesToAxisBounds on
	 * the view.
	 */
	boolean skipViewUpdate = false;
    /**
     * Time span of the axis series in milliseconds, with a zero from the axis replaced by the
     * current time; it bounds both stats date pickers and clamps the stats range in applyUserData.
     */
    long seriesMinMillis;
    long seriesMaxMillis;

	/** Creates a new instance of AxisFormatDialog */
	public AxisFormatDialog(LGAxis axis, LGView view, MilebexFrame frame, boolean model, PlotControl pc, boolean skipView)
	{
		// The superclass must be constructed first; the fields are then stored before
		// initComponents because it reads axis, view and appFrame throughout.
		super("Axis Properties", frame, model, pc);
		this.axis = axis;
		this.view = view;
        appFrame = frame;
		skipViewUpdate = skipView;

		// Any exception while building the controls is printed through OSwingUtilities and
		// swallowed, so the dialog object is still returned with whatever controls were built
		// before the failure.
		try
		{
			initComponents();
		}
		catch(Exception e)
		{
            OSwingUtilities.printStackTrace(e, appFrame.m_OSystem);
		}
	}

	public void initComponents() throws Exception
	{
		// The base class builds its own parts first, including buttonPanel, which is added to the
		// content pane at the end of this method.
		super.initComponents();

		JLabel label = new JLabel("Name:");
		label.setLabelFor(nameField);
		AbstractDocument doc = (AbstractDocument)nameField.getDocument();
		// DocumentSizeFilter(40) caps the length of the name the user can type before it is copied
		// to the axis in applyUserData.
		doc.setDocumentFilter(new DocumentSizeFilter(40));
		nameField.setText(axis.getName());

		leftButton.setVerticalTextPosition(SwingConstants.CENTER);
		leftButton.setHorizontalTextPosition(SwingConstants.RIGHT);

		rightButton.setVerticalTextPosition(SwingConstants.CENTER);
		rightButton.setHorizontalTextPosition(SwingConstants.RIGHT);

		topButton.setVerticalTextPosition(SwingConstants.CENTER);
		topButton.setHorizontalTextPosition(SwingConstants.RIGHT);

		bottomButton.setVerticalTextPosition(SwingConstants.CENTER);
		bottomButton.setHorizontalTextPosition(SwingConstants.RIGHT);

		locationGroup.add(leftButton);
		locationGroup.add(rightButton);
		locationGroup.add(topButton);
		locationGroup.add(bottomButton);

		// Location codes: 0 is top, 1 left, 2 bottom and 3 right, the same mapping applyUserData
		// writes back; any other code leaves all four buttons unselected.
		switch(axis.getLocation())
		{
		case 0:
			topButton.setSelected(true);
			break;
		case 1:
			leftButton.setSelected(true);
			break;
		case 2:
			bottomButton.setSelected(true);
			break;
		case 3:
			rightButton.setSelected(true);
			break;
		}

		// A time axis may sit only at the top or bottom and a value axis only on the left or
		// right, so the other pair of buttons is disabled.
		if(axis instanceof LGAbsTimeAxis)
		{
			leftButton.setEnabled(false);
			rightButton.setEnabled(false);
		}
		else if(axis instanceof LGValueAxis)
		{
			topButton.setEnabled(false);
			bottomButton.setEnabled(false);
		}

		locationPanel.setLayout(new GridBagLayout());
		locationPanel.setBorder(OSwingUtilities.createTitledBorder("Location", Color.gray, topButton.getFont().getSize()));
		int y = 0;

		// Places the buttons like a compass: top at column 1, left and right on the middle row,
		// bottom at column 1 below, where weighty 1 takes the spare height.
		locationPanel.add(topButton, makeGridBagConstraints(1,y, 1,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
		locationPanel.add(leftButton, makeGridBagConstraints(0,++y, 1,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
		locationPanel.add(rightButton, makeGridBagConstraints(2,y, 1,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
		locationPanel.add(bottomButton, makeGridBagConstraints(1,++y, 1,1,0,1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));

		boundsPanel.setLayout(new GridBagLayout());
		boundsPanel.setBorder(OSwingUtilities.createTitledBorder("Bounds", Color.gray, topButton.getFont().getSize()));
		y = 0;

		// GetRealBounds fills the array with the axis minimum at index 0 and the maximum at index
		// 1.
		double bounds[] = new double[2];
		axis.GetRealBounds(bounds);

		if(axis instanceof LGAbsTimeAxis)
		{
			// Figure out date time pair from bounds. Need to convert
			// doubles to cal vals.
			Date maxDate = new Date(); 
			Date minDate = new Date(); 
			Date maxTime = new Date(); 
			Date minTime = new Date(); 
			
			// TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so an
			// unknown axis zone shows bounds in GMT.
			String tz_id = ((LGAbsTimeAxis)axis).GetTimeZoneID();
			TimeZone tz = TimeZone.getTimeZone(tz_id);
	
			// Each bound, held as double milliseconds, is turned into an instant through ULGHelp
			// in the axis zone; the date picker keeps its day part and the time spinner its time
			// of day, and applyUserData recombines the two.
			maxDate.setTime(ULGHelp.DoubleMillisToDateTime(bounds[1], tz_id).getTimeInMillis());
			minDate.setTime(ULGHelp.DoubleMillisToDateTime(bounds[0], tz_id).getTimeInMillis());
			maxTime.setTime(ULGHelp.DoubleMillisToDateTime(bounds[1], tz_id).getTimeInMillis());
			minTime.setTime(ULGHelp.DoubleMillisToDateTime(bounds[0], tz_id).getTimeInMillis());
	
			maxDate.setTime(ULGHelp.DoubleMillisToDateTime(bounds[1],tz_id).getTimeInMillis());
			minDate.setTime(ULGHelp.DoubleMillisToDateTime(bounds[0],tz_id).getTimeInMillis());
			System.out.println("Max Date: " + maxDate.toString());
			System.out.println("Min Date: " + minDate.toString());
	
			maxTime.setTime(ULGHelp.DoubleMillisToDateTime(bounds[1],tz_id).getTimeInMillis());
			minTime.setTime(ULGHelp.DoubleMillisToDateTime(bounds[0],tz_id).getTimeInMillis());
	
			SpinnerDateModel maxDateModel = new SpinnerDateModel();
			SpinnerDateModel minDateModel = new SpinnerDateModel();

			SpinnerDateModel maxTimeModel = new SpinnerDateModel();
			SpinnerDateModel minTimeModel = new SpinnerDateModel();

			maxTimeSpinner = new JSpinner(maxTimeModel);
			minTimeSpinner = new JSpinner(minTimeModel);

			// Date pattern taken from the application frame, with time zone letters stripped by
			// ULGMarker.
			SimpleDateFormat fmt = appFrame.getDateFormat(100);
			String pat = fmt.toLocalizedPattern();
			String dateFormatStr = ULGMarker.removeTimeZoneChars(pat);
			
			// The anonymous subclass keeps the calendar popup button visible once the picker has
			// initialised.
			maxDatePicker = new JDatePicker(true)
			{
				public JButton createTodayButton()
				{
					JButton tb = super.createTodayButton();
					return tb;
				}
				public void init()
				{
					super.init();
					getCalendarButton().setVisible(true);
				}

			};

			maxDatePicker.setSelectedDate(maxDate);
			maxDatePicker.setTimeZone(tz);
			// Empty selection is refused, so the picker does not accept a cleared date.
			maxDatePicker.setEmptySelectionAllowed(false);
			maxDatePicker.setEmptySelectionText("");
			maxDatePicker.setLocale(java.util.Locale.getDefault());
			maxDatePicker.setDateFormat(java.text.DateFormat.SHORT );
			maxDatePicker.setCalendarTitleBackground(new Color(122,147,218));
			// A single-date selection model seeded with the same date as the picker, so the popup
			// calendar and the text field agree at start.
			DefaultDateSelectionModel de = new DefaultDateSelectionModel();
			de.setSelectionMode(DateSelectionModel.SelectionMode.SINGLE);
			de.setSelectedDates(new Date[] {maxDate});
			de.setEmptySelectionAllowed(false);
			maxDatePicker.setDateSelectionModel(de);
			maxDatePicker.setCalendarWeekNumbersVisible(false);
			maxDatePicker.setCalendarDisplayToday(true);
			// Width is fixed to that of a sample string in the picker font; setting both preferred
			// and maximum width stops the layout from stretching the picker.
			FontMetrics fm = maxDatePicker.getFontMetrics(maxDatePicker.getFont());
			int w = fm.stringWidth("00/00/0000000000000");
			Dimension pre = maxDatePicker.getPreferredSize();
			maxDatePicker.setPreferredSize(new Dimension(w, pre.height));
			maxDatePicker.setMaximumSize(new Dimension(w, pre.height));

			maxDatePicker.setCalendarDateRenderer(new OnsetDateRenderer());

			minDatePicker = new JDatePicker(true)
			{
				public JButton createTodayButton()
				{
					JButton tb = super.createTodayButton();
					return tb;
				}
				public void init()
				{
					super.init();
					getCalendarButton().setVisible(true);
				}
			
			};
			minDatePicker.setSelectedDate(minDate);
			minDatePicker.setTimeZone(tz);
			minDatePicker.setEmptySelectionAllowed(false);
			minDatePicker.setEmptySelectionText("");
			minDatePicker.setLocale(java.util.Locale.getDefault());
			minDatePicker.setDateFormat(java.text.DateFormat.SHORT );
			minDatePicker.setCalendarTitleBackground(new Color(122,147,218));
			DefaultDateSelectionModel min_de = new DefaultDateSelectionModel();
			min_de.setSelectionMode(DateSelectionModel.SelectionMode.SINGLE);
			min_de.setSelectedDates(new Date[] {minDate});
			min_de.setEmptySelectionAllowed(false);
			minDatePicker.setDateSelectionModel(min_de);
			minDatePicker.setCalendarWeekNumbersVisible(false);
			minDatePicker.setCalendarDisplayToday(true);
			fm = minDatePicker.getFontMetrics(minDatePicker.getFont());
			int min_w = fm.stringWidth("00/00/0000000000000");
			Dimension min_pre = minDatePicker.getPreferredSize();
			minDatePicker.setPreferredSize(new Dimension(min_w, min_pre.height));
			minDatePicker.setMaximumSize(new Dimension(min_w, min_pre.height));

			minDatePicker.setCalendarDateRenderer(new OnsetDateRenderer());

			// The time pattern comes from another application format, with zone letters stripped,
			// and is applied to both bounds time spinners below together with the axis zone, so
			// the shown hours are axis-zone hours.
			pat = appFrame.getDateFormat(104).toLocalizedPattern();

			appFrame.getDateFormat(100).getDateFormatSymbols().getLocalPatternChars().charAt(17);
			appFrame.getDateFormat(100).getDateFormatSymbols().getLocalPatternChars().charAt(17);
			ULGMarker.removeTimeZoneChars(dateFormatStr);
			String timeFormatStr = ULGMarker.removeTimeZoneChars(pat);

			JSpinner.DateEditor maxTimeEdit = new JSpinner.DateEditor(maxTimeSpinner);
			JSpinner.DateEditor minTimeEdit = new JSpinner.DateEditor(minTimeSpinner);

			maxTimeEdit.getFormat().applyLocalizedPattern(timeFormatStr);
			minTimeEdit.getFormat().applyLocalizedPattern(timeFormatStr);

			maxTimeEdit.getFormat().setTimeZone(tz);
			minTimeEdit.getFormat().setTimeZone(tz);

			maxTimeSpinner.setEditor(maxTimeEdit);
			minTimeSpinner.setEditor(minTimeEdit);

			// The spinner model is fetched again after setEditor; stepping by Calendar.HOUR makes
			// the arrows move one hour, and the value is set only after the editor carries the
			// axis pattern and zone.
			maxTimeModel = (SpinnerDateModel)maxTimeSpinner.getModel();
			maxTimeModel.setCalendarField(Calendar.HOUR);
			maxTimeModel.setValue(maxTime);

			minTimeModel = (SpinnerDateModel)minTimeSpinner.getModel();
			minTimeModel.setCalendarField(Calendar.HOUR);
			minTimeModel.setValue(minTime);

			// Both time spinners share one size, measured from a sample time string in the spinner
			// font.
			Dimension timeDim = maxTimeSpinner.getPreferredSize();
			timeDim.width = maxTimeSpinner.getFontMetrics(maxTimeSpinner.getFont()).stringWidth("00:00:00.000 AA0000");

			maxTimeSpinner.setPreferredSize(timeDim);
			maxTimeSpinner.setMinimumSize(timeDim);

			minTimeSpinner.setPreferredSize(timeDim);
			minTimeSpinner.setMinimumSize(timeDim);

			// Min row above Max row; the Max row has weighty 1 and north anchors, so spare height
			// collects below it instead of between the rows.
			boundsPanel.add(new JLabel("Min:"), makeGridBagConstraints(0,y, 1,1,0,0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
			boundsPanel.add(minDatePicker, makeGridBagConstraints(1,y, 1,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
			boundsPanel.add(minTimeSpinner, makeGridBagConstraints(2,y++, 1,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
			boundsPanel.add(new JLabel("Max:"), makeGridBagConstraints(0,y, 1,1,0,1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
			boundsPanel.add(maxDatePicker, makeGridBagConstraints(1,y, 1,1,0,1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
			boundsPanel.add(maxTimeSpinner, makeGridBagConstraints(2,y++, 1,1,0,1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
		}
		else if(axis instanceof LGValueAxis)
		{
			// Value bounds are unbounded with a step of 1.0; the double initial value makes the
			// model hold Doubles, which the casts in applyUserData rely on.
			SpinnerNumberModel minModel = new SpinnerNumberModel(bounds[0], Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 1.0);
			minValueSpinner = new JSpinner(minModel);
	
			SpinnerNumberModel maxModel = new SpinnerNumberModel(bounds[1], Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 1.0);
			maxValueSpinner = new JSpinner(maxModel);

			Dimension valDim = maxValueSpinner.getPreferredSize();
			valDim.width = maxValueSpinner.getFontMetrics(maxValueSpinner.getFont()).stringWidth("0000000000");

			maxValueSpinner.setPreferredSize(valDim);
			maxValueSpinner.setMinimumSize(valDim);

			minValueSpinner.setPreferredSize(valDim);
			minValueSpinner.setMinimumSize(valDim);
	
			boundsPanel.add(new JLabel("Min:"), makeGridBagConstraints(0,y, 1,1,0,0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
			boundsPanel.add(minValueSpinner, makeGridBagConstraints(1,y++, 1,1,0,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(gap,gap,gap,gap), 0,0));
			boundsPanel.add(new JLabel("Max:"), makeGridBagConstraints(0,y, 1,1,0,1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
			boundsPanel.add(maxValueSpinner, makeGridBagConstraints(1,y++, 1,1,0,1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(gap,gap,gap,gap), 0,0));
		}
	
		autoTickButton.setVerticalTextPosition(SwingConstants.CENTER);
		autoTickButton.setHorizontalTextPosition(SwingConstants.RIGHT);

		customTickButton.setVerticalTextPosition(SwingConstants.CENTER);
		customTickButton.setHorizontalTextPosition(SwingConstants.RIGHT);

		tickGroup.add(autoTickButton);
		tickGroup.add(customTickButton);

		tickPanel.setLayout(new GridBagLayout());
		tickPanel.setBorder(OSwingUtilities.createTitledBorder("Tick Marks", Color.gray, topButton.getFont().getSize()));
		y = 0;

		// The tick radio buttons mirror mCustomTicksFlag.
		if(axis.mCustomTicksFlag)
		{
			customTickButton.setSelected(true);
		}
		else
		{
			autoTickButton.setSelected(true);
		}

		// Enables the tick spinners only while Custom is chosen. For a value axis the days spinner
		// is null, so the first block throws a NullPointerException that is caught and the value
		// block runs; for a time axis the reverse happens.
		autoTickButton.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e)
			{
			try {
				majorDaysSpinner.setEnabled(!autoTickButton.isSelected());
				minorDaysSpinner.setEnabled(!autoTickButton.isSelected());
				majorTimeSpinner.setEnabled(!autoTickButton.isSelected());
				minorTimeSpinner.setEnabled(!autoTickButton.isSelected());
			} catch (NullPointerException npe) {}
			try {
				majorValueSpinner.setEnabled(!autoTickButton.isSelected());
				minorValueSpinner.setEnabled(!autoTickButton.isSelected());
			} catch (NullPointerException npe) {}

			}
		});

		// Mirror of the Auto listener, keyed on the Custom button so either change keeps the
		// spinner state in step.
		customTickButton.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e)
			{
			try {
				majorDaysSpinner.setEnabled(customTickButton.isSelected());
				minorDaysSpinner.setEnabled(customTickButton.isSelected());
				majorTimeSpinner.setEnabled(customTickButton.isSelected());
				minorTimeSpinner.setEnabled(customTickButton.isSelected());
			} catch (NullPointerException npe) {}
			try {
				majorValueSpinner.setEnabled(customTickButton.isSelected());
				minorValueSpinner.setEnabled(customTickButton.isSelected());
			} catch (NullPointerException npe) {}
			}
		});


		tickPanel.add(autoTickButton, makeGridBagConstraints(0,y++, 0,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
		tickPanel.add(customTickButton, makeGridBagConstraints(0,y++, 0,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));

		tickPanel.add(new JLabel("Major:"), makeGridBagConstraints(0,y, 1,1,0,0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
		// The Minor label goes on row y+1 here, because the spinners added below fill rows y and
		// y+1.
		tickPanel.add(new JLabel("Minor:"), makeGridBagConstraints(0,y+1, 1,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));

		// Tick values are stored in seconds: the days spinner gets the whole days, truncated, and
		// the time spinner shows the remainder. For 95400 s, 95400/86400 = 1.10 gives 1 day, and
		// applyUserData rebuilds 86400*1 plus 02:30:00 as 9000 s, giving 95400.
		if(axis instanceof LGAbsTimeAxis)
		{
			axis.GetRealBounds(bounds);

			Date majorTickDate = new Date();
			Date minorTickDate = new Date();

			String tz_id = ((LGAbsTimeAxis)axis).GetTimeZoneID();
			TimeZone tz = TimeZone.getTimeZone(tz_id);
	
			majorTickDate.setTime(ULGHelp.DoubleMillisToDateTime(axis.mMajorTickValue * 1000.0, tz_id).getTimeInMillis());
			minorTickDate.setTime(ULGHelp.DoubleMillisToDateTime(axis.mMinorTickValue * 1000.0, tz_id).getTimeInMillis());

			// A tick value below zero gives a negative day count, which this model rejects with
			// IllegalArgumentException; the constructor's catch then absorbs it.
			SpinnerNumberModel majorDaysModel = new SpinnerNumberModel((int)(axis.mMajorTickValue / 86400.0), 0, Integer.MAX_VALUE, 1);

			SpinnerNumberModel minorDaysModel = new SpinnerNumberModel((int)(axis.mMinorTickValue / 86400.0), 0, Integer.MAX_VALUE, 1);

			SpinnerDateModel majorTimeModel = new SpinnerDateModel();

			SpinnerDateModel minorTimeModel = new SpinnerDateModel();

			majorDaysSpinner = new JSpinner(majorDaysModel);
			minorDaysSpinner = new JSpinner(minorDaysModel);
			majorTimeSpinner = new JSpinner(majorTimeModel);
			minorTimeSpinner = new JSpinner(minorTimeModel);

			// A fixed 24-hour pattern in the axis zone, so the HOUR_OF_DAY, MINUTE, SECOND and
			// MILLISECOND that applyUserData reads in that zone match the displayed text.
			JSpinner.DateEditor majorEditor = new JSpinner.DateEditor(majorTimeSpinner, "HH mm ss.SSS");
			JSpinner.DateEditor minorEditor = new JSpinner.DateEditor(minorTimeSpinner, "HH mm ss.SSS");

			majorEditor.getFormat().setTimeZone(tz);
			minorEditor.getFormat().setTimeZone(tz);

			majorTimeSpinner.setEditor(majorEditor);
			minorTimeSpinner.setEditor(minorEditor);

			majorTimeModel = (SpinnerDateModel)majorTimeSpinner.getModel();
			majorTimeModel.setCalendarField(Calendar.HOUR);
			majorTimeModel.setValue(majorTickDate);

			minorTimeModel = (SpinnerDateModel)minorTimeSpinner.getModel();
			minorTimeModel.setCalendarField(Calendar.HOUR);
			minorTimeModel.setValue(minorTickDate);

			Dimension daysDim = majorDaysSpinner.getPreferredSize();
			Dimension timeDim = majorTimeSpinner.getPreferredSize();
			daysDim.width = majorDaysSpinner.getFontMetrics(majorDaysSpinner.getFont()).stringWidth("0000000000");
			timeDim.width = majorTimeSpinner.getFontMetrics(majorTimeSpinner.getFont()).stringWidth("00:00:000000000");

			majorDaysSpinner.setPreferredSize(daysDim);
			majorDaysSpinner.setMinimumSize(daysDim);

			minorDaysSpinner.setPreferredSize(daysDim);
			minorDaysSpinner.setMinimumSize(daysDim);

			majorTimeSpinner.setPreferredSize(timeDim);
			majorTimeSpinner.setMinimumSize(timeDim);

			minorTimeSpinner.setPreferredSize(timeDim);
			minorTimeSpinner.setMinimumSize(timeDim);

			// The tick editors start enabled only when the axis already uses custom ticks; the
			// radio listeners take over afterwards.
			majorDaysSpinner.setEnabled(axis.mCustomTicksFlag);
			minorDaysSpinner.setEnabled(axis.mCustomTicksFlag);
			majorTimeSpinner.setEnabled(axis.mCustomTicksFlag);
			minorTimeSpinner.setEnabled(axis.mCustomTicksFlag);

			tickPanel.add(majorDaysSpinner, makeGridBagConstraints(1,y, 1,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
			tickPanel.add(majorTimeSpinner, makeGridBagConstraints(2,y++, 0,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
			tickPanel.add(minorDaysSpinner, makeGridBagConstraints(1,y, 1,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
			tickPanel.add(minorTimeSpinner, makeGridBagConstraints(2,y++, 0,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
			tickPanel.add(new JLabel("Days"), makeGridBagConstraints(1,y, 1,1,0,0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
			tickPanel.add(new JLabel("Hr Min Sec"), makeGridBagConstraints(2,y++, 0,1,0,0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
		}
		else if(axis instanceof LGValueAxis)
		{
			// Value tick spinners reject negatives (minimum 0) and hold Doubles because the tick
			// value is a double; a negative stored tick makes this constructor throw
			// IllegalArgumentException.
			SpinnerNumberModel majorModel = new SpinnerNumberModel(axis.mMajorTickValue, 0, Double.POSITIVE_INFINITY, 1);
			
			SpinnerNumberModel minorModel = new SpinnerNumberModel(axis.mMinorTickValue, 0, Double.POSITIVE_INFINITY, 1);

			majorValueSpinner = new JSpinner(majorModel);
			minorValueSpinner = new JSpinner(minorModel);

			Dimension valDim = majorValueSpinner.getPreferredSize();
			valDim.width = majorValueSpinner.getFontMetrics(majorValueSpinner.getFont()).stringWidth("0000000000");

			majorValueSpinner.setPreferredSize(valDim);
			majorValueSpinner.setMinimumSize(valDim);

			minorValueSpinner.setPreferredSize(valDim);
			minorValueSpinner.setMinimumSize(valDim);

			majorValueSpinner.setEnabled(axis.mCustomTicksFlag);
			minorValueSpinner.setEnabled(axis.mCustomTicksFlag);

			tickPanel.add(majorValueSpinner, makeGridBagConstraints(1,y++, 0,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
			tickPanel.add(minorValueSpinner, makeGridBagConstraints(1,y++, 0,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
		}

		gridCheckBox.setVerticalTextPosition(SwingConstants.CENTER);
		gridCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
		// The three misc checkboxes mirror the axis grid, hidden and locked state.
		gridCheckBox.setSelected(axis.getGrid());

		hiddenCheckBox.setVerticalTextPosition(SwingConstants.CENTER);
		hiddenCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
		hiddenCheckBox.setSelected(axis.mHidden);

		lockCheckBox.setVerticalTextPosition(SwingConstants.CENTER);
		lockCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
		lockCheckBox.setSelected(axis.getLocked());

		// The swatch shows the current pane color as a square whose side is the color button's
		// height.
		colorSwatch.setBackground(axis.getPaneColor());
		colorSwatch.setBorder(new LineBorder(Color.gray, 1));
		colorSwatch.setPreferredSize(new Dimension(colorButton.getPreferredSize().height, colorButton.getPreferredSize().height));

		colorButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae)
			{
				showColorChooser();
			}
		});

		if(axis instanceof LGAbsTimeAxis)
		{
			Date endDate = new Date();
			Date startDate = new Date();
			Date endTime = new Date();
			Date startTime = new Date();

			String tz_id = ((LGAbsTimeAxis)axis).GetTimeZoneID();
			TimeZone tz = TimeZone.getTimeZone(tz_id);

			// A zero from the axis is taken to mean no series time and is replaced by the current
			// time. Each end is checked on its own.
			seriesMinMillis = ((LGAbsTimeAxis)axis).getSeriesMinTimeInMillis();
			seriesMaxMillis = ((LGAbsTimeAxis)axis).getSeriesMaxTimeInMillis();
			if(seriesMinMillis == 0L)
				seriesMinMillis = System.currentTimeMillis();
			if(seriesMaxMillis == 0L)
				seriesMaxMillis = System.currentTimeMillis();

			// With statistics already on, the start and end widgets show the axis's saved stats
			// range; otherwise they show the whole series span.
			if(axis.getStatsFlag())
			{
				endDate.setTime(ULGHelp.DoubleMillisToDateTime(axis.getMaxStats(), tz_id).getTimeInMillis());
				startDate.setTime(ULGHelp.DoubleMillisToDateTime(axis.getMinStats(), tz_id).getTimeInMillis());
				endTime.setTime(ULGHelp.DoubleMillisToDateTime(axis.getMaxStats(), tz_id).getTimeInMillis());
				startTime.setTime(ULGHelp.DoubleMillisToDateTime(axis.getMinStats(), tz_id).getTimeInMillis());
			}
			else
			{
				endDate.setTime(ULGHelp.DoubleMillisToDateTime(seriesMaxMillis, tz_id).getTimeInMillis());
				startDate.setTime(ULGHelp.DoubleMillisToDateTime(seriesMinMillis, tz_id).getTimeInMillis());
				endTime.setTime(ULGHelp.DoubleMillisToDateTime(seriesMaxMillis, tz_id).getTimeInMillis());
				startTime.setTime(ULGHelp.DoubleMillisToDateTime(seriesMinMillis, tz_id).getTimeInMillis());
			}
			System.out.println("Max Date: " + endDate.toString());
			System.out.println("Min Date: " + startDate.toString());

			SpinnerDateModel endTimeModel = new SpinnerDateModel();
			SpinnerDateModel startTimeModel = new SpinnerDateModel();
			// The series span is the allowed range for both stats date pickers.
			Date minAllowed = new Date(seriesMinMillis);
			Date maxAllowed = new Date(seriesMaxMillis);

			endTimeSpinner = new JSpinner(endTimeModel);
			startTimeSpinner = new JSpinner(startTimeModel);

			endDatePicker = new JDatePicker(true)
			{
				public JButton createTodayButton()
				{
					JButton tb = super.createTodayButton();
					return tb;
				}
				public void init()
				{
					super.init();
					getCalendarButton().setVisible(true);
				}
			};
			endDatePicker.setSelectedDate(endDate);
			endDatePicker.setTimeZone(tz);
			endDatePicker.setEmptySelectionAllowed(false);
			endDatePicker.setEmptySelectionText("");
			endDatePicker.setLocale(Locale.getDefault());
			endDatePicker.setDateFormat(java.text.DateFormat.SHORT);
			endDatePicker.setCalendarTitleBackground(new Color(122,147,218));
			DefaultDateSelectionModel end_de = new DefaultDateSelectionModel();
			end_de.setSelectionMode(DateSelectionModel.SelectionMode.SINGLE);
			end_de.setMinimumAllowed(minAllowed);
			end_de.setMaximumAllowed(maxAllowed);
			end_de.setSelectedDates(new Date[] {endDate});
			// A failure to set the empty-selection flag on the end model is printed, and building
			// carries on.
			try
			{
				end_de.setEmptySelectionAllowed(false);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			endDatePicker.setDateSelectionModel(end_de);
			endDatePicker.setCalendarWeekNumbersVisible(false);
			endDatePicker.setCalendarDisplayToday(true);
			FontMetrics statsFm = endDatePicker.getFontMetrics(endDatePicker.getFont());
			// statsWidth is measured once from the end picker's font and reused for the start
			// picker.
			int statsWidth = statsFm.stringWidth("00/00/0000000000");
			Dimension end_pre = endDatePicker.getPreferredSize();
			endDatePicker.setPreferredSize(new Dimension(statsWidth, end_pre.height));
			endDatePicker.setMaximumSize(new Dimension(statsWidth, end_pre.height));
			endDatePicker.setCalendarDateRenderer(new OnsetDateRenderer());

			startDatePicker = new JDatePicker(true)
			{
				public JButton createTodayButton()
				{
					JButton tb = super.createTodayButton();
					return tb;
				}
				public void init()
				{
					super.init();
					getCalendarButton().setVisible(true);
				}
			};
			startDatePicker.setSelectedDate(startDate);
			startDatePicker.setTimeZone(tz);
			startDatePicker.setEmptySelectionAllowed(false);
			startDatePicker.setEmptySelectionText("");
			startDatePicker.setLocale(Locale.getDefault());
			startDatePicker.setDateFormat(java.text.DateFormat.SHORT);
			startDatePicker.setCalendarTitleBackground(new Color(122,147,218));
			DefaultDateSelectionModel start_de = new DefaultDateSelectionModel();
			start_de.setSelectionMode(DateSelectionModel.SelectionMode.SINGLE);
			start_de.setMinimumAllowed(minAllowed);
			start_de.setMaximumAllowed(maxAllowed);
			start_de.setSelectedDates(new Date[] {startDate});
			start_de.setEmptySelectionAllowed(false);
			startDatePicker.setDateSelectionModel(start_de);
			startDatePicker.setCalendarWeekNumbersVisible(false);
			startDatePicker.setCalendarDisplayToday(true);
			startDatePicker.getFontMetrics(startDatePicker.getFont());
			Dimension start_pre = startDatePicker.getPreferredSize();
			startDatePicker.setPreferredSize(new Dimension(statsWidth, start_pre.height));
			startDatePicker.setMaximumSize(new Dimension(statsWidth, start_pre.height));
			startDatePicker.setCalendarDateRenderer(new OnsetDateRenderer());

			String statsPat = appFrame.getDateFormat(104).toLocalizedPattern();
			String statsTimeFormatStr = ULGMarker.removeTimeZoneChars(statsPat);

			JSpinner.DateEditor endTimeEdit = new JSpinner.DateEditor(endTimeSpinner);
			JSpinner.DateEditor startTimeEdit = new JSpinner.DateEditor(startTimeSpinner);

			endTimeEdit.getFormat().applyLocalizedPattern(statsTimeFormatStr);
			startTimeEdit.getFormat().applyLocalizedPattern(statsTimeFormatStr);

			endTimeEdit.getFormat().setTimeZone(tz);
			startTimeEdit.getFormat().setTimeZone(tz);

			endTimeSpinner.setEditor(endTimeEdit);
			startTimeSpinner.setEditor(startTimeEdit);

			endTimeModel = (SpinnerDateModel)endTimeSpinner.getModel();
			endTimeModel.setCalendarField(Calendar.HOUR);
			endTimeModel.setValue(endTime);

			startTimeModel = (SpinnerDateModel)startTimeSpinner.getModel();
			startTimeModel.setCalendarField(Calendar.HOUR);
			startTimeModel.setValue(startTime);

			Dimension statsTimeDim = endTimeSpinner.getPreferredSize();
			statsTimeDim.width = endTimeSpinner.getFontMetrics(endTimeSpinner.getFont()).stringWidth("00:00:00.000 AA0000");

			endTimeSpinner.setPreferredSize(statsTimeDim);
			endTimeSpinner.setMinimumSize(statsTimeDim);

			startTimeSpinner.setPreferredSize(statsTimeDim);
			startTimeSpinner.setMinimumSize(statsTimeDim);

			// Both anchors start unchecked each time the dialog opens; the stats and bars
			// checkboxes mirror the axis.
			anchorStartCheckBox.setSelected(false);
			anchorEndCheckBox.setSelected(false);
			statsCheckBox.setSelected(axis.getStatsFlag());
			statsBarsCheckBox.setSelected(axis.getStatsShowBars());

			leftStatsIcon = new JLabel();
			// The icons are square, half as wide as a stats time spinner, loaded through the
			// system class loader and smoothly scaled.
			int iconSize = statsTimeDim.width / 2;
			ImageIcon leftIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/LeftStatsGraphic.png")).getScaledInstance(iconSize, iconSize, Image.SCALE_SMOOTH));
			leftStatsIcon.setIcon(leftIcon);
			rightStatsIcon = new JLabel();
			ImageIcon rightIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/RightStatsGraphic.png")).getScaledInstance(iconSize, iconSize, Image.SCALE_SMOOTH));
			rightStatsIcon.setIcon(rightIcon);

			// Split the current start/end span into days, hours, minutes and seconds.
			Calendar ldate = getLeftValue();
			Calendar rdate = getRightValue();
			double diffMillis = rdate.getTimeInMillis() - ldate.getTimeInMillis();
			// Example: a span of 93784500 ms gives 1 day, leaving 7384500; 2 hours, leaving
			// 184500; 3 minutes, leaving 4500; then 4.5 seconds.
			int theDays = (int)(diffMillis/8.64e7);
			diffMillis -= 8.64e7 * theDays;
			int theHours = (int)(diffMillis/3.6e6);
			diffMillis -= 3.6e6*theHours;
			int theMinutes = (int)(diffMillis/60000.0);
			diffMillis -= 60000.0*theMinutes;
			double theSeconds = diffMillis/1000.0;

			// SpinnerNumberModel throws IllegalArgumentException when the value is outside its
			// range, so a span over 365 days, or a negative span with the end before the start,
			// falls back to 0 days with no upper limit.
			SpinnerNumberModel daysModel;
			try
			{
				daysModel = new SpinnerNumberModel(theDays, 0, 365, 1);
			}
			catch(IllegalArgumentException iae)
			{
				logger.writeLoggingMessage("Hours spinner reverting to defaults.");
				daysModel = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1);
			}
			durationDaysSpinner = new OSpinner((SpinnerModel)daysModel);

			SpinnerNumberModel hoursModel;
			try
			{
				hoursModel = new SpinnerNumberModel(theHours, 0, 23, 1);
			}
			catch(IllegalArgumentException iae)
			{
				logger.writeLoggingMessage("Hours spinner reverting to defaults.");
				hoursModel = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1);
			}
			durationHoursSpinner = new OSpinner((SpinnerModel)hoursModel);

			SpinnerNumberModel minutesModel;
			try
			{
				minutesModel = new SpinnerNumberModel(theMinutes, 0, 59, 1);
			}
			catch(IllegalArgumentException iae)
			{
				logger.writeLoggingMessage("Minutes spinner reverting to defaults.");
				minutesModel = new SpinnerNumberModel(0, 0, 59, 1);
			}
			durationMinutesSpinner = new OSpinner((SpinnerModel)minutesModel);

			// Days are not checked here, so an exact two-day span opens as 2 days, 0 hours, 0
			// minutes and 1 second.
			if(theHours <= 0 && theMinutes <= 0 && theSeconds <= 0.0)
				theSeconds = 1.0;

			SpinnerNumberModel secondsModel;
			try
			{
				// Seconds keep the fraction left from milliseconds and are limited to 59.99; a
				// remainder of 59.995 s is out of range and falls back to 1.0.
				secondsModel = new SpinnerNumberModel(theSeconds, 0.0, 59.99, 1.0);
			}
			catch(IllegalArgumentException iae)
			{
				logger.writeLoggingMessage("Seconds spinner reverting to defaults.");
				secondsModel = new SpinnerNumberModel(1.0, 0.0, 59.99, 1.0);
			}
			durationSecondsSpinner = new OSpinner((SpinnerModel)secondsModel);

			ButtonGroup radioGroup = new ButtonGroup();
			radioGroup.add(groupRadioOne);
			radioGroup.add(groupRadioTwo);
			radioGroup.add(groupRadioThree);
			radioGroup.add(groupRadioFour);

			// Recomputes which stats widgets are editable whenever the stats checkbox or either
			// anchor is toggled.
			ChangeListener stateListener = new ChangeListener() {
				public void stateChanged(ChangeEvent e)
				{
					setOverallState(statsCheckBox.isSelected());
				}
			};
			statsCheckBox.addChangeListener(stateListener);
			anchorStartCheckBox.addChangeListener(stateListener);
			anchorEndCheckBox.addChangeListener(stateListener);

			// With the start anchored, moving the start moves the end so the duration holds; with
			// neither anchored, the duration is recomputed. The checks also stop loops:
			// setRightValue changes the end widgets, whose listeners find the end unanchored and
			// the start anchored and return without acting.
			startTimeSpinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e)
				{
					if(anchorStartCheckBox.isSelected())
					{
						setRightValue();
						return;
					}
					if(!anchorEndCheckBox.isSelected())
						setDurationValues();
				}
			});

			// A picker property change of any name runs the same logic as the start time spinner.
			startDatePicker.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e)
				{
					if(anchorStartCheckBox.isSelected())
					{
						setRightValue();
						return;
					}
					if(!anchorEndCheckBox.isSelected())
						setDurationValues();
				}
			});

			// Mirror of the start listener: with the end anchored, the start follows end minus
			// duration; with neither anchored, the duration is recomputed.
			endTimeSpinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e)
				{
					if(anchorEndCheckBox.isSelected())
					{
						setLeftValue();
						return;
					}
					if(!anchorStartCheckBox.isSelected())
						setDurationValues();
				}
			});

			// Any property change on the end picker runs the same logic as the end time spinner.
			endDatePicker.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e)
				{
					if(anchorEndCheckBox.isSelected())
					{
						setLeftValue();
						return;
					}
					if(!anchorStartCheckBox.isSelected())
						setDurationValues();
				}
			});

			// Duration edits move the free end: anchored end means a new start, anchored start
			// means a new end. With neither anchored it does nothing, so the duration updates from
			// setDurationValues do not feed back into the start or end widgets.
			ChangeListener durationListener = new ChangeListener() {
				public void stateChanged(ChangeEvent e)
				{
					if(anchorEndCheckBox.isSelected())
					{
						setLeftValue();
						return;
					}
					if(anchorStartCheckBox.isSelected())
						setRightValue();
				}
			};
			durationDaysSpinner.addChangeListener(durationListener);
			durationHoursSpinner.addChangeListener(durationListener);
			durationMinutesSpinner.addChangeListener(durationListener);
			durationSecondsSpinner.addChangeListener(durationListener);
		}

		miscPanel.setLayout(new GridBagLayout());
		miscPanel.setBorder(OSwingUtilities.createTitledBorder("Misc.", Color.gray, topButton.getFont().getSize()));
		y = 0;

		// Misc rows: the three checkboxes, then a Color row with label, swatch and button;
		// rightMargin pads the last column.
		miscPanel.add(gridCheckBox, makeGridBagConstraints(1,y++, 0,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,rightMargin), 0,0));
		miscPanel.add(hiddenCheckBox, makeGridBagConstraints(1,y++, 0,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,rightMargin), 0,0));
		miscPanel.add(lockCheckBox, makeGridBagConstraints(1,y++, 0,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,rightMargin), 0,0));
		miscPanel.add(new JLabel("Color:"), makeGridBagConstraints(1,y, 1,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,gap), 0,0));
		miscPanel.add(colorSwatch, makeGridBagConstraints(2,y, 1,1,0,0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(gap,gap,gap,gap), 0,0));
		miscPanel.add(colorButton, makeGridBagConstraints(3,y++, 0,1,0,0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(gap,gap,gap,rightMargin), 0,0));

		// The label and the name field share cell (0,0); the field's left inset of gap + 15 + the
		// label's text width starts it just past the label. A 40-pixel label puts the field gap +
		// 55 pixels in.
		generalPanel.add(label, makeGridBagConstraints(0,0, 1,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(topMargin,leftMargin,gap,gap), 0,0));

		generalPanel.add(
			nameField, 
			makeGridBagConstraints(
				0,0, 
				0,1,
				0,0, 
				GridBagConstraints.WEST, 
				GridBagConstraints.HORIZONTAL, 
				new Insets(topMargin,
					   (gap+15+
						     label.getFontMetrics(label.getFont()).
						     stringWidth(label.getText())),
					   gap,rightMargin), 
				0,0
			)
		);

		y = 1;

		// A two-by-two grid: location beside bounds on the first row, tick marks beside misc on
		// the second.
		generalPanel.add(locationPanel, makeGridBagConstraints(0,y, 1,1,0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(gap,leftMargin,gap,gap), 0,0));
		generalPanel.add(boundsPanel, makeGridBagConstraints(1,y++, 0,1,0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(gap,gap,gap,rightMargin), 0,0));
		generalPanel.add(tickPanel, makeGridBagConstraints(0,y, 1,1,0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(gap,leftMargin,gap,gap), 0,0));
		generalPanel.add(miscPanel, makeGridBagConstraints(1,y++, 0,1,0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(gap,gap,gap,rightMargin), 0,0));

		// The tabbed layout with the statistics tab is used only for time axes when the
		// lite-version check is false; otherwise the general panels go straight into the content
		// pane.
		if((axis instanceof LGAbsTimeAxis) && !HOBOware.isLiteVersion())
		{
			JPanel durationPanel = new JPanel();
			Packer durPack = new Packer(durationPanel);
			int row = 0;
			int col = 0;
			// Row 0 of the duration panel runs from column 0 to 9: the left icon, four spinner and
			// label pairs, then the right icon. The key hints below sit in columns 0 and 9, under
			// the two icons.
			durPack.pack(leftStatsIcon).gridx(col++).inset(gap,gap,gap,gap);
			durPack.pack(durationDaysSpinner).gridx(col++).inset(gap,gap,gap,gap);
			durPack.pack(new JLabel("Days")).like(durationDaysSpinner).gridx(col++);
			durPack.pack(durationHoursSpinner).like(durationDaysSpinner).gridx(col++);
			durPack.pack(new JLabel("Hrs")).like(durationDaysSpinner).gridx(col++);
			durPack.pack(durationMinutesSpinner).like(durationDaysSpinner).gridx(col++);
			durPack.pack(new JLabel("Mins")).like(durationDaysSpinner).gridx(col++);
			durPack.pack(durationSecondsSpinner).like(durationDaysSpinner).gridx(col++);
			durPack.pack(new JLabel("Secs")).like(durationDaysSpinner).gridx(col++);
			durPack.pack(rightStatsIcon).like(durationDaysSpinner).gridx(col++);
			JLabel mkey = new JLabel("<HTML>Use " + '\u2190' + " " + '\u2192' + " keys<br>to adjust when mouse<br>is over graph");
			KeyEvent.getKeyModifiersText(Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
			JLabel altKey;
			// On macOS the hint shows the command key symbol; elsewhere it names Ctrl.
			if(MilebexFrame.isOnMac())
				altKey = new JLabel("<HTML><P ALIGN=\"RIGHT\">Use " + '\u2318' + " " + '\u2190' + " " + '\u2192' + " keys<br>to adjust when mouse<br>is over graph");
			else
				altKey = new JLabel("<HTML><P ALIGN=\"RIGHT\">Use Ctrl " + '\u2190' + " "+'\u2192' + " keys<br>to adjust when mouse<br>is over graph");
			durPack.pack(mkey).gridx(0).gridy(++row).inset(gap,gap,gap,gap);
			durPack.pack(altKey).gridx(9).gridy(row).inset(gap,gap,gap,gap);
			row = 0; col = 0;
			// Stats tab rows, top to bottom: the two checkboxes, a separator, the column headers,
			// the start and end widgets, the two anchors, a separator, the Duration title, then
			// the duration panel, whose weighty 1 takes the spare height.
			statsPacker.pack(statsCheckBox).gridx(col).gridy(row++).west().remainx().inset(topMargin,leftMargin,gap,rightMargin);
			statsPacker.pack(statsBarsCheckBox).gridx(col).gridy(row++).west().remainx().inset(gap,leftMargin,gap,rightMargin);
			statsPacker.pack(new JSeparator(JSeparator.HORIZONTAL)).gridx(col).gridy(row++).remainx().fillx().inset(gap,leftMargin,gap,rightMargin);
			statsPacker.pack(new JLabel("Start Date")).gridx(col).gridy(row++).west().inset(gap,leftMargin,gap,gap);
			statsPacker.pack(new JLabel("Start Time")).gridx(col+1).gridy(row-1).west().inset(gap,gap,gap,gap);
			statsPacker.pack(new JLabel("End Date")).gridx(col+2).gridy(row-1).west().inset(gap,gap,gap,gap);
			statsPacker.pack(new JLabel("End Time")).gridx(col+3).gridy(row-1).west().inset(gap,gap,gap,rightMargin);
			statsPacker.pack(startDatePicker).gridx(col).gridy(row++).west().inset(gap,leftMargin,gap,gap);
			// The start time spinner's right inset is half its own width, which opens a gap
			// between the start pair and the end pair.
			statsPacker.pack(startTimeSpinner).gridx(col+1).gridy(row-1).west().inset(gap,gap,gap,startTimeSpinner.getPreferredSize().width/2);
			statsPacker.pack(endDatePicker).gridx(col+2).gridy(row-1).west().inset(gap,gap,gap,gap);
			statsPacker.pack(endTimeSpinner).gridx(col+3).gridy(row-1).west().inset(gap,gap,gap,rightMargin);
			statsPacker.pack(anchorStartCheckBox).gridx(col).gridy(row++).gridw(2).inset(gap,leftMargin,gap,gap);
			statsPacker.pack(anchorEndCheckBox).gridx(col+2).gridy(row-1).gridw(2).inset(gap,gap,gap,rightMargin);
			statsPacker.pack(new JSeparator(JSeparator.HORIZONTAL)).gridx(col).gridy(row++).remainx().fillx().inset(gap,leftMargin,gap,rightMargin);
			statsPacker.pack(new JLabel("Duration")).gridx(col).gridy(row++).north().remainx().inset(gap,gap,gap,gap);
			statsPacker.pack(durationPanel).gridx(col).gridy(row++).north().remainx().weighty(1).inset(gap,gap,bottomMargin,gap);
			// Initial enable state: duration editing is off because no anchor is checked yet,
			// while the start and end widgets and both anchors follow the axis's stats flag.
			setDurationState(false);
			setStartState(axis.getStatsFlag());
			setEndState(axis.getStatsFlag());
			anchorStartCheckBox.setEnabled(axis.getStatsFlag());
			anchorEndCheckBox.setEnabled(axis.getStatsFlag());
			// General is the first tab and is selected when the dialog opens; setTabIndex can
			// select another afterwards.
			tabbedPane.addTab("General", generalPanel);
			tabbedPane.addTab("Subset Statistics", statsPanel);
			tabbedPane.setSelectedIndex(0);
			// The tabbed pane is added to the content pane at this row below.
			y = row;
		} 
		else
		{
			y = 0;
			getContentPane().add(label, makeGridBagConstraints(0,y, 1,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(topMargin,leftMargin,gap,gap), 0,0));
			getContentPane().add(
				nameField, 
				makeGridBagConstraints(
					0,0, 
					0,1,
					0,0, 
					GridBagConstraints.WEST, 
					GridBagConstraints.HORIZONTAL, 
					new Insets(topMargin,
						   (gap+15+
							     label.getFontMetrics(label.getFont()).
							     stringWidth(label.getText())),
						   gap,rightMargin), 
					0,0
				)
			);
	
			y = 1;
	
			getContentPane().add(locationPanel, makeGridBagConstraints(0,y, 1,1,0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(gap,leftMargin,gap,gap), 0,0));
			getContentPane().add(boundsPanel, makeGridBagConstraints(1,y++, 0,1,0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(gap,gap,gap,rightMargin), 0,0));
			getContentPane().add(tickPanel, makeGridBagConstraints(0,y, 1,1,0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(gap,leftMargin,gap,gap), 0,0));
			getContentPane().add(miscPanel, makeGridBagConstraints(1,y++, 0,1,0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(gap,gap,gap,rightMargin), 0,0));
		}
		// Both the tab pane and the base class's buttonPanel are added in every layout, below
		// whatever rows came before.
		getContentPane().add(tabbedPane, makeGridBagConstraints(0,y++, 0,1,0,0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(topMargin,leftMargin,gap,rightMargin), 0,0));
		getContentPane().add(buttonPanel, makeGridBagConstraints(0,y++, 0,1,0,0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap,gap,bottomMargin,rightMargin), 0,0));
	}

	public LGAxis getAxis()
	{
		return axis;
	}

	/**
	 * Starts from a copy of the current pane color, alpha included. colorChosen is set even when
	 * the chooser is cancelled: the null result keeps that copy, and applyUserData writes it to
	 * both the pane and the pen color. Each opening starts again from the axis color, not from an
	 * earlier pick.
	 */
	public void showColorChooser()
	{
		colorChosen = true;
		Color c = axis.getPaneColor();
		selectedColor = new Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
		java.awt.Color tempColor = JColorChooser.showDialog(AxisFormatDialog.this, "Choose Series Color", selectedColor);
		if (tempColor != null)
		{
			selectedColor = tempColor;
			colorSwatch.setBackground(selectedColor);
		}
	}

	/**
	 * Indexes at or beyond the tab count are ignored; when no tabs were built (value axes or the
	 * lite layout), every call is ignored.
	 */
	public void setTabIndex(int index)
	{
		if(index >= tabbedPane.getTabCount())
			return;
		tabbedPane.setSelectedIndex(index);
	}

	/**
	 * Enable helpers used by setOverallState and initComponents; they need the stats widgets that
	 * only a time axis builds.
	 */
	public void setStartState(boolean statsFlag)
	{
		startDatePicker.setEnabled(statsFlag);
		startTimeSpinner.setEnabled(statsFlag);
	}

	public void setEndState(boolean statsFlag)
	{
		endDatePicker.setEnabled(statsFlag);
		endTimeSpinner.setEnabled(statsFlag);
	}

	public void setDurationState(boolean statsFlag)
	{
		durationDaysSpinner.setEnabled(statsFlag);
		durationHoursSpinner.setEnabled(statsFlag);
		durationMinutesSpinner.setEnabled(statsFlag);
		durationSecondsSpinner.setEnabled(statsFlag);
	}

	/**
	 * Stats on and start anchored: start and duration are editable, the end is derived, and only
	 * the start anchor can be toggled. Anchored end mirrors this. With no anchor, start and end
	 * are editable and the duration is read-only. Disabling the other anchor keeps both from being
	 * checked through the UI. Stats off disables everything, including the bars checkbox.
	 */
	public void setOverallState(boolean statsFlag)
	{
		statsBarsCheckBox.setEnabled(statsFlag);
		if(statsFlag)
		{
			if(anchorStartCheckBox.isSelected())
			{
				setStartState(true);
				setEndState(false);
				setDurationState(true);
				anchorStartCheckBox.setEnabled(true);
				anchorEndCheckBox.setEnabled(false);
				return;
			}
			else if(anchorEndCheckBox.isSelected())
			{
				setStartState(false);
				setEndState(true);
				setDurationState(true);
				anchorStartCheckBox.setEnabled(false);
				anchorEndCheckBox.setEnabled(true);
				return;
			}
			else
			{
				setStartState(true);
				setEndState(true);
				setDurationState(false);
				anchorStartCheckBox.setEnabled(true);
				anchorEndCheckBox.setEnabled(true);
				return;
			}
		}
		else
		{
			setStartState(false);
			setEndState(false);
			setDurationState(false);
			anchorStartCheckBox.setEnabled(false);
			anchorEndCheckBox.setEnabled(false);
			return;
		}
	}

	/**
	 * Casts to LGAbsTimeAxis, so it is valid only for time axes.
	 */
	public TimeZone getAxisTimeZone()
	{
		return TimeZone.getTimeZone(((LGAbsTimeAxis)axis).GetTimeZoneID());

	}

	/**
	 * Left is the stats start and right is the stats end, each built from its date picker and time
	 * spinner.
	 */
	public Calendar getLeftValue()
	{
		return combineDateTime(startDatePicker, startTimeSpinner);
	}
	
	public Calendar getRightValue()
	{
		return combineDateTime(endDatePicker, endTimeSpinner);
	}

	/**
	 * Takes year, month and day from the picker and hour, minute, second and millisecond from the
	 * spinner, all read in the axis zone, giving an axis-zone calendar. A picker day D with a
	 * spinner time of 14:05:09.250 gives D at 14:05:09.250.
	 */
	private Calendar combineDateTime(JDatePicker datePicker, JSpinner spinner)
	{
		TimeZone tz = getAxisTimeZone();

		Date date = datePicker.getDateModel().getDate();
		Calendar dateCal = Calendar.getInstance();
		dateCal.setTimeZone(tz);
		dateCal.setTime(date);

		SpinnerDateModel spinnerModel = (SpinnerDateModel)spinner.getModel();
		Date justTime = spinnerModel.getDate();
		Calendar timeCal = Calendar.getInstance();
		timeCal.setTimeZone(tz);
		timeCal.setTime(justTime);

		Calendar returnCal = Calendar.getInstance();
		// The six-field set below leaves the millisecond field alone, so it is cleared first and
		// then replaced with the spinner's milliseconds.
		returnCal.set(Calendar.MILLISECOND, 0);
		returnCal.setTimeZone(tz);
		returnCal.set(dateCal.get(Calendar.YEAR),
						   dateCal.get(Calendar.MONTH),
						   dateCal.get(Calendar.DAY_OF_MONTH),
						   timeCal.get(Calendar.HOUR_OF_DAY),
						   timeCal.get(Calendar.MINUTE),
						   timeCal.get(Calendar.SECOND));
		returnCal.set(Calendar.MILLISECOND, timeCal.get(Calendar.MILLISECOND));
		System.out.println("Combined spinner cal: " + ownerFrame.getDateFormat(0).format(new Date(returnCal.getTimeInMillis())));
		return returnCal;
	}

	/**
	 * Example: 1 day, 2 h, 3 min and 4.5 s give 86400000 + 7200000 + 180000 + 4500 = 93784500 ms.
	 * The casts expect Integer days, hours and minutes and Double seconds, which the models built
	 * in initComponents and setDurationValues provide.
	 */
	public long getDurationInMillis()
	{
		return     86400000L * (Integer)(durationDaysSpinner.getValue())
				+  3600000L * (Integer)(durationHoursSpinner.getValue())
				+  60000L * (Integer)(durationMinutesSpinner.getValue())
				+  (long)(1000.0 * ((Double)(durationSecondsSpinner.getValue())).doubleValue());
	}

	/**
	 * Splits end minus start into days, hours, minutes and fractional seconds, as in
	 * initComponents: 93784500 ms gives 1, 2, 3 and 4.5. The duration spinner updates fire the
	 * duration listener, which acts only when an anchor is checked; the callers here run only with
	 * neither anchor checked.
	 */
	public void setDurationValues()
	{
		Calendar rdate = getRightValue();
		Calendar ldate = getLeftValue();
		double diffMillis = rdate.getTimeInMillis() - ldate.getTimeInMillis();
		int theDays = (int)(diffMillis/(double)86400000);
		diffMillis -= 8.64e7 * (double)theDays;
		int theHours = (int)(diffMillis/3.6e6);
		diffMillis -= 3.6e6*theHours;
		int theMinutes = (int)(diffMillis/60000);
		diffMillis -= 60000*theMinutes;
		double theSeconds = diffMillis/1000.0;
		durationDaysSpinner.setValue(new Integer(theDays));
		durationHoursSpinner.setValue(new Integer(theHours));
		durationMinutesSpinner.setValue(new Integer(theMinutes));
		durationSecondsSpinner.setValue(new Double(theSeconds));
	}

	/**
	 * Start = end − duration, written from one instant to both the start picker (date) and the
	 * start spinner (time), so a span crossing midnight also moves the date back: end 01:00 with a
	 * duration of 2 h gives 23:00 on the previous day. The start listeners then do nothing because
	 * the end is anchored.
	 */
	public void setLeftValue()
	{
		Calendar calendar = (Calendar)getRightValue().clone();
		ULGHelp.AddMillisecondsToCalendar(calendar, -1 * getDurationInMillis());
		startDatePicker.setSelectedDate(new Date(calendar.getTimeInMillis()));
		SpinnerDateModel startTimeModel = (SpinnerDateModel)(startTimeSpinner.getModel());
		startTimeModel.setValue(new Date(calendar.getTimeInMillis()));
	}

	/**
	 * End = start + duration, the counterpart used while the start is anchored; the end listeners
	 * it triggers return without acting.
	 */
	public void setRightValue()
	{
		Calendar calendar = (Calendar)getLeftValue().clone();
		ULGHelp.AddMillisecondsToCalendar(calendar, getDurationInMillis());
		endDatePicker.setSelectedDate(new Date(calendar.getTimeInMillis()));
		SpinnerDateModel endTimeModel = (SpinnerDateModel)(endTimeSpinner.getModel());
		endTimeModel.setValue(new Date(calendar.getTimeInMillis()));
	}

	/**
	 * Writes a given instant into both start widgets; their listeners then react according to the
	 * anchors.
	 */
	public void setLeftValue(Calendar calendar)
	{
		startDatePicker.setSelectedDate(new Date(calendar.getTimeInMillis()));
		SpinnerDateModel startTimeModel = (SpinnerDateModel)(startTimeSpinner.getModel());
		startTimeModel.setValue(new Date(calendar.getTimeInMillis()));
	}

	/**
	 * Writes a given instant into both end widgets; their listeners then react according to the
	 * anchors.
	 */
	public void setRightValue(Calendar calendar)
	{
		endDatePicker.setSelectedDate(new Date(calendar.getTimeInMillis()));
		SpinnerDateModel endTimeModel = (SpinnerDateModel)(endTimeSpinner.getModel());
		endTimeModel.setValue(new Date(calendar.getTimeInMillis()));
	}

	/**
	 * Copies the controls to the axis in order: name, location, bounds (then view refit), ticks,
	 * grid, visibility, lock, color and statistics, then refreshes the plot and returns true.
	 */
	protected boolean applyUserData()
	{
		axis.setName(nameField.getText());

		// Same location codes as initComponents: top 0, bottom 2, left 1, right 3.
		if(topButton.isSelected())
		{
			axis.setLocation(0);
		}
		else if(bottomButton.isSelected())
		{
			axis.setLocation(2);
		}
		else if(leftButton.isSelected())
		{
			axis.setLocation(1);
		}
		else if(rightButton.isSelected())
		{
			axis.setLocation(3);
		}

		// For an axis that is neither kind, min and max stay 0 and SetRealBounds receives 0 and 0.
		double min = 0;
		double max = 0;

		// Rebuilds each bound like combineDateTime does, with the day from the picker and the time
		// of day from the spinner, both in the axis zone.
		if(axis instanceof LGAbsTimeAxis)
		{
			// Construct a date and time in TimeZone of axis.. Then get doubleMillis()
			TimeZone axisTimeZone = TimeZone.getTimeZone(((LGAbsTimeAxis)axis).GetTimeZoneID());
			Date maxDate = maxDatePicker.getDateModel().getDate();
			Calendar maxDateCal = Calendar.getInstance();
			maxDateCal.setTimeZone(axisTimeZone);
			maxDateCal.setTime(maxDate);
			Date minDate = minDatePicker.getDateModel().getDate();
			Calendar minDateCal = Calendar.getInstance();
			minDateCal.setTimeZone(axisTimeZone);
			minDateCal.setTime(minDate);
			SpinnerDateModel maxModel = (SpinnerDateModel)(maxTimeSpinner.getModel());
			Date maxTime = maxModel.getDate();
			Calendar maxTimeCal = Calendar.getInstance();
			maxTimeCal.setTimeZone(axisTimeZone);
			maxTimeCal.setTime(maxTime);
			SpinnerDateModel minModel = (SpinnerDateModel)(minTimeSpinner.getModel());
			Date minTime = minModel.getDate();
			Calendar minTimeCal = Calendar.getInstance();
			minTimeCal.setTimeZone(axisTimeZone);
			minTimeCal.setTime(minTime);
			Calendar maxCal = Calendar.getInstance();
			// The millisecond field is cleared before the six-field set, which does not touch it,
			// and then replaced with the spinner's milliseconds.
			maxCal.set(Calendar.MILLISECOND, 0);
			maxCal.setTimeZone(axisTimeZone);
			maxCal.set(maxDateCal.get(Calendar.YEAR),
							   maxDateCal.get(Calendar.MONTH),
							   maxDateCal.get(Calendar.DAY_OF_MONTH),
							   maxTimeCal.get(Calendar.HOUR_OF_DAY),
							   maxTimeCal.get(Calendar.MINUTE),
							   maxTimeCal.get(Calendar.SECOND));
			maxCal.set(Calendar.MILLISECOND, maxTimeCal.get(Calendar.MILLISECOND));
			Calendar minCal = Calendar.getInstance();
			minCal.set(Calendar.MILLISECOND, 0);
			minCal.setTimeZone(TimeZone.getTimeZone(((LGAbsTimeAxis)axis).GetTimeZoneID()));
			minCal.set(minDateCal.get(Calendar.YEAR),
							   minDateCal.get(Calendar.MONTH),
							   minDateCal.get(Calendar.DAY_OF_MONTH),
							   minTimeCal.get(Calendar.HOUR_OF_DAY),
							   minTimeCal.get(Calendar.MINUTE),
							   minTimeCal.get(Calendar.SECOND));
			minCal.set(Calendar.MILLISECOND, minTimeCal.get(Calendar.MILLISECOND));
			max = ULGHelp.DateTimeToDoubleMillis(maxCal, null);
			min = ULGHelp.DateTimeToDoubleMillis(minCal, null);
		}
		else if(axis instanceof LGValueAxis)
		{
			max = ((Double)(maxValueSpinner.getValue())).doubleValue();
			min = ((Double)(minValueSpinner.getValue())).doubleValue();
		}

		// Bounds are set before the view is asked to refit its series to them; skipViewUpdate
		// suppresses only the refit.
		axis.SetRealBounds(min, max);
		if(!skipViewUpdate) {
			view.UpdateSeriesToAxisBounds(axis);
		}
	
		// With Auto chosen, the stored tick values are left as they were; only the flag changes.
		axis.mCustomTicksFlag = customTickButton.isSelected();
	
		if(axis.mCustomTicksFlag)
		{
			if(axis instanceof LGAbsTimeAxis)
			{
				TimeZone axisTimeZone = TimeZone.getTimeZone(((LGAbsTimeAxis)axis).GetTimeZoneID());
				int majorDays = 0;
				int minorDays = 0;
				double majorSecs = 0;
				double minorSecs = 0;

				majorDays = ((Integer)(majorDaysSpinner.getValue())).intValue();
	
				minorDays = ((Integer)(minorDaysSpinner.getValue())).intValue();
	
				Date majorDate = ((SpinnerDateModel)(majorTimeSpinner.getModel())).getDate();
				Date minorDate = ((SpinnerDateModel)(minorTimeSpinner.getModel())).getDate();
				Calendar majorCal = Calendar.getInstance();
				Calendar minorCal = Calendar.getInstance();
				majorCal.setTimeZone(axisTimeZone);
				minorCal.setTimeZone(axisTimeZone);
				majorCal.setTime(majorDate);
				minorCal.setTime(minorDate);
	
				// Time of day in seconds plus fractional milliseconds: 1 day and 02:30:15.500 give
				// 86400 + 9015.5 = 95415.5 s.
				majorSecs = (double)(3600*majorCal.get(Calendar.HOUR_OF_DAY) + 60*majorCal.get(Calendar.MINUTE) + majorCal.get(Calendar.SECOND));
				majorSecs += majorCal.get(Calendar.MILLISECOND)/1000.0;
				minorSecs = (double)(3600*minorCal.get(Calendar.HOUR_OF_DAY) + 60*minorCal.get(Calendar.MINUTE) + minorCal.get(Calendar.SECOND));
				minorSecs += minorCal.get(Calendar.MILLISECOND)/1000.0;
				axis.mMajorTickValue = (double)(86400*majorDays) + majorSecs;
				axis.mMinorTickValue = (double)(86400*minorDays) + minorSecs;
			} 
			else if(axis instanceof LGValueAxis)
			{
				// The Double casts hold because the value tick models were built from double
				// values.
				axis.mMajorTickValue = ((Double)(majorValueSpinner.getValue())).doubleValue();
				axis.mMinorTickValue = ((Double)(minorValueSpinner.getValue())).doubleValue();
			}
		}

		axis.setGrid(gridCheckBox.isSelected());
		// After the grid flag changes, the plot manager receives the current view through
		// setGridStatesFromAxes.
		plotControl.plotManager.setGridStatesFromAxes(plotControl.plotViewState.view);

		axis.mHidden = hiddenCheckBox.isSelected();
		axis.setLocked(lockCheckBox.isSelected());

		// Pane and pen color both take the chosen color, but only after the chooser has been
		// opened.
		if(colorChosen)
		{
			axis.setPaneColor(selectedColor);
			axis.SetPenColor(selectedColor);
		}

		// Runs only for time axes: statsCheckBox starts unselected and is shown and set only in
		// the time-axis branch. It first clears the stats flag and temporary stats rectangle on
		// every time axis among the view's panes, so no other time axis pane stays flagged.
		if(statsCheckBox.isSelected())
		{
			axis.setStatsShowBars(statsBarsCheckBox.isSelected());
			ListIterator li = plotControl.plotViewState.view.getPanes().listIterator();
			while(li.hasNext())
			{
				LGPane pane = (LGPane)li.next();
				if(pane instanceof LGAbsTimeAxis)
				{
					LGAbsTimeAxis timeAxis = (LGAbsTimeAxis)pane;
					timeAxis.mTempStatsRect = null;
					timeAxis.setStatsFlag(false);
				}
			}
			// The start and end are clamped to the series span. If the start is 5 s before
			// seriesMinMillis, the start time spinner is reset to the series minimum and minValue
			// becomes that minimum; the end is handled the same way against the maximum.
			double minValue = ULGHelp.DateTimeToDoubleMillis(getLeftValue(), getAxisTimeZone());
			double maxValue = ULGHelp.DateTimeToDoubleMillis(getRightValue(), getAxisTimeZone());
			if(minValue < seriesMinMillis)
			{
				String tzid = ((LGAbsTimeAxis)axis).GetTimeZoneID();
				startTimeSpinner.getModel().setValue(new Date(ULGHelp.DoubleMillisToDateTime(seriesMinMillis, tzid).getTimeInMillis()));
				minValue = seriesMinMillis;
			}
			if(maxValue > seriesMaxMillis)
			{
				String tzid = ((LGAbsTimeAxis)axis).GetTimeZoneID();
				endTimeSpinner.getModel().setValue(new Date(ULGHelp.DoubleMillisToDateTime(seriesMaxMillis, tzid).getTimeInMillis()));
				maxValue = seriesMaxMillis;
			}
			// The clamped range is stored on the axis before the stats pane is shown for it.
			axis.setMinStats(minValue);
			axis.setMaxStats(maxValue);
			plotControl.plotManager.showStatsPane((LGAbsTimeAxis)axis);
		}

		// Written whether stats are on or off; turning stats off clears only this axis.
		axis.setStatsFlag(statsCheckBox.isSelected());

		// Redraws the plot with every change applied; every path that finishes returns true.
		plotControl.REFRESH();
		return true;
	}

}
