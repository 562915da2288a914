package com.garrotia.opengl.gui;

import javax.swing.SpinnerNumberModel;

// Stand-in for the GUI toolkit's SpinnerLogic under the name Spinner that its callers use.
public class Spinner extends SpinnerLogic
{
    public Spinner (Component text, Component next, Component prev, SpinnerNumberModel model)
    {
        super(text, next, prev, model);
    }
}
