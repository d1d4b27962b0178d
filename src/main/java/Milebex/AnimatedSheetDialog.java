package Milebex;

import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * A modal dialog, laid out on a grid bag, that can show a message sheet over itself. While a
 * sheet is up, blocked is true and the subclass's handlers ignore their buttons.
 */
public class AnimatedSheetDialog extends ODialog
{
    protected boolean blocked = false;

    public AnimatedSheetDialog(MilebexFrame frame, String title)
    {
        super(frame, title, true);
        getContentPane().setLayout(new GridBagLayout());
    }

    /** Shows text (with icon, or the information icon when null) until the user presses OK. */
    public void showOKSheet(String text, Icon icon)
    {
        blocked = true;
        try
        {
            JOptionPane.showMessageDialog(this, text, getTitle(), JOptionPane.INFORMATION_MESSAGE, icon);
        }
        finally
        {
            blocked = false;
        }
    }
}
