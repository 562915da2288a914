// Stand-in for the client's dispatcher of server notifications, written from this project's
// callers: it keeps the registered decoders by receiver code.
package com.garrotia.presents.client;

import java.util.HashMap;
import java.util.Map;

public class InvocationDirector
{
    public void registerReceiver (InvocationDecoder decoder)
    {
        _decoders.put(decoder.getReceiverCode(), decoder);
    }

    /** Hands a notification to the decoder registered for its code. */
    public void dispatchNotification (String receiverCode, int methodId, Object[] args)
    {
        InvocationDecoder decoder = _decoders.get(receiverCode);
        if (decoder != null) {
            decoder.dispatchNotification(methodId, args);
        }
    }

    protected Map<String, InvocationDecoder> _decoders = new HashMap<String, InvocationDecoder>();
}
