// Stand-in for the engine's MaterialConfig (a managed material config), written from this project's
// callers.
package com.garrotia.opengl.material.config;

import com.garrotia.config.ParameterizedConfig;

public class MaterialConfig extends ParameterizedConfig
{
}
