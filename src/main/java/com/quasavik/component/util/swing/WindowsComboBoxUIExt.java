package com.quasavik.component.util.swing;

/**
 * The combo box UI with a popup given from outside, registered for the Windows look and feel. That
 * look and feel's own combo box UI is not accessible from here, so this is the basic one.
 */
public class WindowsComboBoxUIExt extends DefaultComboBoxUIExt {

  public WindowsComboBoxUIExt() {
  }
}
