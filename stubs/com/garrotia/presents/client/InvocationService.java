// Stand-in for the base of the project's invocation services, written from its callers: the
// listener types a service call reports back through.
package com.garrotia.presents.client;

import com.garrotia.presents.data.ClientObject;

public interface InvocationService<T extends ClientObject>
{
    /** Hears of a failed request. */
    public interface InvocationListener
    {
        void requestFailed (String cause);
    }

    /** Hears of a request that succeeded with no result. */
    public interface ConfirmListener extends InvocationListener
    {
        void requestProcessed ();
    }

    /** Hears of a request that succeeded with a result. */
    public interface ResultListener extends InvocationListener
    {
        void requestProcessed (Object result);
    }
}
