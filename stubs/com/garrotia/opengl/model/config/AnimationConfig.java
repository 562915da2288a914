// Stand-in for the engine's AnimationConfig (a managed animation config), written from this
// project's callers.
package com.garrotia.opengl.model.config;

import com.garrotia.config.ParameterizedConfig;

public class AnimationConfig extends ParameterizedConfig
{
}
