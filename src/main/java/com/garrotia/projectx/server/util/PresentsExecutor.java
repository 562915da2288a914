package com.garrotia.projectx.server.util;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.samskivert.util.Invoker;
import com.garrotia.presents.server.PresentsDObjectMgr;

import java.util.concurrent.Executor;

/**
 * A {@link java.util.concurrent.Executor} that runs tasks on an underlying executor. For
 * {@link Invoker.Unit}s, the invoke part runs on the underlying executor and the result is
 * handled on the {@link PresentsDObjectMgr}.
 */
public class PresentsExecutor
    implements Executor
{
    /** The name under which the underlying executor is injected. */
    public static final String EXECUTOR = "PresentsExecutor::Executor";

    @Override
    public void execute (Runnable runnable)
    {
        // Units are split: invoke runs on the underlying executor and the result step goes to the
        // dobj manager, which keeps result handling on the dobj thread.
        if (runnable instanceof Invoker.Unit) {
            _executor.execute(new InvokerRunnable((Invoker.Unit)runnable, _dobjMgr));
        } else {
            _executor.execute(runnable);
        }
    }

    /** The dobjmgr. */
    @Inject protected PresentsDObjectMgr _dobjMgr;

    /** The underlying executor */
    @Inject @Named(EXECUTOR) protected Executor _executor;
}
