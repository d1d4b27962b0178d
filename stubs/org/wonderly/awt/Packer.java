package org.wonderly.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Stand-in for the org.wonderly.awt.Packer layout helper (not available from a served
 * package): a fluent front to GridBagLayout with only the members this program calls.
 * pack(c) adds a component to the container; the calls chained after it change that
 * component's constraints.
 */
public class Packer
{
    Container container;
    GridBagLayout layout = new GridBagLayout();
    Component current;
    GridBagConstraints constraints;

    /** Gives the container a GridBagLayout and packs into it. */
    public Packer(Container container)
    {
        this.container = container;
        container.setLayout(layout);
    }

    /** Adds c with default constraints; the following calls set them. */
    public Packer pack(Component c)
    {
        current = c;
        constraints = new GridBagConstraints();
        container.add(c, constraints);
        return this;
    }

    /** Takes the constraints of an already packed component. */
    public Packer like(Component c)
    {
        constraints = (GridBagConstraints) layout.getConstraints(c).clone();
        return apply();
    }

    public Packer gridx(int x) { constraints.gridx = x; return apply(); }
    public Packer gridy(int y) { constraints.gridy = y; return apply(); }
    public Packer gridw(int w) { constraints.gridwidth = w; return apply(); }
    public Packer gridh(int h) { constraints.gridheight = h; return apply(); }
    /** Last in its row. */
    public Packer remainx() { constraints.gridwidth = GridBagConstraints.REMAINDER; return apply(); }
    /** Last in its column. */
    public Packer remainy() { constraints.gridheight = GridBagConstraints.REMAINDER; return apply(); }
    public Packer weightx(double w) { constraints.weightx = w; return apply(); }
    public Packer weighty(double w) { constraints.weighty = w; return apply(); }
    public Packer fillx() { constraints.fill = GridBagConstraints.HORIZONTAL; return apply(); }
    public Packer inset(int top, int left, int bottom, int right)
    {
        constraints.insets = new Insets(top, left, bottom, right);
        return apply();
    }
    public Packer north() { return anchor(GridBagConstraints.NORTH); }
    public Packer east() { return anchor(GridBagConstraints.EAST); }
    public Packer west() { return anchor(GridBagConstraints.WEST); }
    public Packer northeast() { return anchor(GridBagConstraints.NORTHEAST); }
    public Packer northwest() { return anchor(GridBagConstraints.NORTHWEST); }
    public Packer southwest() { return anchor(GridBagConstraints.SOUTHWEST); }

    Packer anchor(int anchor)
    {
        constraints.anchor = anchor;
        return apply();
    }

    /** Hands the changed constraints to the layout for the current component. */
    Packer apply()
    {
        layout.setConstraints(current, constraints);
        container.invalidate();
        return this;
    }
}
