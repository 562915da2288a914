// Stand-in for the engine's i, written from this project's callers.
package com.garrotia.tudey.util;

public class i
{
}
