package com.garrotia.opengl.gui.config;

import com.garrotia.config.ParameterizedConfig;

// Stand-in for the GUI toolkit's UserInterfaceConfig, written from this project's callers, which
// only refer to such configs by reference.
public class UserInterfaceConfig extends ParameterizedConfig
{
}
