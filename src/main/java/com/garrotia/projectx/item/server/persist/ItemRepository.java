/*
 * Stores bags and their items with Depot. A bag row only allocates a bag id. An item row holds its
 * bag id and the item streamed to bytes. A pending-deletion row records how many of an item's
 * stack to remove later. Items are written through toBytes and rebuilt through fromBytes, and each
 * loaded item gets its row's id set on it. Adding an item takes two writes: an insert that creates
 * the id, then an update of the data column.
 */
package com.garrotia.projectx.item.server.persist;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;

import com.garrotia.io.ObjectInputStream;
import com.garrotia.io.ObjectOutputStream;

import com.garrotia.projectx.item.data.Item;

/**
 * Stores the items of the knights' bags.
 */
@Singleton
public class ItemRepository extends DepotRepository
{
    @Inject public ItemRepository (PersistenceContext ctx)
    {
        super(ctx);
    }

    /**
     * Creates a new, empty bag and returns its id.
     */
    public int insertBag ()
    {
        BagRecord rec = new BagRecord();
        // The record's identity-generated bagId is read back after the insert, so the row must be
        // inserted before the id is returned.
        insert(rec);
        return rec.bagId;
    }

    /**
     * Loads the items of the bag.
     */
    public List<Item> loadItems (int bagId)
    {
        List<Item> items = Lists.newArrayList();
        for (ItemRecord rec : from(ItemRecord.class).where(ItemRecord.BAG_ID.eq(bagId)).select()) {
            // If any row's data fails to unstream, fromBytes throws a RuntimeException and the
            // whole load is aborted.
            Item item = fromBytes(rec.data);
            item.setItemId(rec.itemId);
            items.add(item);
        }
        return items;
    }

    /**
     * Stores a new item in the bag, assigning it its id.
     */
    public void assignItemId (Item item, int bagId)
    {
        ItemRecord rec = new ItemRecord();
        rec.bagId = bagId;
        // The row is first inserted with null data so that the generated id exists. updateItem
        // then streams the item with that id already set, so the data only arrives in the second
        // write.
        insert(rec);
        item.setItemId(rec.itemId);
        updateItem(item);
    }

    /**
     * Stores the changed state of an item.
     */
    public void updateItem (Item item)
    {
        // Only the data column is rewritten; the bag id is left as is. The key comes from the
        // item's id, so the item must already have one, as assignItemId gives it.
        updatePartial(ItemRecord.getKey(item.getItemId()), ItemRecord.DATA, toBytes(item));
    }

    /**
     * Moves the given items to the bag.
     */
    public void transferItems (int bagId, List<Long> itemIds)
    {
        for (Long itemId : itemIds) {
            // Each id gets its own partial update of the bag column; the streamed data is not
            // touched.
            updatePartial(ItemRecord.getKey(itemId), ItemRecord.BAG_ID, bagId);
        }
    }

    /**
     * Deletes an item.
     */
    public void deleteItem (long itemId)
    {
        delete(ItemRecord.getKey(itemId));
    }

    /**
     * Deletes the given items.
     */
    public void deleteItems (Iterable<Long> itemIds)
    {
        for (Long itemId : itemIds) {
            deleteItem(itemId);
        }
    }

    /**
     * Deletes a bag with its items.
     */
    public void deleteBag (int bagId)
    {
        // Item rows and pending deletions for the bag go first, then the bag row itself.
        from(ItemRecord.class).where(ItemRecord.BAG_ID.eq(bagId)).delete();
        from(PendingDeletionRecord.class).where(PendingDeletionRecord.BAG_ID.eq(bagId)).delete();
        delete(BagRecord.getKey(bagId));
    }

    /**
     * Returns the numbers of the bag's items that are to be deleted, by item id.
     */
    public Map<Long, Integer> getPendingDeletions (int bagId)
    {
        Map<Long, Integer> counts = Maps.newHashMap();
        for (PendingDeletionRecord rec : from(PendingDeletionRecord.class).where(
                PendingDeletionRecord.BAG_ID.eq(bagId)).select()) {
            // The item id is the record key, so each item has at most one entry and no count
            // overwrites another.
            counts.put(rec.itemId, rec.count);
        }
        return counts;
    }

    /**
     * Clears the pending deletions of the given items.
     */
    public void removePendingDeletions (Set<Long> itemIds)
    {
        for (Long itemId : itemIds) {
            // Pending deletions are keyed by item id alone, so no bag id is needed to remove them.
            delete(PendingDeletionRecord.getKey(itemId));
        }
    }

    protected static byte[] toBytes (Item item)
    {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bout);
            out.writeObject(item);
            out.close();
            return bout.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException("Failed to stream item " + item.getItemId(), e);
        }
    }

    protected static Item fromBytes (byte[] data)
    {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return (Item)in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to read item", e);
        }
    }

    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        // All three record classes are registered here, which puts them under this repository's
        // management.
        classes.add(ItemRecord.class);
        classes.add(BagRecord.class);
        classes.add(PendingDeletionRecord.class);
    }
}
