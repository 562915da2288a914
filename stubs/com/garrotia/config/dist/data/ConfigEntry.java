// Stand-in for the engine's ConfigEntry, written from this project's callers.
package com.garrotia.config.dist.data;

public class ConfigEntry
{
}
