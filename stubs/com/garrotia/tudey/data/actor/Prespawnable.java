// Stand-in for the engine's Prespawnable, written from this project's callers.
package com.garrotia.tudey.data.actor;

public interface Prespawnable
{
}
