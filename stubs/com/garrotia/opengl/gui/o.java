package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's ComboBox under its short name, written from this project's
// callers: c_2 is its TextFormatter, which labels values as the labeler d does.
public class o<T> extends ComboBox<T>
{
    @SuppressWarnings("rawtypes")
    public static class c_2 extends ComboBox.TextFormatter
        implements d
    {
        public String b (Object value)
        {
            return getText(value);
        }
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

    /** Replaces the items with the values, each under the label the labeler gives it. */
    public void setItems (Iterable<? extends T> values, d<? super T> labeler)
    {
        clearItems();
        for (T value : values) {
            addItem(value, labeler.b(value));
        }
    }

    /** Selects the item holding the value. */
    public void setSelected (T value)
    {
        selectValue(value);
    }
}
