package com.quasavik.component.date.swing;

import com.quasavik.component.date.DateModel;
import com.quasavik.component.date.DateParser;
import com.quasavik.component.date.DateSelectionModel;
import com.quasavik.component.date.DefaultDateModel;
import com.quasavik.component.date.DefaultDateParser;
import com.quasavik.component.date.DefaultDateSelectionModel;
import com.quasavik.component.date.event.DateAdapter;
import com.quasavik.component.date.event.DateEvent;
import com.quasavik.component.date.event.DateListener;
import com.quasavik.component.date.event.DateSelectionAdapter;
import com.quasavik.component.date.event.DateSelectionEvent;

import java.awt.Toolkit;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.SwingConstants;

/**
 * An abstract encapsulation of common logic for date editing components.
 * <p>
 * Listens on date selection, with an internal {@link DateModel} which stores the selection.
 * <p>
 * Manages date parsing and formatting.
 */
public abstract class JDateEditComponent extends JDateComponent implements SwingConstants {

  /**
   * The format of the date's string representation.
   * Should be one of {@link DateFormat#SHORT},
   * {@link DateFormat#MEDIUM},
   * {@link DateFormat#LONG} or
   * {@link DateFormat#FULL}
   */
  protected int dateFormat;

  /**
   * A custom format to be used by the date.
   * Will be used instead of {@link #dateFormat} if set to a non null value.
   */
  protected String customDateFormat;

  /**
   * The text to be shown when nothing is selected.
   */
  protected String emptySelectionText;

  /**
   * A flag determining whether the edited date is restored
   * from the selection when the edit is invalid.
   */
  protected boolean autoRestore;

  /**
   * A flag determining wether the value input manually is checked
   * for validity.
   * <p>
   * If <code>false</code> - the parsed text will be accepted even if not valid.
   * <p>
   * Default value is <code>true</code>.
   */
  protected boolean autoValidate;

  /**
   * A flag denoting whether the date picker
   * should beep when invalid data is entered into
   * it.
   */
  protected boolean beepOnError;

  /**
   * An internal {@link DateModel} implementation used for storing
   * the selected date.
   * <p>
   * Listens on the {@link #dateSelectionModel}'s changes in order to update the 
   * {@link DateModel} with the selection.
   */
  protected DateModel dateModel;

  /**
   * An internal listener of the {@link #dateModel}
   */
  protected DateListener dateModelListener;

  /**
   * A {@link DateParser}, used for parsing user input.
   */
  protected DateParser dateParser;

  /**
   * A flag denoting whether the date picker
   * accepts a free text or only textual representations
   * of selectable objects (dates) within.
   */
  protected boolean freeText;

  /**
   * The time zone of the date displayed.
   */
  protected TimeZone zone;

  /**
   * The horizontal alignment of the component's text.
   */
  protected int horizontalAlignment;

  /** 
   * The text that appears in the component.
   * In case of {@link #freeText} - this is the actual text the user entered.
   * Otherwise - the selected object (date) formatted to text.
   */
  protected String text;

  /**
   * Creates a new <code>JDateEditComponent</code>.
   */
  public JDateEditComponent() {
    // The no-argument form starts with a DefaultDateSelectionModel and leaves all setup to the
    // constructor below.
    this(new DefaultDateSelectionModel());
  }

