package com.garrotia.opengl.gui.event;

// Stand-in for the GUI toolkit's ActionListener under the second name its callers use.
public interface ActionListener2 extends ActionListener
{
}
