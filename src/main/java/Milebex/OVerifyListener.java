package Milebex;

import java.util.EventListener;

/**
 * Listener told when an input component (OSpinner, ODatePicker, OVerifyEventPanel) has checked
 * its current entry; the listener then asks the component whether the entry is bad.
 */
public interface OVerifyListener extends EventListener
{
    public void verified(OVerifyEvent evt);
}
