package com.garrotia.opengl.gui.e;

import com.garrotia.opengl.gui.util.ControllerUtil;

// Stand-in for the GUI toolkit's controller helpers under their short name, written from this
// project's callers.
public class a_2 extends ControllerUtil
{
}
