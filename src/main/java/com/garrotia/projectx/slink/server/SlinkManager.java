package com.garrotia.projectx.slink.server;

import com.google.inject.Singleton;

/**
 * The game's part of the slink services: the server injects it beside the slink registry, which
 * is configured from the slink.* server settings. The game adds no slink services of its own.
 */
@Singleton
public class SlinkManager
{
}
