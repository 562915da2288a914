package com.garrotia.projectx.town.data;

import com.garrotia.presents.client.D;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;

/**
 * Marshalls the arguments of the {@link a_2} requests and delivers them to the server.
 */
public class TownSceneMarshaller extends InvocationMarshaller<ClientObject>
    implements com.garrotia.presents.client.InvocationService
{
    // from interface a_2
    public final void k (D arg1)
    {
        // The caller's listener is wrapped in a ConfirmMarshaller and sent as the only argument;
        // the leading codes 1 to 4 are all that tells k, l, m and n apart, so each must stay
        // unique.
        ConfirmMarshaller listener1 = new ConfirmMarshaller();
        listener1.Vx = arg1;
        sendRequest(
            1, new Object[] { listener1 });
    }

    // from interface a_2
    public final void l (D arg1)
    {
        ConfirmMarshaller listener1 = new ConfirmMarshaller();
        listener1.Vx = arg1;
        sendRequest(
            2, new Object[] { listener1 });
    }

    // from interface a_2
    public final void m (D arg1)
    {
        ConfirmMarshaller listener1 = new ConfirmMarshaller();
        listener1.Vx = arg1;
        sendRequest(
            3, new Object[] { listener1 });
    }

    // from interface a_2
    public final void n (D arg1)
    {
        ConfirmMarshaller listener1 = new ConfirmMarshaller();
        listener1.Vx = arg1;
        sendRequest(
            4, new Object[] { listener1 });
    }

    // The callers' names for the requests above, taken in alphabetical order as the codes are.
    public final void accessorizeItem (D arg1)
    {
        k(arg1);
    }

    public final void openCrafting (D arg1)
    {
        l(arg1);
    }

    public final void unbindItem (D arg1)
    {
        m(arg1);
    }

    public final void variantItem (D arg1)
    {
        n(arg1);
    }
}
