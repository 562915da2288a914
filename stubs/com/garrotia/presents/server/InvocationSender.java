// Stand-in for the base of the project's invocation senders (server to client notifications).
// No client is connected over a network here, so what is sent reaches no one.
package com.garrotia.presents.server;

import com.garrotia.presents.data.ClientObject;

public class InvocationSender
{
    protected static void sendNotification (ClientObject target, String code, int methodId,
        Object[] args)
    {
    }
}
