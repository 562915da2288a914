// Stand-in for the maker's listener list, written from this project's callers: a list of
// listeners that is itself a listener and passes each result or failure to all of them.
package com.samskivert.util;

import java.util.ArrayList;

public class ResultListenerList<T> extends ArrayList<ResultListener<T>>
    implements ResultListener<T>
{
    public void requestCompleted (T result)
    {
        for (ResultListener<T> rl : new ArrayList<ResultListener<T>>(this)) {
            rl.requestCompleted(result);
        }
    }

    public void requestFailed (Exception cause)
    {
        for (ResultListener<T> rl : new ArrayList<ResultListener<T>>(this)) {
            rl.requestFailed(cause);
        }
    }
}
