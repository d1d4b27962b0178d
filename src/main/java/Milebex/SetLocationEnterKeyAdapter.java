/*
 * Runs the set-location dialog's OK action when Enter is pressed, by matching the key character
 * against VK_ENTER, which equals the newline character Enter produces.
 */
package Milebex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class SetLocationEnterKeyAdapter extends KeyAdapter
{
   SetLocationEnterKeyAdapter(final LaunchDialogHWS.SetLocationDialog dialog)
   {
      this.dialog = dialog;
      
   }


   public final void keyPressed(final KeyEvent e)
   {
      if(e.getKeyChar() == KeyEvent.VK_ENTER) this.dialog.jButtonOKActionPerformed();
   }

         private final LaunchDialogHWS.SetLocationDialog dialog;
}
