// Stand-in for a resolved scene (its model and place config), from this project's callers.
package com.garrotia.whirled.data;

import com.garrotia.crowd.data.PlaceConfig;

public interface Scene extends a_2
{
    int getId ();

    String getName ();

    int getVersion ();

    PlaceConfig getPlaceConfig ();

    SceneModel getSceneModel ();
}
