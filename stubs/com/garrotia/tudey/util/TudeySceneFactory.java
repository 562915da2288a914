// Stand-in for the engine's TudeySceneFactory, written from this project's callers: makes the
// scenes of Tudey scene models.
package com.garrotia.tudey.util;

import com.garrotia.crowd.data.PlaceConfig;
import com.garrotia.whirled.data.Scene;
import com.garrotia.whirled.data.SceneImpl;
import com.garrotia.whirled.data.SceneModel;
import com.garrotia.whirled.util.SceneFactory;

public class TudeySceneFactory implements SceneFactory
{
    public Scene createScene (SceneModel model, PlaceConfig config)
    {
        return new SceneImpl(model, config);
    }
}
