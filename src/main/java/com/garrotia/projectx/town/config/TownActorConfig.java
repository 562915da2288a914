/*
 * Declares the editor-selectable town actor configurations; the gate display config creates
 * GateDisplay actors and names the server logic class that runs them.
 */
package com.garrotia.projectx.town.config;

import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.config.ProjectXActorConfig;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;

/**
 * The editor offers GateDisplay as the only type in this hierarchy.
 */
@EditorTypes(TownActorConfig.GateDisplay.class)
public abstract class TownActorConfig extends ProjectXActorConfig
{
    /**
     * Configures a display-gate actor.
     */
    public static class GateDisplay extends ActorConfig.Original
    {
        /** The index of the gate to display. */
        @Editable
        public int gateIndex;

        @Override
        public Actor createActor (
            ConfigReference<ActorConfig> ref, int id, int created, Vector2f translation,
            float rotation)
        {
            // The actor class is fully qualified because this nested config class has the same
            // simple name.
            return new com.garrotia.projectx.town.data.actor.GateDisplay(
                ref, id, created, translation, rotation);
        }

        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.town.server.logic.GateDisplayLogic";
        }
    }
}
