package com.garrotia.projectx.client;

import com.samskivert.util.Tuple;
import com.garrotia.presents.client.D;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.util.Name;

import java.util.List;

/**
 * Client side of a player-level service.
 */
public
interface IdentService extends com.garrotia.presents.client.InvocationService<PlayerObject>
{
    /**
     * Creates a new knight.
     */
    public void createKnight (Name creator, Name owner, String first, String middle,
            String last, String gender, String origin, int species,
            ProjectXCodes.KnightHeight height, ProjectXCodes.EyeType eyes,
            String appearance, List<Tuple<Long, String>> list, String message,
            D listener);

    /**
     * Sends a friend request.
     */
    public void requestFriend (Name target, D listener);

    /**
     * Sends the specified text to the target player.
     */
    public void sendTell (Name target, String text, D listener);

    /**
     * Sends a trade request.
     */
    public void requestTrade (Name target, D listener);

    /**
     * Sends a portrait to the specified player.
     */
    public void sendPortrait (
        Name target, byte[] data, String name,
        D listener);

    /**
     * Sends an unfriend request.
     */
    public void requestUnfriend (D listener);

    /**
     * Sends a mail invitation request.
     */
    public void requestMail (Name target, D listener);

    /**
     * Updates the player's status.
     */
    public void setStatus (String status, boolean enabled,
            D listener);

    /**
     * Clears the player's notices.
     */
    public void clearNotices ();

    /**
     * Updates the player's availability.
     */
    public void setAvailable (boolean available);

    /**
     * Sends a chat channel invitation request.
     */
    public void requestInvite (String channel, D listener);

    /**
     * Sends a refresh request.
     */
    public void requestRefresh (D listener);

    /**
     * Sends an item.
     */
    void sendItem (Object item, D listener);

    /**
     * Sets or clears the PvP flag of the named loadout.
     */
    public void setLoadoutPvp (String name, boolean pvp, D listener);

    /** Same as {@link #setLoadoutPvp}. */
    public default void a (String name, boolean pvp, D listener)
    {
        setLoadoutPvp(name, pvp, listener);
    }

}
