package com.quasavik.component.util.swing;

import javax.swing.plaf.basic.ComboPopup;

/**
 * A combo box UI that uses a popup given from outside (see {@link JComboBoxExt#setPopup}).
 */
public interface ComboBoxUIExt {

  /** Sets the popup the UI installs; null means the UI's own. */
  void setComboPopup(ComboPopup popup);
}
