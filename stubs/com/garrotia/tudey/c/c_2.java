// Stand-in for the engine's SpaceElement under its short name, written from this project's
// callers.
package com.garrotia.tudey.c;

import com.garrotia.tudey.space.SpaceElement;

public interface c_2 extends SpaceElement
{
}
