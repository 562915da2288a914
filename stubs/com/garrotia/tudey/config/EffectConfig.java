// Stand-in for the engine's EffectConfig, written from this project's callers.
package com.garrotia.tudey.config;

import com.garrotia.config.ParameterizedConfig;

public class EffectConfig extends ParameterizedConfig
{
}
