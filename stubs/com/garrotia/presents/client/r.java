// Short name callers use for the client's object manager (see ClientDObjectMgr).
package com.garrotia.presents.client;

import com.samskivert.util.RunQueue;

public class r extends ClientDObjectMgr
{
    public r (RunQueue queue)
    {
        super(queue);
    }
}
