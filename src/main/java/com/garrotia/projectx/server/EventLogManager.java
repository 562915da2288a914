/*
 * Registers itself with the invocation manager in the "presents" group to handle event-log
 * requests from clients. One request records a getdown progress event with the reported percent
 * and remaining time. The other marks the caller's PlayerLocal as sent to billing.
 */
package com.garrotia.projectx.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.projectx.data.EventLogMarshaller;
import com.garrotia.projectx.data.ProjectXCodes;

/**
 * Handles requests from the client and performs requested operations.
 */
@Singleton
public class EventLogManager
    implements EventLogProvider, ProjectXCodes
{
    @Inject public EventLogManager (InvocationManager invmgr)
    {
        // register ourselves as a provider
        invmgr.registerProvider(this, EventLogMarshaller.class, "presents");
    }

    // from interface EventLogProvider
    public void postTutorialGetdownStatus (ClientObject caller, int percent, long remaining)
    {
        // Both values are passed on exactly as the client sent them.
        _evlog.log(new ProjectXEvent.GetdownProgress(percent, remaining));
    }

    // from interface EventLogProvider
    public void sentToBilling (ClientObject caller)
    {
        // Requires the caller to carry a PlayerLocal.
        caller.getLocal(PlayerLocal.class).sentToBilling = true;
    }

    @Inject protected ProjectXEventLogger _evlog;
}
