// Stand-in for the service through which a client reports its body's state.
package com.garrotia.crowd.client;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;

public interface BodyService extends InvocationService<ClientObject>
{
    void setIdle (boolean idle);
}
