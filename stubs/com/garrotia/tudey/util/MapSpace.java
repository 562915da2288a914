// Stand-in for the engine's MapSpace, written from this project's callers.
package com.garrotia.tudey.util;

public class MapSpace
{
}
