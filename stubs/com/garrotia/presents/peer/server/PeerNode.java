// Stand-in for this server's view of another node of the cluster, written from this project's
// callers. Nodes don't connect to each other over the network here, so a peer node is made
// only if the peer manager is told of one; it mirrors that node's object and hears its events.
package com.garrotia.presents.peer.server;

import com.garrotia.presents.client.Client;
import com.garrotia.presents.client.ClientAdapter;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.presents.dobj.Subscriber;
import com.garrotia.presents.peer.data.NodeObject;

public class PeerNode extends ClientAdapter
    implements Subscriber<NodeObject>
{
    /** Hears the events of the peer's node object. */
    protected class NodeObjectListener
        implements AttributeChangeListener, SetListener<DSet.Entry>
    {
        public void attributeChanged (AttributeChangedEvent event)
        {
        }

        public void entryAdded (EntryAddedEvent<DSet.Entry> event)
        {
        }

        public void entryUpdated (EntryUpdatedEvent<DSet.Entry> event)
        {
        }

        public void entryRemoved (EntryRemovedEvent<DSet.Entry> event)
        {
        }
    }

    /** The peer's node object, once it is known. */
    public NodeObject nodeobj;

    public void init (String nodeName, Client client)
    {
        _record = nodeName;
        _client = client;
    }

    public String getNodeName ()
    {
        return _record;
    }

    public Client getClient ()
    {
        return _client;
    }

    public void objectAvailable (NodeObject object)
    {
        nodeobj = object;
        _listener = createListener();
        nodeobj.addListener(_listener);
    }

    public void requestFailed (int oid, ObjectAccessException cause)
    {
        System.err.println("Failed to subscribe to peer's node object [node=" + _record +
            ", cause=" + cause + "].");
    }

    @Override
    public void clientDidLogoff (Client client)
    {
        if (nodeobj != null && _listener != null) {
            nodeobj.removeListener(_listener);
        }
        nodeobj = null;
    }

    protected NodeObjectListener createListener ()
    {
        return new NodeObjectListener();
    }

    /** The record of the peer: here, its node name. */
    protected String _record;
    protected Client _client;
    protected NodeObjectListener _listener;
}
