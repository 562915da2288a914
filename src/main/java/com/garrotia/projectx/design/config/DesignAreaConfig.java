package com.garrotia.projectx.design.config;

import com.garrotia.tudey.config.AreaConfig;

/**
 * An area of a design scene in which furniture may be placed.
 */
public class DesignAreaConfig extends AreaConfig.Original
{
}
