package com.garrotia.projectx.guild.data;

import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXSceneObject;
import com.garrotia.projectx.shop.data.ShopDialogInfo;
import com.garrotia.projectx.shop.util.PriceModifier;

import java.util.Set;

/**
 * The shared state of a guild hall scene, which also acts as a price modifier for shops inside the
 * hall.
 */
public class GuildHallSceneObject extends ProjectXSceneObject
    implements GuildHallState, PriceModifier
{
    /** The guild id. */
    public int guildId;

    /** Whether the hall is open. */
    public boolean hallOpen;

    /** The message of the day. */
    public String motd;

    /** The energy level of the guild. */
    public int energy;

    /** The upkeep cost. */
    public int upkeepCost;

    /** The upkeep time. */
    public long upkeepTime;

    /** Whether we're in default. */
    public boolean inDefault;

    /** The attributes of the guild. */
    public Set<GuildAttribute> attributes;

    // from interface GuildHallState
    public final int getUpkeepCost ()
    {
        // These getters expose the upkeep fields through GuildHallState.
        return upkeepCost;
    }

    // from interface GuildHallState
    public final long getUpkeepTime ()
    {
        return upkeepTime;
    }

    // from interface GuildHallState
    public final boolean isInDefault ()
    {
        return inDefault;
    }

    // from interface PriceModifier
    public final float getPriceMultiplier (ShopDialogInfo info, PlayerObject player)
    {
        if (player.guildId == guildId) {
            boolean guildShop = info instanceof GuildShopDialogInfo;
        }
        // The multiplier is always 1, so prices are never changed here.
        return 1f;
    }
}
