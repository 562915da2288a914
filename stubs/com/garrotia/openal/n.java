// Stand-in for the engine's short-named helper class the callers import from here, written from
// this project's callers.
package com.garrotia.openal;

public class n
{
}
