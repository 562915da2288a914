package com.garrotia.projectx.admin.data;

import com.google.common.base.Objects;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.util.Name;

/**
 * Contains information about a party.
 */
public class PartySummary extends SimpleStreamableObject
    implements DSet.Entry
{
    /**
     * The key for parties, which combines the node name and the local party id.
     */
    public static class Key extends SimpleStreamableObject
        implements Comparable<Key>
    {
        /** The name of the node hosting this party. */
        public final String nodeName;

        /** The local party id. */
        public final int partyOid;

        /**
         * Creates a key with the supplied information.
         */
        public Key (String nodeName, int partyOid)
        {
            this.nodeName = nodeName;
            this.partyOid = partyOid;
        }

        /**
         * Streaming needs a no-arg constructor. The final fields get null and 0 here.
         */
        @SuppressWarnings("unused")
        public Key ()
        {
            nodeName = null;
            partyOid = 0;
        }

        // documentation inherited from interface Comparable<Key>
        public int compareTo (Key other)
        {
            // Orders by node name with null names last, then by party oid. These are the two
            // fields equals compares, so ordering agrees with equality.
            return ComparisonChain.start()
                .compare(nodeName, other.nodeName, Ordering.natural().nullsLast())
                .compare(partyOid, other.partyOid)
                .result();
        }

        @Override
        public int hashCode ()
        {
            // Hashes exactly the fields equals compares, so equal keys always hash alike.
            return Objects.hashCode(nodeName, partyOid);
        }

        @Override
        public boolean equals (Object other)
        {
            if (!(other instanceof Key)) {
                return false;
            }
            Key okey = (Key)other;
            return Objects.equal(nodeName, okey.nodeName) && partyOid == okey.partyOid;
        }
    }

    /** The party members. */
    public Name[] members = new Name[0];

    /** The party's floor. */
    public int floor;

    /** The party scene. */
    public String scene;

    /**
     * Creates an uninitialized summary (required by streaming).
     */
    public PartySummary ()
    {
    }

    /**
     * Creates a summary with the supplied information.
     */
    public PartySummary (
        String nodeName, int partyOid, int gateId, String language, int floor, String scene)
    {
        // Node name and party oid live only in the key, which the party set matches entries by.
        // Both are final, so they stay fixed for this entry.
        _key = new Key(nodeName, partyOid);
        _gateId = gateId;
        _language = language;
        this.floor = floor;
        this.scene = scene;
    }

    /**
     * Returns the name of the node hosting this party.
     */
    public String getNodeName ()
    {
        return _key.nodeName;
    }

    /**
     * Returns the party's distributed object id.
     */
    public int getPartyOid ()
    {
        return _key.partyOid;
    }

    /**
     * Returns the party's gate id.
     */
    public int getGateId ()
    {
        return _gateId;
    }

    /**
     * Returns the party's language group.
     */
    public String getLanguage ()
    {
        return _language;
    }

    // documentation inherited from interface DSet.Entry
    public Comparable<?> getKey ()
    {
        return _key;
    }

    /** The key for the party. */
    protected Key _key;

    /** The party's gate id. */
    protected int _gateId;

    /** The party's language group. */
    protected String _language;
}
