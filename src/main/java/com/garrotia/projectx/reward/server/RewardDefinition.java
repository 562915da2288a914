package com.garrotia.projectx.reward.server;

import com.samskivert.util.StringUtil;
import com.garrotia.user.depot.RewardInfoRecord;

/**
 * A class to extract data from a potential reward.
 */
public class RewardDefinition
{
    /**
     * Splits "SK: type args" on the first two spaces, e.g. "SK: item Foo Bar" gives prefix "SK:",
     * type "item", args "Foo Bar". With only one word after the prefix, type stays "" and args
     * stays null, so isValid is false.
     */
    public RewardDefinition (RewardInfoRecord rewardInfo)
    {
        _rewardInfo = rewardInfo;

        // The reward data is expected to be in the format of "SK: {rewardtype} {rewardargs}"
        String rawData = _rewardInfo.data.trim();
        int spaceIdx = rawData.indexOf(" ");
        if (spaceIdx != -1) {
            _gamePrefix = rawData.substring(0, spaceIdx);
            rawData = rawData.substring(spaceIdx).trim();

            spaceIdx = rawData.indexOf(" ");
            if (spaceIdx != -1) {
                _type = rawData.substring(0, spaceIdx);
                _args = rawData.substring(spaceIdx).trim();
            }
        }
    }

    /**
     * Get the id of the reward.
     */
    public int getRewardId ()
    {
        return _rewardInfo.rewardId;
    }

    /**
     * Get the description of the reward.
     */
    public String getDescription ()
    {
        return _rewardInfo.description;
    }

    /**
     * True if this reward is prefixed for Spiral Knights.
     */
    public boolean isSpiralKnights ()
    {
        // Compares against the literal "SK:", case-insensitively, so "sk:" also counts; a null
        // prefix gives false.
        return "SK:".equalsIgnoreCase(_gamePrefix);
    }

    /**
     * Checks whether this reward is in valid and existing format.
     */
    public boolean isValid ()
    {
        // A blank type means the data had too few words to name a handler.
        return (isSpiralKnights() && !StringUtil.isBlank(_type));
    }


    /**
     * Get the type of reward.
     */
    public String getType ()
    {
        return _type;
    }

    /**
     * Get the arguments that will be interpreted by the handler.
     */
    public String getArgs ()
    {
        return _args;
    }

    // override from Object
    @Override
    public String toString ()
    {
        return _rewardInfo.toString();
    }

    protected RewardInfoRecord _rewardInfo;

    protected String _gamePrefix;
    protected String _type = "";
    protected String _args;
}
