package com.garrotia.projectx.pvp.data;

import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;

/**
 * The guild teams of a guild.
 */
public class GuildTeamObject extends DObject
{
    /** The field name of the <code>teams</code> field. */
    public static final String TEAMS = "teams";

    /** The guild's teams. */
    public DSet<GuildTeam> teams = new DSet<GuildTeam>();
}
