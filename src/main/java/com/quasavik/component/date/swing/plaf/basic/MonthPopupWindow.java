package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.swing.JDatePicker;
import com.quasavik.component.date.swing.JMonthView;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The popup of a date picker: the month view, with the picker's today button below it. Change
 * listeners hear whenever it opens or closes.
 */
final class MonthPopupWindow extends JPopupMenu {

  public MonthPopupWindow(JMonthView monthView, JDatePicker datePicker) {
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createLineBorder(Color.gray));
    setFocusable(false);
    add(monthView, BorderLayout.CENTER);
    JButton todayButton = datePicker.getTodayButton();
    if (todayButton != null) {
      add(todayButton, BorderLayout.SOUTH);
    }
  }

  public void setVisible(boolean flag) {
    boolean old = isVisible();
    super.setVisible(flag);
    if (old != isVisible()) {
      fireStateChanged();
    }
  }

  /** Closes the popup (JPopupMenu has no hide of its own that does). */
  public void hide() {
    setVisible(false);
  }

  public void addChangeListener(ChangeListener l) {
    listenerList.add(ChangeListener.class, l);
  }

  public void removeChangeListener(ChangeListener l) {
    listenerList.remove(ChangeListener.class, l);
  }

  private void fireStateChanged() {
    ChangeEvent ev = new ChangeEvent(this);
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ChangeListener.class) {
        ((ChangeListener)listeners[i + 1]).stateChanged(ev);
      }
    }
  }
}
