// Stand-in for the engine's MapScene (a map of a scene's tiles), written from this project's callers.
package com.garrotia.tudey.client.map;

public class MapScene
{
}
