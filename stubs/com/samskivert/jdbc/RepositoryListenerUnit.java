// Stand-in for the maker's database unit with a listener, written from this project's callers:
// the result of invokePersistResult() (run on the invoker) or its failure goes to the listener
// on the result thread.
package com.samskivert.jdbc;

import com.samskivert.util.ResultListener;

public abstract class RepositoryListenerUnit<T> extends RepositoryUnit
{
    public RepositoryListenerUnit (ResultListener<T> listener)
    {
        this(null, listener);
    }

    public RepositoryListenerUnit (String name, ResultListener<T> listener)
    {
        super(name);
        _listener = listener;
    }

    public abstract T invokePersistResult () throws Exception;

    @Override public void invokePersist () throws Exception
    {
        _result = invokePersistResult();
    }

    @Override public void handleSuccess ()
    {
        _listener.requestCompleted(_result);
    }

    @Override public void handleFailure (Exception error)
    {
        _listener.requestFailed(error);
    }

    protected final ResultListener<T> _listener;
    protected T _result;
}
