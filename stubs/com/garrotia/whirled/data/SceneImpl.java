// Stand-in for the plain scene made from a model and its place config.
package com.garrotia.whirled.data;

import com.garrotia.crowd.data.PlaceConfig;

public class SceneImpl implements Scene
{
    public SceneImpl (SceneModel model, PlaceConfig config)
    {
        _model = model;
        _config = config;
    }

    public int getId ()
    {
        return _model.sceneId;
    }

    public String getName ()
    {
        return _model.name;
    }

    public int getVersion ()
    {
        return _model.version;
    }

    public PlaceConfig getPlaceConfig ()
    {
        return _config;
    }

    public SceneModel getSceneModel ()
    {
        return _model;
    }

    protected SceneModel _model;
    protected PlaceConfig _config;
}
