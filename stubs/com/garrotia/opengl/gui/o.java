package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's ComboBox under its short name, written from this project's
// callers: c_2 is its TextFormatter, d the labeler its callers implement.
public class o<T> extends ComboBox<T>
{
    public static class c_2 extends ComboBox.TextFormatter
    {
    }

    /** Gives the label of a value. */
    public interface d<T>
    {
        default String b (T value)
        {
            return String.valueOf(value);
        }
    }

    public o (AlContext ctx)
    {
        super(ctx);
    }
}
