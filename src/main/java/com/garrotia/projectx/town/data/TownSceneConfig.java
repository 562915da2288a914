/*
 * Supplies a town scene's fixed settings: the type string "town", a newly built TownPlaceView as
 * its client controller, and the server manager class given by name.
 */
package com.garrotia.projectx.town.data;

import com.garrotia.crowd.client.PlaceController;
import com.garrotia.projectx.data.ProjectXSceneConfig;
import com.garrotia.projectx.client.TownPlaceView;

/**
 * Contains configuration information for a town.
 */
public class TownSceneConfig extends ProjectXSceneConfig
{
    @Override
    public final String getType ()
    {
        return "town";
    }

    @Override
    public final PlaceController iC ()
    {
        return new TownPlaceView();
    }

    @Override
    public String getManagerClassName ()
    {
        return "com.garrotia.projectx.town.server.TownSceneManager";
    }
}
