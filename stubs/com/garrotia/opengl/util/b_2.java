// Stand-in for the engine's short-named layout cell that the callers take from here, written from
// this project's callers.
package com.garrotia.opengl.util;

public class b_2
{
    /** The value shown in the cell. */
    public Object value;

    /** The cell's height, once computed. */
    public int height = -1;
}
