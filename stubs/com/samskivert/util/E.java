// Short name for Interval used by this project's callers.
package com.samskivert.util;

public abstract class E extends Interval
{
    public E ()
    {
    }

    public E (al runQueue)
    {
        super(runQueue);
    }
}
