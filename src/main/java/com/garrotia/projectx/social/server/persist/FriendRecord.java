package com.garrotia.projectx.social.server.persist;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Column;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

import com.garrotia.user.ExternalAuther;
import com.garrotia.util.Name;

/**
 * A friendship between two knights.
 */
public class FriendRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<FriendRecord> _R = FriendRecord.class;
    public static final ColumnExp<Integer> KNIGHT_ID1 = colexp(_R, "knightId1");
    public static final ColumnExp<Integer> KNIGHT_ID2 = colexp(_R, "knightId2");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The knight that asked for the friendship. */
    @Id public int knightId1;

    /** The knight that confirmed it. */
    @Id public int knightId2;

    /** The external service through which the two are friends, or null. */
    @Column(nullable=true)
    public String auther;

    /** The name and color of the other knight, filled in by {@link FriendRepository#loadFriends}
     * for the knight whose friends were loaded. */
    public transient String name;
    /**
     * Both fields are transient, so they are not stored; loadFriends sets them, and until then
     * they hold null and 0.
     */
    public transient int color;

    public FriendRecord (int knightId1, int knightId2, ExternalAuther auther)
    {
        this.knightId1 = knightId1;
        this.knightId2 = knightId2;
        // The auther is stored by its name(), and null stands for no external service.
        this.auther = (auther == null) ? null : auther.name();
    }

    /**
     * Creates a blank record.
     */
    public FriendRecord ()
    {
    }

    /**
     * Returns the name of the other knight.
     */
    public Name getName ()
    {
        // Wraps whatever name holds; only loadFriends sets it.
        return new Name(name);
    }

    // AUTO-GENERATED: METHODS START
    public static Key<FriendRecord> getKey (int knightId1, int knightId2)
    {
        // The order matters: (1, 2) and (2, 1) are different keys, which is why FriendRepository
        // deletes both orders.
        return newKey(_R, knightId1, knightId2);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(KNIGHT_ID1, KNIGHT_ID2); }
}
