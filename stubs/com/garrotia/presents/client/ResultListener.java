// The other name callers use for InvocationService.ResultListener; it extends the short name
// F so that it may be passed where callers ask for F.
package com.garrotia.presents.client;

public interface ResultListener extends F
{
    void requestProcessed (Object result);

    void requestFailed (String cause);

    default void aN (Object result)
    {
        requestProcessed(result);
    }

    default void aq (String cause)
    {
        requestFailed(cause);
    }
}
