package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.DateModel;
import com.quasavik.component.date.event.DateSelectionEvent;
import com.quasavik.component.date.event.DateSelectionAdapter;
import com.quasavik.component.date.swing.JDateEditComponent;

import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.PlainDocument;

/**
 * Helper class that manages the text field editor of a
 * <code>JDateEditComponent</code>.
 * This component is responsible for installing the field actions
 * and setting up the appropriate text field and document.
 */
final class DateFieldEditor {
  /** The text field. */
  private JTextField textField;

  /** The date editor for the text field. */
  private JDateEditComponent dateEditor;

  /** The empty document. */
  private PlainDocument emptyDocument;

  /** The free text document. */
  private PlainDocument freeTextDocument;

  /** The masked document. */
  private DateDocument maskedDocument;

  /** The date format. */
  private DateFormat dateFormat;

  /** The field model for the date field. */
  private DateFieldModel fieldModel;

  /** The document listener. */
  private DocumentListener documentListener;

  /** This field's increment action. */
  private Action incrementAction;

  /** This field's decrement action. */
  private Action decrementAction;

  /** This field's delete-next action. */
  private Action deleteNextAction;

  /** This field's delete-previous action. */
  private Action deletePreviousAction;

  /**
   * A flag that indicates whether or not the text field is being
   * updated separately from the selected date.
   */
  private boolean updating;

  /**
   * Creates a new <code>DateFieldEditor</code> for the specified
   * <code>JDateEditComponent</code> instance.
   *
   * @param textField  the text field.
   * @param dateEditor the <code>JDateEditComponent</code>.
   */
  public DateFieldEditor(JTextField textField, JDateEditComponent dateEditor) {
    this.dateEditor = dateEditor;
    this.textField = textField;

    // Set up the text field's caret.
    DefaultCaret caret = new DefaultCaret();
    // The replacement caret copies the blink rate of the caret it replaces, so swapping carets
    // does not change how the field blinks.
    caret.setBlinkRate(this.textField.getCaret().getBlinkRate());
    this.textField.setCaret(caret);

    // Set up the date document.
    documentListener = new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        updateDocument();
      }

      public void insertUpdate(DocumentEvent e) {
        updateDocument();
      }

      public void removeUpdate(DocumentEvent e) {
        updateDocument();
      }

