// Stand-in for a reward activated for an account, from this project's callers.
package com.garrotia.user.depot;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Column;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

public class RewardRecord extends PersistentRecord
{
    public static final Class<RewardRecord> _R = RewardRecord.class;
    public static final ColumnExp<Integer> REWARD_ID = colexp(_R, "rewardId");
    public static final ColumnExp<String> ACCOUNT = colexp(_R, "account");

    @Id public int rewardId;

    @Id public String account;

    /** Who redeemed the reward, or null if it is unclaimed. */
    @Column(nullable=true)
    public String redeemerIdent;

    public static Key<RewardRecord> getKey (int rewardId, String account)
    {
        return newKey(_R, rewardId, account);
    }

    static { registerKeyFields(REWARD_ID, ACCOUNT); }
}
