// Stand-in for the engine's short name of Texture, written from this project's callers.
package com.garrotia.opengl.renderer;

public abstract class n extends Texture
{
}
