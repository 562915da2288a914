// Stand-in for the engine's TudeyContext under its short name, written from this project's
// callers.
package com.garrotia.tudey.util;

public interface m extends TudeyContext
{
    default com.garrotia.crowd.client.LocationDirector rr () { return getLocationDirector(); }
}
