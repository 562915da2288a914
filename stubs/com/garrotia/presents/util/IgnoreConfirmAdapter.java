// Stand-in: reports a server-side result of any type to a confirm listener, ignoring the value.
package com.garrotia.presents.util;

import com.samskivert.util.ResultListener;

import com.garrotia.presents.client.InvocationService;

public class IgnoreConfirmAdapter<T> implements ResultListener<T>
{
    public IgnoreConfirmAdapter (InvocationService.ConfirmListener listener)
    {
        _listener = listener;
    }

    public void requestCompleted (T result)
    {
        _listener.requestProcessed();
    }

    public void requestFailed (Exception cause)
    {
        _listener.requestFailed(ResultAdapter.failureMessage(cause));
    }

    protected InvocationService.ConfirmListener _listener;
}
