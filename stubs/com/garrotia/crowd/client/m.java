// Short name callers use for the receiver of the server's forced moves to a place: au is the
// short name of its forcedMove.
package com.garrotia.crowd.client;

import com.garrotia.presents.client.InvocationReceiver;

public interface m extends InvocationReceiver
{
    void au (int placeId);
}
