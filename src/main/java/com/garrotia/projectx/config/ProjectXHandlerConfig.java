package com.garrotia.projectx.config;

import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.editor.Strippable;
import com.garrotia.projectx.dungeon.config.DungeonHandlerConfig;
import com.garrotia.tudey.config.HandlerConfig;

/**
 * Extends the base {@link HandlerConfig} with Project X-specific types.
 */
@EditorTypes({
    // Lists the handler subtypes the editor offers for Project X scenes.
    ProjectXHandlerConfig.Interaction.class,
    DungeonHandlerConfig.class
})
public abstract class ProjectXHandlerConfig extends HandlerConfig
{
    /**
     * A collision handler that begins an interaction between
     * a player and a placeable.
     */
    public static class Interaction extends HandlerConfig.BaseIntersection
    {
        /** The description of the action to start. */
        @Editable
        @Strippable
        public ActionDesc actionDesc = new ActionDesc.Interact();

        /**
         * The server logic class is named as a string, so it must stay in step with the real class
         * name.
         */
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.server.logic.ProjectXHandlerLogic$Interaction";
        }
    }
}
