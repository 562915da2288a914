// Short name callers use for a confirm listener (see InvocationService.ConfirmListener).
package com.garrotia.presents.client;

public interface D extends InvocationService.ConfirmListener
{
    void pQ ();

    void aq (String cause);

    default void requestProcessed ()
    {
        pQ();
    }

    default void requestFailed (String cause)
    {
        aq(cause);
    }
}
