// Stand-in for the engine's short name of OrbitCameraHandler, written from this project's callers.
package com.garrotia.opengl.a;

public class d extends com.garrotia.opengl.camera.OrbitCameraHandler
{
}
