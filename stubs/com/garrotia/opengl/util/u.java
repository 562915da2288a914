// Stand-in for the engine's short name of Tickable, written from this project's callers.
package com.garrotia.opengl.util;

public interface u extends Tickable
{
}
