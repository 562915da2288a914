// Stand-in for the engine's Ray3D under its short name, written from this project's callers.
package com.garrotia.math;

public class b_2 extends Ray3D
{
}
