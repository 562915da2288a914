// Stand-in for the store of rewards, written from this project's callers.
package com.garrotia.user.depot;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.jdbc.ConnectionProvider;

public class RewardRepository extends DepotRepository
{
    public RewardRepository (ConnectionProvider conprov)
    {
        super(new PersistenceContext("userdb", conprov, null));
    }

    /** The rewards activated for the account. */
    public List<RewardRecord> loadActivatedRewards (String account)
    {
        return from(RewardRecord.class).where(RewardRecord.ACCOUNT.eq(account)).select();
    }

    /** Marks the reward claimed by the given redeemer. */
    public void redeemReward (RewardRecord record, String redeemerIdent)
    {
        record.redeemerIdent = redeemerIdent;
        update(record);
    }

    /** Deletes the definitions of rewards that expired. */
    public void purgeExpiredRewards ()
    {
        from(RewardInfoRecord.class).where(RewardInfoRecord.EXPIRATION.lessThan(
            new Timestamp(System.currentTimeMillis()))).delete();
    }

    public List<RewardInfoRecord> loadActiveRewards ()
    {
        return from(RewardInfoRecord.class).select();
    }

    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        classes.add(RewardInfoRecord.class);
        classes.add(RewardRecord.class);
    }
}
