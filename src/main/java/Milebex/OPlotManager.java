package Milebex;

import Graphing.LGAbsTimeAxis;
import Graphing.LGAxis;
import Graphing.LGLabel;
import Graphing.LGPane;
import Graphing.LGSeries;
import Graphing.LGView;
import Graphing.PlotControl;

import RalreVan.ODataSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Keeps the plot window: a tab per PlotControl, the details tree beside it, the points table and
 * statistics below it, and a status line. The plots and their dialogs reach each other through
 * it.
 */
public class OPlotManager
{
    MilebexFrame frame;
    /** Series copied with Copy, for Paste into another plot. */
    public ArrayList m_copiedSeries = new ArrayList();
    public PrintRequestAttributeSet m_printAttributes = new HashPrintRequestAttributeSet();
    /** Slides the points table into view when the plot window first shows. */
    Timer dividerTimer;

    JFrame plotContainer;
    JTabbedPane plotTabs = new JTabbedPane();
    JTree detailsTree = new JTree(new DefaultMutableTreeNode("Details"));
    JTable pointsTable = new JTable();
    JPanel statsPanel = new JPanel(new BorderLayout());
    JLabel labelText = new JLabel("Ready.");
    JSplitPane splitPane;
    JSplitPane dividerPane;
    JScrollPane pointsScrollPane;
    boolean[] statsShowing = new boolean[0];

