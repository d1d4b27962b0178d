package com.quasavik.component.util.swing;

import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

/**
 * The basic combo box UI with a popup given from outside. Until one is given (JComboBox installs
 * its UI while it is constructed) the usual list popup is used.
 */
public class DefaultComboBoxUIExt extends BasicComboBoxUI implements ComboBoxUIExt {

  private ComboPopup comboPopup;

  public DefaultComboBoxUIExt() {
  }

  public void setComboPopup(ComboPopup popup) {
    comboPopup = popup;
  }

  protected ComboPopup createPopup() {
    return comboPopup != null ? comboPopup : super.createPopup();
  }
}
