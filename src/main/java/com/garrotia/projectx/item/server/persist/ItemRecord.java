package com.garrotia.projectx.item.server.persist;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Column;
import com.samskivert.depot.annotation.GeneratedValue;
import com.samskivert.depot.annotation.GenerationType;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

/**
 * Stores an item: the bag that holds it and the streamed item itself.
 */
public class ItemRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<ItemRecord> _R = ItemRecord.class;
    /**
     * Item ids are long, unlike bag ids. Pending deletions and keys use the same long.
     */
    public static final ColumnExp<Long> ITEM_ID = colexp(_R, "itemId");
    public static final ColumnExp<Integer> BAG_ID = colexp(_R, "bagId");
    /**
     * data is nullable because assignItemId inserts the record first to obtain the id and only
     * afterwards writes the streamed item.
     */
    public static final ColumnExp<byte[]> DATA = colexp(_R, "data");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The item's id. */
    @Id @GeneratedValue(strategy=GenerationType.IDENTITY)
    public long itemId;

    /** The bag holding the item. */
    public int bagId;

    /** The streamed item. */
    @Column(nullable=true)
    public byte[] data;

    // AUTO-GENERATED: METHODS START
    public static Key<ItemRecord> getKey (long itemId)
    {
        return newKey(_R, itemId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(ITEM_ID); }
}
