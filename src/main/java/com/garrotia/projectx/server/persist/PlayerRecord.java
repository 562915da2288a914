package com.garrotia.projectx.server.persist;

import java.sql.Timestamp;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Column;
import com.samskivert.depot.annotation.GeneratedValue;
import com.samskivert.depot.annotation.GenerationType;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

/**
 * Stores the account-wide data of a player: one row per account, created on first logon.
 */
public class PlayerRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<PlayerRecord> _R = PlayerRecord.class;
    /**
     * Each string names the field it queries, so renaming a field means renaming its string here
     * too.
     */
    public static final ColumnExp<Integer> PLAYER_ID = colexp(_R, "playerId");
    /**
     * accountName is a unique column, so a lookup by account name finds at most one row.
     */
    public static final ColumnExp<String> ACCOUNT_NAME = colexp(_R, "accountName");
    public static final ColumnExp<Timestamp> VAPOR_STAMP = colexp(_R, "vaporStamp");
    public static final ColumnExp<Integer> SESSIONS = colexp(_R, "sessions");
    public static final ColumnExp<Integer> SECONDS_ONLINE = colexp(_R, "secondsOnline");
    public static final ColumnExp<Integer> INVITATIONS = colexp(_R, "invitations");
    public static final ColumnExp<Integer> FLOORS = colexp(_R, "floors");
    public static final ColumnExp<String> WARNING = colexp(_R, "warning");
    public static final ColumnExp<Timestamp> BAN_EXPIRES = colexp(_R, "banExpires");
    public static final ColumnExp<Integer> PROGRESS_FLAGS = colexp(_R, "progressFlags");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The player's unique id. */
    @Id @GeneratedValue(strategy=GenerationType.IDENTITY)
    public int playerId;

    /** The name of the account that owns this player. */
    @Column(unique=true)
    public String accountName;

    /** The time from which the player's vapor (energy) pool is computed. */
    public Timestamp vaporStamp;

    /** The number of completed sessions. */
    public int sessions;

    /** The total seconds spent online over all sessions. */
    public int secondsOnline;

    /** The number of invitations the player has left. */
    public int invitations;

    /** The number of dungeon floors completed. */
    public int floors;

    /** A warning to deliver to the player on logon, or null. */
    @Column(nullable=true)
    public String warning;

    /** When a temporary ban expires, or null. */
    @Column(nullable=true)
    public Timestamp banExpires;

    /** Progress flags earned by any knight on the account. */
    public int progressFlags;

    /**
     * Creates a record for a new account.
     */
    public PlayerRecord (String accountName)
    {
        // Every other field keeps its Java default: zero counts, and null stamp, warning and ban.
        // playerId is assigned by the database when the record is inserted.
        this.accountName = accountName;
    }

    /**
     * Creates a blank record.
     */
    public PlayerRecord ()
    {
    }

    // AUTO-GENERATED: METHODS START
    public static Key<PlayerRecord> getKey (int playerId)
    {
        // Keys by playerId alone, matching the single key field registered below.
        return newKey(_R, playerId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(PLAYER_ID); }
}
