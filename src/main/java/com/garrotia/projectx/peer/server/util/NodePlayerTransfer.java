package com.garrotia.projectx.peer.server.util;

import com.google.common.base.Function;
import com.samskivert.util.ResultListener;
import com.samskivert.util.Tuple;

import com.garrotia.presents.client.Client;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.peer.data.NodeObject;
import com.garrotia.presents.server.InvocationException;

import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.peer.data.ProjectXNodeObject;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.server.PlayerLocal;

/**
 * Moves a player to another node through that node's peer service: the subclass makes the
 * request there (passing this object as its listener) and, once the node accepts, the player's
 * client is switched to it. The node is named, or else the first peer that
 * {@link #shouldTransfer} accepts. The listener hears <code>false</code> (the player was not
 * placed on this node) once the switch is under way.
 */
public abstract class NodePlayerTransfer
    implements InvocationService.ConfirmListener
{
    /**
     * Creates a transfer to the first peer that {@link #shouldTransfer} accepts.
     */
    public NodePlayerTransfer (PlayerObject player, ResultListener<Boolean> listener)
    {
        // No node is named, so invoke takes the first peer that shouldTransfer accepts.
        this(player, null, listener);
    }

    /**
     * Creates a transfer to the named node.
     */
    public NodePlayerTransfer (
        PlayerObject player, String nodeName, ResultListener<Boolean> listener)
    {
        _player = player;
        _nodeName = nodeName;
        _listener = listener;
    }

    /**
     * Starts the transfer.
     *
     * @return false if no node was found to take the player (the listener is then not called).
     */
    public boolean invoke (ProjectXPeerManager peermgr)
    {
        _peermgr = peermgr;
        // A named node needs both its node object and a peer client. If either is missing, invoke
        // returns false and neither the listener nor the transfer state is touched.
        if (_nodeName != null) {
            ProjectXNodeObject nodeobj = peermgr.getNodeObject(_nodeName);
            Client client = peermgr.getPeerClient(_nodeName);
            if (nodeobj == null || client == null) {
                return false;
            }
            start(client, nodeobj);
            return true;
        }
        // Once a node is chosen, _nodeName is no longer null, so the check in apply turns down
        // every later node and at most one request is made.
        return peermgr.invokeOnNodes(new Function<Tuple<Client, NodeObject>, Boolean>() {
            public Boolean apply (Tuple<Client, NodeObject> node) {
                ProjectXNodeObject nodeobj = (ProjectXNodeObject)node.right;
                if (_nodeName != null || !shouldTransfer(nodeobj)) {
                    return false;
                }
                // This is set before start so that requestProcessed switches the player to this
                // node.
                _nodeName = nodeobj.nodeName;
                start(node.left, nodeobj);
                return true;
            }
        });
    }

    // from interface InvocationService.ConfirmListener
    public void requestProcessed ()
    {
        // The player's client is sent to the accepting node. The listener then hears false because
        // the player no longer stays on this node.
        _peermgr.forceServerSwitch(_player, _nodeName, _peermgr.getPeerPublicHostName(_nodeName));
        _listener.requestCompleted(false);
    }

    // from interface InvocationService.ConfirmListener
    public void requestFailed (String cause)
    {
        // This undoes the IN_PROGRESS state set in start, so a refused player is not left marked
        // as transferring.
        _player.getLocal(PlayerLocal.class).transferState = PlayerLocal.TransferState.NONE;
        handleFailure(cause);
    }

    /**
     * Whether the player should go to the given peer (when no node was named).
     */
    protected boolean shouldTransfer (ProjectXNodeObject nodeobj)
    {
        return true;
    }

    /**
     * Asks the node to take the player, with this object as the listener.
     */
    protected abstract void requestTransfer (
        Client client, ProjectXNodeObject nodeobj, PlayerObject player, Object[] locals);

    /**
     * Reports a refused transfer.
     */
    protected void handleFailure (String cause)
    {
        _listener.requestFailed(new InvocationException(cause));
    }

    /**
     * Marks the player as transferring before the request goes out, and sends its PlayerLocal as
     * the only local the node receives.
     */
    protected void start (Client client, ProjectXNodeObject nodeobj)
    {
        PlayerLocal local = _player.getLocal(PlayerLocal.class);
        local.transferState = PlayerLocal.TransferState.IN_PROGRESS;
        requestTransfer(client, nodeobj, _player, new Object[] { local });
    }

    protected PlayerObject _player;
    protected String _nodeName;
    protected ResultListener<Boolean> _listener;
    protected ProjectXPeerManager _peermgr;
}
