/*
 * Defines an interaction point that plugs into the scene manager as an interaction sensor. It
 * reports a fixed mask and offers a knight the configured action description only when the
 * handler's action would execute for that knight. When triggered, it runs the handler itself.
 */
package com.garrotia.projectx.server.logic;

import com.garrotia.projectx.config.ActionDesc;
import com.garrotia.projectx.config.ProjectXHandlerConfig;
import com.garrotia.projectx.server.ProjectXSceneManager;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.HandlerLogic;

/**
 * Contains game-specific handler implementations.
 */
public abstract class ProjectXHandlerLogic extends HandlerLogic
{
    /**
     * Represents an interaction point.
     */
    public static class Interaction extends BaseIntersection
        implements ProjectXSceneManager.InteractionSensor
    {
        public Interaction ()
        {
            super(false, false);
        }

        // documentation inherited from interface InteractionSensor
        public int getMask ()
        {
            // The mask has all eight low bits set.
            return 0xFF;
        }

        // documentation inherited from interface InteractionSensor
        public ActionDesc getActionDesc (KnightLogic knight)
        {
            // Returns null whenever shouldExecute fails for this knight, so no description is
            // offered.
            return _action.shouldExecute(knight) ? ((ProjectXHandlerConfig.Interaction)_config).
                actionDesc : null;
        }

        // documentation inherited from interface InteractionSensor
        public void trigger (int timestamp, ActorLogic source)
        {
            // Hands the timestamp and source unchanged to the handler's own execute.
            execute(timestamp, source);
        }
    }
}
