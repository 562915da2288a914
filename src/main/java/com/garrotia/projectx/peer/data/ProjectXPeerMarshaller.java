/*
 * Turns each peer call into a method id plus an array of arguments, and hands both to the
 * inherited sendRequest. Int and boolean parameters are boxed in place, and other arguments are
 * put in the array as given. A listener is first wrapped in a marshaller by the confirm or result
 * helper at the end of the class, or, for offer lookups, in ExchangeMarshaller's OfferMarshaller.
 * The wrapper is sent instead of the caller's listener.
 */
package com.garrotia.projectx.peer.data;

import com.garrotia.presents.client.InvocationService.ConfirmListener;
import com.garrotia.presents.client.InvocationService.ResultListener;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.exchange.client.ExchangeService;
import com.garrotia.projectx.exchange.data.ExchangeMarshaller;
import com.garrotia.util.Name;

/**
 * Proxy for a server node's peer services (see ProjectXPeerProvider), published in its node
 * object. Each call is packed into an array of arguments and sent under its method id.
 */
public class ProjectXPeerMarshaller extends InvocationMarshaller<ClientObject>
{
    /**
     * Ids run from 1 to 19 in the alphabetical order of the method names. The id given to
     * sendRequest is what names the request, so renumbering a constant or inserting a method in
     * the middle changes which request an existing number stands for.
     */
    public static final int ACCEPT_PARTY_INVITE = 1;

    public final void acceptPartyInvite (PlayerObject arg1, Object[] arg2, int arg3,
        ConfirmListener arg4)
    {
        // Array slots follow the parameter order, arg1 first. Every method here that takes a
        // listener puts its wrapper in the last slot.
        sendRequest(ACCEPT_PARTY_INVITE, new Object[] {
            arg1, arg2, Integer.valueOf(arg3), confirm(arg4) });
    }

    public static final int ADD_TO_INSTANCE = 2;

    public final void addToInstance (PlayerObject arg1, Object[] arg2, int arg3, int arg4,
        int arg5, Object arg6, ConfirmListener arg7)
    {
        // arg2 is an Object[] placed as one element of the outer array, so it is sent as a nested
        // array rather than spread into the argument list. arg6 goes in unboxed as given.
        sendRequest(ADD_TO_INSTANCE, new Object[] { arg1, arg2, Integer.valueOf(arg3),
            Integer.valueOf(arg4), Integer.valueOf(arg5), arg6, confirm(arg7) });
    }

    public static final int ADD_TO_PARTY = 3;

    public final void addToParty (PlayerObject arg1, Object[] arg2, int arg3, boolean arg4,
        boolean arg5, ConfirmListener arg6)
    {
        sendRequest(ADD_TO_PARTY, new Object[] { arg1, arg2, Integer.valueOf(arg3),
            Boolean.valueOf(arg4), Boolean.valueOf(arg5), confirm(arg6) });
    }

    public static final int CANCEL_EXCHANGE_OFFER = 4;

    public final void cancelExchangeOffer (Name arg1, int arg2, ConfirmListener arg3)
    {
        sendRequest(CANCEL_EXCHANGE_OFFER, new Object[] {
            arg1, Integer.valueOf(arg2), confirm(arg3) });
    }

    public static final int CANCEL_SHUTDOWN = 5;

    public final void cancelShutdown (ConfirmListener arg1)
    {
        // The confirm wrapper is the only argument.
        sendRequest(CANCEL_SHUTDOWN, new Object[] { confirm(arg1) });
    }

    public static final int CREATE_INSTANCE = 6;

    public final void createInstance (int arg1, int arg2, String arg3, ConfirmListener arg4)
    {
        sendRequest(CREATE_INSTANCE, new Object[] {
            Integer.valueOf(arg1), Integer.valueOf(arg2), arg3, confirm(arg4) });
    }

    public static final int CREATE_LOCAL_INSTANCE = 7;

    public final void createLocalInstance (int arg1, int arg2, String arg3, ConfirmListener arg4)
    {
        sendRequest(CREATE_LOCAL_INSTANCE, new Object[] {
            Integer.valueOf(arg1), Integer.valueOf(arg2), arg3, confirm(arg4) });
    }

    public static final int CREATE_PARTY = 8;

    public final void createParty (PlayerObject arg1, Object[] arg2, int arg3, int arg4,
        boolean arg5, boolean arg6, boolean arg7, int arg8, ConfirmListener arg9)
    {
        // Nine slots. Ints and booleans alternate in the parameter order, so a parameter added or
        // moved here must be matched by the same change wherever the array is unpacked.
        sendRequest(CREATE_PARTY, new Object[] { arg1, arg2, Integer.valueOf(arg3),
            Integer.valueOf(arg4), Boolean.valueOf(arg5), Boolean.valueOf(arg6),
            Boolean.valueOf(arg7), Integer.valueOf(arg8), confirm(arg9) });
    }

