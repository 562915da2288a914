// The other name callers use for InvocationService.ConfirmListener; it extends the short name
// D so that it may be passed where callers ask for D.
package com.garrotia.presents.client;

public interface ConfirmListener extends D
{
    void requestProcessed ();

    void requestFailed (String cause);

    default void pQ ()
    {
        requestProcessed();
    }

    default void aq (String cause)
    {
        requestFailed(cause);
    }
}
