package com.garrotia.projectx.item.server.persist;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

/**
 * A number of an item's stack that is to be deleted when its owner's knight is next activated.
 */
public class PendingDeletionRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<PendingDeletionRecord> _R = PendingDeletionRecord.class;
    public static final ColumnExp<Long> ITEM_ID = colexp(_R, "itemId");
    public static final ColumnExp<Integer> BAG_ID = colexp(_R, "bagId");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The item. */
    @Id public long itemId;

    /** The bag holding the item. */
    public int bagId;

    /** The number to delete. */
    public int count;

    // AUTO-GENERATED: METHODS START
    public static Key<PendingDeletionRecord> getKey (long itemId)
    {
        // This is keyed by item id alone, so an item has at most one pending count. The id is the
        // item's own, not generated.
        return newKey(_R, itemId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(ITEM_ID); }
}
