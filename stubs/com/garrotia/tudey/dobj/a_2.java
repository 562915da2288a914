// Stand-in for the engine's SceneDeltaListener under its short name, written from this
// project's callers (they hold SceneDeltaListeners in a_2 fields, so this is its base).
package com.garrotia.tudey.dobj;

import com.garrotia.presents.dobj.ChangeListener;

public interface a_2 extends ChangeListener
{
}
