package Milebex;

import com.quasavik.component.date.swing.DateRenderer;
import com.quasavik.component.date.swing.JMonthView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Draws a day of the date picker's month view in the program's colours: the day number, today
 * in bold, the selected day highlighted and days that may not be chosen greyed.
 */
public class OnsetDateRenderer extends JLabel implements DateRenderer
{
    public OnsetDateRenderer()
    {
        setHorizontalAlignment(CENTER);
    }

    public Component getDateRendererComponent(JComponent monthView, Date date, boolean isSelected, boolean isToday,
            boolean isEnabled)
    {
        Calendar cal = Calendar.getInstance(((JMonthView) monthView).getTimeZone());
        cal.setTime(date);
        setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        setFont(monthView.getFont().deriveFont(isToday ? Font.BOLD : Font.PLAIN));
        setOpaque(isSelected);
        setBackground(MilebexFrame.PROGRESS_COLOR);
        if (!isEnabled)
            setForeground(Color.gray);
        else
            setForeground(isSelected ? Color.white : monthView.getForeground());
        return this;
    }
}
