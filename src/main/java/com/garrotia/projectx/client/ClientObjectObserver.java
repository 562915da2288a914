/*
 * Observer callbacks for a client-object invocation service: status changes with an int code, and
 * failures with a cause.
 */
package com.garrotia.projectx.client;

import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;

public interface ClientObjectObserver extends com.garrotia.presents.client.InvocationService<ClientObject>
{
    void onStatusChanged (int status, D client);

    void onFailed (F cause);
}
