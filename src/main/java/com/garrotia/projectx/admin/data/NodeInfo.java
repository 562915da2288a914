package com.garrotia.projectx.admin.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;

/**
 * Data about an individual node.
 */
public class NodeInfo extends SimpleStreamableObject
    implements DSet.Entry
{
    /** The minimum shutdown time (zero if no shutdown is planned). */
    public long minShutdownTime;

    /** The maximum shutdown time. */
    public long maxShutdownTime;

    /** The early shutdown player threshold. */
    public int earlyShutdownPlayers;

    /** The shutdown message. */
    public String shutdownMessage;

    /** Whether or not to reboot the machine on shutdown. */
    public boolean reboot;

    /**
     * Creates a node info object with the specified name.
     */
    public NodeInfo (String nodeName)
    {
        // The node name serves as the DSet key, so no two entries in a set may share a name.
        _nodeName = nodeName;
    }

    /**
     * Creates an uninitialized node info object.
     */
    public NodeInfo ()
    {
    }

    /**
     * Returns the name of this node.
     */
    public String getNodeName ()
    {
        return _nodeName;
    }

    /**
     * Returns a flag indicating whether a shutdown has been planned.
     */
    public boolean willShutdown ()
    {
        // A planned shutdown is marked by a positive minimum time; zero or a negative value means
        // none is planned.
        return minShutdownTime > 0L;
    }

    // documentation inherited from interface DSet.Entry
    public Comparable<?> getKey ()
    {
        // The key is null for an info object made with the no-argument constructor until _nodeName
        // is set.
        return _nodeName;
    }

    /** The name of this node. */
    protected String _nodeName;
}
