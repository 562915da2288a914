package com.garrotia.projectx.mission.config;

import com.garrotia.config.ConfigReference;
import com.garrotia.editor.c_2;
import com.garrotia.editor.e;
import com.garrotia.editor.u;
import com.garrotia.projectx.config.ProjectXActionConfig;
import com.garrotia.projectx.dungeon.config.FireActionConfig;
import com.garrotia.tudey.config.TargetConfig;

/**
 * Configures a mission-related action.
 */
@e(MissionActionConfig.CompleteMission.class)
public abstract class MissionActionConfig extends ProjectXActionConfig
{
    /**
     * Completes a mission.
     */
    @u
    public static class CompleteMission extends MissionActionConfig
    {
        /** The ID of the mission. */
        @c_2
        public String missionId = "";

        /**
         * True to complete the mission immediately.
         */
        @c_2
        public boolean immediate = false;

        /** The target of the action. */
        @c_2
        public TargetConfig target = new TargetConfig.Activator();

        /** The action to fire, if any. */
        @c_2(jh=true)
        public ConfigReference<FireActionConfig> fireAction;

        /**
         * Passes the invalidation on to the target. This override is final, so subclasses of
         * CompleteMission cannot add their own.
         */
        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.mission.server.logic.MissionActionLogic$CompleteMission";
        }

        @Override
        public final void invalidate ()
        {
            target.invalidate();
        }
    }
}
