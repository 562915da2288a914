// Stand-in for the engine's DConfigDirector, written from this project's callers.
package com.garrotia.config.dist.client;

public class DConfigDirector
{
}
