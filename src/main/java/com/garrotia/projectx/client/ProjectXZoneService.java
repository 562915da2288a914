package com.garrotia.projectx.client;

import com.garrotia.presents.client.InvocationService;

/**
 * Provides access to server-side zone services.
 */
public interface ProjectXZoneService extends InvocationService
{
    /**
     * Retrieves summaries of the instances in the player's current zone.
     * The result will be a List<ZoneInstanceSummary>.
     */
    public void getInstanceSummaries (ResultListener rl);

    /**
     * Moves to the instance with the specified id.
     */
    public void moveToInstance (int instanceId, ConfirmListener cl);
}
