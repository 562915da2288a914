package com.garrotia.projectx.server;

import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationSender;

public class ServerSwitchSender extends InvocationSender
{
    /**
     * The arguments are sent positionally, so their order must match the client receiver's method.
     */
    public static void forcedServerSwitch (ClientObject target, String arg1, int[] arg2, int[] arg3)
    {
        // receiver code and method id of the client-side forced server switch notification
        sendNotification(
            target,
            "752177d413f28e3cd1e22609e79f3604",
            1, new Object[] { arg1, arg2, arg3 }
        );
    }
}
