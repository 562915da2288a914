/*
 * Invocation-service callbacks that report progress as a percent with an estimate, and request a
 * refresh.
 */
package com.garrotia.projectx.client;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;

public interface SessionListener
    extends InvocationService<ClientObject>
{
    /**
     * Update the progress.
     */
    public void setProgress (int percent, long estimate);

    public void refresh();
}
