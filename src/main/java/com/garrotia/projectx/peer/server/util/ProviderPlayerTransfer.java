package com.garrotia.projectx.peer.server.util;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.server.InvocationException;

import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.peer.server.ProjectXPeerProvider;
import com.garrotia.projectx.server.PlayerLocal;
import com.garrotia.projectx.server.ServerConfig;

/**
 * Moves a player to the named node through its peer provider (this node's own provider if it is
 * this node): the subclass makes the request, passing this object as its listener, and once the
 * node accepts, the player's client is switched to it (unless it is this node).
 */
public abstract class ProviderPlayerTransfer
    implements InvocationService.ConfirmListener
{
    public ProviderPlayerTransfer (
        PlayerObject player, String nodeName, InvocationService.ConfirmListener listener)
    {
        _player = player;
        _nodeName = nodeName;
        _listener = listener;
    }

    /**
     * Starts the transfer; failures are reported to the listener.
     */
    public void invoke (ProjectXPeerManager peermgr)
    {
        _peermgr = peermgr;
        // A null name or this server's own node counts as local. Local transfers leave the
        // transfer state alone, send no locals and switch no client.
        boolean local = isLocal();
        PlayerLocal plocal = _player.getLocal(PlayerLocal.class);
        try {
            // If this throws, the state has not yet been set. requestFailed still sets it to NONE,
            // even for a local transfer.
            ProjectXPeerProvider provider = peermgr.requireProjectXPeerProvider(_nodeName);
            if (!local) {
                plocal.transferState = PlayerLocal.TransferState.IN_PROGRESS;
            }
            requestTransfer(provider, _player, local ? null : new Object[] { plocal });
        } catch (InvocationException ie) {
            requestFailed(ie.getMessage());
        }
    }

    // from interface InvocationService.ConfirmListener
    public void requestProcessed ()
    {
        // Only a remote node needs the client switched. A local transfer is reported as processed
        // straight away.
        if (!isLocal()) {
            _peermgr.forceServerSwitch(
                _player, _nodeName, _peermgr.getPeerPublicHostName(_nodeName));
        }
        _listener.requestProcessed();
    }

    // from interface InvocationService.ConfirmListener
    public void requestFailed (String cause)
    {
        _player.getLocal(PlayerLocal.class).transferState = PlayerLocal.TransferState.NONE;
        _listener.requestFailed(cause);
    }

    /**
     * Asks the node's provider to take the player, with this object as the listener. The
     * locals are null when the node is this one.
     */
    protected abstract void requestTransfer (
        ProjectXPeerProvider provider, PlayerObject player, Object[] locals)
        throws InvocationException;

    /**
     * True for a null name or for a name equal to ServerConfig.getServerNode().
     */
    protected boolean isLocal ()
    {
        return _nodeName == null || _nodeName.equals(ServerConfig.getServerNode());
    }

    protected PlayerObject _player;
    protected String _nodeName;
    protected InvocationService.ConfirmListener _listener;
    protected ProjectXPeerManager _peermgr;
}
