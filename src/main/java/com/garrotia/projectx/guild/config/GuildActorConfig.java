/*
 * Editor-visible actor configs for guild scenes. Each nested config's createActor builds the
 * matching runtime actor from the guild data package, passing through the config reference, scene,
 * object id, location and rotation it receives.
 */
package com.garrotia.projectx.guild.config;

import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.config.ProjectXActorConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;

@EditorTypes({
    GuildActorConfig.HallKnight.class,
    GuildActorConfig.GuildDoor.class
})
public abstract class GuildActorConfig extends ProjectXActorConfig
{
    public static class HallKnight extends ProjectXActorConfig.Knight
    {
        @Override // from ActorConfig
        public final Actor createActor (
            ConfigReference<ActorConfig> ref, int scene, int oid, Vector2f tloc, float rot)
        {
            // Written with the full package name because the simple name HallKnight here resolves
            // to this config class, not to the actor.
            return new com.garrotia.projectx.guild.data.actor.HallKnight(ref, scene, oid, tloc, rot);
        }
    }

    // Extends the dungeon door config with an editable minimum rank, bounded from 0 to 4 in the
    // editor.
    public static class GuildDoor extends DungeonActorConfig.Door
    {
        /** The minimum rank required to access the door. */
        @Editable(min=0, max=4)
        public byte rank;

        @Override // documentation inherited
        public final Actor createActor (
            ConfigReference<ActorConfig> ref, int scene, int oid, Vector2f tloc, float rot)
        {
            return new com.garrotia.projectx.guild.data.actor.GuildDoor(
                ref, scene, oid, tloc, rot);
        }
    }
}
