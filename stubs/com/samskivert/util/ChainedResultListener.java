// Stand-in for the maker's chained result listener, written from this project's callers: a
// listener for one step whose failure goes on to the target listener of the whole request.
package com.samskivert.util;

public abstract class ChainedResultListener<T, TT>
    implements ResultListener<T>
{
    public ChainedResultListener (ResultListener<TT> target)
    {
        _target = target;
    }

    public void requestFailed (Exception cause)
    {
        _target.requestFailed(cause);
    }

    protected final ResultListener<TT> _target;
}
