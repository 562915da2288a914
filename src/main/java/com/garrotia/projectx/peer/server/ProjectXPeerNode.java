/*
 * Mirrors a remote peer's node object into local server state. When the peer's object arrives,
 * objectAvailable copies its counters, parties, places and admin info into the local managers, and
 * the listener from createListener keeps them in step as attributes and set entries change. Config
 * changes published in a DConfigObject reach the local DConfigManager through a DConfigUpdater
 * subscribed to the oid held in the node object's dconfigOid. On logoff the same parties and
 * places are withdrawn and the node is dropped from the admin manager, while zone instances the
 * peer reports are checked against local ones so a duplicate can be shut down.
 */
package com.garrotia.projectx.peer.server;

import com.google.inject.Inject;
import com.garrotia.config.dist.data.ConfigEntry;
import com.garrotia.config.dist.data.ConfigKey;
import com.garrotia.config.dist.data.DConfigObject;
import com.garrotia.config.dist.server.DConfigManager;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.presents.dobj.Subscriber;
import com.garrotia.presents.peer.data.ClientInfo;
import com.garrotia.presents.peer.data.NodeObject;
import com.garrotia.presents.peer.server.PeerNode;
import com.garrotia.presents.peer.util.PeerUtil;
import com.garrotia.projectx.admin.data.NodeInfo;
import com.garrotia.projectx.admin.data.NodeStatus;
import com.garrotia.projectx.admin.data.PlaceBrowserObject;
import com.garrotia.projectx.admin.data.PlaceSummary;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.peer.Log;
import com.garrotia.projectx.peer.data.PartyInfo;
import com.garrotia.projectx.peer.data.ProjectXNodeObject;
import com.garrotia.projectx.peer.data.ZoneInstanceInfo;
import com.garrotia.projectx.server.InstancedZoneManager;
import com.garrotia.projectx.server.ProjectXSceneRegistry;
import com.garrotia.projectx.server.ProjectXZoneRegistry;
import com.garrotia.projectx.server.ServerConfig;

import java.util.Collections;

/**
 * Extends the peer node with project x-specific services.
 */
public class ProjectXPeerNode extends PeerNode
{
    /** A proxy for invoking our services on the peer node. */
    public ProjectXPeerProvider projectXPeerProvider;

    /**
     * Supplies the local node object that the mirror methods update, and receives party and client
     * changes keyed by this peer's node name.
     */
    @Inject protected ProjectXPeerManager _peermgr;
    /**
     * Tracks node info and status and owns the PlaceBrowserObject that this peer's places are
     * added to and removed from.
     */
    @Inject protected ProjectXAdminManager _adminmgr;
    @Inject protected ProjectXZoneRegistry _zonereg;
    @Inject protected DConfigManager _dcfgmgr;

    @Override // documentation inherited
    public void objectAvailable (NodeObject object)
    {
        super.objectAvailable(object);
        // The cast assumes the peer publishes a ProjectXNodeObject; any other node object type
        // throws ClassCastException here.
        ProjectXNodeObject xnodeobj = (ProjectXNodeObject)object;

        // create a provider proxy object
        projectXPeerProvider = PeerUtil.createProviderProxy(
            ProjectXPeerProvider.class, xnodeobj.projectXPeerService, _client);

        // ensure that our shared state is consistent
        mirrorLastQueueTicket(xnodeobj.lastQueueTicket);
        // Both counters are merged rather than copied: the ticket keeps the larger value and the
        // test gate id the smaller, so a peer joining late cannot move either one the other way.
        mirrorLastTestGateId(xnodeobj.lastTestGateId);

        // add the node to the manager
        _adminmgr.nodeAdded(xnodeobj.info, xnodeobj.status);

        // start listening for DConfigObject events
        new DConfigUpdater().init();

        // add all of the shared parties and places
        String nodeName = getNodeName();
        PlaceBrowserObject pbobj = _adminmgr.getPlaceBrowserObject();
        // Groups every party and place change into one commit on the place browser object; the
        // finally block commits even if an add throws part way.
        pbobj.startTransaction();
        try {
            for (PartyInfo info : xnodeobj.parties) {
                _peermgr.partyAdded(nodeName, info);
            }
            for (PlaceSummary summary : xnodeobj.places) {
                pbobj.addToPlaces(summary);
            }
        } finally {
            pbobj.commitTransaction();
        }

        // check the peer's zone instances against our local ones
        for (ZoneInstanceInfo zoneInstance : xnodeobj.zoneInstances) {
            // Zone instances the peer already holds at connect time get the same check that
            // entryAdded applies to instances added later.
            maybeShutdownLocalInstance(zoneInstance);
        }
    }

