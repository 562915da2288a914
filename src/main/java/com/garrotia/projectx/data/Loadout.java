package com.garrotia.projectx.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.sprites.data.SpritePerk;
import com.garrotia.projectx.util.ProjectXContext;

import javax.annotation.Nullable;

/**
 * Contains information about an equipment loadout.
 */
public class Loadout extends SimpleStreamableObject
    implements DSet.Entry
{
    /** The name assigned to this loadout. */
    public final String getName ()
    {
        return _name;
    }

    /**
     * Returns a displayable form of the loadout's name.  If the loadout is the current equipment,
     * this will be the translated current-loadout label, otherwise it will be the assigned name.
     */
    public final String getDisplayName (ProjectXContext ctx)
    {
        // A null or empty name marks the current loadout, which shows the translated label instead
        // of a name.
        return isCurrent() ? ctx.xlate("projectx", "m.current_loadout") : _name;
    }

    /**
     * Returns <code>true</code> if this is the current loadout, <code>false</code> if a
     * saved loadout.
     */
    public final boolean isCurrent ()
    {
        // Both null and empty count as current, so the no-arg constructor and Loadout("") behave
        // alike.
        return _name == null || _name.length() == 0;
    }

    // documentation inherited from interface DSet.Entry
    public final Comparable<?> getKey ()
    {
        // Keys are lowercased, so names that differ only in case are the same DSet entry; this
        // requires a non-null name.
        return _name.toLowerCase();
    }

    @Override // documentation inherited
    public String toString ()
    {
        return _name;
    }

    /**
     * Checks whether the player's current equipment and sprite match this loadout.
     * The party, if given and applicable to this loadout, decides whether equipment is checked.
     */
    public final boolean isCompatibleWith (PlayerObject player, @Nullable PartyObject party)
    {
        // This is true only for a non-null party that matches this loadout; when it is false,
        // equipment is always checked.
        boolean currentParty = (party != null && party.matchesLoadout(this, player));

        // all of the equipment must match
        for (int ii = 0; ii < ItemCodes.loadoutSlots.length; ii++) {
            // equipment is indexed by position in loadoutSlots, but the player's equipment is
            // indexed by the slot number itself.
            int slot = ItemCodes.loadoutSlots[ii];
            // Equipment is skipped only when the matching party does not check equipment.
            if ((!currentParty || party.checksEquipment(true, player)) &&
                    this.equipment[ii] != player.equipment[slot]) {
                return false;
            }
        }
        // the equipped sprite must match
        if (player.equippedSprite != spriteId) {
            return false;
        }
        // With no sprite (id 0) there is no harness or perk to compare.
        if (spriteId == 0) {
            return true;
        }
        // the sprite harness and perk must match
        BattleSprite currentSprite = player.sprites.get(player.equippedSprite);
        // A nonzero equipped sprite must be present in player.sprites; the perk is compared by
        // identity.
        return (this.harnessId == currentSprite.getHarnessId() &&
                this.perk == currentSprite.getCurrentPerk());
    }

    /** The name of this loadout. */
    protected String _name;

    /** Equipped item ids. */
    public long[] equipment;

    /** Sprite rarity. */
    public int rarity;

    /** Equipped sprite id. */
    public int spriteId;

    /** Sprite harness id. */
    public long harnessId;

    /** The sprite perk. */
    public SpritePerk perk;

    /** The PvP flag of this loadout. */
    public boolean pvp;

    /**
     * No arg constructor for deserialization.
     */
    public Loadout ()
    {
    }

    /**
     * Creates a loadout with the specified name.
     */
    public Loadout (String name)
    {
        _name = name;
    }
}
