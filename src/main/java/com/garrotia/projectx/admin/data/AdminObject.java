package com.garrotia.projectx.admin.data;

import com.garrotia.crowd.chat.data.SpeakMarshaller;
import com.garrotia.crowd.chat.data.SpeakObject;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;

/**
 * Additional administrator services.
 */
public class AdminObject extends DObject
    implements SpeakObject
{
    /** The field name of the <code>speakService</code> field. */
    public static final String SPEAK_SERVICE = "speakService";

    /** The field name of the <code>nodeInfo</code> field. */
    public static final String NODE_INFO = "nodeInfo";
    // AUTO-GENERATED: FIELDS START
    /** The speak service for broadcast chat. */
    public SpeakMarshaller speakService;

    /** Information about known nodes. */
    public DSet<NodeInfo> nodeInfo = new DSet<NodeInfo>();
    // AUTO-GENERATED: FIELDS END

    public void applyToListeners (ListenerOp op)
    {
    }

    // AUTO-GENERATED: METHODS START
    /**
     * Requests that the <code>speakService</code> field be set to the
     * specified value.
     */
    public void setSpeakService (SpeakMarshaller value)
    {
        // The old value is captured before assignment so the change event can carry both values to
        // listeners.
        SpeakMarshaller ovalue = this.speakService;
        requestAttributeChange(
            SPEAK_SERVICE, value, ovalue);
        // The local field is updated immediately, after the change request is issued, so this
        // object sees the new marshaller at once.
        this.speakService = value;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>nodeInfo</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void addToNodeInfo (NodeInfo elem)
    {
        // The set itself is not touched here; the entry appears only once the add event is
        // applied.
        requestEntryAdd(NODE_INFO, nodeInfo, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>nodeInfo</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void removeFromNodeInfo (Comparable<?> key)
    {
        // Removal is by key, which for NodeInfo is the node name.
        requestEntryRemove(NODE_INFO, nodeInfo, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>nodeInfo</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void updateNodeInfo (NodeInfo elem)
    {
        requestEntryUpdate(NODE_INFO, nodeInfo, elem);
    }

    /**
     * Requests that the <code>nodeInfo</code> field be set to the
     * specified value.
     */
    public void setNodeInfo (DSet<NodeInfo> value)
    {
        // The request is issued with the caller's set and the current field as the old value,
        // before the field is replaced.
        requestAttributeChange(NODE_INFO, value, this.nodeInfo);
        @SuppressWarnings("unchecked") DSet<NodeInfo> clone =
            (value == null) ? null : value.clone();
        // The local field holds a clone, so later changes the caller makes to its own set do not
        // alter this object's state.
        this.nodeInfo = clone;
    }
    // AUTO-GENERATED: METHODS END
}
