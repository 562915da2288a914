package com.garrotia.projectx.guild.server.persist;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;

import com.garrotia.projectx.server.persist.KnightRecord;

/**
 * Loads and stores guilds and their members.
 */
@Singleton
public class GuildRepository extends DepotRepository
{
    @Inject public GuildRepository (PersistenceContext ctx)
    {
        super(ctx);
    }

    /**
     * Loads the guild with the given id, or null.
     */
    public GuildRecord loadGuild (int guildId)
    {
        return load(GuildRecord.getKey(guildId));
    }

    /**
     * Loads the guilds whose names contain the given text, ignoring case.
     */
    public List<GuildRecord> loadGuilds (String partialName)
    {
        // Matching runs in Java over every guild row, so the cost grows with the guild table. An
        // empty string matches every guild.
        String lpart = partialName.toLowerCase();
        List<GuildRecord> guilds = Lists.newArrayList();
        for (GuildRecord grec : from(GuildRecord.class).select()) {
            if (grec.name.toLowerCase().contains(lpart)) {
                guilds.add(grec);
            }
        }
        return guilds;
    }

    /**
     * Loads the guild's members, with their names if requested.
     */
    public List<GuildMemberRecord> loadGuildMembers (int guildId, boolean resolveNames)
    {
        // The search is by guild id. With no members, this gives an empty list and no knight
        // lookups.
        List<GuildMemberRecord> mrecs = from(GuildMemberRecord.class).where(
            GuildMemberRecord.GUILD_ID.eq(guildId)).select();
        if (resolveNames) {
            for (GuildMemberRecord mrec : mrecs) {
                // Each member costs one more load. A member whose knight record is missing gets a
                // null name.
                KnightRecord krec = load(KnightRecord.getKey(mrec.knightId));
                mrec.name = (krec == null) ? null : krec.name;
            }
        }
        return mrecs;
    }

    /**
     * Loads the knight's membership, or null if the knight is in no guild.
     */
    public GuildMemberRecord loadGuildMember (int knightId)
    {
        // The membership key is the knight id, so a knight holds at most one membership.
        return load(GuildMemberRecord.getKey(knightId));
    }

    /**
     * Inserts a membership, stamping its joining time.
     */
    public void insertGuildMember (GuildMemberRecord mrec)
    {
        // The joining time is always overwritten, replacing any value the caller set.
        mrec.joined = new Timestamp(System.currentTimeMillis());
        insert(mrec);
    }

    /**
     * Changes a member's rank and command order.
     */
    public void updateRank (int knightId, byte rank, int commandOrder)
    {
        // Only the rank and command order columns are written. The rest of the record is
        // untouched.
        updatePartial(GuildMemberRecord.getKey(knightId),
            GuildMemberRecord.RANK, rank, GuildMemberRecord.COMMAND_ORDER, commandOrder);
    }

    /**
     * Deletes a membership.
     */
    public void deleteGuildMember (int knightId)
    {
        delete(GuildMemberRecord.getKey(knightId));
    }

    /**
     * Deletes the guild records of a knight that is leaving play.
     */
    public void deleteKnightRecords (int knightId)
    {
        // A knight's only guild record here is its membership.
        deleteGuildMember(knightId);
    }

    /**
     * Deletes a guild and its memberships.
     */
    public void deleteGuild (int guildId)
    {
        // Memberships are deleted before the guild row, so no membership is left pointing at the
        // guild once both steps finish.
        from(GuildMemberRecord.class).where(GuildMemberRecord.GUILD_ID.eq(guildId)).delete();
        delete(GuildRecord.getKey(guildId));
    }

    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        // Both record classes that this repository reads and writes are registered here.
        classes.add(GuildRecord.class);
        classes.add(GuildMemberRecord.class);
    }
}
