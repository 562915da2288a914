package com.garrotia.projectx.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.util.ChainedResultListener;
import com.samskivert.util.Lifecycle;
import com.samskivert.util.ResultListener;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.server.ClientManager;
import com.garrotia.presents.server.PresentsSession;
import com.garrotia.presents.server.ReportManager;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.util.Name;

/**
 * Manages client sessions, including transferred sessions and the logon queue.
 */
@Singleton
public class ProjectXClientManager extends ClientManager
{
    @Inject public ProjectXClientManager (ReportManager repmgr, Lifecycle cycle)
    {
        super(repmgr, cycle);
    }

    /**
     * Adds a new client session for the specified player, replacing any existing session for
     * that user, and starts it.
     */
    public void addClient (PlayerObject player, Object[] locals,
                           ResultListener<ProjectXSession> rl)
    {
        // we immediately replace any existing client for that user
        ProjectXSession osession = (ProjectXSession)getClient(player.username);
        if (osession != null) {
            Log.log.info("Closing out-of-date session for transfer.", "session", osession);
            // Only one session per username may exist, so the old one is ended before the new one
            // is registered.
            osession.endTransferSession();
        }

        // create and initialize the client session
        Log.log.info("Creating transfer session.", "who", player.who());
        final ProjectXSession session = _injector.getInstance(ProjectXSession.class);

        // register the session before starting it so that it can be found by username
        synchronized (_usermap) {
            // Registered before startSession so reactivateClient and getClient can find it by
            // username while it starts.
            _usermap.put(player.username, session);
        }

        // and let the caller know when we're done
        session.startSession(player, locals, new ChainedResultListener<Void, ProjectXSession>(rl) {
            public void requestCompleted (Void result) {
                // Hands the caller the session itself, since startSession reports only completion.
                _target.requestCompleted(session);
            }
        });
    }

    /**
     * Called if a new logon comes in for a user who may already have a session. If we have a
     * session for the specified username, it is told that it will be reactivated.
     *
     * @return a reference to the reactivated session or null if no matching session was found.
     */
    public ProjectXSession reactivateClient (Name username)
    {
        // Holds the user map lock so the lookup and the reactivation notice can't interleave with
        // addClient.
        synchronized (_usermap) {
            PresentsSession session = getClient(username);
            if (!(session instanceof ProjectXSession)) {
                // Sessions of another type get no reactivation, so authentication takes the normal
                // logon path.
                return null; // the vanilla logon path works fine in this case
            }
            ProjectXSession xsession = (ProjectXSession)session;
            xsession.willBeReactivated();
            return xsession;
        }
    }

    @Override // from ClientManager
    public void clientSessionDidStart (final PresentsSession session)
    {
        super.clientSessionDidStart(session);
        if (!(session instanceof ProjectXSession)) {
            return; // at this point, we don't care about other sessions
        }
        ProjectXSession xsession = (ProjectXSession)session;
        final PlayerObject player = (PlayerObject)session.getClientObject();

        // if this session has already been promoted or if we're not full, mark them promoted
        if (player.queuePosition == 0 || !_adminmgr.clusterAtCapacity() ||
            player.tokens.isInsiderPlus()) { // insiders can bypass the queue
            player.queuePosition = 0;
            _adminmgr.noteLogon();
            xsession.didLogon();

        // otherwise, make sure they still have a place in the queue
        } else {
            _adminmgr.noteQueueAddition();
            // Queued players need a fresh ticket; the result is dropped if they logged off
            // meanwhile.
            _peermgr.getQueueTicket(null, new InvocationService.ResultListener() {
                public void requestProcessed (Object result) {
                    if (!player.isActive()) {
                        // if they've already logged off, we don't care
                    } else {
                        player.queueTicket = (Integer)result;
                        // Passing 0 as the old ticket indicates no previous ticket is released.
                        _peermgr.queueTicketUpdated(0, player);
                    }
                }
                public void requestFailed (String cause) {
                    Log.log.warning("Failed to acquire queue ticket.",
                                    "who", player.who(), "cause", cause);
                }
            });
        }
    }

    @Override // from ClientManager
    protected void clientSessionDidEnd (PresentsSession session)
    {
        super.clientSessionDidEnd(session);
        if (!(session instanceof ProjectXSession)) {
            return; // at this point, we don't care about other sessions
        }
        ProjectXSession xsession = (ProjectXSession)session;
        PlayerObject player = (PlayerObject)session.getClientObject();

        // if they were in a queue, remove them and release their ticket
        if (player.queuePosition != 0) {
            _adminmgr.noteQueueRemoval(xsession.getSessionStamp(), true);
            // A zero ticket means none was acquired, so nothing is released.
            if (player.queueTicket != 0) {
                _peermgr.queueTicketUpdated(player.queueTicket, null);
            }
        } else {
            _adminmgr.noteLogoff(xsession.getLogonStamp());
        }
    }

    // our dependencies
    @Inject protected ProjectXPeerManager _peermgr;
    @Inject protected ProjectXAdminManager _adminmgr;
}
