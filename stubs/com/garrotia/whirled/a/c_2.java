// Short name callers use for the decoder of forced place moves sent to the client.
package com.garrotia.whirled.a;

import com.garrotia.crowd.client.m;
import com.garrotia.presents.client.InvocationDecoder;

public class c_2 extends InvocationDecoder
{
    /** The code of the receiver's notifications. */
    public static final String RECEIVER_CODE = "whirled.forcedMove";

    public c_2 (m receiver)
    {
        this.receiver = receiver;
    }

    public String getReceiverCode ()
    {
        return RECEIVER_CODE;
    }

    @Override
    public void dispatchNotification (int methodId, Object[] args)
    {
        if (methodId == 1) {
            ((m)receiver).au((Integer)args[0]);
        } else {
            super.dispatchNotification(methodId, args);
        }
    }
}
