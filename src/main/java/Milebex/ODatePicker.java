package Milebex;

import com.quasavik.component.date.event.DateEvent;
import com.quasavik.component.date.event.DateListener;
import com.quasavik.component.date.swing.JDatePicker;

/**
 * The date picker of the launch window. Every change of the edited date (a typed field, a
 * cleared field, a picked day) is reported to the OVerifyListeners, which then ask
 * getBadDateValue whether the edited date can be used: it must be a date the selection model
 * allows (for example within the logger's maximum delay).
 */
public class ODatePicker extends JDatePicker
{
    public ODatePicker(boolean flag)
    {
        super(flag);
        addDateListener(new DateListener() {
            public void dateFieldChanged(DateEvent ev) {
                fireVerifyEvent(new OVerifyEvent(ODatePicker.this));
            }
            public void dateChanged(DateEvent ev) {
                fireVerifyEvent(new OVerifyEvent(ODatePicker.this));
            }
            public void dateFieldCleared(DateEvent ev) {
                fireVerifyEvent(new OVerifyEvent(ODatePicker.this));
            }
        });
    }

    /** True while the edited date is missing or not one the selection model allows. */
    public boolean getBadDateValue()
    {
        return !isEditValid();
    }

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
}
