// Stand-in for the maker's asynchronous result callback, written from this project's callers.
package com.samskivert.util;

public interface ResultListener<T>
{
    /** A listener that ignores the result and the failure. */
    class NOOP<T> implements ResultListener<T>
    {
        public void requestCompleted (T result)
        {
        }

        public void requestFailed (Exception cause)
        {
        }
    }

    void requestCompleted (T result);

    void requestFailed (Exception cause);
}
