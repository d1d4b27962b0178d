/*
 * Refills a state channel panel's empty name field on focus loss with the channel's event
 * property, not its description, at slot 8 + 2 × panel index, so index 2 reads slot 12.
 */
package Milebex;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class StateChannelPropertyFocusAdapter extends FocusAdapter
   {
      StateChannelPropertyFocusAdapter(final LaunchDialogEvtState.JStateChannelPanel panel)
      {
         this.panel = panel;
      }
      
    
      public final void focusLost(final FocusEvent e)
      {
         if(this.panel.stateNameField.getText().equals(""))
         {  
            this.panel.stateNameField.setText(LaunchDialogEvtState.JStateChannelPanel.getState(this.panel).channel.getEventProperty(8 + 2 * this.panel.index));   
         }
      }
      
      private final LaunchDialogEvtState.JStateChannelPanel panel;
      
   }
