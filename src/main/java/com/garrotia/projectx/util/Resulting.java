package com.garrotia.projectx.util;

import com.google.common.base.Function;
import com.samskivert.util.IntResultListener;
import com.samskivert.util.Invoker;
import com.samskivert.util.Logger;
import com.samskivert.util.ResultListener;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.InvocationCodes;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.projectx.Log;

/**
 * An invoker unit that is also a result listener: {@link #invokePersist} runs on the invoker
 * thread, and its result or failure is then handed, on the result thread, to the listener given
 * at construction (a {@link ResultListener}, an invocation service listener, or a logger that
 * only logs failures). It is itself also an invocation service listener, so that a response to
 * a service request is handled in the same way. Subclasses override {@link #requestCompleted} or {@link #requestFailed}
 * (or their short names {@link #ag} and {@link #b}) to act on the result first.
 */
public class Resulting<T> extends Invoker.Unit
    implements ResultListener<T>, com.garrotia.presents.client.ResultListener,
        com.garrotia.presents.client.ConfirmListener
{
    /** Drops a result, for listeners that expect none. */
    public static final Function<Object, Void> TO_VOID = new Function<Object, Void>() {
        public Void apply (Object result) {
            return null;
        }
    };

    /** Creates a unit that only logs failures. */
    public Resulting (String name)
    {
        // The cast picks the two-argument constructor. A null listener means failures go to the
        // default log.
        this(name, (Object)null);
    }

    /** Creates a nameless unit that reports to the listener. */
    public Resulting (Object listener)
    {
        this(null, listener);
    }

    /** Creates a unit that reports to the listener (or, for a logger, logs failures there). */
    public Resulting (String name, Object listener)
    {
        this(name, listener, null);
    }

    /** Creates a unit that reports the adapted result to the listener. */
    public Resulting (String name, Object listener, Function<? super T, ?> adapter)
    {
        super(name);
        _listener = listener;
        _adapter = adapter;
        // An empty array lets b copy the pairs without a null check; the logger constructor
        // replaces it.
        _logArgs = new Object[0];
    }

    /** Creates a unit that logs failures to the logger with the given key/value pairs. */
    public Resulting (String name, Logger log, Object... logArgs)
    {
        // The logger is kept as the listener, and b tells it apart by its type.
        this(name, log);
        _logArgs = logArgs;
    }

    /**
     * Does the work on the invoker thread. By default there is none and the result is null.
     */
    public T invokePersist ()
        throws Exception
    {
        return null;
    }

    @Override // from Invoker.Unit
    public boolean invoke ()
    {
        try {
            // Any Exception is kept for handleResult instead of escaping on the invoker thread.
            _result = invokePersist();
        } catch (Exception e) {
            _error = e;
        }
        // Returning false tells the invoker to skip handleResult, so a stopped unit reports
        // nothing.
        return !_stopped;
    }

    /** Called from {@link #invokePersist}: the unit has nothing to report and skips its result. */
    public T stop ()
    {
        // Returns null so that invokePersist can end with "return stop();".
        _stopped = true;
        return null;
    }

    @Override // from Invoker.Unit
    public void handleResult ()
    {
        // A failure takes precedence, and in that case the result is null.
        if (_error != null) {
            requestFailed(_error);
        } else {
            requestCompleted(_result);
        }
    }

    // from interface ResultListener
    public void requestCompleted (T result)
    {
        ag(result);
    }

    // from interface ResultListener
    public void requestFailed (Exception cause)
    {
        b(cause);
    }

    /**
     * Hands the result on to the listener (the short name of {@link #requestCompleted}, which
     * subclasses may override instead).
     */
    public void ag (T result)
    {
        // The adapter applies only on success; for example, TO_VOID turns any result into null.
        Object value = (_adapter == null) ? result : _adapter.apply(result);
        // The order matters: a listener of more than one kind gets the first matching form. A
        // confirm listener gets no value, and a logger or null listener drops the result.
        if (_listener instanceof ResultListener<?>) {
            @SuppressWarnings("unchecked") ResultListener<Object> rl =
                (ResultListener<Object>)_listener;
            rl.requestCompleted(value);
        } else if (_listener instanceof InvocationService.ResultListener) {
            ((InvocationService.ResultListener)_listener).requestProcessed(value);
        } else if (_listener instanceof InvocationService.ConfirmListener) {
            ((InvocationService.ConfirmListener)_listener).requestProcessed();
        }
    }

    /**
     * Hands the failure on to the listener, or logs it (the short name of
     * {@link #requestFailed}, which subclasses may override instead).
     */
    public void b (Exception cause)
    {
        // The message of an InvocationException is passed on as the code; any other failure is
        // reported only as INTERNAL_ERROR.
        if (_listener instanceof ResultListener<?>) {
            ((ResultListener<?>)_listener).requestFailed(cause);
        } else if (_listener instanceof InvocationService.InvocationListener) {
            ((InvocationService.InvocationListener)_listener).requestFailed(
                (cause instanceof InvocationException) ? cause.getMessage() :
                    InvocationCodes.INTERNAL_ERROR);
        } else {
            Logger log = (_listener instanceof Logger) ? (Logger)_listener : Log.log;
            // For example, pairs {"knight", 5} become {"knight", 5, cause}, with the cause last.
            Object[] args = new Object[_logArgs.length + 1];
            System.arraycopy(_logArgs, 0, args, 0, _logArgs.length);
            args[_logArgs.length] = cause;
            log.warning("Request failed: " + this, args);
        }
    }

    // from interface InvocationService.ResultListener
    @SuppressWarnings("unchecked")
    public void requestProcessed (Object result)
    {
        // The cast is unchecked, so a result of the wrong type fails only where it is used.
        requestCompleted((T)result);
    }

    // from interface InvocationService.ConfirmListener
    public void requestProcessed ()
    {
        requestCompleted(null);
    }

    // from interface InvocationService.InvocationListener
    public void requestFailed (String cause)
    {
        // Wrapping the code in an InvocationException lets b pass it unchanged to an invocation
        // listener.
        requestFailed(new InvocationException(cause));
    }

    // from the short names F and D of the result and confirm listeners
    public void aq (String cause)
    {
        requestFailed(cause);
    }

    /**
     * Returns this, as the invocation service listener that it also is.
     */
    public com.garrotia.presents.client.ResultListener asResultListener ()
    {
        return this;
    }

    /** Returns this, as the listener (result or confirm) that the request asks for. */
    public Resulting<T> asListener ()
    {
        return this;
    }

    /** Returns a listener for an int result that hands it on to this one. */
    public IntResultListener asIntResultListener ()
    {
        return new IntResultListener() {
            @SuppressWarnings("unchecked")
            public void requestCompleted (int result) {
                // The int is boxed to Integer, so T has to accept an Integer.
                Resulting.this.requestCompleted((T)Integer.valueOf(result));
            }
            public void requestFailed (Exception cause) {
                Resulting.this.requestFailed(cause);
            }
        };
    }

    /**
     * Returns this, as the invocation service listener, for requests that report no result,
     * that it also is.
     */
    public com.garrotia.presents.client.ConfirmListener asInvocationListener ()
    {
        return this;
    }

    /** The listener, logger or null. */
    protected Object _listener;

    /** Adapts the result for the listener, or null. */
    protected Function<? super T, ?> _adapter;

    /** Key/value pairs logged with a failure. */
    protected Object[] _logArgs;

    /** The result of {@link #invokePersist}. */
    protected T _result;

    /** The failure of {@link #invokePersist}, if any. */
    protected Exception _error;

    /** Set by {@link #stop}. */
    protected boolean _stopped;
}
