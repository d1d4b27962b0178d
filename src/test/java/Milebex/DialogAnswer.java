package Milebex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test support for the file jobs: answers a modal window of the program from a second thread
 * once it shows (the window found by class name or title), the way a user would.
 */
public class DialogAnswer
{
    /** What to do in the window before its button is clicked; runs on the event thread. */
    public interface Step
    {
        void run(Window w) throws Exception;
    }

    /** Prefix of a name that finds a JOptionPane message by its title. */
    public static final String MESSAGE = "JOptionPane:";

    /** The first problem met by an answering thread, or null. */
    public static volatile Throwable failure;

    /**
     * Waits in the background (up to 30 s) for a showing window whose class simple name or title
     * is name (or a JOptionPane message titled as MESSAGE + title), runs step on it, then clicks the button with the given text (none when null).
     */
    public static Thread when(final String name, final Step step, final String button)
    {
        Thread t = new Thread(new Runnable() {
            public void run()
            {
                try
                {
                    final Window w = waitFor(name);
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run()
                        {
                            try
                            {
                                if (step != null)
                                    step.run(w);
                                if (button != null)
                                    button(w, button).doClick();
                            }
                            catch (Throwable e)
                            {
                                failure = e;
                            }
                        }
                    });
                }
                catch (Throwable e)
                {
                    failure = e;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }

    public static Window waitFor(String name) throws InterruptedException
    {
        for (int i = 0; i < 600; i++)
        {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
            {
                Window w = windows[j];
                String title = (w instanceof Dialog) ? ((Dialog) w).getTitle() : "";
                if (!w.isShowing())
                    continue;
                if (name.startsWith(MESSAGE) ? name.equals(MESSAGE + title) && all(w, JOptionPane.class).size() > 0
                        : w.getClass().getSimpleName().equals(name) || name.equals(title))
                    return w;
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("no window " + name);
    }

    public static AbstractButton button(Container c, String text)
    {
        ArrayList all = all(c, AbstractButton.class);
        for (int i = 0; i < all.size(); i++)
        {
            if (text.equals(((AbstractButton) all.get(i)).getText()))
                return (AbstractButton) all.get(i);
        }
        throw new IllegalStateException("no button " + text);
    }

    /** The n-th component of the type in c, in layout order. */
    public static Component nth(Container c, Class type, int n)
    {
        return (Component) all(c, type).get(n);
    }

    static ArrayList all(Container c, Class type)
    {
        ArrayList list = new ArrayList();
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++)
        {
            if (type.isInstance(children[i]))
                list.add(children[i]);
            if (children[i] instanceof Container)
                list.addAll(all((Container) children[i], type));
        }
        return list;
    }
}
