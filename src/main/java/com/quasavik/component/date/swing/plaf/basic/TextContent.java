package com.quasavik.component.date.swing.plaf.basic;

import javax.swing.text.BadLocationException;

/**
 * The text a {@link DateFieldModel} lays its date out in: read whole, inserted into and removed
 * from by offset.
 */
interface TextContent {

  String getText();

  int getLength();

  void insertString(int offset, String s);

  void remove(int offset, int length) throws BadLocationException;
}
