/*
 * Declares the ProjectX actor configurations that the editor offers, and maps each one to a server
 * logic class name and to the client actor it builds. Knight adds an interaction shape to the base
 * pawn config and invalidates it along with the pawn's own state; Stranger adds nothing to the
 * base agent config.
 */
package com.garrotia.projectx.config;

import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.town.config.TownActorConfig;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.shape.config.ShapeConfig;

/**
 * Base class for all ProjectX actor configurations.
 */
@EditorTypes({
    // The editor offers only the classes listed here as concrete choices for this type.
    ProjectXActorConfig.Knight.class,
    ProjectXActorConfig.Stranger.class,
    DungeonActorConfig.class,
    TownActorConfig.class })
public abstract class ProjectXActorConfig extends ActorConfig
{
    /**
     * The configuration for a knight actor.
     */
    public static class Knight extends ActorConfig.Pawn
    {
        /** The interaction shape for actors that wish to interact with this one. */
        @Editable
        public ShapeConfig interactionShape = new ShapeConfig.Point();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // The logic class is named by a string literal, so renaming that class means changing
            // this text by hand, because the compiler will not flag it.
            return "com.garrotia.projectx.server.logic.KnightLogic";
        }

        @Override // documentation inherited
        public Actor createActor (
            ConfigReference<ActorConfig> config, int id, int created, Vector2f translation,
                float rotation)
        {
            // The fully qualified name is needed because this nested config class is also called
            // Knight and would hide an imported one.
            return new com.garrotia.projectx.data.actor.Knight(config, id, created, translation,
                rotation);
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            // Calling super first also invalidates the pawn state this config inherits; leaving it
            // out would skip that step.
            super.invalidate();

            // There is no null check here, so interactionShape must always be set.
            interactionShape.invalidate();
        }
    }

    /**
     * The configuration for a stranger actor.
     */
    public static class Stranger extends ActorConfig.Agent
    {
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.server.logic.StrangerLogic";
        }

        @Override // documentation inherited
        public Actor createActor (
            ConfigReference<ActorConfig> config, int id, int created, Vector2f translation,
                float rotation)
        {
            // The name is fully qualified because the enclosing config class is also called
            // Stranger.
            return new com.garrotia.projectx.data.actor.Stranger(config, id, created, translation,
                rotation);
        }
    }
}
