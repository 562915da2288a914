// Stand-in for the engine's l, written from this project's callers.
package com.garrotia.tudey.util;

public class l
{
}
