package com.garrotia.projectx.board.data;

import com.garrotia.presents.client.InvocationService.ConfirmListener;
import com.garrotia.presents.client.InvocationService.ResultListener;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.board.client.BoardService;

/**
 * Client-side proxy for BoardService. Each call is packed into an array of arguments and sent
 * under its method id.
 */
public class BoardMarshaller extends InvocationMarshaller<ClientObject>
    implements BoardService
{
    /** The method id used to dispatch {@link #joinParty} requests. */
    public static final int JOIN_PARTY = 1;

    // from interface BoardService
    public final void joinParty (int arg1, int arg2, int arg3, boolean arg4, boolean arg5,
        ResultListener arg6)
    {
        // The caller's listener is wrapped in a marshaller, which is sent in the request in its
        // place.
        ResultMarshaller listener6 = new ResultMarshaller();
        listener6.listener = arg6;
        // Primitives are boxed and sent in parameter order with the listener last; the order and
        // the method id together identify the call.
        sendRequest(JOIN_PARTY, new Object[] { Integer.valueOf(arg1), Integer.valueOf(arg2),
            Integer.valueOf(arg3), Boolean.valueOf(arg4), Boolean.valueOf(arg5), listener6 });
    }

    /** The method id used to dispatch {@link #createParty} requests. */
    public static final int CREATE_PARTY = 2;

    // from interface BoardService
    public final void createParty (int arg1, int arg2, boolean arg3, boolean arg4, boolean arg5,
        ConfirmListener arg6)
    {
        ConfirmMarshaller listener6 = new ConfirmMarshaller();
        listener6.listener = arg6;
        // Same layout as joinParty, but a ConfirmMarshaller wraps the listener.
        sendRequest(CREATE_PARTY, new Object[] { Integer.valueOf(arg1), Integer.valueOf(arg2),
            Boolean.valueOf(arg3), Boolean.valueOf(arg4), Boolean.valueOf(arg5), listener6 });
    }
}
