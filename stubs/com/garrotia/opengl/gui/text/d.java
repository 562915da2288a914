package com.garrotia.opengl.gui.text;

// Stand-in for the GUI toolkit's Document under its short name, written from this project's
// callers; a_2 is its Listener.
public class d extends Document
{
    public interface a_2 extends Document.Listener
    {
    }
}
