// Stand-in: reports a server-side result to a service's confirm listener.
package com.garrotia.presents.util;

import com.samskivert.util.ResultListener;

import com.garrotia.presents.client.InvocationService;

public class ConfirmAdapter implements ResultListener<Void>
{
    public ConfirmAdapter (InvocationService.ConfirmListener listener)
    {
        _listener = listener;
    }

    public void requestCompleted (Void result)
    {
        _listener.requestProcessed();
    }

    public void requestFailed (Exception cause)
    {
        _listener.requestFailed(ResultAdapter.failureMessage(cause));
    }

    protected InvocationService.ConfirmListener _listener;
}
