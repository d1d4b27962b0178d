package com.quasavik.component.date.event;

import java.util.EventListener;

/**
 * Listens to a date model: field changes, cleared fields and whole-date changes.
 */
public interface DateListener extends EventListener {

  void dateFieldChanged(DateEvent ev);

  void dateFieldCleared(DateEvent ev);

  void dateChanged(DateEvent ev);
}
