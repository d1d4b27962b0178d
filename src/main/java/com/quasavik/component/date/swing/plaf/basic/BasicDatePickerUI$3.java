package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.DateSelectionException;
import com.quasavik.component.date.DateSelectionModel;
import com.quasavik.component.date.DefaultDateSelectionModel;
import com.quasavik.component.date.event.DateSelectionEvent;
import com.quasavik.component.date.event.DateSelectionListener;

import java.util.Date;

/**
 * A selection model that mirrors another model's mode, empty-selection setting and selected dates.
 * It defers to the source on which dates are allowed.
 */
final class BasicDatePickerUI$3 extends DefaultDateSelectionModel {

  /**
   * The date selection model whose state
   * this model mirrors.
   */
  private DateSelectionModel sourceModel;

  public BasicDatePickerUI$3(BasicDatePickerUI ui, DateSelectionModel _sourceModel) {
    sourceModel = _sourceModel;
    // The listener is registered before the current state is copied, so a change made in between
    // is still picked up.
    sourceModel.addDateSelectionListener(new DateSelectionListener() {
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
        fireDisabledDatesChanged(new DateSelectionEvent(BasicDatePickerUI$3.this, ev.getFirstDate(), ev.getLastDate()));
      }
  
      // Attempts to select disabled dates are not forwarded.
      public final void disabledDateSelectionAttempted(DateSelectionEvent ev) {
        //does nothing
      }
    });
    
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
