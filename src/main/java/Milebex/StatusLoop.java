package Milebex;

import RalreVan.OThread;

/**
 * The body of a status window's refresh thread: run() calls updateStatusDialog() again and again
 * until the OThread it runs on is told to die (queueItToDie) or a refresh throws. Each refresh
 * reloads the logger's readings, shows them and waits out the refresh interval.
 */
public abstract class StatusLoop implements Runnable
{
    public abstract void updateStatusDialog() throws Exception;

    public void run()
    {
        OThread thread = (OThread) Thread.currentThread();
        try
        {
            while (!thread.isKilled())
            {
                updateStatusDialog();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