  /**
   * Creates a new <code>JDateEditComponent</code> with
   * a specific instance of the {@link DateSelectionModel}.
   * 
   * @param dateSelectionModel the {@link DateSelectionModel} to be used by this component
   */
  public JDateEditComponent(DateSelectionModel dateSelectionModel) {
    // The superclass keeps the selection model; everything after this depends on it already being
    // in place.
    super(dateSelectionModel);
    //CAUTION: the order of the instructions is important

    //listen on selection model changes
    addDateSelectionListener(new DateSelectionAdapter() {
      //update the date model
      public final void dateSelectionChanged(DateSelectionEvent ev) {
        // dateModel is read when the event arrives, not captured here. It must be non-null before
        // the first selection change, which is the setSelectedDate(new Date()) near the end of
        // this constructor. After setDateModel, the replacement model receives the updates.
        dateModel.setDate(getSelectedDate());
      }
    });

    //create an internal date model used for editing
    dateModel = new DefaultDateModel();
    // addDateListener attaches its forwarding listener to dateModel right away, so the model must
    // be created on the line above and not after this call.
    addDateListener(new DateAdapter() {
      //listen on date model changes and
      //set selected date
      public final void dateChanged(DateEvent ev) {
        // Together with the selection listener above, this keeps the date model and the selection
        // mirroring each other in both directions.
        setSelectedDate(ev.getDate());
      }
    });

    // Only the field is set here; the zone reaches dateModel only through setTimeZone.
    zone = TimeZone.getDefault();//////////////////////default time zone

    //by default display as medium date
    dateFormat = DateFormat.MEDIUM;////////////////////////////////default format

    //by default display no text text in the field for null selection
    emptySelectionText = "";
    
    // With freeText off, isEditValid and commitEdit take the date from dateModel instead of
    // parsing the text. The defaults below are all assigned before the final setSelectedDate and
    // updateUI calls.
    freeText = false;

		//create default date parser
		dateParser = new DefaultDateParser();

    //by default will restore the date model
    //from the selection
    autoRestore = true;

    //content validated by default
    autoValidate = true;

    //does not beep on error by default
    beepOnError = false;

    //leading alignment by default
    horizontalAlignment = LEADING;

    //empty text
    text = "";

    //default selection mode is single
    this.dateSelectionModel.setSelectionMode(DateSelectionModel.SelectionMode.SINGLE);

    //select current date
    setSelectedDate(new Date());

    //install the UI delegate
    updateUI();
  }

  /**
   * Applies a custom {@link DateModel} implementation.
   * <p>
   * Note that this method does not set the selected date.
   * 
   * @param model the {@link DateModel} implementation to be used
   * @exception IllegalArgumentException if <code>model</code> is <code>null</code>
   * @see #getDateModel()
   */
  public void setDateModel(DateModel model) {
    // A null model is rejected before any state changes.
    if(model == null) {
      throw new IllegalArgumentException("null model");
    } 
    // A model that is equal to the current one is ignored: no swap and no property event.
    if(!model.equals(dateModel)) {
      DateModel oldModel = dateModel;
      dateModel = model;
      // The constructor always calls addDateListener, so after construction this listener exists.
      // Attaching it keeps registered DateListeners informed by the new model. The new model's
      // date is not set from the selection.
      if(dateModelListener != null) {
        oldModel.removeDateListener(dateModelListener);
        dateModel.addDateListener(dateModelListener); 
      }
      firePropertyChange("dateModel", oldModel, dateModel);
    }
  }

  /**
   * Returns the {@link DateModel} implementation used
   * to store the selected date.
   * 
   * @return the {@link DateModel} implementation
   * @see #setDateModel(DateModel)
   */
  public DateModel getDateModel() {
    return dateModel;
  }

  /**
   * Adds <code>DateListener</code> to the date picker.
   * Such listeners get notified about
   * changes in the date and its fields.
   *
   * @param l <code>DateListener</code> to be notified
   * @see DateEvent
   */
  public void addDateListener(DateListener l) {
    // One forwarding listener is created lazily and registered on dateModel once, however many
    // listeners are added. Each event it receives is re-issued with this component as its source.
    if(dateModelListener == null) {
      dateModelListener = new DateListener() {
        public final void dateFieldChanged(DateEvent ev) {
          // Field, old value and new value are copied; only the source changes.
          fireDateFieldChanged(new DateEvent(JDateEditComponent.this, ev.getField(), ev.getOldValue(), ev.getNewValue()));
        }
        public final void dateChanged(DateEvent ev) {
          fireDateChanged(new DateEvent(JDateEditComponent.this, ev.getDate()));
        }
        public final void dateFieldCleared(DateEvent ev) {
          fireDateFieldCleared(new DateEvent(JDateEditComponent.this, ev.getField()));
        }
      };
      // Needs dateModel to be non-null, which the constructor guarantees by creating the model
      // before calling this.
      dateModel.addDateListener(dateModelListener);
    }
    listenerList.add(DateListener.class, l);
  }

