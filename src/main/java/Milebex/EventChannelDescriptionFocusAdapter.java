/*
 * Fills the event channel's empty name field back in when it loses focus, using the channel's
 * stored event description at index 7.
 */
package Milebex;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class EventChannelDescriptionFocusAdapter extends FocusAdapter
{
   EventChannelDescriptionFocusAdapter(final LaunchDialogEvtState.JEventChannelPanel panel)
   {
      this.panel = panel;
   }


   public final void focusLost(final FocusEvent e)
   {
      // Only an exactly empty string counts; text made only of spaces is kept as typed.
      if(this.panel.nameField.getText().equals(""))
      {
         this.panel.nameField.setText(LaunchDialogEvtState.JEventChannelPanel.getState(this.panel).channel.getEventDescription(7));
      }
   }

   private final LaunchDialogEvtState.JEventChannelPanel panel;

}
