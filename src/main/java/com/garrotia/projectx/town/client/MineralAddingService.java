package com.garrotia.projectx.town.client;

import com.garrotia.presents.client.InvocationService;

/**
 * The client-side {@link MineralAddingService}.
 */
public interface MineralAddingService extends InvocationService
{
}