  /**
   * Removes <code>DateListener</code> from the date picker.
   *
   * @param l the <code>DateListener</code> to be removed
   * @see #addDateListener(DateListener)
   * @see DateEvent
   */
  public void removeDateListener(DateListener l) {
    // The forwarding listener stays on dateModel after the last listener is removed; the fire
    // methods then simply find no one to notify.
    listenerList.remove(DateListener.class, l);
  }

  /**
   * Sets the auto century flag on to the underlying implementation
   * of the {@link DateModel} interface.
   *
   * @param flag the flag to be set to the auto century flag
   * @see #isAutoCentury()
   * @see #setAutoCenturyYear(int)
   * @see #getAutoCenturyYear()
   */
  public void setAutoCentury(boolean flag) {
    // The auto-century methods below act on whichever dateModel is current. Settings made on one
    // model are not carried over by setDateModel.
    dateModel.setAutoCentury(flag);
  }

  /**
   * Returns whether auto century is enabled.
   * 
   * @return whether auto century is enabled
   * @see #setAutoCentury(boolean)
   */
  public boolean isAutoCentury() {
    return dateModel.isAutoCentury();
  }

  /**
   * Sets the pivot year for considering
   * which century should be applied to the user's input.
   *
   * @param year the last year considered to be with current century
   * @see #getAutoCenturyYear()
   * @see #setAutoCentury(boolean)
   * @see #isAutoCentury()
   */
  public void setAutoCenturyYear(int year) {
    dateModel.setAutoCenturyYear(year);
  }

  /**
   * Returns the pivot year used for auto century.
   * 
   * @return the pivot year used for auto century
   * @see #setAutoCenturyYear(int)
   */
  public int getAutoCenturyYear() {
    return dateModel.getAutoCenturyYear();
  }

  /**
   * Returns the text appearing when
   * nothing is selected.
   * 
   * @return the empty selection text or <code>null</code> if none
   * @see #setEmptySelectionText(String)
   */
  public String getEmptySelectionText() {
    // Returns whatever was last set, including null.
    return emptySelectionText;
  }

  /**
   * Sets the text appearing when
   * nothing is selected.
   * 
   * @param text the text to be shown in case of null selection
   * @see #getEmptySelectionText()
   */
  public void setEmptySelectionText(String text) {
    String old = emptySelectionText;
    emptySelectionText = text;
    // Like all setters here, this fires no event when the old and new values are equal and
    // non-null.
    firePropertyChange("emptySelectionText", old, emptySelectionText);
  }

  /**
   * Sets a new {@link DateSelectionModel} implementation.
   * <p>
   * The new model is switched to single selection mode and
   * receives the currently selected date.
   * 
   * @param model the new dateSelectionModel to be applied
   * @exception IllegalArgumentException if <code>model</code> is <code>null</code>
   * @see #getDateSelectionModel()
   * @see #getSelectedDate()
   * @see #setSelectedDate(Date)
   */
  public void setDateSelectionModel(DateSelectionModel model) {
    if(model == null) {
      throw new IllegalArgumentException("null model");
    } 
    if(!model.equals(dateSelectionModel)) {
      DateSelectionModel oldModel = dateSelectionModel;
      // The selected date is read from the old model before the field is replaced, so it can be
      // carried over.
      Date oldDate = getSelectedDate();
      dateSelectionModel = model;
      // If present, the inherited selection listener is attached to the new model so selection
      // events keep reaching this component.
      if(dateSelectionModelListener != null) {
        oldModel.removeDateSelectionListener(dateSelectionModelListener);
        dateSelectionModel.addDateSelectionListener(dateSelectionModelListener); 
      }
      //set selection mode before setting the dates.
      dateSelectionModel.setSelectionMode(DateSelectionModel.SelectionMode.SINGLE);
      // The selection mode must already be SINGLE here. An interval from oldDate to oldDate
      // selects exactly the previous date.
      dateSelectionModel.setDateSelectionIterval(oldDate, oldDate);
      //update the state of the new model as the old one as far as possible
      try {
        // Any exception here is swallowed, and the new model keeps its own empty-selection
        // setting.
        dateSelectionModel.setEmptySelectionAllowed(oldModel.isEmptySelectionAllowed());
      } catch (Exception ex) {
        //ignored, the new model keeps its own setting
      }
      //fire property change event
      firePropertyChange("dateSelectionModel", oldModel, dateSelectionModel);
      // The new model may report different selectable dates, so the display is refreshed and
      // relaid out.
      repaint();
      revalidate();
    }
  }

