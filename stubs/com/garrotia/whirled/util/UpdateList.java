// Stand-in for the recent updates of a scene, written from this project's callers.
package com.garrotia.whirled.util;

import java.util.ArrayList;
import java.util.List;

import com.garrotia.whirled.data.SceneUpdate;

public class UpdateList
{
    public void addUpdate (SceneUpdate update)
    {
        _updates.add(update);
    }

    /** The updates that bring a scene from the given version up to date, or null if unknown. */
    public SceneUpdate[] getUpdates (int fromVersion)
    {
        List<SceneUpdate> list = new ArrayList<SceneUpdate>();
        for (SceneUpdate update : _updates) {
            if (update.sceneVersion >= fromVersion) {
                list.add(update);
            }
        }
        return list.toArray(new SceneUpdate[list.size()]);
    }

    protected List<SceneUpdate> _updates = new ArrayList<SceneUpdate>();
}
