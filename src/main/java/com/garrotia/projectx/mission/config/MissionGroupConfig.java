package com.garrotia.projectx.mission.config;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.garrotia.config.ManagedConfig;
import com.garrotia.editor.c_2;
import com.garrotia.editor.g;
import com.garrotia.projectx.data.EnabledServers;

/**
 * Configuration for a mission group that contains a set of related missions.
 */
public class MissionGroupConfig extends ManagedConfig
{
    /** Orders mission groups by priority. */
    public static final Ordering<MissionGroupConfig> priorityOrder = new Ordering<MissionGroupConfig>() {
        // Descending priority because right is compared against left, then ascending id. This
        // matches MissionConfig.priorityOrder.
        @Override
        public final int compare (MissionGroupConfig left, MissionGroupConfig right) {
            return ComparisonChain.start()
                                  .compare(right.priority, left.priority)
                                  .compare(left.id, right.id)
                                  .result();
        }
    };

    /** The mission group id. */
    @c_2(iY=35)
    public String id = "";

    /** The group briefing id. */
    @c_2(iY=35)
    public String briefing = "";

    /** The card image for this group. */
    @c_2(iU="resource", jh=true)
    @g(
            description="m.image_files_desc",
            jm="image_dir", jl={".png", ".jpg", ".dds"})
    public String cardImage;

    /** The group's priority on which to order them. */
    @c_2(iS="p")
    public int priority;

    /** The server that this mission is available. */
    @c_2(iS="e")
    public EnabledServers deployment = EnabledServers.DEV;

    /** If this group appears in the purchase menu or not. */
    @c_2(iS="e")
    public boolean purchase;

    /**
     * Shares the "m." prefix with mission name keys, so a group id equal to a mission id yields
     * the same key.
     */
    public final String nameKey ()
    {
        return "m." + this.id;
    }
}
