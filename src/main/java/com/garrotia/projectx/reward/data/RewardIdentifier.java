/*
 * Streamable reward entry naming a reward by id, description and parameter, so it can sit in a
 * distributed set.
 */
package com.garrotia.projectx.reward.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;

/**
 * Identifies a reward in this current SK:{type} era.
 */
public class RewardIdentifier
    extends SimpleStreamableObject
    implements DSet.Entry
{
    public int rewardId;
    public String description;
    public String param;

    /** Needed to stream. */
    public RewardIdentifier () { }

    public RewardIdentifier (int rewardId, String param, String description)
    {
        this.rewardId = rewardId;
        this.param = param;
        this.description = description;
    }

    /**
     * The key joins all three fields with dots, so id 5, description "Gift" and param "x" give
     * "5.Gift.x"; a null field appears as "null".
     */
    public Comparable<?> getKey ()
    {
        return rewardId + "." + description + "." + param;
    }
}
