package com.quasavik.component.date.swing.plaf.basic;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.PlainDocument;

/**
 * The masked document of a date field. The {@link DateFieldModel} writes the date's text into it
 * through {@link TextContent}, plainly. What the user types is fitted into the date's fields: digits
 * go into the field at the caret and set that field in the date model; a typed separator steps over
 * the same separator in the text; anything else is refused. Removing characters takes them out of
 * the fields only (separators stay); a field left empty shows a blank and is cleared in the date
 * model.
 * <p>
 * Removals through {@link #remove(int, int)} come from the user and from the field model alike.
 * The field model removes the whole text when it lays the date out anew, then, if there is no
 * date, each field to blank it; no other removal of it comes from outside a user's edit. A removal
 * of the whole text is done plainly and kept: if anything but the field model's insert comes next,
 * it was the user's, and is undone and done again as the user's.
 */
final class DateDocument extends PlainDocument implements TextContent {

  private Caret caret;

  private DateFieldModel fieldModel;

  /** Set while a user's edit is carried out; the field model's writes inside it are plain. */
  private boolean editing;

  /** A removal of the whole text not yet known to be the field model's; null if none. */
  private String pendingText;

  /** Set from a removal of the whole text until the field model's layout is known to be over. */
  private boolean layingOut;

  public DateDocument(Caret caret, DateFieldModel fieldModel) {
    this.caret = caret;
    this.fieldModel = fieldModel;
  }

  // TextContent: the field model's writes

  public String getText() {
    try {
      return getText(0, getLength());
    } catch (BadLocationException e) {
      return "";
    }
  }

  public void insertString(int offset, String s) {
    pendingText = null;
    try {
      super.insertString(offset, s, null);
    } catch (BadLocationException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
    if (fieldModel.getDateModel().getDate() != null) {
      // with a date, the layout blanks no fields
      layingOut = false;
    }
  }

  public void remove(int offset, int length) throws BadLocationException {
    if (editing) {
      super.remove(offset, length);
      return;
    }
    if (offset == 0 && length == getLength()) {
      pendingText = length > 0 ? getText(0, length) : null;
      layingOut = true;
      super.remove(offset, length);
      return;
    }
    settlePending();
    if (length <= 0) {
      return;
    }
    FieldPosition field = fieldModel.getFieldPositionAt(offset, true);
    if (layingOut && field != null && field.getBeginIndex() == offset && field.getEndIndex() == offset + length
        && getText(offset, length).trim().length() > 0) {
      // the layout blanking a field (the user can only meet blank fields before typing)
      super.remove(offset, length);
      return;
    }
    editing = true;
    try {
      removeFromFields(offset, length);
    } finally {
      editing = false;
    }
    moveCaret(offset);
  }

  // the user's edits

  public void insertString(int offset, String s, AttributeSet a) throws BadLocationException {
    if (editing) {
      super.insertString(offset, s, a);
      return;
    }
    replace(offset, 0, s, a);
  }

  public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
    settlePending();
    layingOut = false;
    int dot = offset;
    editing = true;
    try {
      if (length > 0) {
        removeFromFields(offset, length);
      }
      if (text != null) {
        dot = typeIn(offset, text);
      }
    } finally {
      editing = false;
    }
    moveCaret(dot);
  }

  /** A pending removal of the whole text turned out to be the user's: undo it and blank the fields. */
  private void settlePending() throws BadLocationException {
    if (pendingText != null) {
      String text = pendingText;
      pendingText = null;
      editing = true;
      try {
        super.insertString(0, text, null);
        removeFromFields(0, text.length());
      } finally {
        editing = false;
      }
    }
  }

  /** Takes the characters in [offset, offset + length) out of the fields they fall in. */
  private void removeFromFields(int offset, int length) throws BadLocationException {
    int end = offset + length;
    List fields = new ArrayList();
    FieldPosition field = fieldModel.getFieldPositionAt(offset, true);
    if (field == null) {
      field = fieldModel.getNextFieldPosition(offset);
    }
    while (field != null && field.getBeginIndex() < end && field.getEndIndex() > offset
           && !fields.contains(new Integer(field.getField()))) {
      fields.add(new Integer(field.getField()));
      FieldPosition next = fieldModel.getNextFieldPosition(field.getBeginIndex());
      field = (next == field) ? null : next;
    }
    // last field first: changing a field moves only the fields after it
    for (int i = fields.size() - 1; i >= 0; i--) {
      int id = ((Integer)fields.get(i)).intValue();
      field = fieldModel.findFieldPosition(id);
      String text = fieldModel.getFieldText(id);
      int from = Math.max(offset, field.getBeginIndex()) - field.getBeginIndex();
      int to = Math.min(end, field.getEndIndex()) - field.getBeginIndex();
      setField(id, text, text.substring(0, from) + text.substring(to));
    }
  }

  /**
   * Types <code>s</code> in at <code>offset</code>, character by character.
   *
   * @return where the caret goes
   */
  private int typeIn(int offset, String s) throws BadLocationException {
    int position = offset;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (Character.isDigit(c)) {
        FieldPosition field = fieldModel.getFieldPositionAt(position, false);
        if (field == null) {
          field = fieldModel.getNextFieldPosition(position);
          if (field == null) {
            continue;
          }
          position = field.getBeginIndex();
        }
        String text = fieldModel.getFieldText(field.getField());
        int at = position - field.getBeginIndex();
        String newText;
        if (text.trim().length() == 0) {
          at = 0;
          newText = String.valueOf(c);
        } else {
          newText = text.substring(0, at) + c + text.substring(at);
        }
        if (newText.length() > maxDigits(field.getField())) {
          continue;
        }
        setField(field.getField(), text, newText);
        position = field.getBeginIndex() + at + 1;
      } else if (position < getLength() && getText(position, 1).charAt(0) == c) {
        position++;
      }
    }
    return position;
  }

  /**
   * Writes a field's new text and tells the date model: a number sets the field, a blank or
   * anything else clears it.
   */
  private void setField(int formatField, String oldText, String newText) throws BadLocationException {
    String value = newText.trim();
    fieldModel.replaceFieldText(formatField, 0, value.length() == 0 ? " " : newText, 0, oldText.length());
    int number = -1;
    try {
      number = Integer.parseInt(value);
    } catch (NumberFormatException e) {
      // not a number: the field has no value
    }
    if (number >= 0) {
      fieldModel.setFieldValue(formatField, number);
    } else {
      Integer calendarField = (Integer)DateFieldModel.toFormatFieldMap.get(new Integer(formatField));
      if (calendarField != null) {
        fieldModel.getDateModel().clear(calendarField.intValue());
      }
    }
  }

  private static int maxDigits(int formatField) {
    if (formatField == DateFormat.YEAR_FIELD) {
      return 4;
    }
    if (formatField == DateFormat.MILLISECOND_FIELD || formatField == DateFormat.DAY_OF_YEAR_FIELD) {
      return 3;
    }
    return 2;
  }

  private void moveCaret(int dot) {
    if (caret != null) {
      caret.setDot(Math.min(dot, getLength()));
    }
  }
}
