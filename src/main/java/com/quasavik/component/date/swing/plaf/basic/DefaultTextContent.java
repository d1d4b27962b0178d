package com.quasavik.component.date.swing.plaf.basic;

import javax.swing.text.BadLocationException;

/**
 * A {@link TextContent} held in a string buffer, for a field model not yet shown in a document.
 */
final class DefaultTextContent implements TextContent {

  private StringBuffer text = new StringBuffer();

  public DefaultTextContent() {
  }

  public String getText() {
    return text.toString();
  }

  public int getLength() {
    return text.length();
  }

  public void insertString(int offset, String s) {
    text.insert(offset, s);
  }

  public void remove(int offset, int length) throws BadLocationException {
    if (offset < 0 || length < 0 || offset + length > text.length()) {
      throw new BadLocationException("remove " + offset + "+" + length, offset);
    }
    text.delete(offset, offset + length);
  }
}
