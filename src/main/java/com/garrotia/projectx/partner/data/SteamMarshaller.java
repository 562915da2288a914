/*
 * Client-side marshaller for SteamService. Each method packs its arguments into an Object array
 * and passes it to sendRequest with that method's code. A caller's F listener is wrapped in a
 * ResultMarshaller and a D listener in a ConfirmMarshaller, and the wrapper travels as the last
 * argument. Methods with no listener send only their arguments.
 */
package com.garrotia.projectx.partner.data;

import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.partner.client.SteamService;

import java.util.List;

/**
 * Each call is sent with a fixed method code from 1 to 7. The codes must match the receiving side,
 * so renumbering breaks calls.
 */
public class SteamMarshaller extends InvocationMarshaller<ClientObject>
    implements SteamService
{
    public final void loginWithSteam (long steamId, byte[] authTicket,
                                F arg3) {
        ResultMarshaller listener3 = new ResultMarshaller();
        listener3.Vx = arg3;
        // steamId is autoboxed to a Long, and the order of the array must match the argument order
        // expected on the receiving side.
        sendRequest(1, new Object[] { steamId, authTicket, listener3 });
    }
    public final void cancelSteamTicket (int arg1) {
        // No listener is passed, so the caller gets no reply for this request.
        sendRequest(2, new Object[] { arg1 });
    }
    public final void fetchFriendStatuses (List<Long> arg1, F arg2) {
        ResultMarshaller listener2 = new ResultMarshaller();
        listener2.Vx = arg2;
        sendRequest(3, new Object[] { arg1, listener2 });
    }
    public final void inviteFriends (List<Long> arg1, D arg2) {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(4, new Object[] { arg1, listener2 });
    }
    public final void verifyAccount (String arg1, D arg2) {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(5, new Object[] { arg1, listener2 });
    }
    public final void setOfferSteamInvites (boolean arg1) {
        sendRequest(6, new Object[] { arg1 });
    }
    public final void dlcInstalled (int arg1) {
        sendRequest(7, new Object[] { arg1 });
    }
}