      // Remembers that the text was edited while the field had the focus.
      private void updateDocument() {
        // Only changes made while the field has the focus mark the text as edited. Text rewritten
        // while the field is unfocused leaves the flag as it is.
        if (DateFieldEditor.this.textField.hasFocus() && !isUpdating()) {
          setUpdating(true);
        }
      }
    };
    emptyDocument = new PlainDocument();
    freeTextDocument = new PlainDocument();
    fieldModel = new DateFieldModel();
    fieldModel.setDateModel(dateEditor.getDateModel());
    maskedDocument = new DateDocument(this.textField.getCaret(), fieldModel);
    fieldModel.setTextContent(maskedDocument);
    // This starts as true, so the first focus loss commits whatever the field holds even if no
    // document event has been seen yet.
    updating = true;

    // Add the focus listener.
    this.textField.addFocusListener(new FocusAdapter() {
      // On focus the field always leaves the empty-selection document. The user then edits the
      // free-text or masked document, even when no date is selected.
      public void focusGained(FocusEvent e) {
        if (DateFieldEditor.this.dateEditor.isFreeText()) {
          DateFieldEditor.this.textField.setDocument(freeTextDocument);
        }
        else {
          DateFieldEditor.this.textField.setDocument(maskedDocument);
        }
      }

      // The text is committed only if it was edited since the last commit. The flag is then
      // cleared and the text is redrawn from the selected date either way.
      public void focusLost(FocusEvent e) {
        if (isUpdating()) {
          commitEditing();
          setUpdating(false);
        }
        updateDisplayedDate(DateFieldEditor.this.dateEditor.getSelectedDate());
      }
    });

    // Add the key listener.
    this.textField.addKeyListener(new KeyAdapter() {
      // Enter and Escape are handled here only in free-text mode. Escape throws away the typed
      // text by rewriting it from the selected date without committing.
      public void keyTyped(KeyEvent e) {
        if (DateFieldEditor.this.dateEditor.isFreeText()) {
          switch (e.getKeyChar()) {
            case KeyEvent.VK_ENTER:
              commitEditing();
              break;

            case KeyEvent.VK_ESCAPE:
              updateDisplayedDate(DateFieldEditor.this.dateEditor.getSelectedDate());
              break;
          }
        }
      }
    });

    // Add the mouse listener.
    this.textField.addMouseListener(new MouseAdapter() {
      // When the mouse is released then the currently selected segment
      // will be cleared, and the field position under the mouse
      // click will be highlighted.
      public void mouseReleased(MouseEvent e) {
        // In masked mode a click selects the whole field under the pointer. Where the field model
        // returns no position, the selection is left as the click made it.
        if (!DateFieldEditor.this.dateEditor.isFreeText()) {
          FieldPosition fp = fieldModel.getFieldPositionAt(
              DateFieldEditor.this.textField.viewToModel(e.getPoint()), false);
          if (fp != null) {
            DateFieldEditor.this.textField.setSelectionStart(fp.getBeginIndex());
            DateFieldEditor.this.textField.setSelectionEnd(fp.getEndIndex());
          }
        }
      }
    });

    // Add the keyboard actions for increment and decrement
    // and bind them to the up and down keys.
    this.textField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "increment-field");
    // The main and keypad arrow keys map to the same action names. The actions behind these names
    // are put into the ActionMap only in masked mode, by applyFreeTextMode.
    this.textField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, 0), "increment-field");
    this.textField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "decrement-field");
    this.textField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, 0), "decrement-field");
    // Delete-next removes a selection as a whole. Otherwise it removes one character, or two when
    // they form a surrogate pair, so a supplementary character is never split.
    deleteNextAction = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        try {
          Caret caret = DateFieldEditor.this.textField.getCaret();
          int dot = caret.getDot();
          int mark = caret.getMark();
          if (dot != mark) {
            maskedDocument.remove(Math.min(dot, mark), Math.abs(dot - mark));
          } else if (dot < maskedDocument.getLength()) {
            int charsToDelete = 1;
            if (dot < (maskedDocument.getLength() - 1)) {
              String dst =
                  maskedDocument.getText(dot, 2);
              char c0 = dst.charAt(0);
              char c1 = dst.charAt(1);
              // A high surrogate (D800 to DBFF) followed by a low surrogate (DC00 to DFFF) is one
              // code point. Removing only the first half would leave an unpaired low surrogate.
              if (c0 >= 0xD800 && c0 <= 0xDBFF && c1 >= 0xDC00
                  && c1 <= 0xDFFF) {
                charsToDelete = 2;
              }
            }

            // Determine if the caret is pointing to a
            // field and apply the appropriate delete strategy.
            FieldPosition fp = fieldModel.getFieldPositionAt(dot, true);
            if (fp == null) {
              fp = fieldModel.getNextFieldPosition(dot);
              if (fp != null) {
                caret.setDot(fp.getBeginIndex());
                charsToDelete = 0;
              }
            }
            // After a jump the count is 0, so this removes nothing.
            maskedDocument.remove(dot, charsToDelete);

            // If the character at the cursor location is still a space
            // after the deletion then move the cursor to the right.
            String text = maskedDocument.getText(dot, charsToDelete);
            if (text.equals(" ")) {
              DateFieldEditor.this.textField.setCaretPosition(dot + 1);
            }
          }
        }
        catch (BadLocationException ble) {
        }
      }
    };
    // Delete-previous mirrors delete-next, looking to the left of the caret.
    deletePreviousAction = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        try {
          Caret caret = DateFieldEditor.this.textField.getCaret();
          int dot = caret.getDot();
          int mark = caret.getMark();
          if (dot != mark) {
            maskedDocument.remove(Math.min(dot, mark), Math.abs(dot - mark));
          } else if (dot > 0) {
            int charsToDelete = 1;
            // The surrogate pair check needs two characters before the caret, so it is skipped
            // when the caret is at position 1.
            if (dot > 1) {
              String dst =
                  maskedDocument.getText(dot - 2, 2);
              char c0 = dst.charAt(0);
              char c1 = dst.charAt(1);
              if (c0 >= 0xD800 && c0 <= 0xDBFF && c1 >= 0xDC00
                  && c1 <= 0xDFFF) {
                charsToDelete = 2;
              }
            }

            // Determine if the character to the left of the caret is
            // whitespace and apply the appropriate delete strategy.
            String text = maskedDocument.getText(dot - 1, 1);
            if (text.equals(" ")) {
              caret.setDot(dot - 1);
              charsToDelete = 0;
            }
            else {
              // Outside a field the caret jumps to the end of the previous field and nothing is
              // deleted.
              FieldPosition fp = fieldModel.getFieldPositionAt(dot - charsToDelete, true);
              if (fp == null) {
                fp = fieldModel.getPreviousFieldPosition(dot - charsToDelete);
                if (fp != null) {
                  caret.setDot(fp.getEndIndex());
                  charsToDelete = 0;
                }
              }
            }
            maskedDocument.remove(dot - charsToDelete, charsToDelete);
          }
        }
        catch (BadLocationException ble) {
        }
      }
    };
    // The up arrow selects the field under the caret and adds one unit of its Calendar field to
    // the model date. It then selects that field again, because the field's position can shift in
    // the new text, e.g. "May" (3 letters) to "June" (4).
    incrementAction = new AbstractAction("up") {
      private boolean increment = true;

      public void actionPerformed(ActionEvent e) {
        // Without a selected date there is nothing to step, and the selection is left unchanged.
        Date date = fieldModel.getDateModel().getDate();
        if (date != null) {
          FieldPosition fp = fieldModel.getFieldPositionAt(
              DateFieldEditor.this.textField.getCaretPosition(), false);
          if (fp != null) {
            DateFieldEditor.this.textField.setSelectionStart(fp.getBeginIndex());
            DateFieldEditor.this.textField.setSelectionEnd(fp.getEndIndex());
            // Format fields with no entry in toFormatFieldMap are only selected, never stepped.
            Integer field = (Integer) DateFieldModel.toFormatFieldMap.get(new Integer(fp.getField()));
            if (field != null) {
              Calendar calendar = Calendar.getInstance();
              calendar.setTime(date);
              // Calendar.add carries into larger fields, e.g. 31 January plus one day gives 1
              // February.
              calendar.add(field.intValue(), increment ? 1 : -1);
              fieldModel.getDateModel().setDate(calendar.getTime());
              fp = fieldModel.findFieldPosition(fp.getField());
              if (fp != null) {
                DateFieldEditor.this.textField.setSelectionStart(fp.getBeginIndex());
                DateFieldEditor.this.textField.setSelectionEnd(fp.getEndIndex());
              }
            }
          }
        }
      }
    };
    // The down arrow takes the same steps with -1, e.g. 1 March minus one day gives 28 or 29
    // February.
    decrementAction = new AbstractAction("down") {
      private boolean increment = false;

      public void actionPerformed(ActionEvent e) {
        Date date = fieldModel.getDateModel().getDate();
        if (date != null) {
          FieldPosition fp = fieldModel.getFieldPositionAt(
              DateFieldEditor.this.textField.getCaretPosition(), false);
          if (fp != null) {
            DateFieldEditor.this.textField.setSelectionStart(fp.getBeginIndex());
            DateFieldEditor.this.textField.setSelectionEnd(fp.getEndIndex());
            Integer field = (Integer) DateFieldModel.toFormatFieldMap.get(new Integer(fp.getField()));
            if (field != null) {
              Calendar calendar = Calendar.getInstance();
              calendar.setTime(date);
              calendar.add(field.intValue(), increment ? 1 : -1);
              fieldModel.getDateModel().setDate(calendar.getTime());
              fp = fieldModel.findFieldPosition(fp.getField());
              if (fp != null) {
                DateFieldEditor.this.textField.setSelectionStart(fp.getBeginIndex());
                DateFieldEditor.this.textField.setSelectionEnd(fp.getEndIndex());
              }
            }
          }
        }
      }
    };
    // Commits the edited date when the text field's action is fired.
    this.textField.setAction(new AbstractAction() {
      public void actionPerformed(ActionEvent event) {
        commitEditing();
      }
    });

    // Add a property change listener.
    dateEditor.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent event) {
        String propertyName = event.getPropertyName();
        if ("emptySelectionText".equals(propertyName)) {
          String newValue = (String)event.getNewValue();
          setEmptyText(newValue);
        }
        else if ("dateFormat".equals(propertyName)
            || "customDateFormat".equals(propertyName)
            || "locale".equals(propertyName)
            || "timeZone".equals(propertyName)) {
          // Any of these four properties rebuilds the format from the editor's current values, not
          // from the event's new value.
          updateDateFormat(DateFieldEditor.this.dateEditor.getLocale(),
                  DateFieldEditor.this.dateEditor.getDateFormat(),
                  DateFieldEditor.this.dateEditor.getCustomDateFormat());
        }
        else if ("dateModel".equals(propertyName)) {
          setDateModel(DateFieldEditor.this.dateEditor.getDateModel());
          updateDisplayedDate(DateFieldEditor.this.dateEditor.getSelectedDate());
        }
        else if ("freeText".equals(propertyName)) {
          // The new value of freeText is unboxed from a Boolean.
          boolean newValue = ((Boolean)event.getNewValue()).booleanValue();
          applyFreeTextMode(newValue);
        }
        else if ("horizontalAlignment".equals(propertyName)) {
          setHorizontalAlignment(DateFieldEditor.this.dateEditor.getHorizontalAlignment());
        }
      }
    });
    // The order matters: applyFreeTextMode redraws the date, and in free-text mode it formats with
    // dateFormat, so the format has to exist first.
    setEmptyText(dateEditor.getEmptySelectionText());
    updateDateFormat(dateEditor.getLocale(),
            dateEditor.getDateFormat(), dateEditor.getCustomDateFormat());
    applyFreeTextMode(dateEditor.isFreeText());
    dateEditor.addDateSelectionListener(new DateSelectionAdapter() {
      public void dateSelectionChanged(DateSelectionEvent event) {
        updateDisplayedDate(DateFieldEditor.this.dateEditor.getSelectedDate());
      }
    });
    updateDisplayedDate(dateEditor.getSelectedDate());
    setHorizontalAlignment(dateEditor.getHorizontalAlignment());
  }

  /**
   * Returns the text field that is serving as the date-editing
   * component.
   */
  public final JComponent getComponent() {
    return textField;
  }

  /**
   * Sets the text to be displayed when the date selection is empty.
   *
   * @param text the text to be displayed.
   */
  private void setEmptyText(String text) {
    try {
      emptyDocument.remove(0, emptyDocument.getLength());
      emptyDocument.insertString(0, text, null);
    }
    catch (Exception e) {
      // ignore
    }
  }

  /**
   * Only the active document carries the shared document listener, so edits in the inactive
   * document never mark the field as edited. In free-text mode the masked editing actions are
   * dropped from the ActionMap.
   */
  private void applyFreeTextMode(boolean freeText) {
    if (freeText) {
      textField.setDocument(freeTextDocument);
      maskedDocument.removeDocumentListener(documentListener);
      freeTextDocument.addDocumentListener(documentListener);
      textField.getActionMap().remove("delete-next");
      textField.getActionMap().remove("delete-previous");
      textField.getActionMap().remove("increment-field");
      textField.getActionMap().remove("decrement-field");
    }
    else {
      textField.setDocument(maskedDocument);
      freeTextDocument.removeDocumentListener(documentListener);
      maskedDocument.addDocumentListener(documentListener);
      fieldModel.setDateFormat(dateFormat);
      textField.getActionMap().put("delete-next", deleteNextAction);
      textField.getActionMap().put("delete-previous", deletePreviousAction);
      textField.getActionMap().put("increment-field", incrementAction);
      textField.getActionMap().put("decrement-field", decrementAction);
    }
    updateDisplayedDate(dateEditor.getSelectedDate());
  }

  /**
   * Sets the format with which the date is represented.  The
   * parameters <code>dateFormat</code> and <code>pattern</code>
   * dictate the actual format for the date.  If
   * <code>pattern</code> is not <code>null</code> then
   * <code>dateFormat</code> is ignored and a
   * <code>SimpleDateFormat</code> is used.  Otherwise, a date
   * format is constructed from
   * <code>DateFormat.getDateInstance(dateFormat, locale)</code>.
   *
   * @param locale     the locale.
   * @param dateFormat the date format constant from the
   *                   <code>DateFormat</code> class, e.g.,
   *                   <code>DateFormat.SHORT</code>,
   *                   <code>DateFormat.MEDIUM</code>,
   *                   <code>DateFormat.LONG</code>, etc. Note
   *                   that this parameter is ignored if
   *                   <code>pattern</code> is not <code>null</code>.
   * @param pattern    the <code>SimpleDateFormat</code> pattern
   *                   string.  If provided, this parameter
   *                   takes precedence over all other parameters.
   *                   May also be <code>null</code>.
   */
  private void updateDateFormat(Locale locale, int dateFormat, String pattern) {
    // A pattern takes precedence over the style constant.
    if (pattern != null) {
      this.dateFormat = new SimpleDateFormat(pattern, locale);
    }
    else {
      this.dateFormat = DateFormat.getDateInstance(dateFormat, locale);
    }
    // A newly built format starts in the default time zone, so the editor's zone is applied every
    // time the format is rebuilt.
    this.dateFormat.setTimeZone(dateEditor.getTimeZone());
    // In free-text mode the text is redrawn at once through updateDisplayedDate, which keeps the
    // empty-selection text for a null date. The masked document gets the new format through the
    // field model instead.
    if (dateEditor.isFreeText()) {
      updateDisplayedDate(dateEditor.getSelectedDate());
    }
    else {
      fieldModel.setDateFormat(this.dateFormat);
    }
  }

  /**
   * Sets the date model for this date field.
   *
   * @param model the date model.
   */
  private void setDateModel(DateModel model) {
    fieldModel.setDateModel(model);
  }

  /**
   * Sets the horizontal alignment for the text field.
   *
   * @param alignment the horizontal alignment.
   */
  private void setHorizontalAlignment(int alignment) {
    textField.setHorizontalAlignment(alignment);
  }

  /**
   * Updates the text field so that it reflects the supplied date.
   *
   * @param date the date.
   */
  private void updateDisplayedDate(Date date) {
    // The free-text document is rewritten even while the field has the focus, which replaces any
    // text typed so far.
    if (dateEditor.isFreeText()) {
      String text = (date != null) ? dateFormat.format(date) : "";
      try {
        freeTextDocument.remove(0, freeTextDocument.getLength());
        freeTextDocument.insertString(0, text, null);
      }
      catch (BadLocationException ble) {
        ble.printStackTrace();
      }
    }
    // The document is swapped only when the field is unfocused, so a focused field keeps the
    // document that focusGained chose, even for a null date.
    if (!textField.hasFocus()) {
      if (date == null) {
        textField.setDocument(emptyDocument);
      }
      else {
        if (dateEditor.isFreeText()) {
          textField.setDocument(freeTextDocument);
        }
        else {
          textField.setDocument(maskedDocument);
        }
      }
    }
  }

  /**
   * Commits the changes in the date editing component to the
   * current date selection model.
   */
  public final void commitEditing() {
    Date oldDate = dateEditor.getSelectedDate();
    dateEditor.commitEdit();
    Date newDate = dateEditor.getSelectedDate();
    // When the commit leaves the selection unchanged (equal dates, or both null), the masked field
    // model is refreshed.
    if (!dateEditor.isFreeText() &&
        ((oldDate != null) && oldDate.equals(newDate) ||
         (oldDate == null) && (newDate == null))) {
      fieldModel.refresh();
    }
    // With auto-restore the text is redrawn from the selected date after every commit.
    if (dateEditor.isAutoRestore()) {
      updateDisplayedDate(dateEditor.getSelectedDate());
    }
  }

  private boolean isUpdating() {
    return updating;
  }

  private void setUpdating(boolean flag) {
    updating = flag;
  }
}
