package com.garrotia.projectx.server;

import com.google.inject.Singleton;
import com.samskivert.util.AuditLogger;

import com.garrotia.underwire.server.SupportManager;
import com.garrotia.util.Name;

import com.garrotia.projectx.data.PlayerObject;

/**
 * The game's support manager: keeps a support log of account events that support staff may need
 * to look up, such as knight deletions.
 */
@Singleton
public class ProjectXSupportManager extends SupportManager
{
    /**
     * Notes in the support log that the player deleted one of their knights.
     */
    public void logKnightDeletion (PlayerObject plobj, Name knight)
    {
        _supportLog.log("knight_deleted account=" + plobj.username + ", playerId=" +
            plobj.playerId + ", knight=" + knight);
    }

    /** The support log. */
    protected static AuditLogger _supportLog = ProjectXServer.createAuditLogger("support");
}
