// Stand-in for the maker of scenes from their models; by default a plain scene.
package com.garrotia.whirled.util;

import com.google.inject.ImplementedBy;

import com.garrotia.crowd.data.PlaceConfig;
import com.garrotia.whirled.data.Scene;
import com.garrotia.whirled.data.SceneImpl;
import com.garrotia.whirled.data.SceneModel;

@ImplementedBy(SceneFactory.Default.class)
public interface SceneFactory
{
    /** Makes a plain scene. */
    public static class Default implements SceneFactory
    {
        public Scene createScene (SceneModel model, PlaceConfig config)
        {
            return new SceneImpl(model, config);
        }
    }

    Scene createScene (SceneModel model, PlaceConfig config);
}
