/*
 * A label that paints its icon and then draws an hour hand and a minute hand over the icon's
 * centre for a stored Calendar. setTime copies the calendar and repaints, and paintComponent reads
 * that copy on each paint.
 */
package Milebex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Calendar;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A clock face: the icon set on it with hour and minute hands drawn over its centre for the
 * time set.
 */
public class ClockIcon extends JLabel
{
    Calendar time = Calendar.getInstance();

    public ClockIcon()
    {
    }

    public void setTime(Calendar cal)
    {
        // The calendar is cloned so that later changes to the caller's calendar don't move the
        // hands until setTime is called again.
        time = (Calendar) cal.clone();
        repaint();
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Icon icon = getIcon();
        if (icon == null)
            return;
        // Hand lengths scale with the icon's smaller side, so the hands fit a non-square icon.
        int size = Math.min(icon.getIconWidth(), icon.getIconHeight());
        int cx = getInsets().left + icon.getIconWidth() / 2;
        // Assumes the icon is centred vertically. For example, height 50 and icon 32 give cy = 9 +
        // 16 = 25.
        int cy = (getHeight() - icon.getIconHeight()) / 2 + icon.getIconHeight() / 2;
        // Seconds and minutes carry into the hands smoothly: at 3:30:30, minutes = 30.5 and hours
        // ≈ 3.508, so the hour hand sits at ≈ 0.292 of a turn.
        double minutes = time.get(Calendar.MINUTE) + time.get(Calendar.SECOND) / 60.0;
        double hours = (time.get(Calendar.HOUR) + minutes / 60.0);
        // Drawing is done on a copy of the graphics so the stroke and antialiasing don't leak into
        // later painting; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(Color.black);
        g2.setStroke(new BasicStroke(2f));
        drawHand(g2, cx, cy, hours / 12.0, size * 0.22);
        g2.setStroke(new BasicStroke(1.5f));
        drawHand(g2, cx, cy, minutes / 60.0, size * 0.34);
        g2.dispose();
    }

    /** Draws a hand at the given fraction of a turn from 12 o'clock. */
    void drawHand(Graphics2D g2, int cx, int cy, double turn, double length)
    {
        double angle = turn * 2 * Math.PI;
        // Screen y grows downward, so y subtracts the cosine. A turn of 0.25 gives an angle of
        // π/2, which puts the hand end at (cx + length, cy), at 3 o'clock.
        int x = cx + (int) Math.round(Math.sin(angle) * length);
        int y = cy - (int) Math.round(Math.cos(angle) * length);
        g2.drawLine(cx, cy, x, y);
    }
}
