// Stand-in for the engine's ConfigKey, written from this project's callers.
package com.garrotia.config.dist.data;

public class ConfigKey
{
}
