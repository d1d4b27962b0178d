package Milebex;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

/**
 * Tree renderer that picks an icon from each node's label and position, not from a stored type.
 */
class OPlotManager$DetailsRenderer extends DefaultTreeCellRenderer {
    Icon eventIcon;
    Icon stateIcon;
    Icon logIcon;
    Icon detailsIcon;
    Icon sourceIcon;
    Icon notesIcon;
    Icon defaultIcon;
    Icon snapshotIcon;
    Icon dataIcon;

    public OPlotManager$DetailsRenderer(OPlotManager manager, Icon eventIcon, Icon stateIcon,
            Icon logIcon, Icon detailsIcon, Icon sourceIcon, Icon notesIcon, Icon defaultIcon,
            Icon snapshotIcon, Icon dataIcon) {
        this.eventIcon = eventIcon;
        this.stateIcon = stateIcon;
        this.logIcon = logIcon;
        this.detailsIcon = detailsIcon;
        this.sourceIcon = sourceIcon;
        this.notesIcon = notesIcon;
        this.defaultIcon = defaultIcon;
        this.snapshotIcon = snapshotIcon;
        this.dataIcon = dataIcon;
    }

    public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
        boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // For inner nodes the icon comes from getNodeType. There is no case 2, so type 2 and -1
        // get no icon.
        if (!leaf) {
            switch (getNodeType(value)) {
                case 0: {setIcon(eventIcon); break;}
                case 1: {setIcon(stateIcon); break;}
                case 3: {setIcon(logIcon); break;}
                case 4: {setIcon(detailsIcon); break;}
                case 5: {setIcon(sourceIcon); break;}
                case 6: {setIcon(defaultIcon); break;}
                case 7: {setIcon(notesIcon); break;}
                case 8: {setIcon(snapshotIcon); break;}
                case 9: {setIcon(dataIcon); break;}
                default: {setIcon(null); break;}
            }
        } else {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
            // The parent's user object must be a String, or the cast throws. Leaves under "User
            // Notes" get no icon; all other leaves get the notes icon.
            if (parent != null && ((String)parent.getUserObject()).equals("User Notes")) {
                setIcon(null);
            } else {
                setIcon(notesIcon);
            }
        }

        return this;
    }

    /**
    * Returns the type of a current tree node. FOR RENDERING ONLY!
    */
    private int getNodeType(Object value) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
        TreeNode parentNode = node.getParent();
        if (parentNode != null) {
            // "User Notes" is matched before any parent-based rule, so it wins wherever it sits
            // except at the root.
            if (value.toString().equals("User Notes")) return 7;
            if (parentNode.toString().equals("Details") || parentNode.toString().equals("Statistics")) {
                // events or states
                if (node.toString().charAt(0) == 'S') return 1;
                else if (node.toString().charAt(0) == 'E') return 0;
            } else if (getNodeType(parentNode) == 1 ||
                       getNodeType(parentNode) == 0) {
                // logs, details
                if (node.toString().charAt(0) == 'L' && node.toString().charAt(1) == 'o') {
                    return 3;
                } else if (node.toString().charAt(0) == 'D' && node.toString().charAt(1) == 'e') {
                    return 4;
                } else if (node.toString().charAt(0) == 'S' && node.toString().charAt(2) == 'r') {
                    // source file
                    return 5;
                } else if (node.toString().charAt(0) == 'S' && node.toString().charAt(2) == 'n') {
                    // snapshot
                    return 8;
                } else if (node.toString().charAt(0) == 'D' && node.toString().charAt(1) == 'a') {
                    // data file
                    return 9;
                } else {
                    // other
                    return 6;
                }
            } else if (getNodeType(parentNode) == 4) {
                // Every child of a details node is treated as a note.
                return 7;
            }
        }
        return -1;
    }
}
