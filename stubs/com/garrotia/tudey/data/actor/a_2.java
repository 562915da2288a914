// Stand-in for the engine's type (short name) of the sprites that show an actor, written from
// this project's callers: they find an actor sprite as a space element's user object.
package com.garrotia.tudey.data.actor;

public interface a_2
{
    /** Returns the actor shown. */
    Actor OK ();
}
