package com.garrotia.projectx.design.data;

import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;

/**
 * Provides the implementation of the design service interface
 * that marshalls the arguments and delivers the request to the provider
 * on the server.
 */
public class DesignMarshaller extends InvocationMarshaller<ClientObject>
    implements com.garrotia.presents.client.InvocationService
{
    /** The method id used to dispatch {@link #a}
     * requests. */
    public static final int REQUEST_CONFIRM = 1;

    // documentation inherited from interface
    public final void a (long arg1, D arg2)
    {
        // The confirm listener wraps the caller's callback so the server's reply can be routed
        // back to it once the request completes.
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.Vx = arg2;
        // The argument order here must match what the provider on the server unpacks for
        // REQUEST_CONFIRM; the long is boxed because the request arguments travel as an Object
        // array.
        sendRequest(
            REQUEST_CONFIRM, new Object[] {
            Long.valueOf(arg1), listener2
        }
        );
    }

    /** The method id used to dispatch {@link #g}
     * requests. */
    public static final int REQUEST_RESULT = 2;

    // documentation inherited from interface
    public final void g (F arg1)
    {
        // No arguments besides the listener: the server answers with a single result delivered
        // through this wrapper.
        InvocationMarshaller.ResultMarshaller listener1 = new InvocationMarshaller.ResultMarshaller();
        listener1.Vx = arg1;
        // Dispatch ids must stay in step with the provider's; changing REQUEST_RESULT on one side
        // only would route the call to the wrong handler.
        sendRequest(
            REQUEST_RESULT, new Object[] {
            listener1
        }
        );
    }

    /** The method id used to dispatch {@link #f}
     * requests. */
    public static final int REQUEST_SIMPLE_CONFIRM = 3;

    // documentation inherited from interface
    public final void f (D arg1)
    {
        // Same shape as the confirm request but with no payload, so only the listener is sent.
        InvocationMarshaller.ConfirmMarshaller listener1 = new InvocationMarshaller.ConfirmMarshaller();
        listener1.Vx = arg1;
        sendRequest(
            REQUEST_SIMPLE_CONFIRM, new Object[] {
            listener1
        }
        );
    }
}
