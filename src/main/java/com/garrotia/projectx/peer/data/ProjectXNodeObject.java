package com.garrotia.projectx.peer.data;

import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.peer.data.NodeObject;
import com.garrotia.projectx.admin.data.NodeInfo;
import com.garrotia.projectx.admin.data.NodeStatus;
import com.garrotia.projectx.admin.data.PlaceSummary;
import com.garrotia.projectx.pvp.data.PvpPeerMarshaller;

/**
 * What a game server node publishes to its peers: where players reach it, its services, its
 * zone instances, parties and places, and the counters that the lead node keeps.
 */
public class ProjectXNodeObject extends NodeObject
{
    /** The field name of the <code>serverPorts</code> field. */
    public static final String SERVER_PORTS = "serverPorts";

    /** The field name of the <code>datagramPorts</code> field. */
    public static final String DATAGRAM_PORTS = "datagramPorts";

    /** The field name of the <code>projectXPeerService</code> field. */
    public static final String PROJECT_XPEER_SERVICE = "projectXPeerService";

    /** The field name of the <code>pvpPeerService</code> field. */
    public static final String PVP_PEER_SERVICE = "pvpPeerService";

    /** The field name of the <code>dconfigOid</code> field. */
    public static final String DCONFIG_OID = "dconfigOid";

    /** The field name of the <code>info</code> field. */
    public static final String INFO = "info";

    /** The field name of the <code>status</code> field. */
    public static final String STATUS = "status";

    /** The field name of the <code>zoneInstances</code> field. */
    public static final String ZONE_INSTANCES = "zoneInstances";

    /** The field name of the <code>parties</code> field. */
    public static final String PARTIES = "parties";

    /** The field name of the <code>places</code> field. */
    public static final String PLACES = "places";

    /** The field name of the <code>lastQueueTicket</code> field. */
    public static final String LAST_QUEUE_TICKET = "lastQueueTicket";

    /** The field name of the <code>lastTestGateId</code> field. */
    public static final String LAST_TEST_GATE_ID = "lastTestGateId";

    /** The load that the lead node bears for each peer it leads. */
    public static final int LEAD_LOAD_PER_PEER = 10;

    /** The ports on which the node takes players. */
    public int[] serverPorts;

    /** The node's datagram ports. */
    public int[] datagramPorts;

    /** The node's peer services. */
    public ProjectXPeerMarshaller projectXPeerService;

    /** The node's pvp peer services. */
    public PvpPeerMarshaller pvpPeerService;

    /** The oid of the node's runtime config object. */
    public int dconfigOid;

    /** The node's shutdown plans. */
    public NodeInfo info;

    /** The node's statistics. */
    public NodeStatus status;

    /** The zone instances hosted on the node. */
    public DSet<ZoneInstanceInfo> zoneInstances = new DSet<ZoneInstanceInfo>();

    /** The parties hosted on the node. */
    public DSet<PartyInfo> parties = new DSet<PartyInfo>();

    /** The places hosted on the node. */
    public DSet<PlaceSummary> places = new DSet<PlaceSummary>();

    /** The last logon queue ticket handed out (kept by the lead node). */
    public int lastQueueTicket;

    /** The last test gate id handed out (kept by the lead node, counting down). */
    public int lastTestGateId;

    /**
     * Returns the node's load: its players, and, if it leads, a share for each of its peers.
     */
    public int getLoad (boolean isLead, int peers)
    {
        // Example: a node with 50 players leading 4 peers gives 50 + 4 * 10 = 90; the same node,
        // not leading, gives 50. A lead with no peers counts only its players.
        return clients.size() + (isLead ? peers * LEAD_LOAD_PER_PEER : 0);
    }

    public void setServerPorts (int[] value)
    {
        // The old value is read before the change is requested, so the request carries both old
        // and new.
        int[] ovalue = this.serverPorts;
        requestAttributeChange(SERVER_PORTS, value, ovalue);
        // The field keeps a copy, so later changes to the caller's array don't reach it; null is
        // stored as null.
        this.serverPorts = (value == null) ? null : value.clone();
    }

    public void setDatagramPorts (int[] value)
    {
        int[] ovalue = this.datagramPorts;
        requestAttributeChange(DATAGRAM_PORTS, value, ovalue);
        this.datagramPorts = (value == null) ? null : value.clone();
    }

    public void setProjectXPeerService (ProjectXPeerMarshaller value)
    {
        ProjectXPeerMarshaller ovalue = this.projectXPeerService;
        requestAttributeChange(PROJECT_XPEER_SERVICE, value, ovalue);
        // Unlike the port arrays, this and the other object values are stored as given, not
        // copied.
        this.projectXPeerService = value;
    }

    public void setPvpPeerService (PvpPeerMarshaller value)
    {
        PvpPeerMarshaller ovalue = this.pvpPeerService;
        requestAttributeChange(PVP_PEER_SERVICE, value, ovalue);
        this.pvpPeerService = value;
    }

    public void setDconfigOid (int value)
    {
        int ovalue = this.dconfigOid;
        // The ints are boxed because the change request takes objects.
        requestAttributeChange(DCONFIG_OID, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.dconfigOid = value;
    }

    public void setInfo (NodeInfo value)
    {
        NodeInfo ovalue = this.info;
        requestAttributeChange(INFO, value, ovalue);
        this.info = value;
    }

    public void setStatus (NodeStatus value)
    {
        NodeStatus ovalue = this.status;
        requestAttributeChange(STATUS, value, ovalue);
        this.status = value;
    }

    public void setLastQueueTicket (int value)
    {
        int ovalue = this.lastQueueTicket;
        requestAttributeChange(LAST_QUEUE_TICKET, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.lastQueueTicket = value;
    }

    public void setLastTestGateId (int value)
    {
        int ovalue = this.lastTestGateId;
        requestAttributeChange(LAST_TEST_GATE_ID, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.lastTestGateId = value;
    }

    public void addToZoneInstances (ZoneInstanceInfo elem)
    {
        // Entries are keyed by their getKey, so a zone instance is found by the Long from
        // ZoneInstanceInfo.createZoneInstanceId.
        requestEntryAdd(ZONE_INSTANCES, zoneInstances, elem);
    }

    public void removeFromZoneInstances (Comparable<?> key)
    {
        // The key must be that combined Long, not the zone id or instance id alone.
        requestEntryRemove(ZONE_INSTANCES, zoneInstances, key);
    }

    public void updateZoneInstances (ZoneInstanceInfo elem)
    {
        // The entry replaced is the one with the given element's key.
        requestEntryUpdate(ZONE_INSTANCES, zoneInstances, elem);
    }

    public void addToParties (PartyInfo elem)
    {
        // Parties are keyed by their party oid, boxed to an Integer.
        requestEntryAdd(PARTIES, parties, elem);
    }

    public void removeFromParties (Comparable<?> key)
    {
        // The key must be the party oid as an Integer.
        requestEntryRemove(PARTIES, parties, key);
    }

    public void updateParties (PartyInfo elem)
    {
        // The entry replaced is the one with the given party's oid.
        requestEntryUpdate(PARTIES, parties, elem);
    }

    public void addToPlaces (PlaceSummary elem)
    {
        requestEntryAdd(PLACES, places, elem);
    }

    public void removeFromPlaces (Comparable<?> key)
    {
        requestEntryRemove(PLACES, places, key);
    }

    public void updatePlaces (PlaceSummary elem)
    {
        requestEntryUpdate(PLACES, places, elem);
    }
}
