package com.garrotia.projectx.data;

import com.garrotia.presents.client.D;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.client.InvitationService;

/**
 * Provides the implementation of the {@link InvitationService} interface that marshalls the
 * arguments and delivers the request to the provider on the server.
 */
public class InvitationMarshaller extends InvocationMarshaller<ClientObject>
    implements InvitationService
{
    // from interface InvitationService
    public final void invite (String arg1, String arg2, D arg3)
    {
        // The caller's listener is wrapped so the confirmation is routed back through this
        // marshaller.
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        // Method code 1; the two strings go in the order the server expects.
        sendRequest(1, new Object[] {
            arg1, arg2, listener3
        });
    }

    // from interface InvitationService
    public final void grantInvitation ()
    {
        // Method code 2; nothing is sent but the request itself.
        sendRequest(2, new Object[0]);
    }

    /** The method id used to dispatch {@link #sendInvitation} requests. */
    public static final int SEND_INVITATION = 3;

    // from interface InvitationService
    public final void sendInvitation (String arg1, String arg2, ConfirmListener arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        sendRequest(SEND_INVITATION, new Object[] { arg1, arg2, listener3 });
    }

    /** The method id used to dispatch {@link #sendLocaleInvitation} requests. */
    public static final int SEND_LOCALE_INVITATION = 4;

    // from interface InvitationService
    public final void sendLocaleInvitation (String arg1, String arg2, String arg3, ConfirmListener arg4)
    {
        ConfirmMarshaller listener4 = new ConfirmMarshaller();
        listener4.listener = arg4;
        sendRequest(SEND_LOCALE_INVITATION, new Object[] { arg1, arg2, arg3, listener4 });
    }
}
