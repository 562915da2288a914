package com.garrotia.opengl.gui.layout;

// Stand-in for the GUI toolkit's group layout constraint, written from this project's callers,
// which add children with FIXED (kept at their preferred size).
public class LayoutPolicy
{
    public static final LayoutPolicy FIXED = new LayoutPolicy(true, 1);

    public final boolean fixed;
    public final int weight;

    public LayoutPolicy (boolean fixed, int weight)
    {
        this.fixed = fixed;
        this.weight = weight;
    }
}
