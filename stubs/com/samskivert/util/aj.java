// Short name for ResultListenerList used by this project's callers (ag = requestCompleted).
package com.samskivert.util;

public class aj<T> extends ResultListenerList<T>
{
    public void ag (T result)
    {
        requestCompleted(result);
    }
}
