package com.quasavik.component.date.event;

import java.util.EventListener;

/**
 * Listens to a date selection model: its mode, its empty-selection setting, the selection itself,
 * the range of allowed dates, and attempts to select a date that is not allowed.
 */
public interface DateSelectionListener extends EventListener {

  void selectionModeChanged(DateSelectionEvent ev);

  void emptySelectionAllowedChanged(DateSelectionEvent ev);

  void dateSelectionChanged(DateSelectionEvent ev);

  void disabledDatesChanged(DateSelectionEvent ev);

  void disabledDateSelectionAttempted(DateSelectionEvent ev);
}
