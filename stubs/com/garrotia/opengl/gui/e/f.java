package com.garrotia.opengl.gui.e;

import com.garrotia.opengl.gui.util.PseudoKeys;

// Stand-in for the GUI toolkit's PseudoKeys under its short name, written from this project's
// callers: a_2 is its Adapter, b_2 its Observer, c_2 its Unifier.
public class f extends PseudoKeys
{
    public interface b_2 extends PseudoKeys.Observer
    {
    }

    public static class a_2 extends PseudoKeys.Adapter implements b_2
    {
    }

    public static class c_2 extends PseudoKeys.Unifier implements b_2
    {
        public c_2 ()
        {
        }

        public c_2 (boolean consume)
        {
            super(consume);
        }

        public c_2 (PseudoKeys.Observer target)
        {
            super(target);
        }
    }
}
