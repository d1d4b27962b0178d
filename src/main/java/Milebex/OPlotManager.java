/*
 * Runs the plot window: a lazily built frame with one tab per PlotControl, a details tree on the
 * left, a points table with a strip of statistics boxes under it, a tool bar and a status line.
 * Plots arrive two ways: addPlotControl turns the chosen channels and event types of an ODataSet
 * into series on a PlotControl's view, and openPlotView reads a serialized view back from a
 * project file; both end in showPlotControl, which adds and selects the tab. Selecting a tab runs
 * focusedPlotChanged, which rebuilds the tree, the statistics strip and the grid menu checks from
 * the plot in front, so most actions here act only on that plot. Each plot carries its own state
 * (its JTable, its column ids and a client property for the statistics strip), while the chosen
 * tool is shared and pushed to every open plot.
 */
package Milebex;

import Graphing.LGAbsTimeAxis;
import Graphing.LGAxis;
import Graphing.LGLabel;
import Graphing.LGLegend;
import Graphing.LGPane;
import Graphing.LGSeries;
import Graphing.LGTitle;
import Graphing.LGValueAxis;
import Graphing.LGView;
import Graphing.PlotControl;
import Graphing.ULGGraphMaker;
import Graphing.ULGHelp;
import Graphing.ULGMarker;

import RalreVan.OChannel;
import RalreVan.ODataSet;
import RalreVan.OEvent;
import RalreVan.OLogger;
import RalreVan.OMeasurement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Keeps the plot window: a tab per PlotControl, the details tree beside it, the points table and
 * statistics below it, and a status line. It builds a plot from a data set (or from a saved plot
 * view), and the plots and their dialogs reach each other through it.
 */
public class OPlotManager
{
    /** Name of the hidden value axis the event series share. */
    public static final String EVENT_AXIS = "Event";
    /**
     * Client property key stored on each PlotControl; Boolean.TRUE there means the statistics
     * strip was asked for on that plot, and isShowingStatsPane reads it back per tab.
     */
    static final String STATS_SHOWING = "statsShowing";
    /** Tool keys in the order of the tool bar's buttons. */
    static final int[] TOOL_KEYS = { KeyEvent.VK_A, KeyEvent.VK_Z, KeyEvent.VK_H, KeyEvent.VK_C, KeyEvent.VK_S };
    /**
     * Button labels, index for index with TOOL_KEYS; currentTool and toolButtons use the same
     * indices.
     */
    static final String[] TOOL_NAMES = { "Pointer", "Zoom", "Hand", "Cross-hair", "Statistics" };

    /**
     * The main window: parent of the dialogs here and the source of date formats, the unit
     * preference, the preferences and the recent-file list.
     */
    MilebexFrame frame;
    /** Series copied with Copy, for Paste into another plot. */
    public ArrayList m_copiedSeries = new ArrayList();
    public PrintRequestAttributeSet m_printAttributes = new HashPrintRequestAttributeSet();
    /** Slides the points table into view when the plot window first shows. */
    Timer dividerTimer;

    /**
     * Made by createPlotContainer on first show, together with splitPane, dividerPane and
     * pointsScrollPane, so all four are null until then; the methods that touch pointsScrollPane
     * check for null.
     */
    JFrame plotContainer;
    JTabbedPane plotTabs = new JTabbedPane();
    JTree detailsTree = new JTree(new DefaultMutableTreeNode("Details"));
    JTable pointsTable = new JTable();
    /**
     * Null layout: resizeStatsButtons gives each box explicit bounds so it sits under its table
     * column.
     */
    JPanel statsPanel = new JPanel(null);
    /**
     * Status line at the bottom of the plot window.
     */
    JLabel labelText = new JLabel("Ready.");
    JSplitPane splitPane;
    JSplitPane dividerPane;
    JScrollPane pointsScrollPane;
    /**
     * Entries are made by createPlotContainer and are null before it runs, which updateToolButtons
     * allows for.
     */
    JToggleButton[] toolButtons = new JToggleButton[TOOL_KEYS.length];
    /** Index in TOOL_KEYS of the tool the plots use; the pointer at first. */
    int currentTool = 0;
    /** Grid line items of the Plot menu, kept in step with the axes of the plot in front. */
    public JCheckBoxMenuItem horizontalGridItem = new JCheckBoxMenuItem("Horizontal Grid Lines");
    public JCheckBoxMenuItem verticalGridItem = new JCheckBoxMenuItem("Vertical Grid Lines");

