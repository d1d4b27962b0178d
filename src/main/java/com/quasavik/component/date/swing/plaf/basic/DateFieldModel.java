/*
 * Keeps a date's formatted text and a DateModel in step, treating the text as a row of editable
 * fields located by FieldPosition offsets. layoutDateText formats the model's date, records where
 * each DateFormat field falls, sorts those positions by start offset and writes the whole text
 * into the TextContent. Changes flow both ways: setFieldValue pushes a typed value into the model,
 * and the model's events come back through dateChangeListener, which rewrites just that field with
 * replaceFieldText and shifts the fields after it. The lookup and navigation methods read the same
 * sorted fieldPositions list, so they reflect only the text last laid out.
 */
package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.DateModel;
import com.quasavik.component.date.DefaultDateModel;
import com.quasavik.component.date.event.DateEvent;
import com.quasavik.component.date.event.DateListener;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;

final class DateFieldModel {
   // DateFormat field ids -> DateModel (Calendar) fields
   public static Map toFormatFieldMap = new HashMap();
   
   static {
      toFormatFieldMap.put(new Integer(DateFormat.AM_PM_FIELD), new Integer(java.util.Calendar.AM_PM));
      toFormatFieldMap.put(new Integer(DateFormat.DATE_FIELD), new Integer(java.util.Calendar.DATE));
      toFormatFieldMap.put(new Integer(DateFormat.DAY_OF_WEEK_FIELD), new Integer(java.util.Calendar.DAY_OF_WEEK));
      toFormatFieldMap.put(new Integer(DateFormat.DAY_OF_WEEK_IN_MONTH_FIELD), new Integer(java.util.Calendar.DAY_OF_WEEK_IN_MONTH));
      toFormatFieldMap.put(new Integer(DateFormat.DAY_OF_YEAR_FIELD), new Integer(java.util.Calendar.DAY_OF_YEAR));
      toFormatFieldMap.put(new Integer(DateFormat.ERA_FIELD), new Integer(java.util.Calendar.ERA));
      toFormatFieldMap.put(new Integer(DateFormat.HOUR0_FIELD), new Integer(java.util.Calendar.HOUR));
      toFormatFieldMap.put(new Integer(DateFormat.HOUR1_FIELD), new Integer(java.util.Calendar.HOUR));
      toFormatFieldMap.put(new Integer(DateFormat.HOUR_OF_DAY0_FIELD), new Integer(java.util.Calendar.HOUR_OF_DAY));
      toFormatFieldMap.put(new Integer(DateFormat.HOUR_OF_DAY1_FIELD), new Integer(java.util.Calendar.HOUR_OF_DAY));
      toFormatFieldMap.put(new Integer(DateFormat.MILLISECOND_FIELD), new Integer(java.util.Calendar.MILLISECOND));
      toFormatFieldMap.put(new Integer(DateFormat.MINUTE_FIELD), new Integer(java.util.Calendar.MINUTE));
      toFormatFieldMap.put(new Integer(DateFormat.MONTH_FIELD), new Integer(java.util.Calendar.MONTH));
      toFormatFieldMap.put(new Integer(DateFormat.SECOND_FIELD), new Integer(java.util.Calendar.SECOND));
      toFormatFieldMap.put(new Integer(DateFormat.WEEK_OF_MONTH_FIELD), new Integer(java.util.Calendar.WEEK_OF_MONTH));
      toFormatFieldMap.put(new Integer(DateFormat.WEEK_OF_YEAR_FIELD), new Integer(java.util.Calendar.WEEK_OF_YEAR));
      toFormatFieldMap.put(new Integer(DateFormat.YEAR_FIELD), new Integer(java.util.Calendar.YEAR));
   }
   
   // DateModel (Calendar) fields -> DateFormat field ids
   public static Map fromFormatFieldMap = new HashMap();
   
