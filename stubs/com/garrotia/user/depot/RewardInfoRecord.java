// Stand-in for the definition of a reward accounts may redeem, from this project's callers.
package com.garrotia.user.depot;

import java.sql.Timestamp;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Column;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

public class RewardInfoRecord extends PersistentRecord
{
    public static final Class<RewardInfoRecord> _R = RewardInfoRecord.class;
    public static final ColumnExp<Integer> REWARD_ID = colexp(_R, "rewardId");
    public static final ColumnExp<Timestamp> EXPIRATION = colexp(_R, "expiration");

    @Id public int rewardId;

    public String description;

    /** What the reward gives, read by the game's reward handlers. */
    public String data;

    /** When the reward stops being offered, or null. */
    @Column(nullable=true)
    public Timestamp expiration;

    public static Key<RewardInfoRecord> getKey (int rewardId)
    {
        return newKey(_R, rewardId);
    }

    static { registerKeyFields(REWARD_ID); }
}
