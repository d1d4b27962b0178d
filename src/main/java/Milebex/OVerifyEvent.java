package Milebex;

import java.util.EventObject;

/**
 * Event passed to OVerifyListeners after an input component has checked its entry. The source
 * is the component that checked it.
 */
public class OVerifyEvent extends EventObject
{
    public OVerifyEvent(Object source)
    {
        super(source);
    }
}
