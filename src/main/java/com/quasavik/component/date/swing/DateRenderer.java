package com.quasavik.component.date.swing;

import java.awt.Component;
import java.util.Date;

import javax.swing.JComponent;

/**
 * Paints one day of a {@link JMonthView}, like a list cell renderer: it returns a component set
 * up for the day, which the view paints into the day's cell.
 */
public interface DateRenderer {

  /**
   * @param monthView  the {@link JMonthView} being painted
   * @param date       the day, at midnight in the view's time zone
   * @param isSelected whether the day is the selected one
   * @param isToday    whether the day is today and the view marks today
   * @param isEnabled  whether the day may be selected; days that may not are shown greyed
   */
  Component getDateRendererComponent(JComponent monthView, Date date, boolean isSelected,
                                     boolean isToday, boolean isEnabled);
}
