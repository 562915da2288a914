// Stand-in for the engine's Prespawnable, written from this project's callers: an actor that
// a client may spawn ahead of the server, told which actor it was spawned for.
package com.garrotia.tudey.data.actor;

public interface Prespawnable
{
    void noteSource (Actor source);
}
