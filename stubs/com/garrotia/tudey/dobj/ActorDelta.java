// Stand-in for the engine's ActorDelta, written from this project's callers.
package com.garrotia.tudey.dobj;

public class ActorDelta implements com.garrotia.io.Streamable
{
}
