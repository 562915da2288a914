package com.garrotia.projectx.uplink.server.persist;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

/**
 * Notes that a knight has read (or deleted) an announcement; no record means unread.
 */
public class AnnouncementStatusRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<AnnouncementStatusRecord> _R = AnnouncementStatusRecord.class;
    public static final ColumnExp<Integer> KNIGHT_ID = colexp(_R, "knightId");
    public static final ColumnExp<Long> ANNOUNCEMENT_ID = colexp(_R, "announcementId");
    /**
     * DELETED lets queries tell deleted announcements from ones that are only read.
     */
    public static final ColumnExp<Boolean> DELETED = colexp(_R, "deleted");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The knight. */
    @Id public int knightId;

    /** The announcement. */
    @Id public long announcementId;

    /** Whether the knight deleted the announcement (rather than only read it). */
    public boolean deleted;

    // AUTO-GENERATED: METHODS START
    public static Key<AnnouncementStatusRecord> getKey (int knightId, long announcementId)
    {
        // The key is the pair in registerKeyFields order, so each knight has at most one status
        // row per announcement. Deleting after reading updates the same row.
        return newKey(_R, knightId, announcementId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(KNIGHT_ID, ANNOUNCEMENT_ID); }
}
