// Stand-in for the maker's int result callback, written from this project's callers.
package com.samskivert.util;

public interface IntResultListener
{
    void requestCompleted (int result);

    void requestFailed (Exception cause);
}
