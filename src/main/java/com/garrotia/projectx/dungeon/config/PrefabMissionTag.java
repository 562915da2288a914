package com.garrotia.projectx.dungeon.config;

import com.google.common.base.CaseFormat;
import com.garrotia.editor.c_2;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.util.DeepObject;

/**
 * Specifies a tag that should be added to the prefab when using a specific location.
 */
public class PrefabMissionTag extends DeepObject
    implements Exportable, Streamable
{
    /**
     * Describes a location to add a tag.
     */
    public enum Location {
        /** As a part of the default tag set */
        DEFAULT,

        /** After the airlock */
        POST_AIRLOCK,

        /** Before the exit */
        PRE_EXIT,

        /** Replacing the prefab */
        REPLACE;

        /**
         * To string proxy for the editor.
         */
        @Override
        public final String toString ()
        {
            // The editor shows names in lower camel case, e.g. POST_AIRLOCK appears as
            // postAirlock.
            return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, name());
        }
    }

    /** The special tag. */
    @c_2
    public String tag = "";

    /** The location where the mission tag should be applied. */
    @c_2
    public Location location = Location.DEFAULT;

    @Override
    public String toString ()
    {
        // Default tags print bare; others print as tag:location, using the camel-case name, e.g.
        // foo:preExit.
        return (location == Location.DEFAULT) ? tag : (tag + ':' + location);
    }
}
