package com.garrotia.projectx.reward.server;

import com.garrotia.user.depot.RewardRecord;
import com.garrotia.util.Name;

/**
 * Handles the actual delivery of a reward.
 */
public abstract class RewardHandler
{
    /**
     * The type of rewards that this handles.
     */
    public abstract String getType ();

    /**
     * Grant {@code definition's} reward to the knightId with name {@code knightName}.
     * @param knightId the knight receiving the reward.
     * @param knightName the name where to send the message.
     * @param definition the active reward that is being redeemed.
     * @param rewardRecord the actual record that will represent redemption.
     * @return whether or not to record this as redeemed.
     */
    public abstract boolean applyReward (int knightId, Name knightName, RewardDefinition definition,
        RewardRecord rewardRecord);

    /**
     * Determine if this reward is valid.
     */
    public boolean isValid (String args)
    {
        return true;
    }
}
