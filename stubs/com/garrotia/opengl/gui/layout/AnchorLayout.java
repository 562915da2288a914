package com.garrotia.opengl.gui.layout;

import com.garrotia.opengl.gui.d.b_2;

// Stand-in for the GUI toolkit's AnchorLayout, written from this project's callers: each child is
// added with an anchor that ties a point of the child to a point of the parent.
public class AnchorLayout extends LayoutManager
{
    public static class Anchor
    {
        public float cx, cy, px, py;
        public int ox, oy;
        public boolean fill;

        public Anchor (float cx, float cy, float px, float py)
        {
            this(cx, cy, px, py, 0, 0, false);
        }

        public Anchor (float cx, float cy, float px, float py, int ox, int oy, boolean fill)
        {
            this.cx = cx;
            this.cy = cy;
            this.px = px;
            this.py = py;
            this.ox = ox;
            this.oy = oy;
            this.fill = fill;
        }
    }

    public static final b_2.a_2 NORTHWEST = new b_2.a_2(0, 0, 0, 0, 0, 0, false);
    public static final b_2.a_2 NORTH = new b_2.a_2(0.5f, 0, 0.5f, 0, 0, 0, false);
    public static final b_2.a_2 NORTHEAST = new b_2.a_2(1, 0, 1, 0, 0, 0, false);
    public static final b_2.a_2 WEST = new b_2.a_2(0, 0.5f, 0, 0.5f, 0, 0, false);
    public static final b_2.a_2 CENTER = new b_2.a_2(0.5f, 0.5f, 0.5f, 0.5f, 0, 0, false);
    public static final b_2.a_2 EAST = new b_2.a_2(1, 0.5f, 1, 0.5f, 0, 0, false);
    public static final b_2.a_2 SOUTHWEST = new b_2.a_2(0, 1, 0, 1, 0, 0, false);
    public static final b_2.a_2 SOUTH = new b_2.a_2(0.5f, 1, 0.5f, 1, 0, 0, false);
    public static final b_2.a_2 SOUTHEAST = new b_2.a_2(1, 1, 1, 1, 0, 0, false);
}
