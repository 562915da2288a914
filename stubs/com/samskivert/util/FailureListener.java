// Stand-in for the maker's failure-only listener, written from this project's callers: success
// is ignored, failure goes to requestFailed.
package com.samskivert.util;

public abstract class FailureListener<T>
    implements ResultListener<T>
{
    public void requestCompleted (T result)
    {
    }
}
