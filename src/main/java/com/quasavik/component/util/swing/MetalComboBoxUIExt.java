package com.quasavik.component.util.swing;

import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * The Metal combo box UI with a popup given from outside; until one is given, Metal's own.
 */
public class MetalComboBoxUIExt extends MetalComboBoxUI implements ComboBoxUIExt {

  private ComboPopup comboPopup;

  public MetalComboBoxUIExt() {
  }

  public void setComboPopup(ComboPopup popup) {
    comboPopup = popup;
  }

  protected ComboPopup createPopup() {
    return comboPopup != null ? comboPopup : super.createPopup();
  }
}
