/*
 * Refills a state channel panel's empty open-state field on focus loss with the channel's event
 * description at slot 8 + 2 × panel index, so index 1 reads slot 10.
 */
package Milebex;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class StateChannelDescriptionFocusAdapter extends FocusAdapter
{
   StateChannelDescriptionFocusAdapter(final LaunchDialogEvtState.JStateChannelPanel panel)
   {
      this.panel = panel;
   }
   
      
   public final void focusLost(final FocusEvent e)
      {
         if(this.panel.stateOpenField.getText().equals(""))
         {
            this.panel.stateOpenField.setText(LaunchDialogEvtState.JStateChannelPanel.getState(this.panel).channel.getEventDescription(8 + 2 * this.panel.index));   
         }
      }
      
      private final LaunchDialogEvtState.JStateChannelPanel panel;
   
}
