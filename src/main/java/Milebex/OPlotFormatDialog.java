package Milebex;

import Graphing.PlotControl;

import RalreVan.OnsetSystem;

import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Base of the plot formatting dialogs: a grid-bag content pane for the subclass's controls and
 * a row of Cancel, Apply and OK buttons. Apply and OK hand the controls to applyUserData; OK
 * then closes.
 */
public class OPlotFormatDialog extends ODialog
{
    protected PlotControl plotControl;
    protected MilebexFrame ownerFrame;
    /** The library, for its log. */
    protected OnsetSystem logger;
    protected JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
    protected JButton okButton = new JButton("OK");
    protected JButton applyButton = new JButton("Apply");
    protected JButton cancelButton = new JButton("Cancel");

    public OPlotFormatDialog(String title, MilebexFrame frame, boolean modal, PlotControl pc)
    {
        super(frame, title, modal);
        plotControl = pc;
        ownerFrame = frame;
        logger = frame.getOnsetSystem();
    }

    public void initComponents() throws Exception
    {
        getContentPane().setLayout(new GridBagLayout());
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                if (applyUserData())
                {
                    setVisible(false);
                    dispose();
                }
            }
        });
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                applyUserData();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
                dispose();
            }
        });
        buttonPanel.add(cancelButton);
        buttonPanel.add(applyButton);
        buttonPanel.add(okButton);
        getRootPane().setDefaultButton(okButton);
    }

    /** Writes the controls to the plot; false keeps the dialog open. */
    protected boolean applyUserData()
    {
        return true;
    }
}
