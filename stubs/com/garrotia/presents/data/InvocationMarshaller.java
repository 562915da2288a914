// Stand-in for the base of the project's invocation marshallers, written from its callers. No
// request crosses a network here: a marshaller registered with the server's invocation manager
// in this process hands its requests to that manager; one that was not (a client's, with no
// connection) fails them.
package com.garrotia.presents.data;

import com.garrotia.io.Streamable;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.server.InvocationManager;

public class InvocationMarshaller<T extends ClientObject>
    implements Streamable
{
    /** Carries a caller's listener with a request and reports back to it. */
    public static class ListenerMarshaller
        implements InvocationService.InvocationListener, Streamable
    {
        /** The listener that hears the response. */
        public transient InvocationService.InvocationListener listener;

        /** The short name callers use for {@link #listener}. */
        public transient InvocationService.InvocationListener Vx;

        public void requestFailed (String cause)
        {
            InvocationService.InvocationListener target = target();
            if (target != null) {
                target.requestFailed(cause);
            }
        }

        protected InvocationService.InvocationListener target ()
        {
            if (_noResponse) {
                return null;
            }
            return (listener != null) ? listener : Vx;
        }

        protected transient boolean _noResponse;
    }

    /** Carries a confirm listener. */
    public static class ConfirmMarshaller extends ListenerMarshaller
        implements InvocationService.ConfirmListener
    {
        public void requestProcessed ()
        {
            InvocationService.InvocationListener target = target();
            if (target != null) {
                ((InvocationService.ConfirmListener)target).requestProcessed();
            }
        }
    }

    /** Carries a result listener. */
    public static class ResultMarshaller extends ListenerMarshaller
        implements InvocationService.ResultListener
    {
        public void requestProcessed (Object result)
        {
            InvocationService.InvocationListener target = target();
            if (target != null) {
                ((InvocationService.ResultListener)target).requestProcessed(result);
            }
        }
    }

    /** Marks a listener that the provider will not answer, so that no response is expected. */
    public static void setNoResponse (InvocationService.InvocationListener listener)
    {
        if (listener instanceof ListenerMarshaller) {
            ((ListenerMarshaller)listener)._noResponse = true;
        }
    }

    /** Binds this marshaller to the manager that dispatches its requests. */
    public void init (int invCode, InvocationManager invmgr)
    {
        _invCode = invCode;
        _invmgr = invmgr;
    }

    public int getInvocationCode ()
    {
        return _invCode;
    }

    /** Sends a request for the given method with its arguments. */
    protected void sendRequest (int methodId, Object[] args)
    {
        if (_probe != null) {
            _probe[0] = methodId;
            return;
        }
        if (_invmgr != null) {
            _invmgr.postRequest(_invCode, methodId, args, null);
            return;
        }
        for (Object arg : args) {
            if (arg instanceof ListenerMarshaller) {
                ((ListenerMarshaller)arg).requestFailed("m.not_connected");
            }
        }
    }

    /** Set by the invocation manager while it learns which method sends which code. */
    public transient int[] _probe;

    protected transient int _invCode;
    protected transient InvocationManager _invmgr;
}
