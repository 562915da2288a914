// Stand-in for the engine's short name of TudeySceneController, written from this project's
// callers.
package com.garrotia.tudey.a;

public class a_2 extends com.garrotia.tudey.client.TudeySceneController
{
}
