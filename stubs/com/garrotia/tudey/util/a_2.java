// Stand-in for the engine's a_2, written from this project's callers.
package com.garrotia.tudey.util;

public class a_2
{
}