   static {
      fromFormatFieldMap.put(new Integer(java.util.Calendar.AM_PM), new Integer(DateFormat.AM_PM_FIELD));
      fromFormatFieldMap.put(new Integer(java.util.Calendar.DATE), new Integer(DateFormat.DATE_FIELD));
      fromFormatFieldMap.put(new Integer(java.util.Calendar.DAY_OF_WEEK), new Integer(DateFormat.DAY_OF_WEEK_FIELD));
      fromFormatFieldMap.put(new Integer(java.util.Calendar.DAY_OF_WEEK_IN_MONTH), new Integer(DateFormat.DAY_OF_WEEK_IN_MONTH_FIELD));
      fromFormatFieldMap.put(new Integer(java.util.Calendar.DAY_OF_YEAR), new Integer(DateFormat.DAY_OF_YEAR_FIELD));
      fromFormatFieldMap.put(new Integer(java.util.Calendar.ERA), new Integer(DateFormat.ERA_FIELD));
      // Calendar.HOUR maps back to HOUR0_FIELD and HOUR_OF_DAY to HOUR_OF_DAY0_FIELD. For HOUR,
      // formatFieldOf falls back to HOUR1_FIELD when the format shows that variant instead. A
      // format using HOUR_OF_DAY1_FIELD is not found through this map.
      fromFormatFieldMap.put(new Integer(java.util.Calendar.HOUR), new Integer(DateFormat.HOUR0_FIELD));
      fromFormatFieldMap.put(new Integer(java.util.Calendar.HOUR_OF_DAY), new Integer(DateFormat.HOUR_OF_DAY0_FIELD));
      fromFormatFieldMap.put(new Integer(java.util.Calendar.MILLISECOND), new Integer(DateFormat.MILLISECOND_FIELD));
      fromFormatFieldMap.put(new Integer(java.util.Calendar.MINUTE), new Integer(DateFormat.MINUTE_FIELD));
      fromFormatFieldMap.put(new Integer(java.util.Calendar.MONTH), new Integer(DateFormat.MONTH_FIELD));
      fromFormatFieldMap.put(new Integer(java.util.Calendar.SECOND), new Integer(DateFormat.SECOND_FIELD));
      fromFormatFieldMap.put(new Integer(java.util.Calendar.WEEK_OF_MONTH), new Integer(DateFormat.WEEK_OF_MONTH_FIELD));
      fromFormatFieldMap.put(new Integer(java.util.Calendar.WEEK_OF_YEAR), new Integer(DateFormat.WEEK_OF_YEAR_FIELD));
      fromFormatFieldMap.put(new Integer(java.util.Calendar.YEAR), new Integer(DateFormat.YEAR_FIELD));
   }
   
   /**
    * Holds the displayed text; every FieldPosition in fieldPositions is an offset into this text.
    */
   private TextContent textContent = new DefaultTextContent();
   /**
    * Sorted by begin index after each layout; replaceFieldText relies on that order to shift only
    * the fields that follow an edited one.
    */
   private List fieldPositions;
   private DateFormat dateFormat;
   private DateModel dateModel = new DefaultDateModel();
   
   /**
    * Each id is probed once per layout; this order does not decide list order, since
    * layoutDateText sorts afterwards.
    */
   private static final int[] formatFieldIds = new int[] {
      DateFormat.ERA_FIELD,
      DateFormat.YEAR_FIELD,
      DateFormat.MONTH_FIELD,
      DateFormat.DATE_FIELD,
      DateFormat.HOUR_OF_DAY1_FIELD,
      DateFormat.HOUR_OF_DAY0_FIELD,
      DateFormat.MINUTE_FIELD,
      DateFormat.SECOND_FIELD,
      DateFormat.MILLISECOND_FIELD,
      DateFormat.DAY_OF_WEEK_FIELD,
      DateFormat.DAY_OF_YEAR_FIELD,
      DateFormat.DAY_OF_WEEK_IN_MONTH_FIELD,
      DateFormat.WEEK_OF_YEAR_FIELD,
      DateFormat.WEEK_OF_MONTH_FIELD,
      DateFormat.AM_PM_FIELD,
      DateFormat.HOUR1_FIELD,
      DateFormat.HOUR0_FIELD
   };
   
