// Stand-in for the engine's short name of Texture2D, written from this project's callers.
package com.garrotia.opengl.renderer;

public class p extends Texture2D
{
}
