package com.quasavik.component.util.swing;

/**
 * The combo box UI with a popup given from outside, registered for the Motif look and feel. That
 * look and feel's own combo box UI is not accessible from here, so this is the basic one.
 */
public class MotifComboBoxUIExt extends DefaultComboBoxUIExt {

  public MotifComboBoxUIExt() {
  }
}