   /**
    * Mirrors model events into the text, so changes made through setFieldValue or directly on the
    * model show up field by field.
    */
   private DateListener dateChangeListener = new DateListener() {
      public final void dateFieldChanged(DateEvent event) {
         try {
            // Any exception here is discarded and leaves the text unchanged, including the one
            // from text.length() when the field is not in the layout and getFieldText returns
            // null.
            int formatField = DateFieldModel.this.formatFieldOf(event.getField());
            
            // A field the model reports as unset is left as it stands.
            if (DateFieldModel.dateModelOf(DateFieldModel.this).isSet(event.getField())) {
	            int newFieldValue = event.getNewValue();
	            
	            String text = DateFieldModel.this.getFieldText(formatField);
	            
				// Calendar months count from 0 and the text from 1, so a new MONTH value of 0
				// (January) is written as "1".
				if (event.getField() == java.util.Calendar.MONTH) {
					newFieldValue++;
	            }
				
				// AM_PM value 0 shows the symbol from getAmText and any other value the one from
				// getPmText; the whole old field text is replaced.
				if (event.getField() == java.util.Calendar.AM_PM) {
	            	if (newFieldValue == 0) {
	            		DateFieldModel.this.replaceFieldText(
                                 formatField,
	            				 0,
	            				 DateFieldModel.this.getAmText(),
	            				 0,
	            				 text.length()
	            		);
					} else {
	            		DateFieldModel.this.replaceFieldText(
                                 formatField,
	            				 0,
	            				 DateFieldModel.this.getPmText(),
	            				 0,
	            				 text.length()
	            		);
					}
	            } else {
					// Rewrites only when the shown number differs, so text typed as "05" for a
					// value of 5 is kept, since parseInt("05") equals 5.
					try {
		            	if (Integer.parseInt(text) != newFieldValue) {
                           DateFieldModel.this.replaceFieldText(
                                 formatField,
                                 0,
                                 (newFieldValue + ""),
                                 0,
                                 text.length()
                           );
                        }
				    } catch (Exception e) {
                       // Non-numeric text, such as the single space left by a cleared field,
                       // cannot be parsed, so the new value is written unconditionally.
                       DateFieldModel.this.replaceFieldText(
                             formatField,
                             0,
                             (newFieldValue + ""),
                             0,
                             text.length()
                       );
				    }
	            }
            }
         } catch (Exception e) {
         }
      }
      
      // Blanks a cleared field to one space rather than removing it, so the field keeps a width of
      // one and still matches strict position lookups.
      public final void dateFieldCleared(DateEvent event) {
         try {
            int formatField =
               DateFieldModel.this.formatFieldOf(event.getField());
            
            if (DateFieldModel.this.findFieldPosition(formatField) != null) {
               String text = DateFieldModel.this.getFieldText(formatField);
               
               DateFieldModel.this.replaceFieldText(
            		   formatField,
					   0,
					   " ",
					   0,
					   text.length()
			   );
            }
         } catch (Exception e) {
         }
      }
      
      // A whole-date change re-lays out the text from scratch; a null date from the model blanks
      // every field.
      public final void dateChanged(DateEvent event) {
         layoutDateTextOf(
            DateFieldModel.this, dateFormatOf(DateFieldModel.this),
            dateModelOf(DateFieldModel.this).getDate()
         );
      }
   };
   
   /**
    * The list must exist before layoutDateText runs, since that method clears it first; the
    * default format is the default locale's short date style.
    */
   public DateFieldModel() {
      this.dateModel.addDateListener(this.dateChangeListener);
      this.fieldPositions = new ArrayList();
      this.dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
      layoutDateText(this.dateFormat, this.dateModel.getDate());
   }
   
   /**
    * Copies the current text into the new content by inserting at offset 0; fieldPositions is not
    * rebuilt, so the offsets stay correct only if the new content held no text before. The old
    * content is left as it was.
    */
   public final void setTextContent(TextContent textContent) {
      TextContent oldTextContent = this.textContent;
      this.textContent = textContent;
      
      textContent.insertString(0, oldTextContent.getText());
   }
   