  /**
   * Returns the time zone used by this date picker.
   * 
   * @return the time zone used by this date picker
   * @see #setTimeZone(TimeZone)
   */
  public TimeZone getTimeZone() {
    return zone;
  }

  /**
   * Sets the time zone used by this date picker.
   * 
   * @param zone the time zone to be set
   * @see #getTimeZone()
   */
  public void setTimeZone(TimeZone zone) {
    TimeZone old = this.zone;
    this.zone = zone;
    // The zone is forwarded without a null check; what dateModel does with null is up to the
    // model.
    dateModel.setTimeZone(zone);
    firePropertyChange("timeZone", old, zone);
  }

  /**
   * Returns the date format of the shown date.
   * The value returned could be one of
   * {@link DateFormat#SHORT},
   * {@link DateFormat#MEDIUM},
   * {@link DateFormat#LONG} or
   * {@link DateFormat#FULL}.
   *
   * @return an integer constant representing the date format
   * @see #setDateFormat(int)
   */
  public int getDateFormat() {
    return dateFormat;
  }

  /**
   * Sets the date format of the shown date.
   * Could be one of {@link DateFormat#SHORT}, {@link DateFormat#MEDIUM},
   * {@link DateFormat#LONG} or {@link DateFormat#FULL}.
   *
   * @param dateFormat an integer constant representing the date format
   * @see #getDateFormat()
   */
  public void setDateFormat(int dateFormat) {
    int old = this.dateFormat;
    // The value is not range-checked here. It is only used when createDateFormat builds a
    // DateFormat, and a value outside the four styles makes that call throw.
    this.dateFormat = dateFormat;
    firePropertyChange("dateFormat", old, this.dateFormat);
  }

  /**
   * Returns the custom date format property of the date picker.
   * The custom date format will be used instead of {@link DateFormat}
   * if set to a non <code>null</code> value.
   * 
   * @return the custom date format
   * @see #setCustomDateFormat(String)
   */
  public String getCustomDateFormat() {
    return customDateFormat;
  }

  /**
   * Sets the custom date format used by the date picker.
   * 
   * @param format the custom date format to be set
   * @see #getCustomDateFormat()
   */
  public void setCustomDateFormat(String format) {
    String old = customDateFormat;
    // A non-null pattern overrides dateFormat. It is not validated here; a bad pattern only fails
    // when SimpleDateFormat is built in createDateFormat.
    customDateFormat = format;
    firePropertyChange("customDateFormat", old, customDateFormat);
  }

  /**
   * Sets the predefined text to be shown in the field.
   * <p>
   * This text should contain the text as the date would appear by itself
   * except that this text can be modified by the user (not strictly following the
   * date format rules but also the parser).
   * <p>
   * If the text does not represent a date - the parser's 
   * {@link DateParser#parse(String, Date, DateFormat)} method must
   * specify how to react.
   * 
   * @param text the predefined text to be shown
   * @see #getText()
   */
  public void setText(String text) {
    String old = this.text;
    // The text is not parsed here. Parsing happens only in isEditValid and commitEdit, and only in
    // free-text mode.
    this.text = text;
    firePropertyChange("text", old, this.text);
  }

  /**
   * Returns the text shown in the field.
   * The text shown in the field can be modified by the user or
   * set by the system. The text can be retrieved by this method.
   * 
   * @return the field text
   * @see #setText(String)
   */
  public String getText() {
    return text;
  }

