// Stand-in for the engine's TudeyScene, the scene a map is drawn from, written from this project's
// callers.
package com.garrotia.tudey.client;

public class TudeyScene
{
}
