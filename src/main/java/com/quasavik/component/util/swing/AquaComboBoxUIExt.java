package com.quasavik.component.util.swing;

/**
 * The combo box UI with a popup given from outside, registered for the Aqua look and feel. That
 * look and feel's own combo box UI is not accessible from here, so this is the basic one.
 */
public class AquaComboBoxUIExt extends DefaultComboBoxUIExt {

  public AquaComboBoxUIExt() {
  }
}
