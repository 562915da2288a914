// Short name for Runnables used by this project's callers (Ct = NOOP).
package com.samskivert.util;

public class an extends Runnables
{
    public static final Runnable Ct = NOOP;
}
