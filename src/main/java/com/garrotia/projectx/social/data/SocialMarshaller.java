package com.garrotia.projectx.social.data;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.social.client.SocialService;
import com.garrotia.util.Name;

/**
 * Provides the implementation of the {@link SocialService} interface
 * that marshalls the arguments and delivers the request to the provider
 * on the server.
 */
public class SocialMarshaller extends InvocationMarshaller
    implements SocialService
{
    /** The method id used to dispatch {@link #befriendKnight} requests. */
    public static final int BEFRIEND_KNIGHT = 1;

    /** The method id used to dispatch {@link #joinFriend} requests. */
    public static final int JOIN_FRIEND = 2;

    /** The method id used to dispatch {@link #respondToNotification} requests. */
    public static final int RESPOND_TO_NOTIFICATION = 3;

    /** The method id used to dispatch {@link #unfriendKnight} requests. */
    public static final int UNFRIEND_KNIGHT = 4;

    // from interface SocialService
    public void befriendKnight (Name arg1, String arg2, String arg3, InvocationService.ConfirmListener arg4)
    {
        // The caller's listener is wrapped so the server's reply is routed back to it. The method
        // ids above must match the server-side dispatcher.
        ConfirmMarshaller listener4 = new ConfirmMarshaller();
        listener4.listener = arg4;
        // The argument order in this array must match what the server dispatcher unpacks.
        sendRequest(BEFRIEND_KNIGHT, new Object[] {
            arg1, arg2, arg3, listener4
        });
    }

    // from interface SocialService
    public void joinFriend (Name arg1, InvocationService.ConfirmListener arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(JOIN_FRIEND, new Object[] {
            arg1, listener2
        });
    }

    // from interface SocialService
    public void respondToNotification (Comparable<?> arg1, int arg2, InvocationService.ConfirmListener arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        // The int is boxed because request arguments travel as an Object array.
        sendRequest(RESPOND_TO_NOTIFICATION, new Object[] {
            arg1, Integer.valueOf(arg2), listener3
        });
    }

    // from interface SocialService
    public void unfriendKnight (Name arg1, InvocationService.ConfirmListener arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(UNFRIEND_KNIGHT, new Object[] {
            arg1, listener2
        });
    }
}
