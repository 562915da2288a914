// Stand-in for the engine's Texture (a GL texture object); holds no pixels, written from this
// project's callers.
package com.garrotia.opengl.renderer;

public abstract class Texture
{
}
