package com.garrotia.projectx.config;

import com.garrotia.editor.c_2;
import com.garrotia.editor.e;
import com.garrotia.projectx.design.config.DesignAreaConfig;
import com.garrotia.tudey.config.AreaConfig;
import com.garrotia.tudey.config.TagConfig;

/**
 * Contains configurations for various in-game areas.
 */
@e({
    // Snapping and DesignAreaConfig are the area types registered for selection here.
    ProjectXAreaConfig.Snapping.class,
    DesignAreaConfig.class
})
public abstract class ProjectXAreaConfig extends AreaConfig
{
    /**
     * An area that adds a snapping tag.
     */
    public static class Snapping extends AreaConfig.Original
    {
        /** The tag added for snapping, if not empty. */
        @c_2
        public String snapTag = "";

        // documentation inherited
        @Override
        public final TagConfig AV ()
        {
            // A fresh TagConfig is built on each call, so callers never share an instance.
            TagConfig conf = new TagConfig();
            // An empty snapTag adds no tag, leaving only the inherited tags.
            if (!snapTag.isEmpty()) {
                // Only the single snap tag is set here; the parent's tags are reached through
                // derived.
                conf.tags = new String[] { snapTag };
            }
            // Chaining the parent's tag config keeps the inherited tags alongside the snap tag.
            conf.derived = super.AV();
            // The returned config holds the snap tag, if any, followed by the inherited tags
            // through derived.
            return conf;
        }
    }
}
