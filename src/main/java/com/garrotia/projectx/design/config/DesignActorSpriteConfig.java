package com.garrotia.projectx.design.config;

import com.garrotia.projectx.config.ProjectXActorSpriteConfig;

/**
 * The sprite of a designer: a knight moving about a design scene.
 */
public class DesignActorSpriteConfig extends ProjectXActorSpriteConfig.Knight
{
}