  /**
   * Sets a {@link DateParser} to be used by this date picker.
   * 
   * @param parser the {@link DateParser} to apply
   * @see #getDateParser()
   */
  public void setDateParser(DateParser parser) {
    DateParser old = this.dateParser;
    // A null parser is accepted. In free-text mode the resulting exception is caught by
    // isEditValid, which then reports the edit as invalid.
    this.dateParser = parser;
    firePropertyChange("dateParser", old, this.dateParser);
  }

  /**
   * Returns the used {@link DateParser} implementation.
   * 
   * @return the used {@link DateParser} implementation
   * @see #setDateParser(DateParser)
   */
  public DateParser getDateParser() {
    return dateParser;
  }

  /**
   * Sets the free text flag.
   * 
   * @param flag the flag to be set
   * @see #isFreeText()
   */
  public void setFreeText(boolean flag) {
    boolean old = this.freeText;
    this.freeText = flag;
    firePropertyChange("freeText", old, this.freeText);
  }

  /**
   * Returns the free text flag.
   * <p>
   * When set, the edited date is parsed from the text with the
   * {@link #getDateParser()}; otherwise it is taken from the {@link DateModel}.
   * 
   * @return the free text flag
   * @see #setFreeText(boolean)
   */
  public boolean isFreeText() {
    return freeText;
  }

  /**
   * Sets the auto validation flag.
   * 
   * @param flag the flag to be set
   * @see #isAutoValidate()
   */
  public void setAutoValidate(boolean flag) {
    boolean old = this.autoValidate;
    this.autoValidate = flag;
    firePropertyChange("autoValidate", old, flag);
  }

  /**
   * Returns the auto validation flag.
   * <p>
   * In case this flag is set to <code>true</code> - the entered text
   * is also checked for validity.
   * 
   * @return the auto validate flag
   * @see #setAutoValidate(boolean)
   */
  public boolean isAutoValidate() {
    return autoValidate;
  }

  /**
   * Sets the beep on error property.
   * 
   * @param flag  the flag to be set
   * @see #isBeepOnError()
   */
  public void setBeepOnError(boolean flag) {
    boolean old = this.beepOnError;
    this.beepOnError = flag;
    firePropertyChange("beepOnError", old, flag);
  }

  /**
   * Returns the beep on error flag.
   * <p>
   * When set to <code>true</code> the component
   * will beep on an invalid edit.
   * 
   * @return the beep on error flag
   * @see #setBeepOnError(boolean)
   */
  public boolean isBeepOnError() {
    return beepOnError;
  }

  /**
   * Called in case of error after edit.
   * Emits a beep in case of enabled beep on error.
   */
  protected void invalidEdit() {
    // No other feedback is given; the beep is the only side effect here.
    if(beepOnError) {
      Toolkit.getDefaultToolkit().beep();
    }
  }

  /**
   * Verifies whether the edit so far represents a valid date.
   * <p>
   * In case of {@link #freeText} - whether 
   * {@link #getDateParser()} is able to parse
   * the {@link #text} and 
   * {@link com.quasavik.component.date.DateSelectionModel#isDateSelectable(Date) } is <code>true</code>
   * for the parsed date.
   * 
   * @return whether the current edit represents a date
   */
  public boolean isEditValid() {
    Date date = null;
    // Any exception while building the format or parsing makes the edit invalid. The current
    // selection is passed as the reference date.
    if(isFreeText()) {
      try {
        date = getDateParser().parse(getText(), getSelectedDate(), createDateFormat());
      } catch (Exception ex) {
        return false;
      }
    } else {
      date = getDateModel().getDate();
    }
    // Whatever the source of the date, the selection model has the final say on whether it is
    // acceptable; a null date is passed on as it is.
    return getDateSelectionModel().isDateSelectable(date);
  }

