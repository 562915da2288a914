package com.garrotia.projectx.peer.data;

import com.garrotia.presents.peer.data.ClientInfo;
import com.garrotia.projectx.data.PlayerData;
import com.garrotia.projectx.data.ProjectXTokenRing;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.util.ProjectXUtil;
import com.garrotia.util.Name;

/**
 * What the server nodes tell each other about a player logged on to one of them.
 */
public class ProjectXClientInfo extends ClientInfo
    implements PlayerData
{
    /** The knight's name. */
    public Name visibleName;

    /** The knight's id. */
    public int knightId;

    /** Identifies the player's machine. */
    public String machineIdent;

    /** The player's access tokens. */
    public ProjectXTokenRing tokens;

    /** The player's energy stamp. */
    public long energyStamp;

    /** Where the knight is. */
    public Whereabouts whereabouts;

    /** The node that the player is logged on to. */
    public String nodeName;

    /** The player's place in the logon queue, or 0 if not waiting. */
    public int queueTicket;

    public Name getUsername ()
    {
        // The username comes from the parent ClientInfo; getKnight returns the visible name
        // instead.
        return username;
    }

    public String getMachineIdent ()
    {
        return machineIdent;
    }

    public ProjectXTokenRing getTokens ()
    {
        return tokens;
    }

    public int getQueueTicket ()
    {
        return queueTicket;
    }

    public Name getKnight ()
    {
        return visibleName;
    }

    public int getKnightId ()
    {
        return knightId;
    }

    public int getEnergy (long now)
    {
        // The energy is not stored but worked out from the stamp at the given time, so calls at
        // different times can give different values.
        return ProjectXUtil.computeVapor(energyStamp, now);
    }

    public Whereabouts getWhereabouts ()
    {
        return whereabouts;
    }

    /**
     * Returns the node that the player is logged on to; the value passed in is not used.
     */
    public String getNodeName (String departure)
    {
        // Any departure value, null included, gives the same result.
        return nodeName;
    }
}