   /**
    * A null model is ignored. The listener moves from the old model to the new one so only the
    * current model drives the text, and the text is then laid out from the new model's date.
    */
   public final void setDateModel(DateModel dateModel) {
      if (dateModel != null) {
         this.dateModel.removeDateListener(
            this.dateChangeListener
         );
         
         this.dateModel = dateModel;
         this.dateModel.addDateListener(
            this.dateChangeListener
         );
         layoutDateText(dateFormat, this.dateModel.getDate());
      }
   }
   
   public final DateModel getDateModel() {
      return this.dateModel;
   }
   
   /**
    * A null format is ignored. Otherwise the model's date is re-laid out in the new format, then
    * each Calendar field in the model is marked used exactly when the new layout shows it; with a
    * date-only format, HOUR, MINUTE and the other time fields become unused.
    */
   public final void setDateFormat(DateFormat dateFormat) {
      if (dateFormat != null) {
	      Date oldDate = this.dateModel.getDate();
	      this.dateFormat = dateFormat;
	      
	      layoutDateText(this.dateFormat, oldDate);
	      
	      for (Iterator i = fromFormatFieldMap.keySet().iterator(); i.hasNext(); ) {
	         Integer key = (Integer)i.next();
	         Integer value = (Integer)fromFormatFieldMap.get(key);
	         
	         this.dateModel.setUsed(key.intValue(), this.findFieldPosition(this.formatFieldOf(key.intValue())) != null);
	      }
      }
   }
   
   /**
    * Removes replaceEndPosition characters starting replaceEndOffset into the field and inserts
    * newContent at replaceStartPosition into the field; callers here pass 0, 0 and the field's
    * full text length, replacing the whole field. Example: field 3..5 holding "12" replaced by "7"
    * gives delta 1, so its end becomes 4 and a following field at 6..10 moves to 5..9. A field not
    * in the layout is ignored.
    */
   public final void replaceFieldText(
      int formatField,
      int replaceStartPosition,
      String newContent,
      int replaceEndOffset,
	  int replaceEndPosition
   ) throws BadLocationException {
      FieldPosition fieldPosition;
      
      if ((fieldPosition = this.findFieldPosition(formatField)) == null) {
         return;
      }
      
	  this.textContent.remove(
			  fieldPosition.getBeginIndex() + replaceEndOffset,
                                     replaceEndPosition);
      this.textContent.insertString(fieldPosition.getBeginIndex() + replaceStartPosition, newContent);
	  
	  int delta = (replaceEndPosition - newContent.length());
	  
	  if (delta != 0) {
	     boolean isAfterTargetField = false;
	     
	     // Because the list is in text order, every entry after the target lies later in the text
	     // and shifts by delta, while entries before it keep their offsets.
	     for (Iterator i = this.fieldPositions.iterator(); i.hasNext(); ) {
	        FieldPosition currentFieldPosition = (FieldPosition)i.next();
	        
	        if (currentFieldPosition.equals(fieldPosition)) {
	           isAfterTargetField = true;
	           currentFieldPosition.setEndIndex(currentFieldPosition.getEndIndex() - delta);
	        } else if (isAfterTargetField) {
	           currentFieldPosition.setBeginIndex(
	                                                currentFieldPosition.getBeginIndex() - delta);
	           currentFieldPosition.setEndIndex(
	                                                currentFieldPosition.getEndIndex() - delta);
	        }
	     }
      }
   }
   
   /**
    * Takes a DateFormat field id; formatField here holds the Calendar field looked up from
    * toFormatFieldMap. The month arrives one-based, so a typed 1 becomes Calendar month 0. An id
    * missing from the map, or any exception from the model, is discarded.
    */
   public final void setFieldValue(int field, int value) {
      Integer formatField = (Integer)toFormatFieldMap.get(new Integer(field));
      
      try {
         if (formatField.intValue() == java.util.Calendar.MONTH) {
            this.dateModel.set(formatField, value - 1);
         } else {
            this.dateModel.set(formatField, value);
         }
      } catch (Exception e) {}
   }
   
