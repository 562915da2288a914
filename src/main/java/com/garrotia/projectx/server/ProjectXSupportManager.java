package com.garrotia.projectx.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.util.AuditLogger;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.underwire.server.SupportManager;
import com.garrotia.util.Name;

import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXSupportMarshaller;

/**
 * The game's support manager: keeps a support log of account events that support staff may need
 * to look up, such as knight deletions and player complaints.
 */
@Singleton
public class ProjectXSupportManager extends SupportManager
    implements ProjectXSupportProvider
{
    /**
     * Registered under the "presents" group, so the support service is reachable through it.
     */
    @Inject public ProjectXSupportManager (InvocationManager invmgr)
    {
        // register ourselves as the provider of the support service
        invmgr.registerProvider(this, ProjectXSupportMarshaller.class, "presents");
    }

    /**
     * Notes in the support log that the player deleted one of their knights.
     */
    public void logKnightDeletion (PlayerObject plobj, Name knight)
    {
        // Only knight names reach this log, never item or message text.
        _supportLog.log("knight_deleted account=" + plobj.username + ", playerId=" +
            plobj.playerId + ", knight=" + knight);
    }

    // from interface ProjectXSupportProvider
    public void registerComplaint (ClientObject caller, Name who, String message, long mailId,
                                   InvocationService.ConfirmListener cl)
    {
        // Complaints about mail have no giftbox, so the line logs giftboxId=0.
        complain(caller, who, message, mailId, 0L, cl);
    }

    // from interface ProjectXSupportProvider
    public void complain (ClientObject caller, Name who, String message, long emailId,
                          long giftboxId, InvocationService.ConfirmListener cl)
    {
        // A caller that isn't a PlayerObject throws ClassCastException here, before anything is
        // logged.
        PlayerObject plobj = (PlayerObject)caller;
        _supportLog.log("complaint account=" + plobj.username + ", playerId=" + plobj.playerId +
            ", knight=" + plobj.knight + ", accused=" + who + ", emailId=" + emailId +
            ", giftboxId=" + giftboxId + ", message=" + message);
        // Confirmed only after the log line is written. No shown path reports a failure.
        cl.requestProcessed();
    }

    /** The support log. */
    protected static AuditLogger _supportLog = ProjectXServer.createAuditLogger("support");
}
