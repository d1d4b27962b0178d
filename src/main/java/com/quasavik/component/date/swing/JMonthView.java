/*
 * Draws one month as a title row, a weekday row and six week rows, optionally preceded by a column
 * of week numbers. Every part is sized from one cell size measured from the font and the locale's
 * weekday names. The year and month come from a MonthModel whose changes repaint the view, and a
 * change of selection moves it to the selected date's month. Painting and hit testing both use
 * firstCell, getCellSize and titleHeight, so the day found under a point is the day painted there.
 */
package com.quasavik.component.date.swing;

import com.quasavik.component.date.DateSelectionModel;
import com.quasavik.component.date.event.DateSelectionAdapter;
import com.quasavik.component.date.event.DateSelectionEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A month calendar: a title row with the month and arrows to the previous and next month, a row
 * of weekday names, and six weeks of days, optionally with week numbers. A click on a day that
 * may be selected selects it (keeping the time of day of the date selected before) and fires an
 * action event.
 */
public class JMonthView extends JDateComponent {

  private MonthModel monthModel;

  private DateRenderer dateRenderer;

  private CellRendererPane rendererPane;

  private Color titleBackground;

  private boolean weekNumbersVisible;

  private boolean displayToday;

  private TimeZone zone;

  public JMonthView(DateSelectionModel model) {
    super(model);
    zone = TimeZone.getDefault();
    weekNumbersVisible = true;
    displayToday = true;
    titleBackground = UIManager.getColor("activeCaption");
    dateRenderer = new DefaultDateRenderer();
    rendererPane = new CellRendererPane();
    // The pane must be a child so renderer components have a parent while they are painted.
    add(rendererPane);
    setOpaque(true);
    setBackground(Color.white);
    setForeground(Color.black);
    setFont(UIManager.getFont("Label.font"));
    setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    // Must exist before the ensureDateVisible call at the end of the constructor, which writes to
    // it.
    monthModel = new MonthModel();
    monthModel.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent ev) {
        repaint();
      }
    });
    // Listens to this component's forwarded events rather than to the model, so it follows the
    // forwarding listener when the model is replaced.
    addDateSelectionListener(new DateSelectionAdapter() {
      public void dateSelectionChanged(DateSelectionEvent ev) {
        ensureDateVisible(getSelectedDate());
        repaint();
      }
    });
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent ev) {
        dayPressed(ev);
      }
    });
    ensureDateVisible(getSelectedDate());
  }

  public MonthModel getMonthModel() {
    return monthModel;
  }

  /** Shows the month of <code>date</code>; null changes nothing. */
  public void ensureDateVisible(Date date) {
    if (date != null) {
      Calendar calendar = Calendar.getInstance(zone);
      calendar.setTime(date);
      monthModel.setMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
    }
  }

  public TimeZone getTimeZone() {
    return zone;
  }

  public void setTimeZone(TimeZone zone) {
    // A date can fall in another month in another zone, so the shown month is recomputed.
    this.zone = zone == null ? TimeZone.getDefault() : zone;
    ensureDateVisible(getSelectedDate());
    repaint();
  }

  public void setTitleBackground(Color color) {
    titleBackground = color;
    repaint();
  }

  public void setWeekNumbersVisible(boolean flag) {
    // The extra week-number column changes the preferred width, hence revalidate as well as
    // repaint.
    weekNumbersVisible = flag;
    revalidate();
    repaint();
  }

  public void setDisplayToday(boolean flag) {
    displayToday = flag;
    repaint();
  }

  /** Sets the day renderer; null restores the default one. */
  public void setDateRenderer(DateRenderer renderer) {
    dateRenderer = renderer == null ? new DefaultDateRenderer() : renderer;
    repaint();
  }

  public void addActionListener(ActionListener l) {
    listenerList.add(ActionListener.class, l);
  }

  public void removeActionListener(ActionListener l) {
    listenerList.remove(ActionListener.class, l);
  }

  protected void fireActionPerformed(ActionEvent ev) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      // Action listeners share listenerList with date selection listeners, so only ActionListener
      // entries are called.
      if (listeners[i] == ActionListener.class) {
        ((ActionListener)listeners[i + 1]).actionPerformed(ev);
      }
    }
  }

  /**
   * Returns the day under the point, at midnight in the view's time zone, or null when the point
   * is not on a day of the displayed month.
   */
  public Date getDateAt(int x, int y) {
    Insets insets = getInsets();
    Dimension cell = getCellSize();
    // With week numbers, the number column maps to -1. Example: left inset 2, cell width 30, x =
    // 95 gives 93 / 30 = 3, minus 1 = column 2.
    int column = (x - insets.left) / cell.width - (weekNumbersVisible ? 1 : 0);
    // Row 0 of the division is the weekday row, and the minus one removes it.
    int row = (y - insets.top - titleHeight(cell)) / cell.height - 1;
    // Integer division rounds toward zero, so small negative offsets would still give 0; hence the
    // explicit x and y bounds.
    if (x < insets.left || column < 0 || column > 6 || y < insets.top + titleHeight(cell) || row < 0 || row > 5) {
      return null;
    }
    Calendar calendar = firstCell();
    calendar.add(Calendar.DATE, row * 7 + column);
    // Days of neighbouring months shown in the grid are not hits.
    return calendar.get(Calendar.MONTH) == monthModel.getMonth() ? calendar.getTime() : null;
  }

  public Dimension getPreferredSize() {
    if (isPreferredSizeSet()) {
      return super.getPreferredSize();
    }
    Insets insets = getInsets();
    Dimension cell = getCellSize();
    int columns = weekNumbersVisible ? 8 : 7;
    // The width fits all cells and also a long month title with an arrow cell on each side.
    int width = Math.max(columns * cell.width, getFontMetrics(getFont()).stringWidth("September 0000") + 2 * cell.width);
    // Seven cell heights: the weekday row plus six weeks.
    return new Dimension(width + insets.left + insets.right,
                         titleHeight(cell) + 7 * cell.height + insets.top + insets.bottom);
  }

  protected void paintComponent(Graphics g) {
    Insets insets = getInsets();
    Dimension cell = getCellSize();
    FontMetrics fm = g.getFontMetrics(getFont());
    g.setFont(getFont());
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());

    // title: arrows at both ends, the month in the middle
    int width = getWidth() - insets.left - insets.right;
    int titleHeight = titleHeight(cell);
    int top = insets.top;
    if (titleBackground != null) {
      g.setColor(titleBackground);
      g.fillRect(insets.left, top, width, titleHeight);
    }
    g.setColor(getForeground());
    int middle = top + titleHeight / 2;
    // Each arrow is a triangle eight pixels high, centred half a cell from its edge; the left one
    // points left.
    int[] ys = new int[] {middle - 4, middle, middle + 4};
    g.fillPolygon(new int[] {insets.left + cell.width / 2 + 2, insets.left + cell.width / 2 - 2, insets.left + cell.width / 2 + 2}, ys, 3);
    int right = insets.left + width - cell.width / 2;
    g.fillPolygon(new int[] {right - 2, right + 2, right - 2}, ys, 3);
    SimpleDateFormat titleFormat = new SimpleDateFormat("MMMM yyyy", locale);
    titleFormat.setTimeZone(zone);
    Calendar calendar = Calendar.getInstance(zone, locale);
    // Clearing zeroes the time fields, so the title is built from midnight on the 1st.
    calendar.clear();
    calendar.set(monthModel.getYear(), monthModel.getMonth(), 1);
    String title = titleFormat.format(calendar.getTime());
    g.drawString(title, insets.left + (width - fm.stringWidth(title)) / 2, middle + fm.getAscent() / 2 - 1);

    // weekday names
    int left = insets.left + (weekNumbersVisible ? cell.width : 0);
    top += titleHeight;
    String[] weekdays = new DateFormatSymbols(locale).getShortWeekdays();
    int firstDay = Calendar.getInstance(zone, locale).getFirstDayOfWeek();
    for (int i = 0; i < 7; i++) {
      // The weekday names are 1-based from Sunday, rotated to start at the locale's first day.
      // With Monday first (2), i = 0 gives (1+0)%7+1 = 2, Monday, and i = 6 gives (1+6)%7+1 = 1,
      // Sunday.
      String name = weekdays[(firstDay - 1 + i) % 7 + 1];
      g.drawString(name, left + i * cell.width + (cell.width - fm.stringWidth(name)) / 2, top + fm.getAscent() + 2);
    }
    g.drawLine(insets.left, top + cell.height - 1, insets.left + width, top + cell.height - 1);

    // the weeks
    top += cell.height;
    Calendar day = firstCell();
    Date selected = getSelectedDate();
    for (int row = 0; row < 6; row++) {
      if (weekNumbersVisible) {
        // The row's number is the week of year of its first cell, under the calendar's locale
        // rules.
        String week = String.valueOf(day.get(Calendar.WEEK_OF_YEAR));
        g.setColor(Color.gray);
        g.drawString(week, insets.left + (cell.width - fm.stringWidth(week)) / 2, top + row * cell.height + fm.getAscent() + 2);
      }
      for (int column = 0; column < 7; column++) {
        // Days outside the month are left blank, but the day still advances so the columns stay
        // aligned.
        if (day.get(Calendar.MONTH) == monthModel.getMonth()) {
          Date date = day.getTime();
          Component c = dateRenderer.getDateRendererComponent(this, date,
              selected != null && sameDay(date, selected),
              displayToday && monthModel.getToday() != null && sameDay(date, monthModel.getToday()),
              isEnabled() && getDateSelectionModel().isDateSelectable(date));
          rendererPane.paintComponent(g, c, this, left + column * cell.width, top + row * cell.height,
                                      cell.width, cell.height, true);
        }
        day.add(Calendar.DATE, 1);
      }
    }
  }

  /** Selects the pressed day, or moves a month when an arrow is pressed. */
  private void dayPressed(MouseEvent ev) {
    if (!isEnabled()) {
      return;
    }
    Insets insets = getInsets();
    Dimension cell = getCellSize();
    // Presses in the title's first cell width page back and in its last cell width page forward.
    // Other title presses do nothing.
    if (ev.getY() >= insets.top && ev.getY() < insets.top + titleHeight(cell)) {
      if (ev.getX() < insets.left + cell.width) {
        monthModel.addMonths(-1);
      } else if (ev.getX() >= getWidth() - insets.right - cell.width) {
        monthModel.addMonths(1);
      }
      return;
    }
    Date date = getDateAt(ev.getX(), ev.getY());
    // Days the model does not allow are dropped here, so no action event fires for them.
    if (date == null || !getDateSelectionModel().isDateSelectable(date)) {
      return;
    }
    // Example: if the date selected before was at 14:30, pressing the 5th selects the 5th at 14:30
    // in the view's zone.
    Date selected = getSelectedDate();
    if (selected != null) {
      // keep the time of day of the date selected before
      Calendar time = Calendar.getInstance(zone);
      time.setTime(selected);
      Calendar picked = Calendar.getInstance(zone);
      picked.setTime(date);
      picked.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
      picked.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
      picked.set(Calendar.SECOND, time.get(Calendar.SECOND));
      picked.set(Calendar.MILLISECOND, time.get(Calendar.MILLISECOND));
      date = picked.getTime();
    }
    setSelectedDate(date);
    fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "dateSelected"));
  }

  /** The first day shown: the start of the week holding the 1st of the displayed month. */
  private Calendar firstCell() {
    Calendar calendar = Calendar.getInstance(zone, locale);
    calendar.clear();
    calendar.set(monthModel.getYear(), monthModel.getMonth(), 1);
    // If the 1st is a Wednesday (4) and weeks start on Monday (2), the offset is (4-2+7)%7 = 2. A
    // Sunday 1st (1) gives 6, and the +7 keeps that non-negative. A 6-day offset plus 31 days
    // still fits in 42 cells.
    int offset = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
    calendar.add(Calendar.DATE, -offset);
    return calendar;
  }

  private boolean sameDay(Date a, Date b) {
    Calendar ca = Calendar.getInstance(zone);
    ca.setTime(a);
    Calendar cb = Calendar.getInstance(zone);
    cb.setTime(b);
    // Compares the calendar day in the view's zone, so different times on the same day match.
    return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
  }

  private Dimension getCellSize() {
    FontMetrics fm = getFontMetrics(getFont());
    // The cell is as wide as the wider of three digits and any short weekday name, plus 8 pixels,
    // and the font height plus 4 tall.
    int width = fm.stringWidth("000");
    String[] weekdays = new DateFormatSymbols(locale).getShortWeekdays();
    // Starts at 1 because index 0 of the short weekday array is empty.
    for (int i = 1; i < weekdays.length; i++) {
      width = Math.max(width, fm.stringWidth(weekdays[i]));
    }
    return new Dimension(width + 8, fm.getHeight() + 4);
  }

  private int titleHeight(Dimension cell) {
    // The title row is four pixels taller than a cell, and the hit tests in getDateAt and
    // dayPressed use the same height.
    return cell.height + 4;
  }
}
