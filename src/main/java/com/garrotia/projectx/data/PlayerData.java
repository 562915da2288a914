package com.garrotia.projectx.data;

import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.util.Name;

/**
 * Defines player-specific data that transcends knight changes.
 */
public interface PlayerData
{
    /**
     * Returns the username under which the player is authenticated.
     */
    public Name getUsername ();

    /**
     * Returns the machine ident associated with this player.
     */
    public String getMachineIdent ();

    /**
     * Returns the player's tokens.
     */
    public ProjectXTokenRing getTokens ();

    /**
     * Returns the account wide queue ticket.
     */
    public int getQueueTicket ();

    /**
     * Returns the name of the player's current knight.
     */
    public Name getKnight ();

    /**
     * Returns the id of the player's current knight.
     */
    public int getKnightId ();

    /**
     * Gets the player's effective energy level at the specified time.
     */
    public int getEnergy (long now);

    /**
     * Returns the whereabouts reported by the player.
     */
    public Whereabouts getWhereabouts ();

    /**
     * Returns the name of the node associated with the supplied value.
     */
    public String getNodeName (String departure);
}
