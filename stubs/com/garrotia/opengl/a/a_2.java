// Stand-in for the engine's short name of Camera, written from this project's callers.
package com.garrotia.opengl.a;

public class a_2 extends com.garrotia.opengl.camera.Camera
{
}
