/*
 * Puts the placeholder text "units" back into the event channel's unit field whenever that field
 * loses focus while holding an empty string.
 */
package Milebex;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class EventChannelUnitsFocusAdapter extends FocusAdapter
{
   EventChannelUnitsFocusAdapter(final LaunchDialogEvtState.JEventChannelPanel panel)
   {
      this.panel = panel;
   }


   public final void focusLost(final FocusEvent e)
   {
      if(this.panel.unitField.getText().equals(""))
      {
         this.panel.unitField.setText("units");
      }
   }
   private final LaunchDialogEvtState.JEventChannelPanel panel;

}
