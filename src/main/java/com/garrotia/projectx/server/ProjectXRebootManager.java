/*
 * Spreads a reboot to the peer nodes by sending a ScheduleRebootAction through the peer manager.
 * On each node, the action sets the server exit status and stores the message in that node's
 * _customRebootMessage. It then schedules the reboot delay minutes from the node's current time.
 * getCustomRebootMessage reads the stored message back, and broadcast sends reboot notices out as
 * chat. The remaining overrides return fixed values to RebootManager: -1, 0 and false.
 */
package com.garrotia.projectx.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garrotia.crowd.chat.server.ChatProvider;
import com.garrotia.presents.dobj.RootDObjectManager;
import com.garrotia.presents.peer.data.NodeObject;
import com.garrotia.presents.peer.server.PeerManager;
import com.garrotia.presents.server.RebootManager;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.util.MessageBundle;

/**
 * Extends the reboot manager to schedule reboots across all peer nodes.
 */
@Singleton
public class ProjectXRebootManager extends RebootManager
    implements ProjectXCodes
{
    public static class ScheduleRebootAction extends PeerManager.NodeAction
    {
        public ScheduleRebootAction (String initiator, int delay, String message,
                                     boolean shutdown)
        {
            _initiator = initiator;
            _delay = delay;
            _message = message;
            _shutdown = shutdown;
        }

        /**
         * Leaves every field at its default; only the four data fields are meant to travel with
         * the action, since the injected managers are transient.
         */
        public ScheduleRebootAction ()
        {
            super();
        }

        @Override
        public boolean isApplicable (NodeObject nodeobj)
        {
            return true;
        }

        @Override
        protected void execute ()
        {
            // The exit status is set before the reboot is scheduled, so it is already in place
            // whenever the reboot fires; shutdown gives 1 and otherwise 0.
            _server.setExitStatus(_shutdown ? 1 : 0);
            // Written straight into the manager's field and returned by getCustomRebootMessage; a
            // null message replaces any earlier custom text.
            _rebootmgr._customRebootMessage = _message;
            // The delay is in minutes: 5 gives now plus 300000 ms. The long literals make the
            // product long, so large delays cannot overflow int.
            _rebootmgr.scheduleReboot(System.currentTimeMillis() + (_delay * 60L * 1000L),
                _initiator);
        }

        protected transient @Inject ProjectXServer _server;
        protected transient @Inject ProjectXRebootManager _rebootmgr;

        public String _initiator;
        public int _delay;
        protected String _message;
        protected boolean _shutdown;
    }

    @Inject public ProjectXRebootManager (ProjectXServer server, RootDObjectManager omgr)
    {
        super(server, omgr);
    }

    public void scheduleReboot (PlayerObject plobj, int delay, String msg, boolean shutdown)
    {
        // A null player gives a null initiator, otherwise plobj.knight as a string. A non-null
        // message goes through MessageBundle.taint so it is shown as written rather than looked up
        // as a translation key.
        _peermgr.invokeNodeAction(new ScheduleRebootAction(plobj == null ? null :
                                                   plobj.knight.toString(), delay,
                                                   msg == null ? null : MessageBundle.taint(msg),
                                                   shutdown));
    }

    @Override // from RebootManager
    protected void broadcast (String message)
    {
        // Reboot notices go out as a chat broadcast with a null first argument and the "projectx"
        // bundle.
        _chatprov.broadcast(null, "projectx", message, true, false);
    }

    @Override // from RebootManager
    protected String getCustomRebootMessage ()
    {
        return _customRebootMessage;
    }

    @Override // from RebootManager
    protected int getDayFrequency ()
    {
        return -1;
    }

    @Override // from RebootManager
    protected int getRebootHour ()
    {
        return 0;
    }

    @Override // from RebootManager
    protected boolean getSkipWeekends ()
    {
        return false;
    }

    @Inject ProjectXPeerManager _peermgr;
    @Inject protected ChatProvider _chatprov;
    /**
     * Written by ScheduleRebootAction.execute on this node and read by getCustomRebootMessage; it
     * stays null until a reboot is scheduled with a message.
     */
    protected String _customRebootMessage;
}
