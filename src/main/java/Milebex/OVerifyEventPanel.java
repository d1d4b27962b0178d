package Milebex;

import javax.swing.JPanel;

/**
 * A panel of input components that passes their verify events on to its own OVerifyListeners.
 * Subclasses report whether any of their entries is bad through getBadSpinnerValue.
 */
public class OVerifyEventPanel extends JPanel
{
    public void addVerifyListener(OVerifyListener listener)
    {
        listenerList.add(OVerifyListener.class, listener);
    }

    protected void fireVerifyEvent(OVerifyEvent evt)
    {
        OVerifyListener[] listeners = listenerList.getListeners(OVerifyListener.class);
        for (int i = 0; i < listeners.length; i++)
        {
            listeners[i].verified(evt);
        }
    }

    /** Whether an entry on the panel is bad; a panel without entries of its own has none. */
    public boolean getBadSpinnerValue()
    {
        return false;
    }
}
