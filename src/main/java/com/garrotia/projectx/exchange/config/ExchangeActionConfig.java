package com.garrotia.projectx.exchange.config;

import com.garrotia.projectx.config.ProjectXActionConfig;

/**
 * Exchange-related action configurations (the group in which the editor lists them; none is
 * defined).
 */
public abstract class ExchangeActionConfig extends ProjectXActionConfig
{
}
