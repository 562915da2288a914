// Stand-in for the manager of a server's peers in a cluster, written from this project's
// callers. Server nodes don't connect to each other over the network here: the manager
// publishes this node's object, runs node actions and requests on this node when they apply to
// it, grants locks locally and tracks the clients logged on to this node.
package com.garrotia.presents.peer.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.common.base.Function;
import com.google.inject.Inject;
import com.google.inject.Injector;

import com.samskivert.util.Lifecycle;
import com.samskivert.util.ResultListener;
import com.samskivert.util.Tuple;

import com.garrotia.io.ObjectInputStream;
import com.garrotia.io.ObjectOutputStream;
import com.garrotia.io.Streamable;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.net.DownstreamMessage;
import com.garrotia.presents.peer.data.ClientInfo;
import com.garrotia.presents.peer.data.NodeObject;
import com.garrotia.presents.server.ClientManager;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.presents.server.PresentsSession;

public abstract class PeerManager
    implements Lifecycle.ShutdownComponent, ClientManager.ClientObserver
{
    /** An action run on every node to which it applies. */
    public static abstract class NodeAction implements Streamable
    {
        public abstract boolean isApplicable (NodeObject nodeobj);

        protected abstract void execute ();
    }

    /** A request run on the nodes to which it applies, each reporting a result. */
    public static abstract class NodeRequest implements Streamable
    {
        public abstract boolean isApplicable (NodeObject nodeobj);

        protected abstract void execute (InvocationService.ResultListener listener);
    }

    /** Hears of locks this node lost. */
    public interface DroppedLockObserver
    {
        void droppedLock (NodeObject.Lock lock);
    }

    /** Counts of the peer traffic. */
    public static class Stats implements Cloneable
    {
        public long nodeActionsInvoked, peerMessagesSent;

        public void noteNodeActionInvoked (NodeAction action)
        {
            nodeActionsInvoked++;
        }

        public void notePeerMessageSent (DownstreamMessage msg)
        {
            peerMessagesSent++;
        }

        @Override
        public Stats clone ()
        {
            try {
                return (Stats)super.clone();
            } catch (CloneNotSupportedException cnse) {
                throw new AssertionError(cnse);
            }
        }
    }

    /** The results of a node request. */
    public static class NodeRequestsResultImpl<T>
        implements NodeRequestsListener.NodeRequestsResult<T>
    {
        public NodeRequestsResultImpl (Map<String, T> results, Map<String, ?> errors)
        {
            _results = results;
            _errors = new HashMap<String, String>();
            for (Map.Entry<String, ?> entry : errors.entrySet()) {
                _errors.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }

        public Map<String, T> getNodeResults ()
        {
            return _results;
        }

        public Map<String, String> getNodeErrors ()
        {
            return _errors;
        }

        protected Map<String, T> _results;
        protected Map<String, String> _errors;
    }

    public PeerManager (Lifecycle cycle)
    {
        cycle.addComponent(this);
    }

    /** Publishes this node's object under the given node name. */
    public void init (String nodeName, String sharedSecret, String hostName,
        String publicHostName, int port)
    {
        // This stub ignores sharedSecret, hostName and port and never connects to other nodes,
        // unlike the clustered manager, which uses them to reach its peers.
        _nodeName = nodeName;
        _publicHostName = publicHostName;
        _nodeobj = _omgr.registerObject(createNodeObject());
        _nodeobj.setNodeName(nodeName);
        _clmgr.addClientObserver(this);
        didInit();
    }

    public NodeObject getNodeObject ()
    {
        return _nodeobj;
    }

    public String getNodeName ()
    {
        return _nodeName;
    }

    public Stats getStats ()
    {
        return _stats.clone();
    }

    /** Runs the action on each node to which it applies (here only this node). */
    public void invokeNodeAction (NodeAction action)
    {
        if (_nodeobj == null || action.isApplicable(_nodeobj)) {
            executeLocally(action);
        }
    }

    /** Runs the action on the named node, if that is this node. */
    public void invokeNodeAction (String nodeName, NodeAction action)
    {
        if (nodeName == null || nodeName.equals(_nodeName)) {
            executeLocally(action);
        }
    }

    /** Runs the request on each node to which it applies and collects the results. */
    public <T> void invokeNodeRequest (NodeRequest request, final NodeRequestsListener<T> listener)
    {
        final Map<String, T> results = new HashMap<String, T>();
        final Map<String, String> errors = new HashMap<String, String>();
        // Only this node is asked, so the results hold at most one entry, under this node's name.
        if (_nodeobj != null && !request.isApplicable(_nodeobj)) {
            listener.requestsProcessed(new NodeRequestsResultImpl<T>(results, errors));
            return;
        }
        invokeRequest(null, flattenRequest(request), new InvocationService.ResultListener() {
            public void requestProcessed (Object result) {
                @SuppressWarnings("unchecked") T tresult = (T)result;
                results.put(_nodeName, tresult);
                listener.requestsProcessed(new NodeRequestsResultImpl<T>(results, errors));
            }
            public void requestFailed (String cause) {
                errors.put(_nodeName, cause);
                listener.requestsProcessed(new NodeRequestsResultImpl<T>(results, errors));
            }
        });
    }

    /** Runs the request on the named node, if that is this node. */
    public void invokeNodeRequest (String nodeName, NodeRequest request,
        InvocationService.ResultListener listener)
    {
        if (nodeName == null || nodeName.equals(_nodeName)) {
            invokeRequest(null, flattenRequest(request), listener);
        } else {
            listener.requestFailed("m.no_such_node");
        }
    }

    /** Runs a flattened request on this node, reporting to the listener. */
    public void invokeRequest (ClientObject caller, byte[] serializedRequest,
        InvocationService.ResultListener listener)
    {
        NodeRequest request;
        try {
            request = (NodeRequest)unflatten(serializedRequest);
        } catch (Exception e) {
            listener.requestFailed("m.internal_error");
            return;
        }
        _injector.injectMembers(request);
        request.execute(listener);
    }

    /** Runs a flattened action on this node. */
    public void invokeAction (ClientObject caller, byte[] serializedAction)
    {
        executeLocally((NodeAction)unflatten(serializedAction));
    }

    /** Flattens an action as it would be sent to a peer. */
    protected byte[] flattenAction (NodeAction action)
    {
        return flatten(action);
    }

    /** Flattens a request as it would be sent to a peer. */
    protected byte[] flattenRequest (NodeRequest request)
    {
        return flatten(request);
    }

    protected static byte[] flatten (Object object)
    {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream oout = new ObjectOutputStream(bout);
            oout.writeObject(object);
            oout.close();
            return bout.toByteArray();
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't flatten " + object, e);
        }
    }

    protected static Object unflatten (byte[] data)
    {
        try {
            return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't unflatten a peer message", e);
        }
    }

    /** Calls the function on each connected peer; returns whether any call returned true. */
    public boolean invokeOnNodes (Function<Tuple<Client, NodeObject>, Boolean> func)
    {
        boolean any = false;
        for (PeerNode peer : _peers.values()) {
            if (peer.nodeobj != null &&
                Boolean.TRUE.equals(func.apply(Tuple.newTuple(peer.getClient(), peer.nodeobj)))) {
                any = true;
            }
        }
        return any;
    }

    /** Returns the first non-null value the function finds on this node or a peer. */
    public <T> T lookupNodeDatum (Function<NodeObject, T> op)
    {
        T value = (_nodeobj == null) ? null : op.apply(_nodeobj);
        for (PeerNode peer : _peers.values()) {
            if (value == null && peer.nodeobj != null) {
                value = op.apply(peer.nodeobj);
            }
        }
        return value;
    }

    /** Finds the record of a client logged on to this node or a peer. */
    public ClientInfo locateClient (final com.garrotia.util.Name key)
    {
        return lookupNodeDatum(new Function<NodeObject, ClientInfo>() {
            public ClientInfo apply (NodeObject nodeobj) {
                return nodeobj.clients.get(key);
            }
        });
    }

    public Client getPeerClient (String nodeName)
    {
        PeerNode peer = _peers.get(nodeName);
        return (peer == null) ? null : peer.getClient();
    }

    public String getPeerPublicHostName (String nodeName)
    {
        return (nodeName == null || nodeName.equals(_nodeName)) ? _publicHostName : null;
    }

    /** Makes an object of the named node available here: an object of this node is itself. */
    public void proxyRemoteObject (String nodeName, int remoteOid, ResultListener<Integer> rl)
    {
        if (nodeName == null || nodeName.equals(_nodeName)) {
            rl.requestCompleted(remoteOid);
        } else {
            rl.requestFailed(new Exception("m.no_such_node"));
        }
    }

    public void unproxyRemoteObject (String nodeName, int remoteOid)
    {
    }

    /** Acquires a lock for this node; reports the name of the node that holds it. */
    public void acquireLock (NodeObject.Lock lock, ResultListener<String> listener)
    {
        // The lock is granted from this node's own table without asking any other node, so it
        // always goes to the first caller here.
        String holder = _locks.get(lock);
        if (holder == null) {
            _locks.put(lock, _nodeName);
            if (_nodeobj != null) {
                _nodeobj.addToLocks(lock);
            }
            holder = _nodeName;
        }
        listener.requestCompleted(holder);
    }

    /** Releases a lock held by this node; reports the node that held it. */
    public void releaseLock (NodeObject.Lock lock, ResultListener<String> listener)
    {
        String holder = _locks.remove(lock);
        if (holder != null && _nodeobj != null) {
            _nodeobj.removeFromLocks(lock.getKey());
        }
        listener.requestCompleted(holder);
    }

    /** Takes back a lock this node was releasing. */
    public void reacquireLock (NodeObject.Lock lock)
    {
        if (!_locks.containsKey(lock)) {
            _locks.put(lock, _nodeName);
            if (_nodeobj != null) {
                _nodeobj.addToLocks(lock);
            }
        }
    }

    public void addDroppedLockObserver (DroppedLockObserver observer)
    {
        _dropobs.add(observer);
    }

    public void removeDroppedLockObserver (DroppedLockObserver observer)
    {
        _dropobs.remove(observer);
    }

    public void clientSessionDidStart (PresentsSession session)
    {
        if (_nodeobj == null || ignoreClient(session)) {
            return;
        }
        ClientInfo info = createClientInfo();
        initClientInfo(session, info);
        _nodeobj.addToClients(info);
        clientLoggedOn(_nodeName, info);
    }

    public void clientSessionDidEnd (PresentsSession session)
    {
        if (_nodeobj == null || ignoreClient(session)) {
            return;
        }
        ClientInfo info = _nodeobj.clients.get(session.getAuthName());
        if (info != null) {
            _nodeobj.removeFromClients(info.getKey());
            clientLoggedOff(_nodeName, info);
        }
    }

    public void shutdown ()
    {
        if (_nodeobj != null) {
            _nodeobj.destroy();
        }
    }

    protected void executeLocally (NodeAction action)
    {
        _stats.noteNodeActionInvoked(action);
        _injector.injectMembers(action);
        action.execute();
    }

    protected void didInit ()
    {
    }

    protected NodeObject createNodeObject ()
    {
        return new NodeObject();
    }

    protected Class<? extends PeerNode> getPeerNodeClass ()
    {
        return PeerNode.class;
    }

    protected boolean ignoreClient (PresentsSession session)
    {
        return false;
    }

    protected ClientInfo createClientInfo ()
    {
        return new ClientInfo();
    }

    protected void initClientInfo (PresentsSession session, ClientInfo info)
    {
        info.username = session.getAuthName();
    }

    protected void connectedToPeer (PeerNode peer)
    {
    }

    protected void disconnectedFromPeer (PeerNode peer)
    {
    }

    protected void clientLoggedOn (String nodeName, ClientInfo clinfo)
    {
    }

    protected void clientLoggedOff (String nodeName, ClientInfo clinfo)
    {
    }

    protected String _nodeName, _publicHostName;
    protected NodeObject _nodeobj;
    protected Stats _stats = new Stats();
    protected Map<String, PeerNode> _peers = new HashMap<String, PeerNode>();
    protected Map<NodeObject.Lock, String> _locks = new HashMap<NodeObject.Lock, String>();
    protected List<DroppedLockObserver> _dropobs = new ArrayList<DroppedLockObserver>();

    @Inject protected Injector _injector;
    @Inject protected PresentsDObjectMgr _omgr;
    @Inject protected InvocationManager _invmgr;
    @Inject protected ClientManager _clmgr;
}
