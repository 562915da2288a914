package com.garrotia.projectx.guild.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.data.actor.Knight;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;

/**
 * A Knight actor used in the guild.
 */
public class HallKnight extends Knight
{
    /**
     * Creates a new actor.
     */
    public HallKnight (ConfigReference<ActorConfig> ref, int team, int enemies,
            Vector2f dimens, float txRot)
    {
        super(ref, team, enemies, dimens, txRot);
    }

    /**
     * Default constructor.
     */
    public HallKnight ()
    {
    }

    /**
     * Determines whether this actor can enter doors.
     */
    @Override
    public final boolean e (Actor door)
    {
        // Check Rank if we aren't restricted
        boolean canEnter = false;
        // Only a GuildDoor gets the rank test. It passes when the door's rank is strictly below
        // this knight's rank and flag 8 is clear. With the default rank of 5, door ranks up to 4
        // pass.
        if (door instanceof GuildDoor && ((GuildDoor)door).getRank() < _rank && !isSet(8)) {
           // A passed rank test grants entry even when the default check below would refuse it.
           canEnter = true;
        }

        // fall back on the default implementation if the rank check fails
        canEnter = canEnter || super.e(door);

        return canEnter;
    }

    @Override
    public final boolean isLifted ()
    {
        switch (_activity) {
            case 6:
            case 272:
                return true;
            default:
                return super.isLifted();
        }
    }

    /** The level or rank of the hallknight that will decide if he can enter more difficult doors. */
    protected byte _rank = 5;
}