  /**
   * Commits the edit.
   * <p>
   * If the date represented by the current edit is valid -
   * it is set as the selected date. Otherwise - {@link #invalidEdit()} is called
   * and in case of {@link #autoRestore} the {@link DateModel} is restored
   * from the selected date.
   */
  public void commitEdit() {
    // In free-text mode the text is parsed a second time with the same inputs. If this second
    // parse throws, date stays null and null becomes the selection.
    if(isEditValid()) {
      Date date = null;
      if(isFreeText()) {
        try {
          date = getDateParser().parse(getText(), getSelectedDate(), createDateFormat());
        } catch (Exception ex) {
          //date stays null
        }
      } else {
        date = getDateModel().getDate();
      }
      //set the edited date in the selection model
      setSelectedDate(date);
    } else {
      // Beeps if enabled, then optionally rolls dateModel back to the last committed selection.
      // That rollback fires dateChanged, which sets the same date as the selection again.
      invalidEdit();
      if(isAutoRestore()) {
        getDateModel().setDate(getSelectedDate());
      }
    }
  }

  /**
   * Creates a date format from the 
   * current date format (integer) or the custom
   * date format (pattern string).
   * 
   * @return a date format from the current date format properties
   */
  private DateFormat createDateFormat() {
    // A custom pattern always wins over the integer style; both use the component's locale field.
    if(customDateFormat != null) {
      return new SimpleDateFormat(customDateFormat, locale);
    } else {
      // A new format object is built on every call.
      return DateFormat.getDateInstance(dateFormat, locale);
    }
  }

  /**
   * Sets the auto restore flag.
   * <p>
   * When set to <code>true</code> in case when the edit
   * represents no valid date - the date model
   * will be reset to the selected date.
   * 
   * @param autoRestore the autoRestore flag to be set
   * @see #isAutoRestore()
   */
  public void setAutoRestore(boolean autoRestore) {
    boolean old = this.autoRestore;
    this.autoRestore = autoRestore;
    firePropertyChange("autoRestore", old, this.autoRestore);
  }

  /**
   * Returns the auto restore flag.
   * 
   * @return the auto restore flag
   * @see #setAutoRestore(boolean)
   */
  public boolean isAutoRestore() {
    return autoRestore;
  }

  /**
   * Sets the horizontal alignment of the component's text.
   * 
   * @param alignment the alignment to be set
   * @exception IllegalArgumentException in case when an invalid alignment is specified
   * @see #getHorizontalAlignment()
   */
  public void setHorizontalAlignment(int alignment) {
    // An unchanged value returns before validation, so it never throws, fires or repaints.
    if (alignment == horizontalAlignment) return;
    int oldValue = horizontalAlignment;
    // Only the five SwingConstants values LEFT, RIGHT, CENTER, LEADING and TRAILING are accepted.
    if ( (alignment != LEFT) && (alignment != RIGHT) 
         && (alignment != CENTER) && (alignment != LEADING) && (alignment != TRAILING)) {
      throw new IllegalArgumentException("horizontalAlignment");
    }
    horizontalAlignment = alignment;
    firePropertyChange("horizontalAlignment", oldValue, horizontalAlignment);
    // Alignment can change layout as well as painting.
    invalidate();
    repaint();
  }

  /**
   * Returns the horizontal alignement of the text.
   * 
   * @return the horizontal alignement of the text
   * @see #setHorizontalAlignment(int)
   */
  public int getHorizontalAlignment() {
    return horizontalAlignment;
  }

  /**
   * The listener array holds pairs: the class at an even index and the listener at the next index.
   * Walking backwards notifies the most recently added listener first.
   */
  protected void fireDateFieldChanged(DateEvent ev) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if(listeners[i] == DateListener.class) {
        ((DateListener)listeners[i + 1]).dateFieldChanged(ev);
      }
    }
  }

  /**
   * Same pair walk as fireDateFieldChanged, so only DateListener entries are called.
   */
  protected void fireDateFieldCleared(DateEvent ev) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if(listeners[i] == DateListener.class) {
        ((DateListener)listeners[i + 1]).dateFieldCleared(ev);
      }
    }
  }

  /**
   * Same pair walk; each listener receives the same event instance.
   */
  protected void fireDateChanged(DateEvent ev) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if(listeners[i] == DateListener.class) {
        ((DateListener)listeners[i + 1]).dateChanged(ev);
      }
    }
  }
}
