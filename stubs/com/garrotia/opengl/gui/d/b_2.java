package com.garrotia.opengl.gui.d;

import com.garrotia.opengl.gui.layout.AnchorLayout;

// Stand-in for the GUI toolkit's AnchorLayout under its short name, written from this project's
// callers; a_2 is its Anchor.
public class b_2 extends AnchorLayout
{
    public static class a_2 extends AnchorLayout.Anchor
    {
        public a_2 (float cx, float cy, float px, float py, int ox, int oy, boolean fill)
        {
            super(cx, cy, px, py, ox, oy, fill);
        }
    }
}
