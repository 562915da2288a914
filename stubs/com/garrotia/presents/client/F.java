// Short name callers use for a result listener (see InvocationService.ResultListener).
package com.garrotia.presents.client;

public interface F extends InvocationService.ResultListener
{
    void aN (Object result);

    void aq (String cause);

    default void requestProcessed (Object result)
    {
        aN(result);
    }

    default void requestFailed (String cause)
    {
        aq(cause);
    }
}
