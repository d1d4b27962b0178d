package Milebex;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Keeps a text field's document at or under a number of characters: an insert or replace that
 * would make it longer is refused with a beep.
 */
public class DocumentSizeFilter extends DocumentFilter
{
    int maxCharacters;

    public DocumentSizeFilter(int maxChars)
    {
        maxCharacters = maxChars;
    }

    public void insertString(FilterBypass fb, int offset, String str, AttributeSet attr) throws BadLocationException
    {
        if (str == null || fb.getDocument().getLength() + str.length() <= maxCharacters)
            super.insertString(fb, offset, str, attr);
        else
            Toolkit.getDefaultToolkit().beep();
    }

    public void replace(FilterBypass fb, int offset, int length, String str, AttributeSet attrs) throws BadLocationException
    {
        int added = (str == null) ? 0 : str.length();
        if (fb.getDocument().getLength() + added - length <= maxCharacters)
            super.replace(fb, offset, length, str, attrs);
        else
            Toolkit.getDefaultToolkit().beep();
    }
}
