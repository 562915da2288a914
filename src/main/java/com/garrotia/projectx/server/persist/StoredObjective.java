package com.garrotia.projectx.server.persist;

import com.garrotia.export.Exportable;
import com.garrotia.projectx.config.ObjectiveConfig;

/**
 * A knight-persistent objective as stored with the knight record.
 */
public class StoredObjective
    implements Exportable
{
    /** The objective's name. */
    public String name;

    /** The objective's config. */
    public ObjectiveConfig config;

    /**
     * Keeps both references as given; the no-argument constructor below is the one import uses.
     */
    public StoredObjective (String name, ObjectiveConfig config)
    {
        this.name = name;
        this.config = config;
    }

    /**
     * Used when importing.
     */
    public StoredObjective ()
    {
    }
}