    @Override // documentation inherited
    public void clientDidLogoff (Client client)
    {
        String nodeName = getNodeName();

        // clean up all of the shared parties and places
        ProjectXNodeObject xnodeobj = (ProjectXNodeObject)nodeobj;
        // With no node object only a warning is logged and party and place cleanup is skipped, but
        // the base logoff and the admin removal below still run.
        if (xnodeobj != null) {
            PlaceBrowserObject pbobj = _adminmgr.getPlaceBrowserObject();
            pbobj.startTransaction();
            try {
                for (PartyInfo info : xnodeobj.parties) {
                    _peermgr.partyRemoved(nodeName, info);
                }
                for (PlaceSummary summary : xnodeobj.places) {
                    pbobj.removeFromPlaces(summary.getKey());
                }
            } finally {
                pbobj.commitTransaction();
            }

        } else {
            Log.log.warning("No node object found during logoff",
                "nodeName", nodeName);
        }

        // Cleanup runs before the base logoff; nodeRemoved and clearing the proxy come after it.
        super.clientDidLogoff(client);

        // remove our node from the manager
        _adminmgr.nodeRemoved(getNodeName());

        // clear our peer provider proxy
        projectXPeerProvider = null;
    }

    @Override // documentation inherited
    protected NodeObjectListener createListener ()
    {
        return new ProjectXNodeObjectListener();
    }

    /**
     * Listener for our node object events.
     */
    protected class ProjectXNodeObjectListener extends NodeObjectListener
    {
        @Override // documentation inherited
        public void attributeChanged (AttributeChangedEvent event)
        {
            // Each handler calls super first so base-class handling still runs, then dispatches on
            // the field or set name; names not listed get no extra handling here.
            super.attributeChanged(event);

            String name = event.getName();
            if (name.equals("info")) {
                _adminmgr.nodeInfoUpdated((NodeInfo)event.getValue());
            } else if (name.equals("status")) {
                _adminmgr.nodeStatusUpdated((NodeStatus)event.getValue());
            } else if (name.equals("lastQueueTicket")) {
                // Attribute changes go through the same mirror methods as the initial sync, so the
                // local counters only move in their set direction.
                mirrorLastQueueTicket(event.getIntValue());
            } else if (name.equals("lastTestGateId")) {
                mirrorLastTestGateId(event.getIntValue());
            }
        }

        @Override // documentation inherited
        public void entryAdded (EntryAddedEvent<DSet.Entry> event)
        {
            super.entryAdded(event);

            String name = event.getName();
            if (name.equals("parties")) {
                _peermgr.partyAdded(getNodeName(), (PartyInfo)event.getEntry());
            } else if (name.equals("places")) {
                _adminmgr.getPlaceBrowserObject().addToPlaces(
                    (PlaceSummary)event.getEntry());
            } else if (name.equals("zoneInstances")) {
                // The zoneInstances set is only acted on when an entry is added; its updates and
                // removals are ignored here.
                maybeShutdownLocalInstance(
                    (ZoneInstanceInfo)event.getEntry());
            }
        }

        @Override // documentation inherited
        public void entryUpdated (EntryUpdatedEvent<DSet.Entry> event)
        {
            super.entryUpdated(event);

            String name = event.getName();
            // Client changes are handled only on update, passing both the old and new entry so the
            // peer manager can compare them.
            if (name.equals("clients")) {
                _peermgr.clientUpdated(
                    getNodeName(), (ClientInfo)event.getOldEntry(),
                    (ClientInfo)event.getEntry());
            } else if (name.equals("parties")) {
                _peermgr.partyUpdated(
                    getNodeName(), (PartyInfo)event.getOldEntry(),
                    (PartyInfo)event.getEntry());
            } else if (name.equals("places")) {
                _adminmgr.getPlaceBrowserObject().updatePlaces(
                    (PlaceSummary)event.getEntry());
            }
        }

        @Override // documentation inherited
        public void entryRemoved (EntryRemovedEvent<DSet.Entry> event)
        {
            super.entryRemoved(event);

            String name = event.getName();
            if (name.equals("parties")) {
                _peermgr.partyRemoved(getNodeName(),
                    (PartyInfo)event.getOldEntry());
            } else if (name.equals("places")) {
                // Removal uses the event key, matching the summary.getKey() used when the whole
                // node logs off.
                _adminmgr.getPlaceBrowserObject().removeFromPlaces(
                    event.getKey());
            }
        }
    }

    /**
     * Mirrors the latest ticket number we've seen from the queue.
     */
    protected void mirrorLastQueueTicket (int value)
    {
        ProjectXNodeObject xnodeobj =
            (ProjectXNodeObject)_peermgr.getNodeObject();
        // Only raises the local value. For example, local 10 and peer 12 gives 12; peer 7 leaves
        // 10.
        if (value > xnodeobj.lastQueueTicket) {
            xnodeobj.setLastQueueTicket(value);
        }
    }

    /**
     * Mirrors the latest test gate id that we've seen.
     */
    protected void mirrorLastTestGateId (int value)
    {
        ProjectXNodeObject xnodeobj =
            (ProjectXNodeObject)_peermgr.getNodeObject();
        // Keeps the smallest value seen. For example, local 10 and peer 7 gives 7; peer 12 leaves
        // 10.
        if (value < xnodeobj.lastTestGateId) {
            xnodeobj.setLastTestGateId(value);
        }
    }

