package com.garrotia.projectx.pvp.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.util.Name;

import java.util.ArrayList;
import java.util.List;

/**
 * A team that members of a guild form to play a guild team game.
 */
public class GuildTeam extends SimpleStreamableObject
    implements DSet.Entry
{
    /** The team's id. */
    public int guildTeamId;

    /** The game the team plays. */
    public PvpGame game;

    /** The tier of the team's players. */
    public int tier;

    /** The region of the team's players. */
    public String region;

    /** The number of players a full team has. */
    public int size;

    /** The names of the team's players. */
    public List<Name> players = new ArrayList<Name>();

    /**
     * Returns whether the team is full.
     */
    public boolean isReady ()
    {
        // Uses >= rather than ==, so a team with more names than size also counts as full. A size
        // of zero makes every team ready.
        return players.size() >= size;
    }

    // from interface DSet.Entry
    public Comparable<?> getKey ()
    {
        // Teams are keyed by id, so a guild's DSet holds at most one team per guildTeamId.
        return guildTeamId;
    }
}
