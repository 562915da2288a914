package com.garrotia.projectx.guild.server.persist;

import java.sql.Timestamp;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

import com.garrotia.util.Name;

/**
 * Stores a knight's membership of a guild (a knight belongs to at most one).
 */
public class GuildMemberRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<GuildMemberRecord> _R = GuildMemberRecord.class;
    /**
     * These column names must match the field names below.
     */
    public static final ColumnExp<Integer> KNIGHT_ID = colexp(_R, "knightId");
    public static final ColumnExp<Integer> GUILD_ID = colexp(_R, "guildId");
    public static final ColumnExp<Byte> RANK = colexp(_R, "rank");
    public static final ColumnExp<Integer> COMMAND_ORDER = colexp(_R, "commandOrder");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The member knight. */
    @Id public int knightId;

    /** The guild. */
    public int guildId;

    /** The member's rank: 0 is the highest. */
    public byte rank;

    /** The member's place in command order among members of the top ranks. */
    public int commandOrder;

    /** When the knight joined: set on insertion. */
    public Timestamp joined;

    /** The knight's name: filled in from the knight records on loading. */
    public transient String name;

    /**
     * Returns the member's name.
     */
    public Name getName ()
    {
        // name is not stored with the record and stays null until filled in on loading; a new Name
        // is made on each call.
        return new Name(name);
    }

    // AUTO-GENERATED: METHODS START
    public static Key<GuildMemberRecord> getKey (int knightId)
    {
        // The key is knightId alone, so a knight has at most one record and so at most one guild.
        return newKey(_R, knightId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(KNIGHT_ID); }
}
