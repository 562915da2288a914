package com.garrotia.projectx.admin.data;

import com.google.common.base.Objects;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.util.Name;

import java.util.List;

/**
 * Contains information about a place.
 */
public class PlaceSummary extends SimpleStreamableObject
    implements DSet.Entry
{
    /**
     * The key for places, which combines the zone, instance and scene ids with the node name.
     */
    public static class Key extends SimpleStreamableObject
        implements Comparable<Key>
    {
        /** The zone id. */
        public final int zoneId;

        /** The instance id. */
        public final int instanceId;

        /** The scene id. */
        public final int sceneId;

        /** The name of the node hosting this place. */
        public final String nodeName;

        /**
         * Creates a key with the supplied information.
         */
        public Key (int zoneId, int instanceId, int sceneId, String nodeName)
        {
            this.zoneId = zoneId;
            this.instanceId = instanceId;
            this.sceneId = sceneId;
            this.nodeName = nodeName;
        }

        /**
         * Streaming needs a no-arg constructor. All ids start at 0 and the node name at null.
         */
        @SuppressWarnings("unused")
        public Key ()
        {
            zoneId = sceneId = instanceId = 0;
            nodeName = null;
        }

        // documentation inherited from interface Comparable<Key>
        public int compareTo (Key other)
        {
            // Orders by zone, instance and scene, then by node name with nulls last. These are the
            // four fields equals compares, so ordering agrees with equality.
            return ComparisonChain.start()
                .compare(zoneId, other.zoneId)
                .compare(instanceId, other.instanceId)
                .compare(sceneId, other.sceneId)
                .compare(nodeName, other.nodeName, Ordering.natural().nullsLast())
                .result();
        }

        @Override
        public int hashCode ()
        {
            // Node name is left out of the hash. This still agrees with equals, because equal keys
            // always share the three ids. Places that differ only by node share a hash.
            return Objects.hashCode(zoneId, instanceId, sceneId);
        }

        @Override
        public boolean equals (Object other)
        {
            Key okey;
            // okey is assigned inside the condition only after instanceof succeeds, so the cast
            // cannot fail.
            return (other instanceof Key) && (okey = (Key)other).zoneId == zoneId &&
                okey.instanceId == instanceId && okey.sceneId == sceneId &&
                Objects.equal(nodeName, okey.nodeName);
        }
    }

    /** Identify the players that are in this place. */
    public List<Name> occupants = Lists.newArrayList();

    /**
     * Creates an uninitialized summary (required by streaming).
     */
    public PlaceSummary ()
    {
    }

    /**
     * Creates a summary with the supplied parameters.
     */
    public PlaceSummary (
        int zoneId, int instanceId, int sceneId, String nodeName, String name, String language)
    {
        // Ids and node name live only in the key, which the place set matches entries by. Name and
        // language sit outside it and do not affect identity.
        _key = new Key(zoneId, instanceId, sceneId, nodeName);
        _name = name;
        _language = language;
    }

    /**
     * Returns the zone id.
     */
    public int getZoneId ()
    {
        return _key.zoneId;
    }

    /**
     * Returns the instance id.
     */
    public int getInstanceId ()
    {
        return _key.instanceId;
    }

    /**
     * Returns the scene id.
     */
    public int getSceneId ()
    {
        return _key.sceneId;
    }

    /**
     * Returns the name of the node hosting this place.
     */
    public String getNodeName ()
    {
        return _key.nodeName;
    }

    /**
     * Returns the name of the scene.
     */
    public String getName ()
    {
        return _name;
    }

    /**
     * Returns the scene's language group.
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

    /** The key for the place. */
    protected Key _key;

    /** The name of this place. */
    protected String _name;

    /** The place's language group. */
    protected String _language;
}