    public OPlotManager(MilebexFrame frame)
    {
        this.frame = frame;
        // Both items act on the plot in front only; setGridStatesFromAxes sets their checks with
        // setSelected, which fires no ActionEvent, so syncing them never calls setGridLines back.
        horizontalGridItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                setGridLines(true, horizontalGridItem.isSelected());
            }
        });
        verticalGridItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                setGridLines(false, verticalGridItem.isSelected());
            }
        });
    }

    /** The main window. */
    public MilebexFrame getParent()
    {
        return frame;
    }

    public SimpleDateFormat getDateFormat(int style)
    {
        return frame.getDateFormat(style);
    }

    // =========================================================================
    // Plot window
    // =========================================================================

    void createPlotContainer()
    {
        plotContainer = new JFrame("Plots - " + Milebex.getApplicationName());
        // Closing the window only hides it, so its tabs and plots survive and
        // setPlotContainerVisible(true) shows them again.
        plotContainer.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        detailsTree.setCellRenderer(new DetailsRenderer(this, null, null, null, null, null, null, null, null, null));
        pointsScrollPane = new JScrollPane(pointsTable);
        // Hidden until a plot has a statistics interval and the strip was asked for;
        // regenerateStatsPane decides later.
        statsPanel.setVisible(false);
        JPanel lowerPanel = new JPanel(new BorderLayout());
        lowerPanel.add(pointsScrollPane, BorderLayout.CENTER);
        lowerPanel.add(statsPanel, BorderLayout.SOUTH);
        // Plots on top, the table and statistics strip below; the next split puts the details tree
        // to the left of both.
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, plotTabs, lowerPanel);
        dividerPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(detailsTree), splitPane);
        // 220 pixels of width for the details tree.
        dividerPane.setDividerLocation(220);

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        // One toggle button per tool key; index i here is the same index currentTool later stores.
        for (int i = 0; i < TOOL_KEYS.length; i++)
        {
            // Copied to a final local so each listener keeps its own key rather than the loop
            // variable.
            final int key = TOOL_KEYS[i];
            toolButtons[i] = new JToggleButton(TOOL_NAMES[i]);
            toolButtons[i].setFocusable(false);
            toolButtons[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    selectPlotTool(key);
                }
            });
            // the statistics tool is not part of the lite version
            if (key != KeyEvent.VK_S || !Milebex.isLiteVersion())
                toolBar.add(toolButtons[i]);
        }
        // Presses the button of the current tool, which is the pointer at first.
        updateToolButtons();

        plotContainer.getContentPane().add(toolBar, BorderLayout.NORTH);
        plotContainer.getContentPane().add(dividerPane, BorderLayout.CENTER);
        plotContainer.getContentPane().add(labelText, BorderLayout.SOUTH);
        plotContainer.setSize(new Dimension(1000, 720));
        OSwingUtilities.centerWindow(plotContainer);

        // Any change of the selected tab (adding, removing or clicking) refreshes the panes for
        // the new front plot.
        plotTabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e)
            {
                focusedPlotChanged();
            }
        });
        // Horizontal scrolling of the table moves the statistics boxes with their columns, but
        // only while the front plot's strip is showing.
        pointsScrollPane.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e)
            {
                if (getFocusedIndex() != -1 && isShowingStatsPane(getFocusedIndex()))
                    resizeStatsButtons();
            }
        });

        // Final divider location, in pixels from the top of splitPane, that the slide stops at,
        // uncovering the points table.
        final int dividerLimit = 450;
        // Final local copies so the anonymous timer listener below can reach the panes.
        final JSplitPane splitPane = this.splitPane;
        final JSplitPane dividerPane = this.dividerPane;
        final JScrollPane scrollPane = this.pointsScrollPane;
        // Ticks every 20 ms; it is started only in setPlotContainerVisible, on the first show, so
        // the slide runs once per window.
        dividerTimer = new Timer(20, new ActionListener() {
            int resetLocation = dividerLimit;
            float speed = 1.2f;
            // Zero means no tick has run yet.
            double lastTime = 0.0f;

            // Slides the divider toward resetLocation at a speed proportional to elapsed time
            public final void actionPerformed(ActionEvent e) {
                // Despite the name, this is the current wall-clock time in milliseconds.
                double elapsedTime = System.currentTimeMillis();
                // On the first tick pretends 1 ms passed, so the first move is (int)(1.2 * 1) = 1
                // pixel rather than a jump computed from the epoch.
                if( lastTime == 0.0 ) lastTime = elapsedTime - 1.0;

                // Moves up by speed times the elapsed milliseconds: a 20 ms tick moves (int)(1.2 *
                // 20) = 24 pixels, so sliding from a 720-pixel window height to 450 takes about a
                // dozen ticks.
                int newLocation = splitPane.getDividerLocation() - (int)(speed*(elapsedTime - lastTime));
                // Keeps sliding while the new spot is still below the limit; lastTime advances
                // only on a move.
                if (newLocation > resetLocation) {
                    splitPane.setDividerLocation(newLocation);
                    lastTime = elapsedTime;
                } else {
                    // Last tick: the timer is stopped first, then the divider is pinned at exactly
                    // 450, undoing any overshoot of the final step.
                    dividerTimer.stop();
                    splitPane.setDividerLocation(resetLocation);
                    // These two listeners are attached once, when the slide ends: moving the
                    // tree's divider or scrolling the table vertically re-lays the statistics
                    // boxes while the front plot's strip is showing.
                    dividerPane.addPropertyChangeListener(new PropertyChangeListener() {
                        public final void propertyChange(PropertyChangeEvent e) {
                            if (getFocusedIndex() != -1 &&
                                e.getPropertyName().equals("dividerLocation") &&
                                isShowingStatsPane(getFocusedIndex()))
                                resizeStatsButtons();
                        }
                    });
                    scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
                        public final void adjustmentValueChanged(AdjustmentEvent e) {
                            if (getFocusedIndex() != -1 &&
                                isShowingStatsPane(getFocusedIndex()))
                                resizeStatsButtons();
                        }
                    });
                }
            }
        });
    }

    public void setPlotContainerVisible(boolean bVisible)
    {
        // First show builds the window; asking to hide a window that was never built does nothing.
        if (plotContainer == null)
        {
            if (!bVisible)
                return;
            createPlotContainer();
            plotContainer.setVisible(true);
            // The divider starts at the window's full height, which hides the table, and the timer
            // then slides it up to 450.
            splitPane.setDividerLocation(plotContainer.getHeight());
            dividerTimer.start();
            return;
        }
        // Once built, later calls just show or hide it; showing also raises it above other
        // windows.
        plotContainer.setVisible(bVisible);
        if (bVisible)
            plotContainer.toFront();
    }

    public void updateLabelText(String text)
    {
        labelText.setText(text);
    }

    /** Index of the plot in front, or -1 when there is none. */
    public int getFocusedIndex()
    {
        // JTabbedPane gives -1 when there are no tabs.
        return plotTabs.getSelectedIndex();
    }

    public PlotControl getFocusedPlotControl()
    {
        int i = getFocusedIndex();
        // Casts the tab to PlotControl; showPlotControl adds each tab with a PlotControl as its
        // component.
        return (i == -1) ? null : (PlotControl) plotTabs.getComponentAt(i);
    }

    /** The plot whose view this is (the plot in front when none is). */
    PlotControl plotControlOf(LGView view)
    {
        // Compares views by identity, tab by tab.
        for (int i = 0; i < plotTabs.getTabCount(); i++)
        {
            PlotControl pc = (PlotControl) plotTabs.getComponentAt(i);
            if (pc.plotViewState.view == view)
                return pc;
        }
        // A view found in no tab is treated as the front plot's; with no tabs at all this is null.
        return getFocusedPlotControl();
    }

    /** Shows the points table, details, statistics and grid states of the plot now in front. */
    void focusedPlotChanged()
    {
        PlotControl pc = getFocusedPlotControl();
        // No plot left: the empty shared table goes back into the viewport, the tree is emptied
        // and the strip hidden; the grid items keep their last checks.
        if (pc == null)
        {
            if (pointsScrollPane != null)
                pointsScrollPane.setViewportView(pointsTable);
            regenerateDetailsNodes(new ArrayList());
            statsPanel.setVisible(false);
            return;
        }
        // Each plot owns its JTable, so switching plots swaps which table the viewport shows; a
        // plot with no table yet leaves the viewport as it is.
        if (pointsScrollPane != null && pc.getTable() != null)
            pointsScrollPane.setViewportView(pc.getTable());
        regenerateDetailsNodes(pc.plotViewState.view.GetSeriesGroup().getAllSeries());
        regenerateStatsPane(pc);
        setGridStatesFromAxes(pc.plotViewState.view);
    }

    // =========================================================================
    // Making plots
    // =========================================================================

    /**
     * Plots a data set in a new tab. Without parameters the plot setup window asks for them,
     * unless bPlotAll, which plots every logged channel in the preferred units and the event
     * types the preferences show. tempFile is the unsaved data file the plot refers to (type as
     * in PlotControl.setTempFileNameType). False when nothing was plotted.
     */
    public boolean addPlotControl(final ODataSet dataSet, final OPlotParameters parameters, final String plotName,
            final String tempFile, final int tempFileType, final boolean bPlotAll)
    {
        // Callers off the event thread rerun this on it and wait; the one-element array carries
        // the result out of the anonymous Runnable, and stays false if invokeAndWait throws.
        if (!SwingUtilities.isEventDispatchThread())
        {
            final boolean[] result = new boolean[1];
            try
            {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run()
                    {
                        result[0] = addPlotControl(dataSet, parameters, plotName, tempFile, tempFileType, bPlotAll);
                    }
                });
            }
            catch (Exception e)
            {
                OSwingUtilities.printStackTrace(e, frame.getOnsetSystem());
            }
            return result[0];
        }
        if (dataSet == null)
            return false;
        // Parameters come from the caller first, then from the defaults when bPlotAll, and only
        // then from the setup dialog.
        OPlotParameters chosen = parameters;
        if (chosen == null && bPlotAll)
            chosen = getDefaultPlotParameters(dataSet);
        if (chosen == null)
        {
            try
            {
                OPlotDialog plotDialog = new OPlotDialog(frame, "Plot Setup", true);
                plotDialog.initComponents();
                plotDialog.pack();
                OSwingUtilities.centerWindow(plotDialog);
                plotDialog.setVisible(true);
                // Cancelling the setup dialog plots nothing and returns false.
                if (!plotDialog.getOKClicked())
                    return false;
                chosen = plotDialog.getOPlotParameters();
            }
            catch (Exception e)
            {
                OSwingUtilities.printStackTrace(e, frame.getOnsetSystem());
                return false;
            }
        }
        PlotControl plotControl = new PlotControl(this);
        plotControl.setOPlotParameters(chosen);
        plotControl.setTempFileName(tempFile);
        plotControl.setTempFileNameType(tempFileType);
        plotControl.setPlotDescription(plotName);
        // The plot records the unit preference in force when it was made.
        plotControl.m_bUSUnits = frame.getUnitsPreference();
        String title = plotTitle(dataSet, plotName);
        // The details lines name tempFile when there is one, else plotName; a plot that produced
        // no series is dropped here and never becomes a tab.
        if (buildPlotView(plotControl, dataSet, chosen, title, (tempFile != null) ? tempFile : plotName) == 0)
            return false;
        // The tab shows only the file name, e.g. "/data/run1.csv" gives "run1.csv".
        showPlotControl(plotControl, shortName(plotName));
        return true;
    }

    /**
     * What plotting everything means: each enabled real channel in the units the preferences
     * prefer, the event types when the preferences show events, the data set's own GMT offset.
     */
    OPlotParameters getDefaultPlotParameters(ODataSet dataSet)
    {
        ArrayList channels = dataSet.getChannels();
        boolean usUnits = frame.getUnitsPreference();
        boolean[] selected = new boolean[channels.size()];
        int[] units = new int[channels.size()];
        for (int i = 0; i < channels.size(); i++)
        {
            OChannel ch = (OChannel) channels.get(i);
            // A channel is picked only when it is both enabled and real.
            selected[i] = ch.isEnabled() && ch.isReal();
            // Each channel's preferred unit for the current unit preference, picked whether or not
            // the channel is selected.
            units[i] = usUnits ? ch.getPrefUSUnitIndex() : ch.getPrefSIUnitIndex();
        }
        ArrayList types = new ArrayList();
        ArrayList events = dataSet.getEvents();
        // Collects the distinct event types in order of first appearance: events of types 5, 2, 5
        // give [5, 2].
        for (int i = 0; i < events.size(); i++)
        {
            Integer type = new Integer(((OEvent) events.get(i)).getEventType());
            if (!types.contains(type))
                types.add(type);
        }
        // One flag per distinct type, all set to the same preference value, so either every event
        // type is plotted or none is.
        boolean[] eventTypes = new boolean[types.size()];
        Arrays.fill(eventTypes, frame.getPreferences().getBoolean("show_events", PreferencesDialog.bSHOW_EVENTS));
        return new OPlotParameters(true, selected, eventTypes, units, 0, dataSet.getTZOffset(), types);
    }

    /** The title of a new plot: the launch description, else the plot's name. */
    static String plotTitle(ODataSet dataSet, String plotName)
    {
        OLogger logger = dataSet.getLogger();
        String description = (logger == null) ? null : logger.getLaunchParameters().getLaunchDescription();
        // A missing logger or a description of only spaces falls back to the plot's short name.
        if (description != null && description.trim().length() > 0)
            return description;
        return shortName(plotName);
    }

    /** The file name of a path, e.g. for a tab. */
    static String shortName(String name)
    {
        // A null name gives "Untitled"; otherwise File.getName drops the directories.
        if (name == null)
            return "Untitled";
        return new File(name).getName();
    }

    /**
     * Puts the chosen channels and event types of the data set into the plot's view: legend and
     * title, one series per channel (times from the channel's first sample time plus its time
     * array, or its logging intervals; values in the chosen units), a series per event type on
     * the hidden event axis, then fits the axes. Returns the number of series.
     */
    int buildPlotView(PlotControl pc, ODataSet dataSet, OPlotParameters p, String title, String dataFile)
    {
        LGView view = pc.plotViewState.view;
        ULGGraphMaker.AddLegendAndTitle(view, title);
        // The first sample time of the data set gives both the zone id and the GMT offset shared
        // by every series of the plot.
        java.util.Calendar first = dataSet.getFirstSampleTime();
        String tzID = ULGHelp.getCustomTimeZoneID(first);
        // Offset at that instant in minutes: milliseconds divided by 60000, e.g. -18,000,000 ms
        // (five hours west of GMT) gives -300.
        int gmtMins = first.getTimeZone().getOffset(first.getTimeInMillis()) / 60000;
        // Built once and shared by every series of this plot.
        String[] details = detailLines(dataSet, dataFile);

        ArrayList channels = dataSet.getChannels();
        boolean[] selected = p.getSelectedChannels();
        int[] units = p.getSelectedUnits();
        int count = 0;
        // Stops at the shorter of the channel list and the flags, so a short flags array leaves
        // the later channels out.
        for (int i = 0; i < channels.size() && i < selected.length; i++)
        {
            if (!selected[i])
                continue;
            OChannel ch = (OChannel) channels.get(i);
            // Falls back to the channel's current unit when no unit was chosen for it.
            int unit = (units != null && i < units.length) ? units[i] : ch.getUnitIndex();
            // Only channels that yield a series are counted; channels without samples add nothing.
            if (addChannelSeries(view, ch, unit, tzID, gmtMins, details) != null)
                count++;
        }

        boolean[] eventTypes = p.getSelectedEventTypes();
        ArrayList allTypes = p.getAllEventTypes();
        ArrayList events = dataSet.getEvents();
        int row = 0;
        // Stops at the shorter of the flags and the type list; if either is null no event series
        // is made.
        for (int k = 0; eventTypes != null && allTypes != null && k < eventTypes.length && k < allTypes.size(); k++)
        {
            if (!eventTypes[k])
                continue;
            int type = ((Integer) allTypes.get(k)).intValue();
            ArrayList times = new ArrayList();
            String name = null;
            // Scans all events once per chosen type.
            for (int i = 0; i < events.size(); i++)
            {
                OEvent ev = (OEvent) events.get(i);
                if (ev.getEventType() != type)
                    continue;
                // The series takes the description of its first event, else "Event <type>" below.
                if (name == null)
                    name = ev.getDescription();
                times.add(new Double(ev.getDateTime().getTimeInMillis()));
            }
            // A chosen type with no events makes no series and uses no row.
            if (times.size() == 0)
                continue;
            double[] t = new double[times.size()];
            for (int i = 0; i < t.length; i++)
                t[i] = ((Double) times.get(i)).doubleValue();
            // Sorted ascending, since the points table walks each series' times forward.
            Arrays.sort(t);
            // Each event series is a flat line: the first sits at 1, the next at 0, then -1, and
            // so on.
            double[] v = new double[t.length];
            // one row per event series, stacked up from the bottom of the plot
            Arrays.fill(v, 1 - row++);
            LGSeries s = ULGGraphMaker.AddSeriesToView(view, (name == null) ? "Event " + type : name, EVENT_AXIS, t, v, tzID);
            s.setUnitName("");
            // Special case 3 marks an event series; the details text, the points table and the
            // statistics strip all test this flag.
            s.SetSpecialCase(3, true);
            HOBOSeriesX meta = new HOBOSeriesX();
            meta.setSDesc(s.getName());
            meta.setEvent(true);
            meta.setID(OChannel.CHAN_TYPE_EVENT);
            meta.setGMTMinsUser(gmtMins);
            meta.setDetails(details);
            s.m_HOBOseries = meta;
            count++;
        }
        // The event axis is set up only when at least one event series was made.
        if (row > 0)
        {
            // Finds the axis named EVENT_AXIS that the event series were put on.
            LGAxis eventAxis = view.FindAxisType(EVENT_AXIS, (short) 1, false, 0);
            double[] bounds = new double[2];
            view.SemiSmartPickNamedEventBounds(bounds);
            // Hidden from view; its bounds are set while it is unlocked and the lock is put back
            // afterwards.
            eventAxis.mHidden = true;
            eventAxis.setLocked(false);
            eventAxis.SetRealBounds(bounds[0], bounds[1]);
            eventAxis.setLocked(true);
        }
        // fits the state series' own axes and every other axis to its data
        pc.rescaleAllStateSeries();
        return count;
    }

    /** Lines describing where a data set came from, for the details tree. */
    static String[] detailLines(ODataSet dataSet, String dataFile)
    {
        ArrayList lines = new ArrayList();
        OLogger logger = dataSet.getLogger();
        // Without a logger only the data file line can appear.
        if (logger != null)
        {
            // Only non-empty fields make lines: a logger with a serial number but no product name
            // gives just the "Serial Number: ..." line (plus the others that apply).
            if (logger.getProductName() != null && logger.getProductName().length() > 0)
                lines.add("Logger: " + logger.getProductName());
            if (logger.getSerialNumber() != null && logger.getSerialNumber().length() > 0)
                lines.add("Serial Number: " + logger.getSerialNumber());
            String description = logger.getLaunchParameters().getLaunchDescription();
            if (description != null && description.length() > 0)
                lines.add("Launch Name: " + description);
        }
        if (dataFile != null)
            lines.add("Data file: " + dataFile);
        return (String[]) lines.toArray(new String[lines.size()]);
    }

    /**
     * Adds the series of one channel in the given unit; null when the channel holds no samples.
     */
    LGSeries addChannelSeries(LGView view, OChannel ch, int unitIndex, String tzID, int gmtMins, String[] details)
    {
        // Works on a converted copy, so the data set's channel keeps its units.
        OChannel c = channelInUnits(ch, unitIndex);
        double[] data = c.getSensorData();
        if (data == null)
            return null;
        // Takes the smaller of the sample count and the array length: 100 samples in a 120-slot
        // array give 100 points.
        int n = Math.min(c.getSampleCount(), data.length);
        if (n <= 0)
            return null;
        double[] v = new double[n];
        System.arraycopy(data, 0, v, 0, n);
        double[] t = channelTimes(c, n);
        // State channels go on an axis named "" with no unit options and carry their low and high
        // descriptions as state names.
        boolean state = ch.getChanIdentifier() == OChannel.CHAN_TYPE_STATE;
        // The third argument names the value axis: the unit for value channels, "" for state
        // channels and EVENT_AXIS for the event series above.
        LGSeries s = ULGGraphMaker.AddSeriesToView(view, ch.getShortDescription(), state ? "" : c.getCurrentUnit(), t, v, tzID);
        if (state)
        {
            s.SetSpecialCase(0, true);
            s.stateNames = new String[] { ch.getChannelLowDescription(), ch.getChannelHighDescription() };
            // Counts the view's state series.
            view.mNumStateSeries++;
        }
        else
            s.SetUnitOptions(c.getUnitOptions(), c.getUnitIndex());
        HOBOSeriesX meta = new HOBOSeriesX();
        meta.setSDesc(ch.getShortDescription());
        // The measurement's class name, or "" when the channel has none.
        meta.setOMName(ch.getMeasurementObj() == null ? "" : ch.getMeasurementObj().getClass().getName());
        meta.setValPatt(valuePattern(c));
        meta.setLocation(ch.getLocation());
        meta.setGMTMinsUser(gmtMins);
        meta.setID(ch.getChanIdentifier());
        meta.setDetails(details);
        // The metadata keeps the converted copy; changeUnitsInSeries converts from it again later.
        meta.setChannel(c);
        s.m_HOBOseries = meta;
        return s;
    }

    static String valuePattern(OChannel c)
    {
        try
        {
            // getValuePattern can throw; null then makes valueFormat use its plain "0.###"
            // pattern.
            return c.getValuePattern();
        }
        catch (Exception e)
        {
            // a channel without a measurement has no pattern
            return null;
        }
    }

    /**
     * A copy of the channel with its values in the given unit and a measurement of its own, so the
     * channel itself (and its data set) keeps its units.
     */
    static OChannel channelInUnits(OChannel ch, int unitIndex)
    {
        OChannel c = (OChannel) ch.clone();
        OMeasurement m = ch.getMeasurementObj();
        // Channels with no measurement or no data, and event channels, come back as a plain clone
        // with no conversion.
        if (m == null || ch.getSensorData() == null || ch.getChanIdentifier() == OChannel.CHAN_TYPE_EVENT)
            return c;
        // Given its own measurement before any conversion, so converting the copy leaves the
        // original's measurement alone.
        c.setObjMeasurement((OMeasurement) m.clone());
        // No conversion for an index out of range, such as -1, or for the unit already current.
        if (unitIndex < 0 || unitIndex >= m.getUnitOptions().length || unitIndex == m.getUnitIndex())
            return c;
        // Returns whatever convertToUnits gives, which is not necessarily c itself.
        return c.convertToUnits(unitIndex);
    }

    /**
     * The times of a channel's first n samples in epoch milliseconds: its first sample time plus
     * the offsets of its time array when it has one for every sample, else stepped by its logging
     * intervals (each interval item for its number of samples, the last one for the rest).
     */
    static double[] channelTimes(OChannel c, int n)
    {
        double first = c.getFirstSampleTime().getTimeInMillis();
        double[] t = new double[n];
        double[] offsets = c.getTimeArray();
        // The time array is used only when it covers every sample: 99 offsets for 100 samples fall
        // back to interval stepping.
        if (offsets != null && offsets.length >= n)
        {
            for (int i = 0; i < n; i++)
                t[i] = first + offsets[i];
            return t;
        }
        // Interval stepping: item is the current interval entry, left the samples still to log in
        // it, step its interval in seconds.
        int item = 0;
        int left = c.getIntervalSamples(0);
        double step = c.getLogIntervalSeconds(0);
        // When the first interval is not positive the logger's logging interval is used as the
        // step instead.
        if (step <= 0 && c.getOLogger() != null)
            step = c.getOLogger().getLoggingInterval();
        double time = first;
        for (int i = 0; i < n; i++)
        {
            t[i] = time;
            // Counts down the samples of the current entry and, when they run out and the next
            // entry has a positive interval, switches to it; e.g. 3 samples at 60 s then 300 s
            // give T, T+60 s, T+120 s, T+420 s. Otherwise the current step goes on for the rest,
            // and a count that starts at 0 keeps the first step throughout.
            if (left > 0 && --left == 0 && c.getLogIntervalSeconds(item + 1) > 0)
            {
                item++;
                step = c.getLogIntervalSeconds(item);
                left = c.getIntervalSamples(item);
            }
            // Seconds to milliseconds.
            time += step * 1000.0;
        }
        return t;
    }

    /** Adds the plot as a tab of the plot window and brings it to the front. */
    void showPlotControl(PlotControl pc, String tabName)
    {
        // Makes sure the window and its panes exist before the table is built and the tab is
        // added.
        setPlotContainerVisible(true);
        pc.setPlotContainer(plotTabs);
        pc.setPopupMenu(true);
        // A new plot starts with the tool shared by all plots.
        pc.SetPlotTool(toolOf(TOOL_KEYS[currentToolIndex()]));
        // The table is built before the tab is added, because adding and selecting the tab run
        // focusedPlotChanged, which puts pc.getTable() into the viewport.
        regeneratePointsTable(pc.plotViewState.view.GetSeriesGroup().getAllSeries(), pc);
        plotTabs.addTab(tabName, pc);
        plotTabs.setSelectedComponent(pc);
        focusedPlotChanged();
        pc.REFRESH();
        updateLabelText("Ready.");
    }

    /** Closes the plot in front. */
    public void closeFocusedPlot()
    {
        int i = getFocusedIndex();
        if (i != -1)
            plotTabs.removeTabAt(i);
        // After the removal the panes follow the new front plot, or show the empty state when no
        // tab is left.
        focusedPlotChanged();
    }

    // =========================================================================
    // Saved plot views (project files)
    // =========================================================================

    /**
     * The plot's view as it is saved: each series first gets a description of its own that holds
     * its name, units and look as shown now.
     */
    public HOBOViewX createViewX(PlotControl pc)
    {
        // the title's font is read, so every pane gets its font even if the plot was never drawn
        java.awt.Graphics2D g = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics();
        // Runs before the series are captured, on a throwaway 1x1 image that is disposed right
        // after.
        pc.plotViewState.view.SetGraphics(g);
        g.dispose();
        ArrayList list = pc.plotViewState.view.GetSeriesGroup().getAllSeries();
        for (int i = 0; i < list.size(); i++)
        {
            LGSeries s = (LGSeries) list.get(i);
            // Each series gets a new metadata object, made from its old one and filled by
            // captureSeries with its present look; it stays on the live series, not only on the
            // saved copy.
            HOBOSeriesX meta = new HOBOSeriesX(s.m_HOBOseries);
            meta.captureSeries(s);
            s.m_HOBOseries = meta;
        }
        // The PlotControl builds the saved view from the series prepared above.
        return pc.createHOBOViewX();
    }

    /** Writes the plot's view to a project file. */
    public void savePlotView(PlotControl pc, File file) throws IOException
    {
        HOBOViewX viewX = createViewX(pc);
        // One object per file; closing the object stream in finally also closes the file stream
        // under it, even when writeObject fails.
        ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        try
        {
            out.writeObject(viewX);
        }
        finally
        {
            out.close();
        }
    }

    /** Plot > Save Project: saves the plot in front as a project file the user names. */
    public void savePlotProject()
    {
        // Nothing to save without a plot in front; the user is told so.
        PlotControl pc = getFocusedPlotControl();
        if (pc == null)
        {
            JOptionPane.showMessageDialog(frame, "There is no plot to save.", "Save Project", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Proposes the plot's file name without extension, with '*' removed, plus ".hproj":
        // "run1.csv" gives "run1.hproj".
        String path = OSwingUtilities.saveFile(frame, OSwingUtilities.getDefaultDataDirectory(frame),
                stripExtension(shortName(pc.getPlotDescription())).replace("*", "") + ".hproj", "hproj", false);
        // A null path means the user cancelled.
        if (path == null)
            return;
        // Adds ".hproj" unless the path already ends with it in any case: "Trial" gives
        // "Trial.hproj", "Trial.HPROJ" stays.
        File file = new File(path.toLowerCase().endsWith(".hproj") ? path : path + ".hproj");
        try
        {
            savePlotView(pc, file);
            // The recent-file list gets the project only after a successful write.
            frame.addRecentFile(file.getPath());
            updateLabelText("Project saved: " + file.getPath());
        }
        catch (IOException e)
        {
            // Failures are reported to the user and not rethrown.
            OSwingUtilities.printStackTrace(e, frame.getOnsetSystem());
            JOptionPane.showMessageDialog(frame, "Error saving " + file.getName() + ":\n" + e.getMessage(), "Save Project",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    static String stripExtension(String name)
    {
        // Cuts at the last dot only when it is not the first character: "a.b.csv" gives "a.b",
        // while ".profile" and "name" stay as they are.
        return (name.lastIndexOf('.') > 0) ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /** Opens a project file as a new plot; false (after a message) when it cannot be read. */
    public boolean openPlotView(String path)
    {
        HOBOViewX viewX;
        try
        {
            FileInputStream fileIn = new FileInputStream(path);
            try
            {
                // ObjectInputStream calls resolveClass for each class description in the stream
                // before it makes any object of that class.
                ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(fileIn))
                {
                    // Only the classes a project file is made of are read; any other class in the
                    // file is refused before an object of it is made.
                    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                    {
                        // Strips array notation so arrays of allowed types pass:
                        // "[Ljava.lang.String;" gives "java.lang.String" and "[[D" gives "D".
                        String name = desc.getName().replaceFirst("^\\[+L?", "").replace(";", "");
                        // Allowed: the saved view class with its AxisX and LabelX nested classes,
                        // the saved series class, ArrayList, String and the primitive type codes.
                        if (!name.matches("Milebex\\.HOBO(ViewX(\\$AxisX|\\$LabelX)?|SeriesX)|java\\.util\\.ArrayList|java\\.lang\\.String|[ZBCSIJFD]"))
                            throw new InvalidClassException(desc.getName(), "not part of a project file");
                        return super.resolveClass(desc);
                    }
                };
                // A file whose top object is some other allowed type fails the cast, which the
                // catch below handles like any read error.
                viewX = (HOBOViewX) in.readObject();
            }
            finally
            {
                // The file is closed whether or not reading succeeded.
                fileIn.close();
            }
        }
        catch (Exception e)
        {
            // Any failure prints the trace, shows a message and returns false without adding a
            // tab.
            OSwingUtilities.printStackTrace(e, frame.getOnsetSystem());
            JOptionPane.showMessageDialog(frame, "The file " + shortName(path) + " is not a readable project file.",
                    "Open Project", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        addPlotView(viewX, path);
        return true;
    }

    /** Shows a saved view as a new plot. */
    public PlotControl addPlotView(HOBOViewX viewX, String path)
    {
        PlotControl pc = new PlotControl(this);
        // The path becomes the plot's description, so Save Project later proposes the same file
        // name.
        pc.setPlotDescription(path);
        pc.m_bUSUnits = frame.getUnitsPreference();
        // The saved view fills the new plot's view before the tab is added, so showPlotControl
        // sees its series.
        viewX.buildView(pc);
        showPlotControl(pc, shortName(path));
        return pc;
    }

    // =========================================================================
    // Plot actions (Plot menu and tool bar)
    // =========================================================================

    /** Chooses the tool of the plots by its key: A pointer, Z zoom, H hand, C cross-hair, S statistics. */
    public void selectPlotTool(int keyCode)
    {
        // the statistics tool is not part of the lite version
        if (keyCode == KeyEvent.VK_S && Milebex.isLiteVersion())
            return;
        // E.g. VK_H maps to tool 1, found at index 2 of TOOL_KEYS, so currentTool becomes 2 and
        // the Hand button is pressed; an unknown key maps to 3, the pointer's tool, giving index
        // 0.
        int tool = toolOf(keyCode);
        for (int i = 0; i < TOOL_KEYS.length; i++)
        {
            if (toolOf(TOOL_KEYS[i]) == tool)
                currentTool = i;
        }
        // Every open plot gets the tool, not just the one in front.
        for (int i = 0; i < plotTabs.getTabCount(); i++)
            ((PlotControl) plotTabs.getComponentAt(i)).SetPlotTool(tool);
        updateToolButtons();
    }

    /**
     * Tool numbers passed to PlotControl.SetPlotTool: Z gives 0, H 1, C 2, S 5, and A or any other
     * key 3.
     */
    static int toolOf(int keyCode)
    {
        switch (keyCode)
        {
            case KeyEvent.VK_Z: return 0;
            case KeyEvent.VK_H: return 1;
            case KeyEvent.VK_C: return 2;
            case KeyEvent.VK_S: return 5;
            default: return 3;
        }
    }

    int currentToolIndex()
    {
        // An out-of-range currentTool falls back to 0, the pointer.
        return (currentTool >= 0 && currentTool < TOOL_KEYS.length) ? currentTool : 0;
    }

    void updateToolButtons()
    {
        // Only the current tool's button stays pressed, so the toggle buttons act as one group.
        for (int i = 0; i < toolButtons.length; i++)
        {
            if (toolButtons[i] != null)
                toolButtons[i].setSelected(i == currentToolIndex());
        }
    }

    /** The plot in front at full scale. */
    public void showFullScale()
    {
        PlotControl pc = getFocusedPlotControl();
        if (pc != null)
            pc.RestorePlot();
    }

    /** Adds a label where the mouse last was over the plot in front. */
    public void addLabel()
    {
        PlotControl pc = getFocusedPlotControl();
        if (pc != null)
            pc.addLabel();
    }

    /** Filters the series selected in the plot in front. */
    public void filterSelectedSeries()
    {
        PlotControl pc = getFocusedPlotControl();
        if (pc == null)
            return;
        // Only the first selected pane is checked, and it must be a series.
        if (!(pc.plotViewState.view.GetSelectedPaneAtIndex(0) instanceof LGSeries))
        {
            JOptionPane.showMessageDialog(plotContainer, "Select a series with the pointer tool first.", "Filter Series",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Hands over to the plot's own filter action.
        pc.filterSeriesMenuItemClicked(null, null);
    }

    public void copySeries()
    {
        PlotControl pc = getFocusedPlotControl();
        if (pc != null)
            pc.copySelectedSeries();
    }

    public void pasteSeries()
    {
        PlotControl pc = getFocusedPlotControl();
        if (pc != null)
        {
            // The status line is set before pasting.
            updateLabelText("Pasting series...");
            pc.pasteSeriesIfAvailable();
        }
    }

    /** Prints the plot in front through the print dialog. */
    public void printFocusedPlot()
    {
        PlotControl pc = getFocusedPlotControl();
        if (pc == null)
            return;
        PrinterJob job = PrinterJob.getPrinterJob();
        // The printer's default page, turned to landscape before the plot prints.
        PageFormat pf = job.defaultPage();
        pf.setOrientation(PageFormat.LANDSCAPE);
        pc.printPlot(pc, pf, job);
    }

    /** Shows or hides the horizontal (value axis) or vertical (time axis) grid lines of the plot in front. */
    void setGridLines(boolean horizontal, boolean on)
    {
        PlotControl pc = getFocusedPlotControl();
        if (pc == null)
            return;
        ArrayList panes = pc.plotViewState.view.getPanes();
        for (int i = 0; i < panes.size(); i++)
        {
            Object p = panes.get(i);
            // The hidden event axis never gets grid lines; value axes answer horizontal requests,
            // time axes vertical ones.
            if (horizontal && p instanceof LGValueAxis && !EVENT_AXIS.equals(((LGAxis) p).getName()))
                ((LGAxis) p).setGrid(on);
            else if (!horizontal && p instanceof LGAbsTimeAxis)
                ((LGAxis) p).setGrid(on);
        }
        // Repaints so the change shows at once.
        pc.REFRESH();
    }

    // =========================================================================
    // Dialogs
    // =========================================================================

    /** Opens the properties window of a pane of a plot. */
    public void PlotPropertiesDialog(LGPane pane, LGView view)
    {
        PlotControl pc = plotControlOf(view);
        // Nothing happens without a pane or a plot.
        if (pane == null || pc == null)
            return;
        // Axes get the axis dialog, labels the label dialog in edit mode (false means not adding a
        // new label), and any other pane the PaneFormatDialog below.
        if (pane instanceof LGAxis)
        {
            AxisFormatDialog dialog = new AxisFormatDialog((LGAxis) pane, view, frame, true, pc, false);
            dialog.pack();
            OSwingUtilities.centerWindow(dialog);
            dialog.setVisible(true);
        }
        else if (pane instanceof LGLabel)
        {
            createLabelDialog(false, pc, (LGLabel) pane).showWindow(false);
        }
        else
        {
            PaneFormatDialog dialog = new PaneFormatDialog(pane, pc);
            try
            {
                dialog.initComponents();
            }
            catch (Exception e)
            {
                // A dialog that fails to set up prints the trace and returns without showing
                // anything or refreshing.
                OSwingUtilities.printStackTrace(e, frame.getOnsetSystem());
                return;
            }
            dialog.pack();
            OSwingUtilities.centerWindow(dialog);
            dialog.setVisible(true);
        }
        // The tree shows only the front plot, so it is rebuilt only for that plot; the table
        // belongs to the plot, so it is rebuilt in any case.
        if (pc == getFocusedPlotControl())
            regenerateDetailsNodes(view.GetSeriesGroup().getAllSeries());
        regeneratePointsTable(view.GetSeriesGroup().getAllSeries(), pc);
    }

    public SeriesFilterDialog createFilterDialog(LGSeries series, boolean modal)
    {
        return new SeriesFilterDialog(frame, series, modal);
    }

    public LabelFormatDialog createLabelDialog(boolean addLabel, PlotControl plotControl, LGLabel label)
    {
        return new LabelFormatDialog(frame, addLabel, plotControl, label);
    }

    /**
     * The properties of a series (name, colour, marked points), the title (text, shown), the
     * legend (shown) or the view (border).
     */
    class PaneFormatDialog extends OPlotFormatDialog
    {
        LGPane pane;
        JTextField nameField = new JTextField(25);
        JCheckBox optionBox = new JCheckBox();
        JPanel colorSwatch = new JPanel();
        /**
         * Null until a colour is picked; applyUserData leaves the series colour as it was while it
         * is null.
         */
        Color chosenColor;

        PaneFormatDialog(LGPane pane, PlotControl pc)
        {
            // Titled by kind, e.g. "Series Properties".
            super(kindOf(pane) + " Properties", frame, true, pc);
            this.pane = pane;
        }

        public void initComponents() throws Exception
        {
            super.initComponents();
            LGView view = plotControl.plotViewState.view;
            // y counts grid rows; each row added bumps it so the next row and the button panel
            // land below.
            int y = 0;
            // Series and title get a name row; the label reads "Title:" for the title.
            if (pane instanceof LGSeries || pane instanceof LGTitle)
            {
                nameField.setText(pane.getName());
                addRow(y++, new JLabel(pane instanceof LGTitle ? "Title:" : "Name:"), nameField);
            }
            if (pane instanceof LGSeries)
            {
                optionBox.setText("Mark Points");
                optionBox.setSelected(((LGSeries) pane).getShowPoints());
                colorSwatch.setBackground(pane.getPaneColor());
                colorSwatch.setPreferredSize(new Dimension(40, 18));
                JButton colorButton = new JButton("Choose...");
                colorButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                        // The chooser starts at the swatch's colour; Cancel returns null and
                        // changes nothing.
                        Color c = JColorChooser.showDialog(PaneFormatDialog.this, "Choose Series Color", colorSwatch.getBackground());
                        if (c != null)
                        {
                            chosenColor = c;
                            colorSwatch.setBackground(c);
                        }
                    }
                });
                JPanel colorPanel = new JPanel(new BorderLayout(gap, 0));
                colorPanel.add(colorSwatch, BorderLayout.CENTER);
                colorPanel.add(colorButton, BorderLayout.EAST);
                addRow(y++, new JLabel("Color:"), colorPanel);
            }
            else if (pane instanceof LGTitle || pane instanceof LGLegend)
            {
                optionBox.setText(pane instanceof LGTitle ? "Show Title" : "Show Legend");
                optionBox.setSelected(pane instanceof LGTitle ? view.isShowTitle() : view.isShowLegend());
            }
            else
            {
                optionBox.setText("Show Border");
                optionBox.setSelected(view.mDrawBorder);
            }
            // The check box always comes last with an empty label, then the button panel spans
            // both columns at the right.
            addRow(y++, new JLabel(""), optionBox);
            getContentPane().add(buttonPanel, makeGridBagConstraints(0, y, 2, 1, 0, 0, GridBagConstraints.EAST,
                    GridBagConstraints.NONE, new Insets(gap, leftMargin, bottomMargin, rightMargin), 0, 0));
        }

        void addRow(int y, JLabel label, Component c)
        {
            // Labels sit right-aligned in column 0, components fill column 1 and take the extra
            // width; only row 0 gets topMargin above it.
            getContentPane().add(label, makeGridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.EAST,
                    GridBagConstraints.NONE, new Insets(y == 0 ? topMargin : gap, leftMargin, gap, gap), 0, 0));
            getContentPane().add(c, makeGridBagConstraints(1, y, 1, 1, 1, 0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(y == 0 ? topMargin : gap, gap, gap, rightMargin), 0, 0));
        }

        protected boolean applyUserData()
        {
            LGView view = plotControl.plotViewState.view;
            if (pane instanceof LGSeries)
            {
                LGSeries s = (LGSeries) pane;
                // Name, point marking and colour are written only for a series; a colour is
                // applied only if one was picked.
                s.setName(nameField.getText());
                s.setShowPoints(optionBox.isSelected());
                if (chosenColor != null)
                    s.setPaneColor(chosenColor);
            }
            else if (pane instanceof LGTitle)
            {
                pane.setName(nameField.getText());
                view.setTitleVisible(optionBox.isSelected());
            }
            else if (pane instanceof LGLegend)
                view.setLegendVisible(optionBox.isSelected());
            else
                view.mDrawBorder = optionBox.isSelected();
            // Repaints and always reports success.
            plotControl.REFRESH();
            return true;
        }
    }

    static String kindOf(LGPane pane)
    {
        // Anything that is not a series, title or legend counts as "View", matching the dialog's
        // last branch.
        if (pane instanceof LGSeries)
            return "Series";
        if (pane instanceof LGTitle)
            return "Title";
        if (pane instanceof LGLegend)
            return "Legend";
        return "View";
    }

    // =========================================================================
    // Series, details, points and statistics
    // =========================================================================

    /**
     * Shows the series in another of its units: its values come from its channel converted, it
     * moves to the value axis of that unit (made and fitted when the view has none, and the old
     * axis goes when no other series uses it).
     */
    public void changeUnitsInSeries(LGSeries series, int unitIndex, LGView view, ArrayList allSeries)
    {
        HOBOSeriesX meta = series.m_HOBOseries;
        // Returns early for a series with no metadata or no channel, or when the unit is already
        // current.
        if (meta == null || meta.getChannel() == null || unitIndex == series.getCurrentUnitIndex())
            return;
        // Converts from the channel kept in the metadata, not from the plotted values.
        OChannel c = channelInUnits(meta.getChannel(), unitIndex);
        int n = series.GetNumPoints();
        double[] v = new double[n];
        // Takes the series' current point count from the converted data and keeps its times.
        System.arraycopy(c.getSensorData(), 0, v, 0, n);
        series.SetData(series.x, v);
        series.setUnitName(c.getCurrentUnit());
        series.SetUnitOptions(c.getUnitOptions(), c.getUnitIndex());
        // New metadata made from the old, pointing at the converted channel and its value pattern.
        HOBOSeriesX newMeta = new HOBOSeriesX(meta);
        newMeta.setChannel(c);
        newMeta.setValPatt(valuePattern(c));
        series.m_HOBOseries = newMeta;

        LGAxis oldAxis = series.GetAxis(1);
        boolean oldAxisUsed = false;
        // Checks use of the old axis by every series in allSeries before this series is moved off
        // it.
        for (int i = 0; i < allSeries.size(); i++)
        {
            if (((LGSeries) allSeries.get(i)).GetAxis(1) == oldAxis)
                oldAxisUsed = true;
        }
        // Value axes are looked up by unit name.
        LGAxis newAxis = view.FindAxisType(c.getCurrentUnit(), (short) 1, false, 0);
        if (newAxis == null)
        {
            // a new axis takes the place of the old one when that goes
            newAxis = new LGValueAxis(oldAxisUsed ? view.SmartPickLocation(1) : oldAxis.getLocation(), c.getCurrentUnit(), 0, 1);
            view.AddPane(newAxis);
        }
        series.SetAxis(1, newAxis);
        // The old axis goes only when no series in the list used it and it is not the axis just
        // chosen.
        if (!oldAxisUsed && oldAxis != newAxis)
            view.TryRemovePane(oldAxis);
        // The new axis is fitted to every series attached to it, passed through SmartScaleValue,
        // and the series are then updated to its bounds.
        double[] bounds = new double[2];
        view.UnionAttachedSeries(newAxis, bounds);
        ULGMarker.SmartScaleValue(bounds);
        newAxis.SetRealBounds(bounds[0], bounds[1]);
        view.UpdateSeriesToAxisBounds(newAxis);
    }

    /**
     * Readies a series pasted from a plot in another time zone for this plot: it is shown in the
     * given zone (its instants stay), on the time axis of that zone, with the user's GMT offset of
     * this plot.
     */
    public void reBuildSeriesForTZ(LGSeries series, String timeZone, int gmtMinutes)
    {
        // A new time axis made from the series' current one, set to the given zone and named for
        // it.
        LGAbsTimeAxis axis = new LGAbsTimeAxis(series.GetAxis(0));
        axis.SetTimeZoneID(timeZone);
        axis.setName(ULGGraphMaker.TimeAxisName(timeZone));
        series.SetAxis(0, axis);
        series.setTimeZoneID(timeZone);
        // New metadata made from the old with the plot's GMT offset, so the series on other plots
        // keep theirs.
        HOBOSeriesX meta = new HOBOSeriesX(series.m_HOBOseries);
        meta.setGMTMinsUser(gmtMinutes);
        series.m_HOBOseries = meta;
    }

    /** Sets the Plot menu's grid items from the axes of the view. */
    public void setGridStatesFromAxes(LGView view)
    {
        boolean horizontal = false;
        boolean vertical = false;
        ArrayList panes = view.getPanes();
        for (int i = 0; i < panes.size(); i++)
        {
            Object p = panes.get(i);
            // An item is checked when any axis of its kind has grid lines on; the event axis is
            // ignored, as in setGridLines.
            if (p instanceof LGValueAxis && !EVENT_AXIS.equals(((LGAxis) p).getName()) && ((LGAxis) p).getGrid())
                horizontal = true;
            if (p instanceof LGAbsTimeAxis && ((LGAxis) p).getGrid())
                vertical = true;
        }
        horizontalGridItem.setSelected(horizontal);
        verticalGridItem.setSelected(vertical);
    }

    /** The text of a series' node in the details tree. */
    static String detailsNodeText(LGSeries s)
    {
        // E.g. "Series: Temp, °F", or "Series: Door" for a series with no unit; selectDetailsNode
        // finds nodes by comparing this text, so both places must build it here.
        if (s.GetSpecialCase(3))
            return "Event: " + s.getName();
        String unit = s.getUnitName();
        return "Series: " + s.getName() + ((unit == null || unit.length() == 0) ? "" : ", " + unit);
    }

    /**
     * Rebuilds the details tree: a node per series with where its data came from and a Details
     * node with its number of points, first and last time and, for values, minimum, maximum and
     * average.
     */
    public void regenerateDetailsNodes(ArrayList seriesList)
    {
        // A new tree each time; an empty list leaves just the root.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Details");
        for (int i = 0; i < seriesList.size(); i++)
        {
            LGSeries s = (LGSeries) seriesList.get(i);
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(detailsNodeText(s));
            // A series without metadata gets no source lines.
            String[] lines = (s.m_HOBOseries == null) ? new String[0] : s.m_HOBOseries.getDetails();
            for (int j = 0; j < lines.length; j++)
                node.add(new DefaultMutableTreeNode(lines[j]));
            DefaultMutableTreeNode details = new DefaultMutableTreeNode("Details");
            int n = s.GetNumPoints();
            // Event series say "Events" instead of "Points".
            details.add(new DefaultMutableTreeNode((s.GetSpecialCase(3) ? "Events: " : "Points: ") + n));
            if (n > 0)
            {
                // Times are shown in the series' own zone, or GMT when it has none.
                SimpleDateFormat fmt = getDateFormat(3);
                fmt.setTimeZone(TimeZone.getTimeZone(s.getTimeZoneID() == null ? "GMT" : s.getTimeZoneID()));
                // x holds epoch milliseconds; the first and last are taken as the series' time
                // span.
                details.add(new DefaultMutableTreeNode("First Time: " + ULGHelp.formatSpecial(fmt, new Date((long) s.x[0]))));
                details.add(new DefaultMutableTreeNode("Last Time: " + ULGHelp.formatSpecial(fmt, new Date((long) s.x[n - 1]))));
                if (!s.GetSpecialCase(3))
                {
                    // Statistics over the whole span; index 0 is the minimum, 1 the maximum and 2
                    // the average.
                    double[] stats = s.GetStatistics(s.x[0], s.x[n - 1]);
                    DecimalFormat df = valueFormat(s);
                    details.add(new DefaultMutableTreeNode("Minimum: " + df.format(stats[0])));
                    details.add(new DefaultMutableTreeNode("Maximum: " + df.format(stats[1])));
                    details.add(new DefaultMutableTreeNode("Average: " + df.format(stats[2])));
                }
            }
            node.add(details);
            root.add(node);
        }
        // A new model replaces the old one, so any selection is cleared.
        detailsTree.setModel(new DefaultTreeModel(root));
        // Each series node is expanded, showing its source lines and Details node; the Details
        // node itself stays collapsed.
        for (int i = 0; i < root.getChildCount(); i++)
            detailsTree.expandPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(i)).getPath()));
    }

    static DecimalFormat valueFormat(LGSeries s)
    {
        // Uses the series' value pattern; a null or unusable pattern falls back to "0.###", so
        // 21.34567 shows as "21.346" and 20.0 as "20".
        String pattern = (s.m_HOBOseries == null) ? null : s.m_HOBOseries.getValPatt();
        try
        {
            if (pattern != null)
                return new DecimalFormat(pattern);
        }
        catch (IllegalArgumentException e)
        {
            // not a usable pattern: the plain format below
        }
        return new DecimalFormat("0.###");
    }

    /** Selects (or clears the selection of) the series' node in the details tree. */
    public void selectDetailsNode(LGSeries series, boolean bSelect)
    {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) detailsTree.getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
            // Matches by text, so series with the same name and unit share a text and their nodes
            // change together.
            if (node.getUserObject().equals(detailsNodeText(series)))
            {
                TreePath path = new TreePath(node.getPath());
                // Selecting adds to the current selection rather than replacing it.
                if (bSelect)
                    detailsTree.addSelectionPath(path);
                else
                    detailsTree.removeSelectionPath(path);
            }
        }
    }

    /**
     * Rebuilds the plot's points table: a row per time of any series (number, date and time in
     * the plot's zone), a column per series, the value series first and the event series last;
     * the plot's column ids follow the columns.
     */
    public void regeneratePointsTable(ArrayList seriesList, PlotControl plotControl)
    {
        ArrayList columns = new ArrayList();
        // Pass 0 takes the non-event series and pass 1 the event series, keeping their order
        // within each: [Temp, EventA, RH] gives [Temp, RH, EventA].
        for (int pass = 0; pass < 2; pass++)
        {
            for (int i = 0; i < seriesList.size(); i++)
            {
                LGSeries s = (LGSeries) seriesList.get(i);
                if (s.GetSpecialCase(3) == (pass == 1))
                    columns.add(s);
            }
        }
        // ids[k] is the group index of column k's series; regenerateStatsPane looks series up by
        // these ids so each box lines up with its column.
        int[] ids = new int[columns.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = ((LGSeries) columns.get(i)).GetGroupIndex();
        plotControl.setColumnIds(ids);

        // Rows are dated in the time zone of the view's first time axis.
        String tzID = plotControl.plotViewState.view.getTimeZoneID(0);
        SimpleDateFormat fmt = getDateFormat(SimpleDateFormat.MEDIUM);
        // Zone letters are removed from the pattern because the zone is named in the column
        // header.
        fmt.applyLocalizedPattern(ULGMarker.removeTimeZoneChars(fmt.toLocalizedPattern()).trim());
        fmt.setTimeZone(TimeZone.getTimeZone(tzID));
        PointsTableModel model = new PointsTableModel((LGSeries[]) columns.toArray(new LGSeries[columns.size()]), fmt, tzID);
        JTable table = plotControl.getTable();
        // A plot's table is made once and kept; later rebuilds only swap its model, so the same
        // JTable stays in the viewport.
        if (table == null)
        {
            table = new JTable(model);
            // Columns keep their widths and the table scrolls sideways, which the statistics strip
            // follows.
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            plotControl.setTable(table);
        }
        else
            table.setModel(model);
        // 50 pixels for the row number, 170 for the time, 140 per series column.
        table.getColumnModel().getColumn(0).setPreferredWidth(50);
        table.getColumnModel().getColumn(1).setPreferredWidth(170);
        for (int i = 2; i < table.getColumnCount(); i++)
            table.getColumnModel().getColumn(i).setPreferredWidth(140);
        // The viewport is updated only for the plot in front.
        if (plotControl == getFocusedPlotControl() && pointsScrollPane != null)
            pointsScrollPane.setViewportView(table);
    }

    /**
     * The points table: one row per distinct time of the plot's series, values in each series'
     * value pattern (without grouping, so an export reads them back as numbers).
     */
    static class PointsTableModel extends AbstractTableModel
    {
        LGSeries[] series;
        /**
         * Sorted, distinct times of all series; one row each.
         */
        double[] times;
        /** index[k][row]: the point of series k at the row's time, or -1. */
        int[][] index;
        SimpleDateFormat fmt;
        DecimalFormat[] valueFormats;
        String timeHeader;

        PointsTableModel(LGSeries[] series, SimpleDateFormat fmt, String tzID)
        {
            this.series = series;
            this.fmt = fmt;
            timeHeader = "Date Time, " + tzID;
            valueFormats = new DecimalFormat[series.length];
            for (int k = 0; k < series.length; k++)
            {
                valueFormats[k] = valueFormat(series[k]);
                // Grouping is turned off, so 12345.6 shows as "12345.6" and not with a thousands
                // separator.
                valueFormats[k].setGroupingUsed(false);
            }
            int total = 0;
            for (int k = 0; k < series.length; k++)
                total += series[k].GetNumPoints();
            // All x values of every series are concatenated, sorted, then squeezed in place to
            // distinct values.
            double[] all = new double[total];
            int at = 0;
            for (int k = 0; k < series.length; k++)
            {
                System.arraycopy(series[k].x, 0, all, at, series[k].GetNumPoints());
                at += series[k].GetNumPoints();
            }
            Arrays.sort(all);
            int unique = 0;
            // E.g. series A at [10, 20] and B at [20, 30] give [10, 20, 20, 30], squeezed to [10,
            // 20, 30].
            for (int i = 0; i < all.length; i++)
            {
                // At i == 0 the test short-circuits, so all[unique - 1] is never read with unique
                // at 0.
                if (i == 0 || all[i] != all[unique - 1])
                    all[unique++] = all[i];
            }
            times = new double[unique];
            System.arraycopy(all, 0, times, 0, unique);
            // Each series is matched by a forward walk over the rows, which relies on its x values
            // being ascending; for the example above A gets [0, 1, -1] and B gets [-1, 0, 1].
            index = new int[series.length][];
            for (int k = 0; k < series.length; k++)
            {
                index[k] = new int[unique];
                Arrays.fill(index[k], -1);
                int row = 0;
                for (int i = 0; i < series[k].GetNumPoints(); i++)
                {
                    while (row < unique && times[row] < series[k].x[i])
                        row++;
                    // When a series repeats a time, only its first point at that time is kept.
                    if (row < unique && times[row] == series[k].x[i] && index[k][row] == -1)
                        index[k][row] = i;
                }
            }
        }

        public int getRowCount()
        {
            return times.length;
        }

        public int getColumnCount()
        {
            // Two leading columns, number and time, before the series.
            return series.length + 2;
        }

        public String getColumnName(int col)
        {
            if (col == 0)
                return "#";
            if (col == 1)
                return timeHeader;
            LGSeries s = series[col - 2];
            String unit = s.getUnitName();
            return s.getName() + ((unit == null || unit.length() == 0) ? "" : ", " + unit);
        }

        public Object getValueAt(int row, int col)
        {
            // Row numbers start at 1.
            if (col == 0)
                return String.valueOf(row + 1);
            if (col == 1)
                return ULGHelp.formatSpecial(fmt, new Date((long) times[row]));
            int i = index[col - 2][row];
            // An empty cell where the series has no point at this row's time.
            if (i == -1)
                return "";
            // Event columns show "Logged" instead of a value.
            if (series[col - 2].GetSpecialCase(3))
                return "Logged";
            return valueFormats[col - 2].format(series[col - 2].y[i]);
        }
    }

    /**
     * Rebuilds the statistics pane of the plot: under the points table, a box per column with the
     * minimum, maximum and average of that series in the statistics interval of the time axis.
     * Shown while the plot has an interval and the pane has been asked for.
     */
    public void regenerateStatsPane(PlotControl plotControl)
    {
        // Emptied first, so the strip never keeps boxes of a previous plot.
        statsPanel.removeAll();
        LGAbsTimeAxis axis = null;
        if (plotControl != null)
        {
            ArrayList panes = plotControl.plotViewState.view.getPanes();
            for (int i = 0; i < panes.size(); i++)
            {
                // If several time axes carry the statistics flag, the last one in the pane list
                // wins.
                if (panes.get(i) instanceof LGAbsTimeAxis && ((LGAbsTimeAxis) panes.get(i)).getStatsFlag())
                    axis = (LGAbsTimeAxis) panes.get(i);
            }
        }
        // Hidden when there is no statistics interval or the plot has no column ids yet.
        if (axis == null || plotControl.getColumnIds() == null)
        {
            statsPanel.setVisible(false);
            return;
        }
        // Interval bounds in epoch milliseconds, also used to format the first box in the axis's
        // zone.
        double tMin = axis.getMinStats();
        double tMax = axis.getMaxStats();
        SimpleDateFormat fmt = getDateFormat(3);
        fmt.setTimeZone(TimeZone.getTimeZone(axis.GetTimeZoneID()));
        // The first box, above the number and time columns, shows the interval's start and end.
        statsPanel.add(statsButton("<html>Subset Statistics<br>" + ULGHelp.formatSpecial(fmt, new Date((long) tMin))
                + "<br>" + ULGHelp.formatSpecial(fmt, new Date((long) tMax)) + "</html>"));
        int[] ids = plotControl.getColumnIds();
        for (int i = 0; i < ids.length; i++)
        {
            // Series are looked up by the ids of the points table, so box k + 1 sits under column
            // k + 2.
            LGSeries s = plotControl.plotViewState.view.GetSeriesGroup().GetSeriesAtIndex(ids[i]);
            double[] stats = s.GetStatistics(tMin, tMax);
            DecimalFormat df = valueFormat(s);
            // A NaN minimum means the series has no point in the interval; event series show just
            // "Events".
            if (s.GetSpecialCase(3) || Double.isNaN(stats[0]))
                statsPanel.add(statsButton(s.GetSpecialCase(3) ? "Events" : "No points"));
            else
                statsPanel.add(statsButton("<html>Min: " + df.format(stats[0]) + "<br>Max: " + df.format(stats[1])
                        + "<br>Avg: " + df.format(stats[2]) + "</html>"));
        }
        int index = plotTabs.indexOfComponent(plotControl);
        // Shown only when this plot's property is TRUE; a plot not in a tab gives index -1 and
        // stays hidden.
        statsPanel.setVisible(isShowingStatsPane(index));
        resizeStatsButtons();
    }

    static JButton statsButton(String text)
    {
        JButton button = new JButton(text);
        // Not focusable and with thin margins, so several lines of text fit in a column's width.
        button.setFocusable(false);
        button.setMargin(new Insets(2, 2, 2, 2));
        return button;
    }

    public void showStatsPane(LGAbsTimeAxis axis)
    {
        PlotControl pc = getFocusedPlotControl();
        if (pc == null)
            return;
        // Marks the front plot; the rebuild shows the strip only if that plot has a statistics
        // interval.
        pc.putClientProperty(STATS_SHOWING, Boolean.TRUE);
        regenerateStatsPane(pc);
    }

    public void hideStatsPane()
    {
        PlotControl pc = getFocusedPlotControl();
        // Hides the strip even when no plot is left.
        if (pc != null)
            pc.putClientProperty(STATS_SHOWING, Boolean.FALSE);
        statsPanel.setVisible(false);
    }

    public boolean isShowingStatsPane(int index)
    {
        // Out of range, including -1, counts as not showing.
        if (index < 0 || index >= plotTabs.getTabCount())
            return false;
        return Boolean.TRUE.equals(((PlotControl) plotTabs.getComponentAt(index)).getClientProperty(STATS_SHOWING));
    }

    /**
     * Lines the statistics boxes up under the table's columns: the first under the number and
     * time columns, then one per series column, following the table's horizontal scrolling.
     */
    public void resizeStatsButtons()
    {
        PlotControl pc = getFocusedPlotControl();
        JTable table = (pc == null) ? null : pc.getTable();
        if (table == null)
            return;
        Component[] buttons = statsPanel.getComponents();
        // Starts at minus the horizontal scroll offset: a table scrolled by 100 pixels puts the
        // first box at x = -100.
        int x = (pointsScrollPane == null) ? 0 : -pointsScrollPane.getViewport().getViewPosition().x;
        // Every box gets the height of the tallest.
        int height = 0;
        for (int i = 0; i < buttons.length; i++)
            height = Math.max(height, buttons[i].getPreferredSize().height);
        // Stops at whichever runs out first: k series give k + 2 columns, so the first box plus k
        // series boxes.
        for (int i = 0; i < buttons.length && i + 1 < table.getColumnCount(); i++)
        {
            // The first box spans the number and time columns, e.g. 50 + 170 = 220 at preferred
            // widths; each later box takes its own column's width.
            int width = (i == 0) ? table.getColumnModel().getColumn(0).getWidth() + table.getColumnModel().getColumn(1).getWidth()
                    : table.getColumnModel().getColumn(i + 1).getWidth();
            buttons[i].setBounds(x, 0, width, height);
            x += width;
        }
        // The strip is as wide as the table, then laid out and repainted with the new size.
        statsPanel.setPreferredSize(new Dimension(table.getWidth(), height));
        statsPanel.revalidate();
        statsPanel.repaint();
    }

/**
 * Picks tree icons from each node's text: non-leaf nodes by the type getNodeType works out, leaf
 * nodes by whether their parent is "User Notes".
 */
static class DetailsRenderer extends DefaultTreeCellRenderer {
    Icon eventIcon;
    Icon stateIcon;
    Icon logIcon;
    Icon detailsIcon;
    Icon sourceIcon;
    Icon notesIcon;
    Icon defaultIcon;
    Icon snapshotIcon;
    Icon dataIcon;

    public DetailsRenderer(OPlotManager manager, Icon eventIcon, Icon stateIcon,
            Icon logIcon, Icon detailsIcon, Icon sourceIcon, Icon notesIcon, Icon defaultIcon,
            Icon snapshotIcon, Icon dataIcon) {
        this.eventIcon = eventIcon;
        this.stateIcon = stateIcon;
        this.logIcon = logIcon;
        this.detailsIcon = detailsIcon;
        this.sourceIcon = sourceIcon;
        this.notesIcon = notesIcon;
        this.defaultIcon = defaultIcon;
        this.snapshotIcon = snapshotIcon;
        this.dataIcon = dataIcon;
    }

    public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
        boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The default renderer sets text and colours first; only the icon is changed below.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if (!leaf) {
            switch (getNodeType(value)) {
                case 0: {setIcon(eventIcon); break;}
                case 1: {setIcon(stateIcon); break;}
                case 3: {setIcon(logIcon); break;}
                case 4: {setIcon(detailsIcon); break;}
                case 5: {setIcon(sourceIcon); break;}
                case 6: {setIcon(defaultIcon); break;}
                case 7: {setIcon(notesIcon); break;}
                case 8: {setIcon(snapshotIcon); break;}
                case 9: {setIcon(dataIcon); break;}
                default: {setIcon(null); break;}
            }
        } else {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
            // Parents' user objects are cast to String; the trees built in this document hold only
            // strings.
            if (parent != null && ((String)parent.getUserObject()).equals("User Notes")) {
                setIcon(null);
            } else {
                setIcon(notesIcon);
            }
        }

        return this;
    }

    /**
    * Returns the type of a current tree node. FOR RENDERING ONLY!
    */
    private int getNodeType(Object value) {
        // Classifies a node from its text and, recursively, its parent's; the root has no parent
        // and gives -1.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
        TreeNode parentNode = node.getParent();
        if (parentNode != null) {
            // A node titled "User Notes" is 7 wherever it sits.
            if (value.toString().equals("User Notes")) return 7;
            // The parent's text is tested before its type: under a node titled "Details" or
            // "Statistics", text starting with 'S' is 1 and with 'E' is 0, so "Series: ..." is 1
            // and "Event: ..." is 0, and anything else falls through to -1.
            if (parentNode.toString().equals("Details") || parentNode.toString().equals("Statistics")) {
                // events or states
                if (node.toString().charAt(0) == 'S') return 1;
                else if (node.toString().charAt(0) == 'E') return 0;
            } else if (getNodeType(parentNode) == 1 ||
                       getNodeType(parentNode) == 0) {
                // logs, details
                if (node.toString().charAt(0) == 'L' && node.toString().charAt(1) == 'o') {
                    return 3;
                } else if (node.toString().charAt(0) == 'D' && node.toString().charAt(1) == 'e') {
                    return 4;
                } else if (node.toString().charAt(0) == 'S' && node.toString().charAt(2) == 'r') {
                    // source file
                    return 5;
                } else if (node.toString().charAt(0) == 'S' && node.toString().charAt(2) == 'n') {
                    // snapshot
                    return 8;
                } else if (node.toString().charAt(0) == 'D' && node.toString().charAt(1) == 'a') {
                    // data file
                    return 9;
                } else {
                    // other
                    return 6;
                }
            } else if (getNodeType(parentNode) == 4) {
                // A node whose parent is type 4 but not titled "Details" or "Statistics" is 7.
                return 7;
            }
        }
        // Anything unmatched, including the root, is -1 and gets no icon.
        return -1;
    }
}
}
