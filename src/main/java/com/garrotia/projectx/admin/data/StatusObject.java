package com.garrotia.projectx.admin.data;

import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;

/**
 * Contains status information for each of the nodes.
 */
public class StatusObject extends DObject
{
    /** The field name of the <code>nodeStatus</code> field. */
    public static final String NODE_STATUS = "nodeStatus";

    /** The current status for each of the hosted nodes. */
    public DSet<NodeStatus> nodeStatus = new DSet<NodeStatus>();
    // AUTO-GENERATED: METHODS START
    /**
     * Requests that the <code>element</code> be added to the
     * <code>nodeStatus</code>
     * set. The set will not change until the event is actually
     * propagated through the system.
     */
    public void addToNodeStatus (NodeStatus elem)
    {
        // Status entries are keyed by node name through NodeStatus.getKey, so each one added needs
        // its name set.
        requestEntryAdd(NODE_STATUS, nodeStatus, elem);
    }

    /**
     * Requests that the entry matching the supplied key be
     * removed from the <code>nodeStatus</code> set. The set will not
     * change
     * until the event is actually propagated through the system.
     */
    public void removeFromNodeStatus (Comparable<?> key)
    {
        // The key here is the node name the entry was created with.
        requestEntryRemove(NODE_STATUS, nodeStatus, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>nodeStatus</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void updateNodeStatus (NodeStatus elem)
    {
        requestEntryUpdate(NODE_STATUS, nodeStatus, elem);
    }

    /**
     * Requests that the <code>nodeStatus</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setNodeStatus (DSet<NodeStatus> value)
    {
        // The change must be requested while nodeStatus still holds the old set, because that set
        // is passed as the old value.
        requestAttributeChange(NODE_STATUS, value, this.nodeStatus);
        @SuppressWarnings("unchecked") DSet<NodeStatus> clone =
            (value == null) ? null : value.clone();
        // Stores value.clone() rather than value itself, and null when value is null.
        this.nodeStatus = clone;
    }
    // AUTO-GENERATED: METHODS END
}
