package com.garrotia.projectx.dungeon.data;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.util.Name;

/**
 * Represents an individual party member.
 */
public class PartyMember extends BasePartyMember
    implements ItemCodes
{
    /** The player's oid. */
    public int playerOid;

    /** The player's Steam id, or 0 if the player has none. */
    public long steamId;

    /** The player's name. */
    public Name name;

    /** The player's colors. */
    public int color;

    /** The player's visible items. */
    public ConfigReference<ModelConfig> helm;
    public ConfigReference<ItemConfig>[] weapons;

    /**
     * Creates a new party member for the given player.
     */
    public PartyMember (ConfigManager cfgmgr, PlayerObject player, int memberId)
    {
        super(memberId);
        playerOid  = player.getOid();
        name = player.knight;
        color = player.color;

        // Only an item whose original is a Helm yields a model. An empty slot or any other item
        // leaves helm null.
        Item helm = player.getEquipmentItem(0, 3);
        ItemConfig.Original hm = (helm == null) ? null : helm.getOriginal(cfgmgr);
        this.helm = (hm instanceof ItemConfig.Helm) ?
            ((ItemConfig.Helm)hm).getColorizedModel(color) : null;

        // Java cannot create a generic array directly, so a wildcard array is created and cast
        // unchecked.
        weapons = (ConfigReference<ItemConfig>[])
            new ConfigReference<?>[WEAPON_SLOTS.length];
        for (int ii = 0; ii < WEAPON_SLOTS.length; ii++) {
            Item item = player.getEquipmentItem(WEAPON_SLOTS[ii]);
            // The array always has one entry per weapon slot; empty slots stay null.
            weapons[ii] = (item == null) ? null : item.getConfig();
        }
    }
    
    /**
     * Creates an uninitialized member (for streaming).
     */
    public PartyMember ()
    {
        // Streaming needs a no-argument constructor, and all fields are filled in afterward.
        super();
    }
}
