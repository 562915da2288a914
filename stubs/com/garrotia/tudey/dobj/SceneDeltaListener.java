// Stand-in for the engine's SceneDeltaListener, written from this project's callers.
package com.garrotia.tudey.dobj;

public interface SceneDeltaListener extends a_2
{
    void sceneDeltaReceived (SceneDeltaEvent event);
}
