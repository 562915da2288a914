package com.garrotia.opengl.gui;

// Stand-in for the GUI toolkit's ComponentTooltip, written from this project's callers; the body
// is the short name's (aw).
public class ComponentTooltip extends aw
{
}
