/*
 * Stores friendships as rows keyed by the pair of knight ids, and a knight may sit in either
 * column, so each lookup and bulk delete queries both columns. loadAll gathers a knight's rows
 * from both sides; loadFriends resolves the other knight of each row and fills the row's transient
 * name and color, while numFriends counts the rows unfiltered.
 */
package com.garrotia.projectx.social.server.persist;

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
 * Stores the friendships between knights.
 */
@Singleton
public class FriendRepository extends DepotRepository
{
    @Inject public FriendRepository (PersistenceContext ctx)
    {
        super(ctx);
    }

    /**
     * Loads the knight's friendships, each with the name and color of the other knight.
     */
    public List<FriendRecord> loadFriends (int knightId)
    {
        List<FriendRecord> friends = Lists.newArrayList();
        for (FriendRecord frec : loadAll(knightId)) {
            // The other knight is whichever id is not the queried one: for knight 5, both row (5,
            // 9) and row (9, 5) give 9.
            int otherId = (frec.knightId1 == knightId) ? frec.knightId2 : frec.knightId1;
            KnightRecord krec = load(KnightRecord.getKey(otherId));
            // Rows whose other knight is missing or inactive are dropped, so this list can be
            // shorter than numFriends reports.
            if (krec != null && krec.isActive()) {
                frec.name = krec.name;
                frec.color = krec.color;
                friends.add(frec);
            }
        }
        return friends;
    }

    /**
     * Returns the number of the knight's friendships.
     */
    public int numFriends (int knightId)
    {
        return loadAll(knightId).size();
    }

    /**
     * Inserts a friendship.
     */
    public void insert (FriendRecord frec)
    {
        super.insert(frec);
    }

    /**
     * Deletes the friendship of two knights, whichever asked for it.
     */
    public void deleteFriend (int knightId, int friendId)
    {
        // The pair may have been stored in either order, so both orderings are deleted.
        delete(FriendRecord.getKey(knightId, friendId));
        delete(FriendRecord.getKey(friendId, knightId));
    }

    /**
     * Deletes all the knight's friendships.
     */
    public void deleteFriends (int knightId)
    {
        from(FriendRecord.class).where(FriendRecord.KNIGHT_ID1.eq(knightId)).delete();
        from(FriendRecord.class).where(FriendRecord.KNIGHT_ID2.eq(knightId)).delete();
    }

    protected List<FriendRecord> loadAll (int knightId)
    {
        // Rows where the knight asked come first, then rows where the knight confirmed.
        List<FriendRecord> frecs = Lists.newArrayList(
            from(FriendRecord.class).where(FriendRecord.KNIGHT_ID1.eq(knightId)).select());
        frecs.addAll(from(FriendRecord.class).where(FriendRecord.KNIGHT_ID2.eq(knightId)).select());
        return frecs;
    }

    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        classes.add(FriendRecord.class);
    }
}
