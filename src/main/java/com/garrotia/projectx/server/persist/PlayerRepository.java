package com.garrotia.projectx.server.persist;

import java.sql.Timestamp;
import java.util.Set;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;

/**
 * Loads and stores player (account) records.
 */
@Singleton
public class PlayerRepository extends DepotRepository
{
    @Inject public PlayerRepository (PersistenceContext ctx)
    {
        super(ctx);
    }

    /**
     * Loads the player record of the named account, or null.
     */
    public PlayerRecord loadPlayer (String accountName)
    {
        // The account name is unique, so at most one record can match.
        return from(PlayerRecord.class).where(PlayerRecord.ACCOUNT_NAME.eq(accountName)).load();
    }

    /**
     * Loads the player record with the given id, or null.
     */
    public PlayerRecord loadPlayer (int playerId)
    {
        return load(PlayerRecord.getKey(playerId));
    }

    /**
     * Inserts a new player record, filling in its assigned id.
     */
    public void insertPlayer (PlayerRecord record)
    {
        insert(record);
    }

    /**
     * Notes that a player's session ended, counting it and its time and storing their state.
     */
    public void noteSessionEnded (
        int playerId, int secondsOnline, long vaporStamp, int invitations, int floors)
    {
        // An unknown id ends the call without writing anything.
        PlayerRecord prec = loadPlayer(playerId);
        if (prec == null) {
            return;
        }
        // Sessions and seconds are added to the stored totals, while stamp, invitations and floors
        // replace the stored values. For example, 3 sessions and 600 seconds stored, plus a
        // session of 120 seconds, stores 4 and 720.
        updatePartial(PlayerRecord.getKey(playerId),
            PlayerRecord.SESSIONS, prec.sessions + 1,
            PlayerRecord.SECONDS_ONLINE, prec.secondsOnline + secondsOnline,
            PlayerRecord.VAPOR_STAMP, new Timestamp(vaporStamp),
            PlayerRecord.INVITATIONS, invitations, PlayerRecord.FLOORS, floors);
    }

    /**
     * Stores a player's state without ending their session.
     */
    public void flushPlayer (int playerId, long vaporStamp, int invitations, int floors)
    {
        // Writes the same state as noteSessionEnded without loading first, and leaves the session
        // count and online time untouched.
        updatePartial(PlayerRecord.getKey(playerId),
            PlayerRecord.VAPOR_STAMP, new Timestamp(vaporStamp),
            PlayerRecord.INVITATIONS, invitations, PlayerRecord.FLOORS, floors);
    }

    /**
     * Clears the player's warning (and any temporary ban that came with it).
     */
    public void clearWarning (int playerId)
    {
        // Both columns are nullable, so null clears them.
        updatePartial(PlayerRecord.getKey(playerId),
            PlayerRecord.WARNING, null, PlayerRecord.BAN_EXPIRES, null);
    }

    /**
     * Clears the player's temporary ban, leaving the warning.
     */
    public void clearTempBan (int playerId)
    {
        // Only the ban column is written; any warning stays for delivery on logon.
        updatePartial(PlayerRecord.getKey(playerId), PlayerRecord.BAN_EXPIRES, null);
    }

    @Override // widened for the managers' single-column queries
    public <T extends PersistentRecord> Query<T> from (Class<T> type)
    {
        // Only the access level changes; the query is the inherited one.
        return super.from(type);
    }

    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        classes.add(PlayerRecord.class);
    }
}
