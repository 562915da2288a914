package com.garrotia.projectx.client;

import com.samskivert.util.Tuple;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.util.Name;

import java.util.List;

/**
 * Defines interface for setting up the players root knight.
 */
public interface KnightService extends InvocationService
{
    /**
     * Creates the root knight for the authenticating player.
     *
     * @param name the knight's name.
     * @param account the account that will own the knight.
     * @param body the id of the body texture.
     * @param face the id of the face texture.
     * @param hair the id of the hair texture.
     * @param gender the gender constant for the knight.
     * @param token the token for the selected starting location.
     * @param equip the objects the player wishes knight to start with.
     */
    void createKnight (Name name, Name account, String body, String face, String hair,
                       int gender, String token, List<Tuple<Long, String>> equip,
                       ConfirmListener listener);

    /**
     * Choose a new root knight from the ones associated with the authenticated account.
     *
     * @param name the name of the knight.
     */
    void chooseKnight (Name name, ConfirmListener listener);

    /**
     * Delete one of the knights associated with the authenticating login.
     *
     * @param name the name of the knight.
     */
    void deleteKnight (Name name, ConfirmListener listener);

    /**
     * Return to the last spawn point used.
     */
    void returnToLast ();

    /**
     * Set the showEquipment flag on the player object.
     */
    void setShowEquipment (boolean show);
}
