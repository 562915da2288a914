// Stand-in for the engine's TudeyContext (short name), written from this project's callers.
package com.garrotia.tudey.util;

public interface m extends TudeyContext
{
}
