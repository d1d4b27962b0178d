/*
 * Renders one day as a centred label showing the day of the month in the view's time zone. The
 * same label is set up again and returned for every cell.
 */
package com.quasavik.component.date.swing;

import java.awt.Color;
import java.awt.Component;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * The usual {@link DateRenderer}: the day number, centred; the selected day in the selection
 * colours, today framed, and days that may not be selected greyed.
 */
public class DefaultDateRenderer extends JLabel implements DateRenderer {

  /**
   * Has the same one-pixel width as today's line border, so every day number sits in the same
   * place.
   */
  private static final Border NO_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);

  public DefaultDateRenderer() {
    setHorizontalAlignment(SwingConstants.CENTER);
  }

  public Component getDateRendererComponent(JComponent monthView, Date date, boolean isSelected,
                                            boolean isToday, boolean isEnabled) {
    Calendar calendar = Calendar.getInstance(((JMonthView)monthView).getTimeZone());
    calendar.setTime(date);
    setText(String.valueOf(calendar.get(Calendar.DATE)));
    setFont(monthView.getFont());
    // Only the selected day paints its own background.
    setOpaque(isSelected);
    if (isSelected) {
      setBackground(UIManager.getColor("List.selectionBackground"));
      setForeground(UIManager.getColor("List.selectionForeground"));
    } else {
      setForeground(monthView.getForeground());
    }
    // Applied after the selection colours, so a selected day that may not be chosen shows grey
    // text on the selection background.
    if (!isEnabled) {
      setForeground(Color.gray);
    }
    setBorder(isToday ? BorderFactory.createLineBorder(Color.red) : NO_BORDER);
    return this;
  }
}
