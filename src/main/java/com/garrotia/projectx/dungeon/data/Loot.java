package com.garrotia.projectx.dungeon.data;

import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;

/**
 * Represents the loot for an individual player.
 */
public class Loot extends BasePartyMember
{
    /** The loot for each slot. */
    public ConfigReference<ItemConfig>[] loot;

    /**
     * Creates a new loot containing the given player.
     */
    public Loot (int memberId)
    {
        // Only the member id is recorded here; loot stays null until it is assigned.
        super(memberId);
    }
    
    /**
     * Creates an uninitialized loot (for streaming).
     */
    public Loot ()
    {
        // Streaming needs a no-argument constructor; all fields start unset.
        super();
    }
}
