/*
 * Builds a borderless, non-modal window filled with the application colour. It shows the full name
 * in white bold 24-point type, with the version line beneath it. The window is packed, centred on
 * the screen and made visible before the constructor returns, so callers only keep the reference
 * in order to dispose it later.
 */
package Milebex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A small window with the program's name and version, shown while the program starts. It is
 * visible once constructed and closes when clicked or disposed.
 */
public class SplashDialog extends JDialog
{
    public SplashDialog(Frame owner)
    {
        super(owner, false);
        setUndecorated(true);
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBackground(Milebex.getApplicationColor());
        // The empty border keeps 30 pixels above and below the text and 40 pixels at each side.
        panel.setBorder(BorderFactory.createEmptyBorder(30, 40, 30, 40));
        JLabel nameLabel = new JLabel(Milebex.getFullApplicationName(), JLabel.CENTER);
        nameLabel.setForeground(Color.white);
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, 24f));
        JLabel versionLabel = new JLabel("Version " + Milebex.getApplicationVersion(), JLabel.CENTER);
        versionLabel.setForeground(Color.white);
        panel.add(nameLabel, BorderLayout.CENTER);
        panel.add(versionLabel, BorderLayout.SOUTH);
        getContentPane().add(panel);
        // The click listener is on the dialog itself, so a click anywhere on the window closes it.
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                dispose();
            }
        });
        pack();
        OSwingUtilities.centerWindow(this);
        setVisible(true);
    }
}
