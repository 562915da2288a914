// Stand-in for the summary of a zone, written from this project's callers.
package com.garrotia.whirled.zone.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.util.Name;

public class ZoneSummary extends SimpleStreamableObject
{
    /** The zone's qualified id. */
    public int zoneId;

    /** The zone's name. */
    public Name name;

    /** The scenes of the zone. */
    public SceneSummary[] scenes;
}
