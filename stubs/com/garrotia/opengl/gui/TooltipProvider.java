package com.garrotia.opengl.gui;

// Stand-in for the GUI toolkit's ComponentTooltip under the second name its callers use.
public class TooltipProvider extends ComponentTooltip
{
}
