package Milebex;

import javax.swing.JDialog;

/**
 * The status window for event/state loggers. It is the common status window; StatusDialog shows
 * the note about event channels only for this kind.
 */
public class StatusDialogEvtState extends StatusDialog
{
    public StatusDialogEvtState(MilebexFrame appFrame, JDialog parent, Boolean aModal)
    {
        super(appFrame, parent, aModal);
    }

    public StatusDialogEvtState(MilebexFrame appFrame, Boolean aModal)
    {
        super(appFrame, aModal);
    }
}
