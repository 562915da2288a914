// Stand-in for the engine's b_2, written from this project's callers.
package com.garrotia.tudey.util;

public class b_2
{
}
