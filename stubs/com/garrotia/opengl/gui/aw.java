package com.garrotia.opengl.gui;

// Stand-in for the GUI toolkit's ComponentTooltip under its short name, written from this
// project's callers.
public class aw extends ComponentTooltip
{
}
