// Stand-in for an invoker unit that does database work for an invocation request, written from
// this project's callers: invokePersistent runs on the invoker thread; success or failure is
// reported on the event thread.
package com.garrotia.presents.util;

import com.samskivert.util.Invoker;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.server.InvocationException;

public abstract class PersistingUnit extends Invoker.Unit
{
    public PersistingUnit (InvocationService.InvocationListener listener)
    {
        this("PersistingUnit", listener);
    }

    public PersistingUnit (String name, InvocationService.InvocationListener listener,
        Object... logArgs)
    {
        super(name);
        _listener = listener;
        _logArgs = logArgs;
    }

    /** Does the database work; runs on the invoker thread. */
    public abstract void invokePersistent ()
        throws Exception;

    /** Reports success; by default to a confirm or result listener. */
    public void handleSuccess ()
    {
        if (_listener instanceof InvocationService.ConfirmListener) {
            ((InvocationService.ConfirmListener)_listener).requestProcessed();
        } else if (_listener instanceof InvocationService.ResultListener) {
            ((InvocationService.ResultListener)_listener).requestProcessed(_result);
        }
    }

    /** Reports failure to the listener. */
    public void handleFailure (Exception error)
    {
        if (!(error instanceof InvocationException)) {
            StringBuilder buf = new StringBuilder(_name).append(" failed");
            for (int ii = 0; ii + 1 < _logArgs.length; ii += 2) {
                buf.append(ii == 0 ? " [" : ", ").append(_logArgs[ii]).append("=")
                    .append(_logArgs[ii + 1]);
            }
            System.err.println(buf.append(_logArgs.length > 1 ? "]" : "").append(": ").append(error));
            error.printStackTrace();
        }
        if (_listener != null) {
            _listener.requestFailed(ResultAdapter.failureMessage(error));
        }
    }

    /** Reports success with a result to a result listener. */
    protected void reportRequestProcessed (Object result)
    {
        _result = result;
    }

    protected void reportRequestProcessed ()
    {
    }

    @Override
    public boolean invoke ()
    {
        try {
            invokePersistent();
        } catch (Exception e) {
            _error = e;
        }
        return true;
    }

    @Override
    public void handleResult ()
    {
        if (_error != null) {
            handleFailure(_error);
        } else {
            handleSuccess();
        }
    }

    protected InvocationService.InvocationListener _listener;
    protected Object[] _logArgs;
    protected Object _result;
    protected Exception _error;
}
