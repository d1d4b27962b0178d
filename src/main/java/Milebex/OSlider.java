package Milebex;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * A slider with two thumbs on one track, used for a high (thumb 0) and a low (thumb 1) alarm
 * limit. Each thumb has its own value within the slider's minimum and maximum, can be enabled on
 * its own, and is dragged with the mouse. Thumb 0 is the slider's ordinary value. A change of
 * either thumb is reported to the slider's ChangeListeners.
 */
public class OSlider extends JSlider
{
    /** Value of thumb 1; thumb 0 keeps its value in the slider's model. */
    private int secondValue;
    private boolean firstThumbEnabled = true;
    private boolean secondThumbEnabled = true;

    public OSlider(int orientation)
    {
        super(orientation);
    }

    public void updateUI()
    {
        setUI(new TwoThumbSliderUI(this));
    }

    public int getValue(int thumb)
    {
        if (thumb == 0)
            return getValue();
        return Math.max(getMinimum(), Math.min(getMaximum(), secondValue));
    }

    public void setValue(int thumb, int value)
    {
        if (thumb == 0)
        {
            setValue(value);
            return;
        }
        int v = Math.max(getMinimum(), Math.min(getMaximum(), value));
        if (v != secondValue)
        {
            secondValue = v;
            fireStateChanged();
            repaint();
        }
    }

    public boolean isEnabled(int thumb)
    {
        return (thumb == 0) ? firstThumbEnabled : secondThumbEnabled;
    }

    public void setEnabled(int thumb, boolean enabled)
    {
        if (thumb == 0)
            firstThumbEnabled = enabled;
        else
            secondThumbEnabled = enabled;
        repaint();
    }

    /**
     * Paints the enabled thumbs and moves the thumb pressed with the mouse. A disabled thumb is
     * neither painted nor draggable.
     */
    class TwoThumbSliderUI extends BasicSliderUI
    {
        Rectangle secondThumbRect = new Rectangle();
        /** The thumb being dragged, or -1. */
        int dragThumb = -1;
        /** The thumb whose rectangle is in thumbRect while painting. */
        int paintedThumb = 0;

        TwoThumbSliderUI(JSlider slider)
        {
            super(slider);
        }

        protected void calculateThumbLocation()
        {
            super.calculateThumbLocation();
            if (secondThumbRect == null)
                return;
            secondThumbRect.setSize(thumbRect.width, thumbRect.height);
            if (slider.getOrientation() == JSlider.HORIZONTAL)
                secondThumbRect.setLocation(xPositionForValue(getValue(1)) - thumbRect.width / 2, thumbRect.y);
            else
                secondThumbRect.setLocation(thumbRect.x, yPositionForValue(getValue(1)) - thumbRect.height / 2);
        }

        public void paint(Graphics g, JComponent c)
        {
            calculateThumbLocation();
            paintedThumb = 0;
            super.paint(g, c);
            Rectangle first = thumbRect;
            thumbRect = secondThumbRect;
            paintedThumb = 1;
            try
            {
                if (g.getClipBounds() == null || g.getClipBounds().intersects(thumbRect))
                    paintThumb(g);
            }
            finally
            {
                thumbRect = first;
                paintedThumb = 0;
            }
        }

        public void paintThumb(Graphics g)
        {
            if (isEnabled(paintedThumb))
                super.paintThumb(g);
        }

        protected TrackListener createTrackListener(JSlider slider)
        {
            return new TrackListener() {
                public void mousePressed(MouseEvent e)
                {
                    dragThumb = -1;
                    if (!slider.isEnabled())
                        return;
                    slider.requestFocus();
                    calculateThumbLocation();
                    // Thumb 1 is drawn on top, so it is taken first where the two overlap.
                    if (isEnabled(1) && secondThumbRect.contains(e.getX(), e.getY()))
                        dragThumb = 1;
                    else if (isEnabled(0) && thumbRect.contains(e.getX(), e.getY()))
                        dragThumb = 0;
                    if (dragThumb >= 0)
                        slider.setValueIsAdjusting(true);
                }

                public void mouseDragged(MouseEvent e)
                {
                    if (dragThumb < 0)
                        return;
                    int value = (slider.getOrientation() == JSlider.HORIZONTAL)
                            ? valueForXPosition(e.getX()) : valueForYPosition(e.getY());
                    setValue(dragThumb, value);
                    slider.repaint();
                }

                public void mouseReleased(MouseEvent e)
                {
                    if (dragThumb >= 0)
                        slider.setValueIsAdjusting(false);
                    dragThumb = -1;
                    slider.repaint();
                }

                public boolean shouldScroll(int direction)
                {
                    return false;
                }
            };
        }
    }
}
