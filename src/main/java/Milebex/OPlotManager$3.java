package Milebex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Timer action that slides the split pane divider down to resetLocation, then wires up
 * stats-button resizing.
 */
final class OPlotManager$3 implements ActionListener {
    int resetLocation;
    float speed;
    double lastTime;

    private final int dividerLimit;
    private final JSplitPane splitPane;
    private final JSplitPane dividerPane;
    private final JScrollPane scrollPane;
    private final OPlotManager manager;

    OPlotManager$3(OPlotManager manager, int dividerLimit, JSplitPane splitPane,
        JSplitPane dividerPane, JScrollPane scrollPane) {
        this.manager = manager;
        this.dividerLimit = dividerLimit;
        this.splitPane = splitPane;
        this.dividerPane = dividerPane;
        this.scrollPane = scrollPane;
        resetLocation = this.dividerLimit;
        speed = 1.2f;
        lastTime = 0.0f;
    }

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
            manager.dividerTimer.stop();
            splitPane.setDividerLocation(resetLocation);
            // These listeners are added only once the slide ends, so the buttons are not resized
            // on every animation step.
            dividerPane.addPropertyChangeListener(new PropertyChangeListener() {
                public final void propertyChange(PropertyChangeEvent e) {
                    // getFocusedIndex is checked against -1 before it is used as an index.
                    if (manager.getFocusedIndex() != -1 &&
                        e.getPropertyName().equals("dividerLocation") &&
                        manager.isShowingStatsPane(manager.getFocusedIndex()))
                        manager.resizeStatsButtons();
                }
            });
            scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
                public final void adjustmentValueChanged(AdjustmentEvent e) {
                    if (manager.getFocusedIndex() != -1 &&
                        manager.isShowingStatsPane(manager.getFocusedIndex()))
                        manager.resizeStatsButtons();
                }
            });
        }
    }
}
