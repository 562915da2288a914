package com.garrotia.projectx.sprites.data;

import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.sprites.ui.SpriteService;
import com.garrotia.util.Name;

/**
 * Provides the implementation of the <code>SpriteService</code> interface
 * that marshalls the arguments and delivers the request to the provider
 * on the server. Also provides an implementation of the response listener
 * interfaces that marshall a response back to the requesting client.
 */
public class BattleSpriteMarshaller extends InvocationMarshaller<ClientObject>
    implements SpriteService
{
    /** The method id used to dispatch {@link #setSlot(int, int, int, D)} requests. */
    public static final int SET_SLOT = 1;

    // from interface SpriteService
    public final void setSlot (int arg1, int arg2, int arg3, D arg4)
    {
        // The caller's listener is wrapped so that the server's confirm or failure response is
        // routed back to it.
        ConfirmMarshaller listener4 = new ConfirmMarshaller();
        listener4.listener = arg4;
        // Arguments are boxed and sent in declared order. The server unpacks them by position
        // under SET_SLOT, so the order and id must match the provider.
        sendRequest(SET_SLOT, new Object[] {
            Integer.valueOf(arg1), Integer.valueOf(arg2), Integer.valueOf(arg3), listener4
        });
    }

    /** The method id used to dispatch {@link #updateStats(int, int, int, int, int, D)} requests. */
    public static final int UPDATE_STATS = 2;

    // from interface SpriteService
    public final void updateStats (int arg1, int arg2, int arg3, int arg4, int arg5, D arg6)
    {
        ConfirmMarshaller listener6 = new ConfirmMarshaller();
        listener6.listener = arg6;
        // Five ints and then the listener, in the same positional order as the service method.
        sendRequest(UPDATE_STATS, new Object[] {
            Integer.valueOf(arg1), Integer.valueOf(arg2), Integer.valueOf(arg3), Integer.valueOf(arg4),
            Integer.valueOf(arg5), listener6
        });
    }

    /** The method id used to dispatch {@link #addPerk(int, SpritePerk, D)} requests. */
    public static final int ADD_PERK = 3;

    // from interface SpriteService
    public final void addPerk (int arg1, SpritePerk arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        // The perk is streamed as an object after the boxed int.
        sendRequest(ADD_PERK, new Object[] {
            Integer.valueOf(arg1), arg2, listener3
        });
    }

    /** The method id used to dispatch {@link #equip(int, D)} requests. */
    public static final int EQUIP = 4;

    // from interface SpriteService
    public final void equip (int arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        // Only the id and the listener are sent.
        sendRequest(EQUIP, new Object[] {
            Integer.valueOf(arg1), listener2
        });
    }

    /** The method id used to dispatch {@link #setExpiry(int, long, D)} requests. */
    public static final int SET_EXPIRY = 5;

    // from interface SpriteService
    public final void setExpiry (int arg1, long arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        // The long is boxed as a Long so the server can unpack it by type and position.
        sendRequest(SET_EXPIRY, new Object[] {
            Integer.valueOf(arg1), Long.valueOf(arg2), listener3
        });
    }

    /** The method id used to dispatch {@link #unlock(long, int, D)} requests. */
    public static final int UNLOCK = 6;

    // from interface SpriteService
    public final void unlock (long arg1, int arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        // The long comes first here, unlike the other requests, which start with an int.
        sendRequest(UNLOCK, new Object[] {
            Long.valueOf(arg1), Integer.valueOf(arg2), listener3
        });
    }

    /** The method id used to dispatch {@link #setLocked(int, long, boolean, F)} requests. */
    public static final int SET_LOCKED = 7;

    // from interface SpriteService
    public final void setLocked (int arg1, long arg2, boolean arg3, F arg4)
    {
        ResultMarshaller listener4 = new ResultMarshaller();
        listener4.listener = arg4;
        // A result listener is used here because setLocked reports back a value rather than a bare
        // confirmation.
        sendRequest(SET_LOCKED, new Object[] {
            Integer.valueOf(arg1), Long.valueOf(arg2), Boolean.valueOf(arg3), listener4
        });
    }

    /** The method id used to dispatch {@link #rename(int, Name, D)} requests. */
    public static final int RENAME = 8;

    // from interface SpriteService
    public final void rename (int arg1, Name arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        // The name object is streamed as is, after the boxed id.
        sendRequest(RENAME, new Object[] {
            Integer.valueOf(arg1), arg2, listener3
        });
    }

    /** The method id used to dispatch {@link #useUltimate(int, int, SpriteCodes.Ultimate, D)} requests. */
    public static final int USE_ULTIMATE = 9;

    // from interface SpriteService
    public final void useUltimate (int arg1, int arg2, SpriteCodes.Ultimate arg3, D arg4)
    {
        ConfirmMarshaller listener4 = new ConfirmMarshaller();
        listener4.listener = arg4;
        // The ultimate enum is sent as the third argument, ahead of the listener.
        sendRequest(USE_ULTIMATE, new Object[] {
            Integer.valueOf(arg1), Integer.valueOf(arg2), arg3, listener4
        });
    }
}
