package Milebex;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A spinner that checks the text typed into its editor as it changes. Text that its editor's
 * formatter cannot turn into a value of the model (not a number, or outside the model's minimum
 * and maximum) marks the spinner as holding a bad value until the text is good again. Each check
 * is reported to the OVerifyListeners.
 */
public class OSpinner extends JSpinner
{
    private boolean badSpinnerValue = false;

    /** The editor text field being checked. */
    private JFormattedTextField verifiedField = null;

    public OSpinner()
    {
        super();
        addVerifier();
    }

    public OSpinner(SpinnerModel model)
    {
        super(model);
        addVerifier();
    }

    /**
     * Checks the text field of the current editor. setModel and setEditor put in a new editor,
     * so callers call this again after them.
     */
    public void addVerifier()
    {
        if (!(getEditor() instanceof JSpinner.DefaultEditor))
            return;
        final JFormattedTextField field = ((JSpinner.DefaultEditor) getEditor()).getTextField();
        if (field == verifiedField)
            return;
        verifiedField = field;
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                verify(field);
            }
            public void removeUpdate(DocumentEvent e) {
                verify(field);
            }
            public void changedUpdate(DocumentEvent e) {
                verify(field);
            }
        });
        verify(field);
    }

    private void verify(JFormattedTextField field)
    {
        // Only the editor that is checked now counts; an editor replaced since stays quiet.
        if (field != verifiedField)
            return;
        JFormattedTextField.AbstractFormatter formatter = field.getFormatter();
        boolean bad = false;
        if (formatter != null)
        {
            try
            {
                formatter.stringToValue(field.getText());
            }
            catch (ParseException e)
            {
                bad = true;
            }
        }
        badSpinnerValue = bad;
        fireVerifyEvent(new OVerifyEvent(this));
    }

    public boolean getBadSpinnerValue()
    {
        return badSpinnerValue;
    }

    public void setBadSpinnerValue(boolean bad)
    {
        badSpinnerValue = bad;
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
