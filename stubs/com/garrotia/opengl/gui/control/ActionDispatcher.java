package com.garrotia.opengl.gui.control;

import com.garrotia.opengl.gui.util.ControllerUtil;

// Stand-in for the GUI toolkit's controller helpers under the name ActionDispatcher that its
// callers use.
public class ActionDispatcher extends ControllerUtil
{
}
