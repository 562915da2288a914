// Stand-in for the engine's TudeySceneConfig, written from this project's callers: the place
// config of a Tudey scene.
package com.garrotia.tudey.data;

import com.garrotia.crowd.client.PlaceController;
import com.garrotia.crowd.data.PlaceConfig;

public class TudeySceneConfig extends PlaceConfig
{
    @Override
    public PlaceController createController ()
    {
        return null;
    }

    @Override
    public String getManagerClassName ()
    {
        return "com.garrotia.tudey.server.TudeySceneManager";
    }
}
