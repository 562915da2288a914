package com.garrotia.projectx.server.util;

import com.samskivert.util.Invoker;
import com.garrotia.projectx.Log;

import java.util.concurrent.Executor;

/**
 * Adapts an {@link Invoker.Unit} to a {@link Runnable}: running it invokes the unit and, if the
 * unit asks for it, passes the unit on to an executor so that its result is handled there.
 */
public class InvokerRunnable
    implements Runnable
{
    /**
     * The executor receives the whole unit, so its run method must be the one that handles the
     * unit's result.
     */
    public InvokerRunnable (Invoker.Unit unit, Executor executor)
    {
        _unit = unit;
        _executor = executor;
    }
    
    @Override
    public void run ()
    {
        try {
            // A unit's result is handed to the executor only when invoke returns true.
            if (_unit.invoke()) {
                _executor.execute(_unit);
            }
        } catch (Throwable t) {
            // Failures are logged and swallowed, so the result step never runs and no listener
            // hears of the error.
            Log.log.warning("Invocation unit failed in InvokerRunnable", "unit", _unit, t);
        }
    }

    /** The unit. */
    protected Invoker.Unit _unit;

    /** The executor on which the unit's result is handled. */
    protected Executor _executor;
}
