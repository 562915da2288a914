package com.garrotia.projectx.guild.data;

import org.junit.Test;

import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.util.Name;

import static org.junit.Assert.*;

/**
 * The guild ranks that the console, member menu and guild server check: rank 0 leads, ranks 0
 * and 1 are officers, a lower rank is a higher one.
 */
public class GuildObjectTest
{
    /** Officers may edit the hall, spend and invite; a console card needs at least its rank;
     * a player outside the guild may do none of it. */
    @Test
    public void rankPermissions ()
    {
        GuildObject guild = new GuildObject();
        GuildMemberEntry officer = join(guild, "Officer", 1);
        GuildMemberEntry veteran = join(guild, "Veteran", 2);
        join(guild, "Member", 3);
        assertTrue(guild.canEditHall(player("Officer")));
        assertTrue(guild.canSpend(player("Officer")));
        assertFalse(guild.canEditHall(player("Veteran")));
        assertFalse(guild.canToggleOpen(player("Stranger")));
        // A rank check passes for the given rank or a higher one: rank 3 passes 3 but not 2.
        assertTrue(guild.hasRank(player("Member"), (byte)3));
        assertFalse(guild.hasRank(player("Member"), (byte)2));
        assertTrue(guild.canInvite(officer));
        assertFalse(guild.canInvite(veteran));
        // A null entry may invite no one.
        assertFalse(guild.canInvite(null));
    }

    /** Only an officer of a higher rank may promote, demote or remove a member. */
    @Test
    public void onlyHigherOfficersManage ()
    {
        GuildObject guild = new GuildObject();
        GuildMemberEntry leader = join(guild, "Leader", 0);
        GuildMemberEntry officer = join(guild, "Officer", 1);
        GuildMemberEntry other = join(guild, "Other", 1);
        GuildMemberEntry member = join(guild, "Member", 3);
        GuildMemberEntry recruit = join(guild, "Recruit", 4);
        // The receiver is the member being managed and the argument the manager: the leader (0)
        // may manage an officer (1).
        assertTrue(officer.canChangeStatus(leader));
        assertTrue(member.canChangeStatus(officer));
        // An equal rank may not manage.
        assertFalse(other.canChangeStatus(officer));
        assertFalse(leader.canChangeStatus(officer));
        // A member at rank 3 is no officer, so it manages no one below it.
        assertFalse(recruit.canChangeStatus(member));
        assertFalse(recruit.canChangeStatus(null));
    }

    protected static GuildMemberEntry join (GuildObject guild, String name, int rank)
    {
        GuildMemberEntry entry = new GuildMemberEntry(new Name(name), 0, (byte)rank, 0, 0L, null);
        guild.addToMembers(entry);
        return entry;
    }

    protected static PlayerObject player (String knight)
    {
        PlayerObject player = new PlayerObject();
        // Players are matched to members by knight name. A name in no entry, such as Stranger, has
        // no rank.
        player.knight = new Name(knight);
        return player;
    }
}
