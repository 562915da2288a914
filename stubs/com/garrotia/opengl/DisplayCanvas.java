// Stand-in for the engine's DisplayCanvas (an AWT canvas holding the GL display), written from this
// project's callers.
package com.garrotia.opengl;

public class DisplayCanvas
{
}