    /**
     * Compares the supplied zone instance against those running locally and
     * shuts down any redundant local instances.
     */
    protected void maybeShutdownLocalInstance (ZoneInstanceInfo zoneInstance)
    {
        // look for a local instance with the same id
        int zoneId = zoneInstance.getZoneId();
		ProjectXSceneRegistry.Instance instance =
            _zonereg.getInstance(zoneId, zoneInstance.getInstanceId());
        // No local instance with the same zone and instance id means there is nothing to shut
        // down.
        if (instance == null) {
            return;
        }

        // only shut down our instance if our node name sorts after the
        // peer's
        if (getNodeName().compareTo(ServerConfig.getServerNode()) >= 0) {
            return;
        }

        // Reached only when getNodeName() sorts strictly before ServerConfig.getServerNode(): for
        // names "node1" and "node2", "node1".compareTo("node2") is negative, so the instance held
        // in _zonereg is shut down; equal names keep it. The cast assumes the zone's manager is an
        // InstancedZoneManager.
        InstancedZoneManager izmgr = (InstancedZoneManager)
            _zonereg.getZoneManager(zoneId);
        izmgr.shutdownRedundantInstance(instance);
    }

    /**
	 * Updates the global {@link DConfigManager} according to the
	 * configuration changes published in {@link DConfigObject}.
     */
    protected class DConfigUpdater
        implements Subscriber<DConfigObject>, SetListener
    {
        public void init ()
        {
            // Reads dconfigOid from nodeobj, so init must be called once the node object is
            // available, as objectAvailable does.
            int oid = ((ProjectXNodeObject)nodeobj).dconfigOid;
            _client.getDObjectManager().subscribeToObject(oid, this);
        }

        // from interface Subscriber
        public void objectAvailable (DConfigObject object)
        {
            // Applies the object's full added, updated and removed sets in one call before
            // listening, so later per-entry events build on that snapshot.
            _dcfgmgr.updateConfigs(
                0, object.added, object.updated, object.removed);

            // The listener is attached only after the initial sets are applied, so entries are not
            // handled twice while the snapshot is being loaded.
            object.addListener(this);
        }

        // from interface Subscriber
        public void requestFailed (int oid, ObjectAccessException cause)
        {
            Log.log.warning("Failed to subscribe to dconfig object.",
                "record", _record, cause);
        }

        // from interface SetListener
        public void entryAdded (EntryAddedEvent event)
        {
            // discard local node updates
            if (((DConfigObject.ClientEntryAddedEvent)event).getClientOid() == 0) {
                // The cast assumes every set event on this object is a ClientEntryAddedEvent
                // carrying a client oid; any other event type throws ClassCastException.
                return;
            }

            String name = event.getName();
            // Each entry becomes a single-element set in the argument slot that matches its set:
            // "added" goes first, "updated" second and a key from "removed" third, with the other
            // two slots left empty.
            if (name.equals("added")) {
                _dcfgmgr.updateConfigs(
                    0, Collections.singleton((ConfigEntry)event.getEntry()),
                    Collections.<ConfigEntry>emptySet(),
					Collections.<ConfigKey>emptySet());
            } else if (name.equals("updated")) {
                _dcfgmgr.updateConfigs(
                    0, Collections.<ConfigEntry>emptySet(),
                    Collections.singleton((ConfigEntry)event.getEntry()),
					Collections.<ConfigKey>emptySet());
            } else if (name.equals("removed")) {
                _dcfgmgr.updateConfigs(
                    0, Collections.<ConfigEntry>emptySet(),
                    Collections.<ConfigEntry>emptySet(),
                    Collections.singleton((ConfigKey)event.getEntry()));
            }
        }

        // from interface SetListener
        public void entryUpdated (EntryUpdatedEvent event)
        {
            // discard local node updates
            if (((DConfigObject.ClientEntryUpdatedEvent)event).getClientOid() == 0) {
                return;
            }

            String name = event.getName();
            // An entry replaced within "added" or "updated" is re-sent as an addition or update;
            // changes within "removed" are not forwarded.
            if (name.equals("added")) {
                _dcfgmgr.updateConfigs(
                    0, Collections.singleton((ConfigEntry)event.getEntry()),
                    Collections.<ConfigEntry>emptySet(),
                    Collections.<ConfigKey>emptySet());
            } else if (name.equals("updated")) {
                _dcfgmgr.updateConfigs(
                    0, Collections.<ConfigEntry>emptySet(),
                    Collections.singleton((ConfigEntry)event.getEntry()),
                    Collections.<ConfigKey>emptySet());
            }
        }

        // from interface SetListener
        public void entryRemoved (EntryRemovedEvent event)
        {
            // discard local node updates
            if (((DConfigObject.ClientEntryRemovedEvent)event).getClientOid() == 0) {
                return;
            }

            String name = event.getName();
            // Dropping an entry from "added" or "updated" is forwarded as a removal of its key,
            // while removals from the "removed" set itself are ignored.
            if (name.equals("added") || name.equals("updated")) {
                _dcfgmgr.updateConfigs(
                    0, Collections.<ConfigEntry>emptySet(),
                    Collections.<ConfigEntry>emptySet(),
                    Collections.singleton((ConfigKey)event.getKey()));
            }
        }
    }
}
