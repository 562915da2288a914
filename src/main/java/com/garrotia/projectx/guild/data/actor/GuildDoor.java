package com.garrotia.projectx.guild.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.data.actor.Door;
import com.garrotia.projectx.guild.config.GuildActorConfig;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;

/**
 * Represents a door that works the same as the normal {@link Door} class, except that it lets
 * hall knights perform rank checking.
 */
public class GuildDoor extends Door
{
    /**
     * Instantiates a door.
     */
    public GuildDoor (
        ConfigReference<ActorConfig> ref, int teamId, int puzzleId, Vector2f dimens, float txRot)
    {
       super(ref, teamId, puzzleId, dimens, txRot);
    }

    /**
     * Default constructor.
     */
    public GuildDoor ()
    {

    }

    /**
     * Retrieves the Rank recommendation of the door.
     */
    public final byte getRank() {
        // Throws ClassCastException unless bbC holds a GuildActorConfig.GuildDoor config.
        return ((GuildActorConfig.GuildDoor)bbC).rank;
    }

    /**
     * Used to intercept HallKnight, so that rank checking can be performed.
     */
    @Override
    public final boolean e (Actor actor)
    {
        // let hall knights check whether they can enter
        if (actor instanceof HallKnight) {
            // Hall knights make the whole decision themselves. HallKnight.e falls back to Knight's
            // check, not to this method, so there is no recursion.
            return actor.e(this);
        }

        return super.e(actor);
    }
}