    public OPlotManager(MilebexFrame frame)
    {
        this.frame = frame;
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
        detailsTree.setCellRenderer(new DetailsRenderer(this, null, null, null, null, null, null, null, null, null));
        pointsScrollPane = new JScrollPane(pointsTable);
        JPanel lowerPanel = new JPanel(new BorderLayout());
        lowerPanel.add(pointsScrollPane, BorderLayout.CENTER);
        lowerPanel.add(statsPanel, BorderLayout.EAST);
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, plotTabs, lowerPanel);
        dividerPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(detailsTree), splitPane);
        dividerPane.setDividerLocation(200);
        plotContainer.getContentPane().add(dividerPane, BorderLayout.CENTER);
        plotContainer.getContentPane().add(labelText, BorderLayout.SOUTH);
        plotContainer.setSize(new Dimension(900, 650));
        OSwingUtilities.centerWindow(plotContainer);

        final int dividerLimit = 450;
        final JSplitPane splitPane = this.splitPane;
        final JSplitPane dividerPane = this.dividerPane;
        final JScrollPane scrollPane = this.pointsScrollPane;
        // Timer action that slides the split pane divider down to resetLocation, then wires up
        // stats-button resizing.
        dividerTimer = new Timer(20, new ActionListener() {
            int resetLocation = dividerLimit;
            float speed = 1.2f;
            double lastTime = 0.0f;

            // Slides the divider toward resetLocation at a speed proportional to elapsed time
            public final void actionPerformed(ActionEvent e) {
                double elapsedTime = System.currentTimeMillis();
                // On the first tick the elapsed time is taken as 1 ms, so the first step is about one
                // pixel instead of a jump.
                if( lastTime == 0.0 ) lastTime = elapsedTime - 1.0;

                // speed is pixels per millisecond. A 50 ms gap moves the divider 1.2*50 = 60 pixels.
                int newLocation = splitPane.getDividerLocation() - (int)(speed*(elapsedTime - lastTime));
                if (newLocation > resetLocation) {
                    splitPane.setDividerLocation(newLocation);
                    lastTime = elapsedTime;
                } else {
                    dividerTimer.stop();
                    splitPane.setDividerLocation(resetLocation);
                    // These listeners are added only once the slide ends, so the buttons are not resized
                    // on every animation step.
                    dividerPane.addPropertyChangeListener(new PropertyChangeListener() {
                        public final void propertyChange(PropertyChangeEvent e) {
                            // getFocusedIndex is checked against -1 before it is used as an index.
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
        if (plotContainer == null)
        {
            if (!bVisible)
                return;
            createPlotContainer();
            plotContainer.setVisible(true);
            splitPane.setDividerLocation(plotContainer.getHeight());
            dividerTimer.start();
            return;
        }
        plotContainer.setVisible(bVisible);
    }

    public void updateLabelText(String text)
    {
        labelText.setText(text);
    }

    /** Index of the plot in front, or -1 when there is none. */
    public int getFocusedIndex()
    {
        return plotTabs.getSelectedIndex();
    }

    public PlotControl getFocusedPlotControl()
    {
        int i = getFocusedIndex();
        return (i == -1) ? null : (PlotControl) plotTabs.getComponentAt(i);
    }

    /**
     * Plots a data set in a new tab. Without parameters the plot setup window asks for them,
     * unless bPlotAll, which plots every channel and event. tempFile is the unsaved data file
     * the plot refers to (type as in PlotControl.setTempFileNameType).
     */
    public boolean addPlotControl(ODataSet dataSet, OPlotParameters parameters, String plotName, String tempFile,
            int tempFileType, boolean bPlotAll)
    {
        if (parameters == null && !bPlotAll)
        {
            try
            {
                OPlotDialog plotDialog = new OPlotDialog(frame, "Plot Setup", true);
                plotDialog.initComponents();
                plotDialog.pack();
                OSwingUtilities.centerWindow(plotDialog);
                plotDialog.setVisible(true);
                if (!plotDialog.getOKClicked())
                    return false;
                parameters = plotDialog.getOPlotParameters();
            }
            catch (Exception e)
            {
                OSwingUtilities.printStackTrace(e, frame.getOnsetSystem());
                return false;
            }
        }
        PlotControl plotControl = new PlotControl(this);
        plotControl.setOPlotParameters(parameters);
        plotControl.setTempFileName(tempFile);
        plotControl.setTempFileNameType(tempFileType);
        plotControl.setPlotDescription(plotName);
        /* SKELETON */
        // Building the series, axes, legend and title from the data set's channels and events
        // (getSensorData/getTimeArray, first sample time) is finished by the plot issue.
        setPlotContainerVisible(true);
        plotTabs.addTab(plotName, plotControl);
        plotTabs.setSelectedComponent(plotControl);
        boolean[] showing = new boolean[plotTabs.getTabCount()];
        System.arraycopy(statsShowing, 0, showing, 0, Math.min(statsShowing.length, showing.length));
        statsShowing = showing;
        updateLabelText("Ready.");
        return true;
    }

    /** Chooses the tool of the plot in front by its key: A pointer, Z zoom, H hand, C cross-hair, S statistics. */
    public void selectPlotTool(int keyCode)
    {
        PlotControl plotControl = getFocusedPlotControl();
        if (plotControl == null)
            return;
        int tool;
        switch (keyCode)
        {
            case KeyEvent.VK_Z: tool = 0; break;
            case KeyEvent.VK_H: tool = 1; break;
            case KeyEvent.VK_C: tool = 2; break;
            case KeyEvent.VK_S: tool = 5; break;
            default: tool = 3; break;
        }
        plotControl.plotViewState.SetCurrentTool(tool);
    }

    // =========================================================================
    // Dialogs
    // =========================================================================

    /** Opens the properties window of a pane of the plot in front. */
    public void PlotPropertiesDialog(LGPane pane, LGView view)
    {
        /* SKELETON */
        // Only axes have a properties window so far; series, legend and title ones belong to
        // the plot issue.
        if (pane instanceof LGAxis)
        {
            AxisFormatDialog dialog = new AxisFormatDialog((LGAxis) pane, view, frame, true, getFocusedPlotControl(), false);
            dialog.pack();
            OSwingUtilities.centerWindow(dialog);
            dialog.setVisible(true);
        }
    }

    public SeriesFilterDialog createFilterDialog(LGSeries series, boolean modal)
    {
        return new SeriesFilterDialog(frame, series, modal);
    }

    public LabelFormatDialog createLabelDialog(boolean addLabel, PlotControl plotControl, LGLabel label)
    {
        return new LabelFormatDialog(frame, addLabel, plotControl, label);
    }

    // =========================================================================
    // Series, details, points and statistics
    // =========================================================================

    public void changeUnitsInSeries(LGSeries series, int unitIndex, LGView view, ArrayList allSeries)
    {
        /* SKELETON */
        // Unit change of a series belongs to the plot issue.
    }

    public void reBuildSeriesForTZ(LGSeries series, String timeZone, int gmtMinutes)
    {
        /* SKELETON */
        // The time-zone rebuild of a pasted series belongs to the plot issue.
    }

    public void setGridStatesFromAxes(LGView view)
    {
        /* SKELETON */
        // The grid menu states belong to the plot issue.
    }

    public void regenerateDetailsNodes(ArrayList seriesList)
    {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Details");
        for (int i = 0; i < seriesList.size(); i++)
            root.add(new DefaultMutableTreeNode(((LGPane) seriesList.get(i)).getName()));
        detailsTree.setModel(new DefaultTreeModel(root));
    }

    /** Selects (or clears the selection of) the series' node in the details tree. */
    public void selectDetailsNode(LGSeries series, boolean bSelect)
    {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) detailsTree.getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
            if (node.getUserObject().equals(series.getName()))
            {
                TreePath path = new TreePath(node.getPath());
                if (bSelect)
                    detailsTree.addSelectionPath(path);
                else
                    detailsTree.removeSelectionPath(path);
            }
        }
    }

    public void regeneratePointsTable(ArrayList seriesList, PlotControl plotControl)
    {
        /* SKELETON */
        // The points table belongs to the plot issue.
    }

    public void regenerateStatsPane(PlotControl plotControl)
    {
        /* SKELETON */
        // The statistics pane belongs to the plot issue.
    }

    public void showStatsPane(LGAbsTimeAxis axis)
    {
        int i = getFocusedIndex();
        if (i != -1 && i < statsShowing.length)
            statsShowing[i] = true;
        statsPanel.setVisible(true);
        regenerateStatsPane(getFocusedPlotControl());
    }

    public void hideStatsPane()
    {
        int i = getFocusedIndex();
        if (i != -1 && i < statsShowing.length)
            statsShowing[i] = false;
        statsPanel.setVisible(false);
    }

    public boolean isShowingStatsPane(int index)
    {
        return index >= 0 && index < statsShowing.length && statsShowing[index];
    }

    public void resizeStatsButtons()
    {
        /* SKELETON */
        // The statistics buttons belong to the plot issue.
        statsPanel.revalidate();
    }

/**
 * Tree renderer that picks an icon from each node's label and position, not from a stored type.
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
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // For inner nodes the icon comes from getNodeType. There is no case 2, so type 2 and -1
        // get no icon.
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
            // The parent's user object must be a String, or the cast throws. Leaves under "User
            // Notes" get no icon; all other leaves get the notes icon.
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
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
        TreeNode parentNode = node.getParent();
        if (parentNode != null) {
            // "User Notes" is matched before any parent-based rule, so it wins wherever it sits
            // except at the root.
            if (value.toString().equals("User Notes")) return 7;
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
                // Every child of a details node is treated as a note.
                return 7;
            }
        }
        return -1;
    }
}
}