    public static final int EXCHANGE_USER_WAS_DELETED = 9;

    public final void exchangeUserWasDeleted (Name arg1)
    {
        // No listener is passed or wrapped, so the request carries nothing through which a reply
        // could be routed back.
        sendRequest(EXCHANGE_USER_WAS_DELETED, new Object[] { arg1 });
    }

    public static final int GET_EXCHANGE_OFFERS = 10;

    public final void getExchangeOffers (Name arg1, ExchangeService.OfferListener arg2)
    {
        // Offer lookups use ExchangeMarshaller's OfferMarshaller rather than the helpers below,
        // because the reply carries two offer arrays. Its gotOffers passes them on only when a
        // target is set.
        ExchangeMarshaller.OfferMarshaller listener2 = new ExchangeMarshaller.OfferMarshaller();
        listener2.listener = arg2;
        sendRequest(GET_EXCHANGE_OFFERS, new Object[] { arg1, listener2 });
    }

    public static final int GET_GUILD_OIDS = 11;

    public final void getGuildOids (int arg1, ResultListener arg2)
    {
        // The choice between result and confirm follows the listener's type: result wraps a
        // ResultListener, confirm a ConfirmListener.
        sendRequest(GET_GUILD_OIDS, new Object[] { Integer.valueOf(arg1), result(arg2) });
    }

    public static final int GET_QUEUE_TICKET = 12;

    public final void getQueueTicket (ResultListener arg1)
    {
        sendRequest(GET_QUEUE_TICKET, new Object[] { result(arg1) });
    }

    public static final int GET_TEST_GATE_ID = 13;

    public final void getTestGateId (ResultListener arg1)
    {
        sendRequest(GET_TEST_GATE_ID, new Object[] { result(arg1) });
    }

    public static final int JOIN_PLAYER = 14;

    public final void joinPlayer (PlayerObject arg1, Object[] arg2, Name arg3,
        ConfirmListener arg4)
    {
        sendRequest(JOIN_PLAYER, new Object[] { arg1, arg2, arg3, confirm(arg4) });
    }

    public static final int MOVE_TO_PLAYER = 15;

    public final void moveToPlayer (PlayerObject arg1, Object[] arg2, Name arg3,
        ConfirmListener arg4)
    {
        sendRequest(MOVE_TO_PLAYER, new Object[] { arg1, arg2, arg3, confirm(arg4) });
    }

    public static final int POST_EXCHANGE_OFFER = 16;

    public final void postExchangeOffer (Name arg1, Name arg2, int arg3, int arg4, boolean arg5,
        boolean arg6, ResultListener arg7)
    {
        // Both Name arguments come first, ahead of the boxed ints and booleans.
        sendRequest(POST_EXCHANGE_OFFER, new Object[] { arg1, arg2, Integer.valueOf(arg3),
            Integer.valueOf(arg4), Boolean.valueOf(arg5), Boolean.valueOf(arg6), result(arg7) });
    }

    public static final int REJECT_PARTY_INVITE = 17;

    public final void rejectPartyInvite (Name arg1, int arg2, ConfirmListener arg3)
    {
        sendRequest(REJECT_PARTY_INVITE, new Object[] {
            arg1, Integer.valueOf(arg2), confirm(arg3) });
    }

    public static final int SCHEDULE_SHUTDOWN = 18;

    public final void scheduleShutdown (boolean arg1, int arg2, int arg3, int arg4, String arg5,
        ConfirmListener arg6)
    {
        // Unlike the other methods, the boolean comes first here, ahead of three ints and a
        // String.
        sendRequest(SCHEDULE_SHUTDOWN, new Object[] { Boolean.valueOf(arg1),
            Integer.valueOf(arg2), Integer.valueOf(arg3), Integer.valueOf(arg4), arg5,
            confirm(arg6) });
    }

    public static final int SUMMON_PLAYER = 19;

    public final void summonPlayer (Name arg1, Name arg2, ConfirmListener arg3)
    {
        sendRequest(SUMMON_PLAYER, new Object[] { arg1, arg2, confirm(arg3) });
    }

    /** Wraps the caller's listener so that the response can be routed back to it. */
    protected static ConfirmMarshaller confirm (ConfirmListener listener)
    {
        // A new wrapper is made on every call, so one listener passed to two requests gets two
        // separate wrappers. A null listener is stored as it is.
        ConfirmMarshaller marsh = new ConfirmMarshaller();
        marsh.listener = listener;
        return marsh;
    }

    /** Wraps the caller's listener so that the response can be routed back to it. */
    protected static ResultMarshaller result (ResultListener listener)
    {
        // Same as confirm, but for listeners that are handed a result value.
        ResultMarshaller marsh = new ResultMarshaller();
        marsh.listener = listener;
        return marsh;
    }
}
