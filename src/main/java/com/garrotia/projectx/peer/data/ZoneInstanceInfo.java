package com.garrotia.projectx.peer.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;

/**
 * An instance of a zone hosted on a server node, as listed in its node object.
 */
public class ZoneInstanceInfo extends SimpleStreamableObject
    implements DSet.Entry
{
    /**
     * Returns the key under which an instance of a zone is listed.
     */
    public static Long createZoneInstanceId (int zoneId, int instanceId)
    {
        // The zone id fills the high 32 bits and the instance id the low 32. Example: zone 3,
        // instance 5 gives 0x0000000300000005. The mask keeps a negative instance id from
        // sign-extending over the zone: zone 1, instance -1 gives 0x00000001FFFFFFFF, not -1.
        return ((long)zoneId << 32) | (instanceId & 0xFFFFFFFFL);
    }

    /** The number of players in the instance. */
    public int population;

    public ZoneInstanceInfo (int zoneId, int instanceId, String language)
    {
        _zoneId = zoneId;
        _instanceId = instanceId;
        _language = language;
    }

    /**
     * Creates an uninitialized instance (for unserialization).
     */
    public ZoneInstanceInfo ()
    {
    }

    /** Returns the zone's id. */
    public int getZoneId ()
    {
        return _zoneId;
    }

    /** Returns the instance's id. */
    public int getInstanceId ()
    {
        return _instanceId;
    }

    /** Returns the language of the instance's players. */
    public String getLanguage ()
    {
        return _language;
    }

    // from interface DSet.Entry
    public Comparable<?> getKey ()
    {
        // The key is recomputed on each call, so it follows any change to the zone or instance id.
        return createZoneInstanceId(_zoneId, _instanceId);
    }

    protected int _zoneId;
    protected int _instanceId;
    protected String _language;
}
