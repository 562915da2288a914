package com.garrotia.projectx.dungeon.data.actor;

/**
 * Marker interface for actors.
 */
public interface ActorMarker
{
}
