package com.garrotia.opengl.gui.config;

import com.garrotia.config.ParameterizedConfig;

// Stand-in for the GUI toolkit's StyleConfig, written from this project's callers: a component's
// look for one state; Original is the resolved style that components are updated from.
public class StyleConfig extends ParameterizedConfig
{
    public static class Original
    {
    }
}
