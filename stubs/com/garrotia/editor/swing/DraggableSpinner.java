// Stand-in for the engine's DraggableSpinner, written from this project's callers: a number
// spinner.
package com.garrotia.editor.swing;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class DraggableSpinner extends JSpinner
{
    public DraggableSpinner (int value, int min, int max, int step)
    {
        super(new SpinnerNumberModel(value, min, max, step));
    }

    public int getIntValue ()
    {
        return ((Number)getValue()).intValue();
    }
}