   /**
    * Returns the field's slice of the current text, or null when the field is not laid out or its
    * offsets fall outside the text.
    */
   public final String getFieldText(int formatField) {
      FieldPosition fieldPosition;
      
      if ((fieldPosition = this.findFieldPosition(formatField)) == null) {
         return null;
      }
      
      try {
         return this.textContent.getText().substring(
                                    fieldPosition.getBeginIndex(),
                                    fieldPosition.getEndIndex()
         );
      } catch (Exception e) {
         return null;
      }
   }
   
   /**
    * A null date is laid out with the current time so every field gets its usual width, then each
    * field is overwritten with one space; for example "12/31/24" with fields at 0..2, 3..5 and
    * 6..8 becomes " / / " with fields at 0..1, 2..3 and 4..5.
    */
   private void layoutDateText(DateFormat dateFormat, Date date) {
      boolean needClear = date == null;
      
      // Old positions are dropped before probing, so offsets from the previous format never
      // survive.
      fieldPositions.clear();
      
      if (needClear) {
         date = new Date();
      }
      
      String dateText = dateFormat.format(date);
      
      for (int i = 0; i < DateFieldModel.formatFieldIds.length; i++) {
         StringBuffer textBuffer = new StringBuffer();
         int formatFieldId = DateFieldModel.formatFieldIds[i];
         FieldPosition fieldPosition = new FieldPosition(formatFieldId);
         
         // Formatting into a scratch buffer only serves to fill fieldPosition; the text itself
         // comes from dateText.
         dateFormat.format(date, textBuffer, fieldPosition);
         
         // A field absent from the pattern comes back as 0..0 and is skipped; a field starting at
         // offset 0 still has a nonzero end and is kept.
         if (fieldPosition.getBeginIndex() != 0 || fieldPosition.getEndIndex() != 0) {
            fieldPositions.add(fieldPosition);
         }
      }
      
      // Sorting by begin index gives text order, which navigation and replaceFieldText depend on.
      Collections.sort(fieldPositions,
		  new Comparator() {
		      public final int compare(Object arg1, Object arg2) {
			  FieldPosition o1 = (FieldPosition)arg1;
			  FieldPosition o2 = (FieldPosition)arg2;
			  
			  return o1.getBeginIndex() - o2.getBeginIndex();
		      }
		  }
      );
      
      try {
         // The whole old text is replaced; exceptions from the content or from blanking are
         // discarded.
         this.textContent.remove(0, this.textContent.getLength());
         this.textContent.insertString(0, dateText);
         
         if (needClear) {
            // replaceFieldText changes FieldPosition objects in place rather than the list, so the
            // iteration is not disturbed and later entries are reached with their shifted offsets.
            for (Iterator i = fieldPositions.iterator(); i.hasNext(); ) {
               FieldPosition fieldPosition = (FieldPosition)i.next();
               String fieldText = this.getFieldText(fieldPosition.getField());
               
               this.replaceFieldText(
            		   fieldPosition.getField(),
					   0,
					   " ",
					   0,
					   fieldText.length()
				);
            }
         }
      } catch (Exception e) {}
   }
   
   /**
    * Inside a field, returns the next field in text order, or the same field when it is the last.
    * Between fields, scans forward one offset at a time for the first field, returning null if
    * none starts before the end of the text.
    */
   public final FieldPosition getNextFieldPosition(int position) {
      FieldPosition fieldPosition = this.getPositionAt(position);
      
      if (fieldPosition != null) {
         int index = fieldPositions.indexOf(fieldPosition);
         
         if (++index < fieldPositions.size()) {
            fieldPosition = (FieldPosition)fieldPositions.get(index);
         }
      } else {
         while (fieldPosition == null && position < this.textContent.getLength()) {
            fieldPosition = this.getPositionAt(++position);
         }
      }
      
      return fieldPosition;
   }
   
