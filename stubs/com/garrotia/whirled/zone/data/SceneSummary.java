// Stand-in for the summary of a scene in a zone, written from this project's callers.
package com.garrotia.whirled.zone.data;

import com.garrotia.io.SimpleStreamableObject;

public class SceneSummary extends SimpleStreamableObject
{
    /** The scene's id. */
    public int sceneId;
}
