// Stand-in for the client context of the scene layer, written from this project's callers.
package com.garrotia.whirled.util;

import com.garrotia.presents.b.b_2;
import com.garrotia.whirled.client.SceneDirector;

public interface WhirledContext extends b_2
{
    SceneDirector getSceneDirector ();
}
