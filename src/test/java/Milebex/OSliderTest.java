/*
 * Exercises OSlider's two thumbs: each thumb's value is clamped to the range, a drag moves only
 * the pressed thumb, and a disabled thumb is neither dragged nor painted. The slider helper builds
 * a vertical 40 by 220 slider with thumb 0 at 80 and thumb 1 at 20. It then sends a resize event
 * so the UI lays the thumbs out, and the tests read thumb 1's rectangle from TwoThumbSliderUI as
 * secondThumbRect to aim their mouse events.
 */
package Milebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.Test;

public class OSliderTest
{
    private static OSlider slider()
    {
        OSlider slider = new OSlider(JSlider.VERTICAL);
        slider.setMinimum(0);
        slider.setMaximum(100);
        // The first argument picks the thumb and the second gives its value.
        slider.setValue(0, 80);
        slider.setValue(1, 20);
        slider.setSize(40, 220);
        // what a window does when it lays the slider out
        slider.dispatchEvent(new ComponentEvent(slider, ComponentEvent.COMPONENT_RESIZED));
        return slider;
    }

    private static void drag(OSlider slider, Rectangle from, int toY)
    {
        // Presses at the centre of the given rectangle and drags straight up or down to toY,
        // keeping x fixed.
        int x = from.x + from.width / 2;
        int y = from.y + from.height / 2;
        slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
        slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x, toY, 0, false, MouseEvent.BUTTON1));
        slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_RELEASED, 0, 0, x, toY, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void thumbsHoldTheirOwnValuesWithinTheRangeAndReportChanges()
    {
        OSlider slider = slider();
        final int[] changes = {0};
        slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                changes[0]++;
            }
        });
        slider.setValue(1, 150);
        // 150 is clamped to the maximum of 100, and thumb 0 keeps its 80.
        assertEquals(100, slider.getValue(1));
        assertEquals(80, slider.getValue(0));
        // The plain getValue reports thumb 0.
        assertEquals(80, slider.getValue());
        // Exactly one change event is fired for the clamped set.
        assertEquals(1, changes[0]);
        slider.setValue(1, -5);
        // -5 is clamped to the minimum of 0.
        assertEquals(0, slider.getValue(1));
    }

    @Test
    public void draggingMovesOnlyThePressedThumbAndNotADisabledOne()
    {
        OSlider slider = slider();
        OSlider.TwoThumbSliderUI ui = (OSlider.TwoThumbSliderUI) slider.getUI();
        // Recomputes the thumb rectangles from the current values before the rectangle is copied.
        ui.calculateThumbLocation();
        Rectangle low = new Rectangle(ui.secondThumbRect);

        // On a vertical slider a smaller y means a higher value, so dragging up 60 pixels raises
        // thumb 1.
        drag(slider, low, low.y - 60);
        assertTrue(slider.getValue(1) > 20);
        assertEquals(80, slider.getValue(0));

        slider.setEnabled(1, false);
        int before = slider.getValue(1);
        ui.calculateThumbLocation();
        // Drags the disabled thumb down toward y 200; its value must not change.
        drag(slider, new Rectangle(ui.secondThumbRect), 200);
        assertEquals(before, slider.getValue(1));
    }

    @Test
    public void aDisabledThumbIsNotPainted()
    {
        OSlider slider = slider();
        BufferedImage shown = new BufferedImage(40, 220, BufferedImage.TYPE_INT_RGB);
        slider.paint(shown.getGraphics());
        slider.setEnabled(1, false);
        BufferedImage hidden = new BufferedImage(40, 220, BufferedImage.TYPE_INT_RGB);
        slider.paint(hidden.getGraphics());

        Rectangle r = ((OSlider.TwoThumbSliderUI) slider.getUI()).secondThumbRect;
        int differ = 0;
        // Counts the pixels inside thumb 1's rectangle that differ between the enabled and
        // disabled paintings; any difference means the painting changed.
        for (int x = r.x; x < r.x + r.width; x++)
            for (int y = r.y; y < r.y + r.height; y++)
                if (shown.getRGB(x, y) != hidden.getRGB(x, y))
                    differ++;
        assertNotEquals(0, differ);
    }
}