   /**
    * Inside a field, returns the previous field in text order, or the same field when it is the
    * first. Between fields, scans backward and returns null if it passes offset 0 without landing
    * in a field.
    */
   public final FieldPosition getPreviousFieldPosition(int position) {
      FieldPosition fieldPosition = this.getPositionAt(position);
      
      if (fieldPosition != null) {
         int index = fieldPositions.indexOf(fieldPosition);
         
         if (--index >= 0) {
            fieldPosition = (FieldPosition)fieldPositions.get(index);
         }
      } else {
         while (fieldPosition == null && position >= 0) {
            fieldPosition = this.getPositionAt(--position);
         }
      }
      
      return fieldPosition;
   }
   
   /**
    * Linear search for the first entry with this DateFormat field id; null when the current layout
    * does not show it.
    */
   public final FieldPosition findFieldPosition(int field) {
      FieldPosition position;
      
      for (Iterator i = this.fieldPositions.iterator(); i.hasNext(); ) {
	 position = (FieldPosition)i.next();
	 if (position.getField() == field) {
	    return position;
	 }
      }
      
      return null;
   }
   
   /**
    * A Calendar field missing from fromFormatFieldMap has no entry, and unboxing the null result
    * throws NullPointerException.
    */
   private int formatFieldOf(int calendarField) {
      int formatField = ((Integer)fromFormatFieldMap.get(new Integer(calendarField))).intValue();
      
      if (formatField == DateFormat.HOUR0_FIELD && this.findFieldPosition(formatField) == null) {
         return DateFormat.HOUR1_FIELD;
      }
      
      return formatField;
   }
   
   /**
    * Matches begin <= position < end, and with strictMatch false also position == end. For a field
    * at 3..5, strict lookup matches 3 and 4 and loose lookup also 5; where one field ends at 5 and
    * the next begins at 5, the earlier one wins because the list is in text order.
    */
   public final FieldPosition getFieldPositionAt(int position, boolean strictMatch) {
      FieldPosition ret;
      
      for (Iterator i = this.fieldPositions.iterator(); i.hasNext(); ) {
         if ((ret = ((FieldPosition)i.next())).getBeginIndex() <=
                  position && (
                                 position < ret.getEndIndex() ||
                                    (strictMatch == false &&
                                    (position == ret.getEndIndex()))
                  )) {
            return ret;
         }
      }
      
      return null;
   }
   
   /**
    * Strict form, so an offset just past a field's last character is not inside it.
    */
   public final FieldPosition getPositionAt(int position) {
      return this.getFieldPositionAt(position, true);
   }
   
   /**
    * Rebuilds text and positions from the current format and the model's date.
    */
   public final void refresh() {
      this.layoutDateText(this.dateFormat, this.dateModel.getDate());
   }
   
   /**
    * Uses the format's own AM symbol when it is a SimpleDateFormat, so the text matches what
    * formatting produced; other formats fall back to "AM".
    */
   public final String getAmText() {
      if (this.dateFormat != null && this.dateFormat instanceof SimpleDateFormat) {
         return ((SimpleDateFormat)this.dateFormat).getDateFormatSymbols().getAmPmStrings()[0];
      } else {
         return "AM";
      }
   }
   
   /**
    * Same as getAmText, with the PM symbol at index 1.
    */
   public final String getPmText() {
      if (this.dateFormat != null && this.dateFormat instanceof SimpleDateFormat) {
         return ((SimpleDateFormat)this.dateFormat).getDateFormatSymbols().getAmPmStrings()[1];
      } else {
         return "PM";
      }
   }
   
   /**
    * These static accessors let the anonymous listener reach the live model, format and layout of
    * the given instance.
    */
   static DateModel dateModelOf(DateFieldModel model) {
      return model.dateModel;
   }
   
   static DateFormat dateFormatOf(DateFieldModel model) {
      return model.dateFormat;
   }
   
   static void layoutDateTextOf(DateFieldModel model, DateFormat dateFormat, Date date) {
      model.layoutDateText(dateFormat, date);
   }
}
