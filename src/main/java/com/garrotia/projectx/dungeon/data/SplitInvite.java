package com.garrotia.projectx.dungeon.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.util.Name;

import java.util.List;

/**
 * Serves as a record of a previous party split.
 */
public class SplitInvite extends SimpleStreamableObject
    implements DSet.Entry
{
    /** The ids of the members included in the split. */
    public List<Integer> memberIds;

    /** The name of the member who invoked the split. */
    public Name name;

    /**
     * @param partyOid the oid of the party that split
     * @param name the name of the member who invoked the split
     * @param memberIds the ids of the members included in the split
     */
    public SplitInvite (int partyOid, Name name, List<Integer> memberIds)
    {
        _partyOid = partyOid;
        this.memberIds = memberIds;
        this.name = name;
    }

    /**
     * Empty constructor for deserialization.
     */
    public SplitInvite ()
    {
    }

    /**
     * Returns the old party's oid.
     */
    public int getPartyOid ()
    {
        return _partyOid;
    }

    // from DSet
    public Comparable<?> getKey ()
    {
        // Keyed by the old party's oid, so a set holds at most one split record per party; a
        // second split of the same party replaces or collides with the first.
        return _partyOid;
    }

    /**
     * Boxed so it can be returned directly as the set key; it stays null after the empty
     * constructor until deserialized.
     */
    protected Integer _partyOid;
}
