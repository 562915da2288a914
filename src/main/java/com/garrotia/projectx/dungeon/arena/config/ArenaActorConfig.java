/*
 * Declares the editor-selectable arena actor configs; its nested Gladiator variant makes arena
 * actors use a gladiator server logic class named by string and the arena Gladiator actor data
 * class.
 */
package com.garrotia.projectx.dungeon.arena.config;

import com.garrotia.config.ConfigReference;
import com.garrotia.editor.EditorTypes;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;

/**
 * Contains arena-specific actor configurations.
 */
@EditorTypes(ArenaActorConfig.Gladiator.class)
public abstract class ArenaActorConfig extends DungeonActorConfig
{
    /**
     * Encapsulates configuration for resources-based gladiators.
     */
    public static class Gladiator extends DungeonActorConfig.Dungeoneer
    {
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // Returned as a plain string, so the compiler does not check that this class exists.
            return "com.garrotia.projectx.dungeon.arena.server.logic.GladiatorLogic";
        }

        @Override // documentation inherited
        public Actor createActor (ConfigReference<ActorConfig> config, int id, int created,
                Vector2f translation, float rotation)
        {
            // Fully qualified because the simple name Gladiator here means this nested config
            // class; the actor gets the caller's values unchanged.
            return new com.garrotia.projectx.dungeon.arena.data.actor.Gladiator(
                config, id, created, translation, rotation);
        }
    }
}
