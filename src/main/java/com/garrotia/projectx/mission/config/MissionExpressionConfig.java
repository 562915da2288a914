package com.garrotia.projectx.mission.config;

import com.garrotia.editor.e;
import com.garrotia.editor.u;
import com.garrotia.tudey.config.ExpressionConfig;

/**
 * Super class for expressions that return mission values.
 */
@e(MissionExpressionConfig.MissionId.class)
@u
public abstract class MissionExpressionConfig extends ExpressionConfig
{
    /**
     * Returns the specified mission's id.
     */
    public static class MissionId extends MissionExpressionConfig
    {
        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.mission.server.logic.MissionExpressionLogic$MissionId";
        }
    }
}
