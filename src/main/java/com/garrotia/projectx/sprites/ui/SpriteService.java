/*
 * Declares the client-side invocation service for sprite operations: equipping, unlocking, slot
 * assignment, stat updates, ultimates, locking, expiry, perks and renaming. Each method ends with
 * a listener argument of type D, except setLocked, which takes F. SpriteMenu calls only equip and
 * rename.
 */
package com.garrotia.projectx.sprites.ui;

import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.projectx.sprites.data.SpriteCodes;
import com.garrotia.projectx.sprites.data.SpritePerk;
import com.garrotia.util.Name;

public interface SpriteService extends com.garrotia.presents.client.InvocationService<ClientObject>
{
    /**
     * Equips the specified sprite or removes the current equipped sprite if
     * spriteId is 0.
     */
    void equip (int spriteId, D listener);

    /**
     * Takes a long token in addition to the sprite id.
     */
    void unlock (long token, int spriteId, D listener);

    /**
     * Takes both a slot index and a separate index along with the sprite id.
     */
    void setSlot (int slotIndex, int index, int spriteId, D listener);

    void updateStats (int id, int hp, int str, int dex, int wis,
        D listener);

    void useUltimate (int weaponId, int weaponSlot, SpriteCodes.Ultimate ult,
                      D listener);

    /**
     * The only method here that takes an F listener rather than a D.
     */
    void setLocked (int id, long duration, boolean locked, F listener);

    void setExpiry (int id, long expiry, D listener);

    void addPerk (int id, SpritePerk perk, D listener);

    /**
     * Renames a sprite.
     */
    void rename (int id, Name name, D listener);
}
