package com.garrotia.projectx.pvp.data;

/**
 * Codes and constants relating to pvp games.
 */
public interface PvpCodes
{
}
