// Short name callers use for the decoder of forced zone moves sent to the client.
package com.garrotia.whirled.zone.a;

import com.garrotia.presents.client.InvocationDecoder;
import com.garrotia.whirled.zone.client.ZoneReceiver;

public class a_2 extends InvocationDecoder
{
    /** The code of the receiver's notifications. */
    public static final String RECEIVER_CODE = "whirled.zone.forcedMove";

    public a_2 (ZoneReceiver receiver)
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
            ((ZoneReceiver)receiver).forcedMove((Integer)args[0], (Integer)args[1]);
        } else {
            super.dispatchNotification(methodId, args);
        }
    }
}
