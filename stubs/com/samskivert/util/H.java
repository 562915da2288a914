// Short name for Invoker used by this project's callers (a_2 = Invoker.Unit, a = postUnit).
package com.samskivert.util;

import java.util.concurrent.Executor;

public class H extends Invoker
{
    /** Invoker.Unit with its short names: fZ = invoke, ga = handleResult. */
    public static abstract class a_2 extends Invoker.Unit
    {
        public a_2 ()
        {
        }

        public a_2 (String name)
        {
            super(name);
        }

        public abstract boolean fZ ();

        public void ga ()
        {
        }

        @Override public final boolean invoke ()
        {
            return fZ();
        }

        @Override public final void handleResult ()
        {
            ga();
        }
    }

    public H (String name, Executor resultExec)
    {
        super(name, resultExec);
    }
}
