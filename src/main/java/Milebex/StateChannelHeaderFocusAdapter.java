/*
 * Restores a state channel panel's close-state field from the channel's event descriptions when it
 * loses focus while empty. It uses slot 9 + 2 × panel index, the odd slot after the open-state
 * field's slot, so index 0 reads slot 9.
 */
package Milebex;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class StateChannelHeaderFocusAdapter extends FocusAdapter
{
   StateChannelHeaderFocusAdapter(final LaunchDialogEvtState.JStateChannelPanel panel)
   {
      this.panel = panel;
   }
   
      /**
       * If state channel text box left blank, reset to default
       */
      public final void focusLost(final FocusEvent e)
      {
         if(this.panel.stateCloseField.getText().equals(""))
         {
            this.panel.stateCloseField.setText(LaunchDialogEvtState.JStateChannelPanel.getState(this.panel).channel.getEventDescription(9 + 2 * this.panel.index));
         }
      }
      
      private final LaunchDialogEvtState.JStateChannelPanel panel;
   
   
}
