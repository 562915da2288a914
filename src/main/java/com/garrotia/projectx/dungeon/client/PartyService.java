package com.garrotia.projectx.dungeon.client;

import com.garrotia.presents.client.InvocationService;

/**
 * Defines services available to the party and its members.
 */
public interface PartyService extends InvocationService
{
}
