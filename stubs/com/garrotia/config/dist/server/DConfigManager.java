// Stand-in for the engine's DConfigManager, written from this project's callers.
package com.garrotia.config.dist.server;

public class DConfigManager
{
}
