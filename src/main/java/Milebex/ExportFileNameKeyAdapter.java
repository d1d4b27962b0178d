/*
 * Keeps the export dialog's preview of output file names in step with its prefix field. On each
 * key typed, pressed or released, it copies the prefix text into the dialog's suggestedFilename
 * field, rebuilds the two sample page labels from it, and repaints. The three handlers do the same
 * work, so whichever key event arrives last leaves the preview matching the field's current text.
 */
package Milebex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class ExportFileNameKeyAdapter extends KeyAdapter
{
   ExportFileNameKeyAdapter(final MilebexFrame.OExportDialog dialog)
   {
      this.dialog = dialog;
   }
   
   
      public final void keyTyped(final KeyEvent e)
      {
         // The dialog's suggestedFilename is overwritten on every key event, so it always holds
         // the latest prefix text seen.
         this.dialog.suggestedFilename = dialog.prefixField.getText(); 
         // Each name is prefix + "_Page0." or "_Page1." + extension; for example, prefix "run"
         // with extension "csv" shows "run_Page0.csv" and "run_Page1.csv".
         this.dialog.samplePage0Label.setText(new StringBuffer(this.dialog.suggestedFilename).append("_Page0.").append(this.dialog.fileExtension).toString());
         this.dialog.samplePage1Label.setText(new StringBuffer(this.dialog.suggestedFilename).append("_Page1.").append(this.dialog.fileExtension).toString());
         this.dialog.repaint();
      }
      
      /**
       * During keyPressed and keyTyped the field may still hold the text from before the
       * keystroke, so keyReleased repeats the update with the final text.
       */
      public final void keyPressed(final KeyEvent e)
      {
         this.dialog.suggestedFilename = dialog.prefixField.getText(); 
         this.dialog.samplePage0Label.setText(new StringBuffer(this.dialog.suggestedFilename).append("_Page0.").append(this.dialog.fileExtension).toString());
         this.dialog.samplePage1Label.setText(new StringBuffer(this.dialog.suggestedFilename).append("_Page1.").append(this.dialog.fileExtension).toString());
         this.dialog.repaint();
      }
      
      public final void keyReleased(final KeyEvent e)
      {
         this.dialog.suggestedFilename = dialog.prefixField.getText(); 
         this.dialog.samplePage0Label.setText(new StringBuffer(this.dialog.suggestedFilename).append("_Page0.").append(this.dialog.fileExtension).toString());
         this.dialog.samplePage1Label.setText(new StringBuffer(this.dialog.suggestedFilename).append("_Page1.").append(this.dialog.fileExtension).toString());
         this.dialog.repaint();
      }
   
   private final MilebexFrame.OExportDialog dialog;
   
}
