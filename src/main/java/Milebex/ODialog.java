package Milebex;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

/**
 * Base of the program's dialogs: keeps the main window that opened it, the common layout
 * margins, a GridBagConstraints helper, and the close handling shared by its subclasses.
 */
public class ODialog extends JDialog
{
    /** The main window that opened this dialog (also reached as application). */
    protected MilebexFrame parentFrame;
    protected MilebexFrame application;

    // Layout sizes, in pixels, shared by the dialogs.
    protected int leftMargin = 14;
    protected int rightMargin = 14;
    protected int topMargin = 14;
    protected int bottomMargin = 14;
    protected int spacing = 5;
    protected int gap = 5;

    public ODialog(MilebexFrame app, String title, boolean modal)
    {
        super(app, title, modal);
        setApplication(app);
    }

    public ODialog(MilebexFrame app, JDialog owner, boolean modal)
    {
        super(owner, modal);
        setApplication(app);
    }

    public ODialog(MilebexFrame app, JDialog owner, String title, boolean modal)
    {
        super(owner, title, modal);
        setApplication(app);
    }

    public ODialog(MilebexFrame app, Frame owner, String title, boolean modal)
    {
        super(owner, title, modal);
        setApplication(app);
    }

    private void setApplication(MilebexFrame app)
    {
        parentFrame = app;
        application = app;
        // A dialog that listens for its own window events closes itself; the others get
        // thisWindowClosing from here.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                WindowListener[] listeners = getWindowListeners();
                for (int i = 0; i < listeners.length; i++)
                {
                    if (listeners[i] != this && listeners[i].getClass().getName().startsWith("Milebex."))
                        return;
                }
                thisWindowClosing(e);
            }
        });
    }

    /**
     * Called when the window's close box is used. Subclasses that hold connections or
     * threads override it to release them.
     */
    void thisWindowClosing(WindowEvent e)
    {
        setVisible(false);
        dispose();
    }

    /**
     * Shows the dialog; with bPack the dialog is first sized to its contents and centred.
     * For a modal dialog this returns once the dialog is hidden.
     */
    public void showWindow(boolean bPack)
    {
        if (bPack)
        {
            pack();
            OSwingUtilities.centerWindow(this);
        }
        setVisible(true);
    }

    /**
     * Releases the dialog once it is closed for good: the window resources and its contents.
     */
    protected void finalizeMe()
    {
        dispose();
        getContentPane().removeAll();
    }

    public static GridBagConstraints makeGridBagConstraints(int gridx, int gridy, int gridwidth, int gridheight,
            double weightx, double weighty, int anchor, int fill, Insets insets, int ipadx, int ipady)
    {
        return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill,
                insets, ipadx, ipady);
    }
}
