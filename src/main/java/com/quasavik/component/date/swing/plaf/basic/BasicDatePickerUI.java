package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.DateSelectionException;
import com.quasavik.component.date.DateSelectionModel;
import com.quasavik.component.date.DefaultDateSelectionModel;
import com.quasavik.component.date.event.DateSelectionEvent;
import com.quasavik.component.date.event.DateSelectionListener;
import com.quasavik.component.date.swing.JDatePicker;
import com.quasavik.component.date.swing.JMonthView;
import com.quasavik.component.util.swing.JComboBoxExt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;

/**
 * The UI of a {@link JDatePicker}: an editable combo box whose editor is the picker's date field
 * (see {@link DateFieldEditor}) and whose popup is a month view (see {@link DateComboPopup}). The
 * month view works on a mirror of the picker's selection model; a day picked there is selected in
 * the picker and the popup closes. The picker's calendar properties are handed to the month view.
 */
public class BasicDatePickerUI extends ComponentUI {

  private JDatePicker datePicker;

  private JComboBoxExt comboBox;

  private JMonthView monthView;

  private MonthViewSelectionModel monthViewModel;

  private PropertyChangeListener propertyChangeListener;

  public static ComponentUI createUI(JComponent c) {
    return new BasicDatePickerUI();
  }

  public void installUI(JComponent c) {
    datePicker = (JDatePicker)c;
    // callers measure the picker's font before it has a parent to take one from
    LookAndFeel.installColorsAndFont(datePicker, "ComboBox.background", "ComboBox.foreground", "ComboBox.font");
    JTextField textField = new JTextField();
    textField.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
    final DateFieldEditor fieldEditor = new DateFieldEditor(textField, datePicker);
    comboBox = new JComboBoxExt();
    comboBox.setEditable(true);
    comboBox.setEditor(new ComboBoxEditor() {
      public Component getEditorComponent() {
        return fieldEditor.getComponent();
      }

      // The field shows and commits the picker's date itself; the combo's items play no part.
      public void setItem(Object item) {
      }

      public Object getItem() {
        return null;
      }

      public void selectAll() {
        ((JTextField)fieldEditor.getComponent()).selectAll();
      }

      public void addActionListener(ActionListener l) {
      }

      public void removeActionListener(ActionListener l) {
      }
    });
    monthViewModel = new MonthViewSelectionModel(datePicker.getDateSelectionModel());
    monthView = new JMonthView(monthViewModel);
    monthView.setFocusable(false);
    monthView.addActionListener(new ActionListener() {
      // A day was picked. Changes of the picker's own selection reach the month view through its
      // mirror model and fire no action, so they do not come back here.
      public void actionPerformed(ActionEvent ev) {
        datePicker.setSelectedDate(monthView.getSelectedDate());
        datePicker.setCalendarVisible(false);
      }
    });
    updateMonthView();
    comboBox.setPopup(new DateComboPopup(comboBox, datePicker, monthView));
    comboBox.setEnabled(datePicker.isEnabled());
    datePicker.setLayout(new BorderLayout());
    datePicker.add(comboBox, BorderLayout.CENTER);

    propertyChangeListener = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent ev) {
        String name = ev.getPropertyName();
        if ("calendarVisible".equals(name)) {
          showCalendar(datePicker.isCalendarVisible());
        } else if ("enabled".equals(name)) {
          comboBox.setEnabled(datePicker.isEnabled());
          if (!datePicker.isEnabled()) {
            datePicker.setCalendarVisible(false);
          }
        } else if ("dateSelectionModel".equals(name)) {
          monthViewModel.dispose();
          monthViewModel = new MonthViewSelectionModel(datePicker.getDateSelectionModel());
          monthView.setDateSelectionModel(monthViewModel);
        } else if ("calendarTitleBackground".equals(name) || "calendarWeekNumbersVisible".equals(name)
                   || "calendarDisplayToday".equals(name) || "calendarDateRenderer".equals(name)
                   || "timeZone".equals(name) || "locale".equals(name)) {
          updateMonthView();
        }
      }
    };
    datePicker.addPropertyChangeListener(propertyChangeListener);
  }

  public void uninstallUI(JComponent c) {
    datePicker.removePropertyChangeListener(propertyChangeListener);
    if (comboBox.isPopupVisible()) {
      comboBox.setPopupVisible(false);
    }
    datePicker.remove(comboBox);
    monthViewModel.dispose();
    monthViewModel = null;
    propertyChangeListener = null;
    comboBox = null;
    monthView = null;
    datePicker = null;
  }

  /**
   * Returns the combo box's arrow button, which opens the calendar.
   */
  public AbstractButton getCalendarButton() {
    if (comboBox != null) {
      Component[] children = comboBox.getComponents();
      for (int i = 0; i < children.length; i++) {
        if (children[i] instanceof AbstractButton) {
          return (AbstractButton)children[i];
        }
      }
    }
    return null;
  }

  /** Opens or closes the popup to match the picker's calendarVisible. */
  private void showCalendar(boolean visible) {
    if (visible) {
      monthView.ensureDateVisible(datePicker.getSelectedDate());
    }
    if (visible != comboBox.isPopupVisible() && (!visible || comboBox.isShowing())) {
      comboBox.setPopupVisible(visible);
    }
  }

  private void updateMonthView() {
    if (datePicker.getCalendarTitleBackground() != null) {
      monthView.setTitleBackground(datePicker.getCalendarTitleBackground());
    }
    monthView.setWeekNumbersVisible(datePicker.isCalendarWeekNumbersVisible());
    monthView.setDisplayToday(datePicker.isCalendarDisplayToday());
    monthView.setDateRenderer(datePicker.getCalendarDateRenderer());
    monthView.setLocale(datePicker.getLocale());
    monthView.setTimeZone(datePicker.getTimeZone());
  }

  /**
   * A selection model that mirrors another model's mode, empty-selection setting and selected dates.
   * It defers to the source on which dates are allowed.
   */
  private static final class MonthViewSelectionModel extends DefaultDateSelectionModel {

    /**
     * The date selection model whose state
     * this model mirrors.
     */
    private DateSelectionModel sourceModel;

    private final DateSelectionListener sourceListener;

    MonthViewSelectionModel(DateSelectionModel _sourceModel) {
      sourceModel = _sourceModel;
      // The listener is registered before the current state is copied, so a change made in between
      // is still picked up.
      sourceListener = new DateSelectionListener() {
        //listen on selection model changes
        public final void selectionModeChanged(DateSelectionEvent ev) {
          applySelectionMode(sourceModel.getSelectionMode());
        }
  
        public final void emptySelectionAllowedChanged(DateSelectionEvent ev) {
          applyEmptySelectionAllowed(sourceModel.isEmptySelectionAllowed());
        }
  
        //transfer selection to shown model
        public final void dateSelectionChanged(DateSelectionEvent ev) {
          applySelectedDates();
        }
  
        //forward changes of the disabled dates
        public final void disabledDatesChanged(DateSelectionEvent ev) {
          // The event is re-issued with this model as its source, keeping the first and last dates.
          fireDisabledDatesChanged(new DateSelectionEvent(MonthViewSelectionModel.this, ev.getFirstDate(), ev.getLastDate()));
        }
  
        // Attempts to select disabled dates are not forwarded.
        public final void disabledDateSelectionAttempted(DateSelectionEvent ev) {
          //does nothing
        }
      };
      sourceModel.addDateSelectionListener(sourceListener);
    
      //apply current settings
      applySelectedDates();
      applySelectionMode(_sourceModel.getSelectionMode());
      applyEmptySelectionAllowed(_sourceModel.isEmptySelectionAllowed());
    }

    /**
     * Delegating this keeps both models in agreement on which dates are selectable.
     */
    public final boolean isDateSelectable(Date date) {
      return sourceModel.isDateSelectable(date);
    }

    public final Date getMinimumAllowed() {
      return sourceModel.getMinimumAllowed();
    }

    public final Date getMaximumAllowed() {
      return sourceModel.getMaximumAllowed();
    }

    private void dispose() {
      sourceModel.removeDateSelectionListener(sourceListener);
    }

    private void applySelectionMode(DateSelectionModel.SelectionMode mode) {
      setSelectionMode(mode);
    }

    private void applyEmptySelectionAllowed(boolean allowed) {
      // A rejected setting is ignored and the previous one kept.
      try {
        setEmptySelectionAllowed(allowed);
      } catch (DateSelectionException esa) {
        //ignored, the current setting is kept
      }
    }
 
    private void applySelectedDates() {
      // The whole selection is copied on every change, not just the difference.
      Date [] selected = sourceModel.getSelectedDates();
      setSelectedDates(selected);
    }
  }
}
