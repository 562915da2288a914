// Stand-in for the maker's complaining listener, written from this project's callers: logs a
// warning with the given key/value pairs and the cause when the request fails.
package com.samskivert.util;

public class ComplainingListener<T>
    implements ResultListener<T>
{
    public ComplainingListener (Logger log, String message, Object... args)
    {
        _log = log;
        _message = message;
        _args = args;
    }

    public void requestCompleted (T result)
    {
    }

    public void requestFailed (Exception cause)
    {
        Object[] args = new Object[_args.length + 1];
        System.arraycopy(_args, 0, args, 0, _args.length);
        args[_args.length] = cause;
        _log.warning(_message, args);
    }

    protected final Logger _log;
    protected final String _message;
    protected final Object[] _args;
}
