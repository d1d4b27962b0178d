package com.quasavik.component.date.swing;

import com.quasavik.component.date.DateSelectionModel;
import com.quasavik.component.date.event.DateSelectionEvent;
import com.quasavik.component.date.event.DateSelectionListener;

import java.util.Date;
import java.util.Locale;

import javax.swing.JComponent;

/**
 * The base of the date components: a {@link DateSelectionModel} whose events are passed on to
 * this component's listeners with the component as source. A change of the selected date also
 * fires the bound property "selectedDate".
 * <p>
 * The constructor neither installs a UI nor changes the selection; subclasses do both once their
 * own state is ready.
 */
public abstract class JDateComponent extends JComponent {

  /** The selection model. */
  protected DateSelectionModel dateSelectionModel;

  /** The listener on {@link #dateSelectionModel} that passes its events on. */
  protected DateSelectionListener dateSelectionModelListener;

  /** The locale dates are shown in, kept in step with {@link #setLocale(Locale)}. */
  protected Locale locale;

  /** The selected date as last reported through "selectedDate". */
  private Date reportedDate;

  /**
   * Creates a component on <code>model</code>.
   *
   * @exception IllegalArgumentException if <code>model</code> is null
   */
  public JDateComponent(DateSelectionModel model) {
    if (model == null) {
      throw new IllegalArgumentException("null model");
    }
    dateSelectionModel = model;
    locale = getLocale();
    dateSelectionModelListener = new DateSelectionListener() {
      public void selectionModeChanged(DateSelectionEvent ev) {
        fireSelectionModeChanged(new DateSelectionEvent(JDateComponent.this, ev.getFirstDate(), ev.getLastDate()));
      }

      public void emptySelectionAllowedChanged(DateSelectionEvent ev) {
        fireEmptySelectionAllowedChanged(new DateSelectionEvent(JDateComponent.this, ev.getFirstDate(), ev.getLastDate()));
      }

      public void dateSelectionChanged(DateSelectionEvent ev) {
        Date old = reportedDate;
        reportedDate = getSelectedDate();
        fireDateSelectionChanged(new DateSelectionEvent(JDateComponent.this, ev.getFirstDate(), ev.getLastDate()));
        firePropertyChange("selectedDate", old, reportedDate);
      }

      public void disabledDatesChanged(DateSelectionEvent ev) {
        fireDisabledDatesChanged(new DateSelectionEvent(JDateComponent.this, ev.getFirstDate(), ev.getLastDate()));
        repaint();
      }

      public void disabledDateSelectionAttempted(DateSelectionEvent ev) {
        fireDisabledDateSelectionAttempted(new DateSelectionEvent(JDateComponent.this, ev.getFirstDate(), ev.getLastDate()));
      }
    };
    dateSelectionModel.addDateSelectionListener(dateSelectionModelListener);
    reportedDate = getSelectedDate();
  }

  public DateSelectionModel getDateSelectionModel() {
    return dateSelectionModel;
  }

  /**
   * Moves this component onto another selection model ("dateSelectionModel" is bound).
   *
   * @exception IllegalArgumentException if <code>model</code> is null
   */
  public void setDateSelectionModel(DateSelectionModel model) {
    if (model == null) {
      throw new IllegalArgumentException("null model");
    }
    if (model != dateSelectionModel) {
      DateSelectionModel old = dateSelectionModel;
      old.removeDateSelectionListener(dateSelectionModelListener);
      dateSelectionModel = model;
      dateSelectionModel.addDateSelectionListener(dateSelectionModelListener);
      firePropertyChange("dateSelectionModel", old, dateSelectionModel);
      Date oldDate = reportedDate;
      reportedDate = getSelectedDate();
      firePropertyChange("selectedDate", oldDate, reportedDate);
      repaint();
    }
  }

  /**
   * Returns the selected date, or null when nothing is selected.
   */
  public Date getSelectedDate() {
    Date[] dates = dateSelectionModel.getSelectedDates();
    return dates.length == 0 ? null : dates[0];
  }

  /**
   * Selects <code>date</code> (null: nothing). A date the model does not allow is refused and
   * reported through <code>disabledDateSelectionAttempted</code>.
   */
  public void setSelectedDate(Date date) {
    dateSelectionModel.setDateSelectionIterval(date, date);
  }

  public void setLocale(Locale l) {
    locale = l;
    super.setLocale(l);
  }

  public void addDateSelectionListener(DateSelectionListener l) {
    listenerList.add(DateSelectionListener.class, l);
  }

  public void removeDateSelectionListener(DateSelectionListener l) {
    listenerList.remove(DateSelectionListener.class, l);
  }

  // The listener array holds pairs (class, listener); the last added is told first.

  protected void fireSelectionModeChanged(DateSelectionEvent ev) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == DateSelectionListener.class) {
        ((DateSelectionListener)listeners[i + 1]).selectionModeChanged(ev);
      }
    }
  }

  protected void fireEmptySelectionAllowedChanged(DateSelectionEvent ev) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == DateSelectionListener.class) {
        ((DateSelectionListener)listeners[i + 1]).emptySelectionAllowedChanged(ev);
      }
    }
  }

  protected void fireDateSelectionChanged(DateSelectionEvent ev) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == DateSelectionListener.class) {
        ((DateSelectionListener)listeners[i + 1]).dateSelectionChanged(ev);
      }
    }
  }

  protected void fireDisabledDatesChanged(DateSelectionEvent ev) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == DateSelectionListener.class) {
        ((DateSelectionListener)listeners[i + 1]).disabledDatesChanged(ev);
      }
    }
  }

  protected void fireDisabledDateSelectionAttempted(DateSelectionEvent ev) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == DateSelectionListener.class) {
        ((DateSelectionListener)listeners[i + 1]).disabledDateSelectionAttempted(ev);
      }
    }
  }
}
