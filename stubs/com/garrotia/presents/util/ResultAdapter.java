// Stand-in: reports a server-side result to a service's result listener.
package com.garrotia.presents.util;

import com.samskivert.util.ResultListener;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.server.InvocationException;

public class ResultAdapter<T> implements ResultListener<T>
{
    public ResultAdapter (InvocationService.ResultListener listener)
    {
        _listener = listener;
    }

    public void requestCompleted (T result)
    {
        _listener.requestProcessed(result);
    }

    public void requestFailed (Exception cause)
    {
        _listener.requestFailed(failureMessage(cause));
    }

    /** The message code of an invocation failure, or an internal error for anything else. */
    static String failureMessage (Exception cause)
    {
        return (cause instanceof InvocationException) ? cause.getMessage() : "m.internal_error";
    }

    protected InvocationService.ResultListener _listener;
}
