package com.garrotia.projectx.client;

import com.garrotia.presents.client.InvocationService;

/**
 * These are invocation calls the client makes to report events for logging.
 */
public interface EventLogService extends InvocationService
{
    /*
     * Reports a status of the tutorial getdown client along with the time it took to reach
     * that status.
     */
    void postTutorialGetdownStatus (int status, long timeToStatus);
    
    void sentToBilling ();
}
