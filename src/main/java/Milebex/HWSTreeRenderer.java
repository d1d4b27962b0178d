package Milebex;

import RalreVan.OSensorChannel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the weather station sensor tree: channels get the channel icon, disabled channels are
 * greyed and channels whose configuration is not valid are shown in red.
 */
public class HWSTreeRenderer extends DefaultTreeCellRenderer
{
    ImageIcon channelIcon;

    public HWSTreeRenderer(ImageIcon channelIcon)
    {
        this.channelIcon = channelIcon;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus)
    {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
        if (userObject instanceof OSensorChannel)
        {
            OSensorChannel channel = (OSensorChannel) userObject;
            setIcon(channelIcon);
            if (!channel.isValid())
                setForeground(Color.red);
            else if (!channel.isEnabled() && !sel)
                setForeground(Color.gray);
        }
        return this;
    }
}
