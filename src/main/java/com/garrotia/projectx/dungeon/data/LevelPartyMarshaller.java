package com.garrotia.projectx.dungeon.data;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.dungeon.client.LevelPartyService;
import com.garrotia.util.Name;

import java.util.List;

/**
 * Provides the implementation of the {@link LevelPartyService}
 * interface that marshalls the arguments and delivers the
 * request to the provider on the server. Also provides an
 * implementation of the response listener interfaces that
 * marshall the response arguments and deliver them back to the
 * requesting client.
 */
public class LevelPartyMarshaller extends InvocationMarshaller
    implements LevelPartyService
{
    /** The method id used to dispatch {@link #addToTab} requests. */
    public static final int ADD_TO_TAB = 1;

    // from interface LevelPartyService
    public void addToTab (Name arg1, boolean arg2, InvocationService.ConfirmListener arg3)
    {
	// The caller's listener is wrapped in a ConfirmMarshaller, and the wrapper travels with the
	// request so the server's confirm or failure reply can be routed back to the caller.
	ConfirmMarshaller listener3 = new ConfirmMarshaller();
	listener3.listener = arg3;
	// The method id and the argument order form the request on the wire. The receiving side reads
	// arguments by position, so the ids must not be renumbered and these arrays must not be
	// reordered on one side only.
	sendRequest(ADD_TO_TAB, new Object[] {
	    arg1, Boolean.valueOf(arg2), listener3
	});
    }

    /** The method id used to dispatch {@link #advance} requests. */
    public static final int ADVANCE = 2;

    // from interface LevelPartyService
    public void advance (int arg1, InvocationService.ConfirmListener arg2)
    {
	ConfirmMarshaller listener2 = new ConfirmMarshaller();
	listener2.listener = arg2;
	// The int is boxed because every argument must fit in the Object array.
	sendRequest(ADVANCE, new Object[] {
	    Integer.valueOf(arg1), listener2
	});
    }

    /** The method id used to dispatch {@link #bootMember} requests. */
    public static final int BOOT_MEMBER = 3;

    // from interface LevelPartyService
    public void bootMember (Name arg1, InvocationService.ConfirmListener arg2)
    {
	ConfirmMarshaller listener2 = new ConfirmMarshaller();
	listener2.listener = arg2;
	sendRequest(BOOT_MEMBER, new Object[] {
	    arg1, listener2
	});
    }

    /** The method id used to dispatch {@link #continueOn} requests. */
    public static final int CONTINUE_ON = 4;

    // from interface LevelPartyService
    public void continueOn (InvocationService.ConfirmListener arg1)
    {
	ConfirmMarshaller listener1 = new ConfirmMarshaller();
	listener1.listener = arg1;
	sendRequest(CONTINUE_ON, new Object[] {
	    listener1
	});
    }

    /** The method id used to dispatch {@link #inviteMember} requests. */
    public static final int INVITE_MEMBER = 5;

    // from interface LevelPartyService
    public void inviteMember (Name arg1, InvocationService.ConfirmListener arg2)
    {
	ConfirmMarshaller listener2 = new ConfirmMarshaller();
	listener2.listener = arg2;
	sendRequest(INVITE_MEMBER, new Object[] {
	    arg1, listener2
	});
    }

    /** The method id used to dispatch {@link #join} requests. */
    public static final int JOIN = 6;

    // from interface LevelPartyService
    public void join (int arg1, InvocationService.ConfirmListener arg2)
    {
	ConfirmMarshaller listener2 = new ConfirmMarshaller();
	listener2.listener = arg2;
	sendRequest(JOIN, new Object[] {
	    Integer.valueOf(arg1), listener2
	});
    }

    /** The method id used to dispatch {@link #removeFromTab} requests. */
    public static final int REMOVE_FROM_TAB = 7;

    // from interface LevelPartyService
    public void removeFromTab (Name arg1, InvocationService.ConfirmListener arg2)
    {
	ConfirmMarshaller listener2 = new ConfirmMarshaller();
	listener2.listener = arg2;
	sendRequest(REMOVE_FROM_TAB, new Object[] {
	    arg1, listener2
	});
    }

    /** The method id used to dispatch {@link #reportComplete} requests. */
    public static final int REPORT_COMPLETE = 8;

    // from interface LevelPartyService
    public void reportComplete (boolean arg1)
    {
        // No listener is sent with this request, so the caller never hears whether it succeeded or
        // failed.
        sendRequest(REPORT_COMPLETE, new Object[] {
            Boolean.valueOf(arg1)
        });
    }

    /** The method id used to dispatch {@link #revive} requests. */
    public static final int REVIVE = 9;

    // from interface LevelPartyService
    public void revive (Name arg1, int arg2, InvocationService.ConfirmListener arg3)
    {
	ConfirmMarshaller listener3 = new ConfirmMarshaller();
	listener3.listener = arg3;
	// The member name comes first, then the boxed int, then the listener wrapper; the receiving
	// side expects that order.
	sendRequest(REVIVE, new Object[] {
	    arg1, Integer.valueOf(arg2), listener3
	});
    }

    /** The method id used to dispatch {@link #setAllowFriends} requests. */
    public static final int SET_ALLOW_FRIENDS = 10;

    // from interface LevelPartyService
    public void setAllowFriends (boolean arg1, InvocationService.ConfirmListener arg2)
    {
	ConfirmMarshaller listener2 = new ConfirmMarshaller();
	listener2.listener = arg2;
	sendRequest(SET_ALLOW_FRIENDS, new Object[] {
	    Boolean.valueOf(arg1), listener2
	});
    }

    /** The method id used to dispatch {@link #setAllowGuild} requests. */
    public static final int SET_ALLOW_GUILD = 11;

    // from interface LevelPartyService
    public void setAllowGuild (boolean arg1, InvocationService.ConfirmListener arg2)
    {
	ConfirmMarshaller listener2 = new ConfirmMarshaller();
	listener2.listener = arg2;
	sendRequest(SET_ALLOW_GUILD, new Object[] {
	    Boolean.valueOf(arg1), listener2
	});
    }

    /** The method id used to dispatch {@link #setInviteOnly} requests. */
    public static final int SET_INVITE_ONLY = 12;

    // from interface LevelPartyService
    public void setInviteOnly (boolean arg1, InvocationService.ConfirmListener arg2)
    {
	ConfirmMarshaller listener2 = new ConfirmMarshaller();
	listener2.listener = arg2;
	sendRequest(SET_INVITE_ONLY, new Object[] {
	    Boolean.valueOf(arg1), listener2
	});
    }

    /** The method id used to dispatch {@link #split} requests. */
    public static final int SPLIT = 13;

    // from interface LevelPartyService
    public void split (List<Integer> arg1, boolean arg2, InvocationService.ConfirmListener arg3)
    {
	ConfirmMarshaller listener3 = new ConfirmMarshaller();
	listener3.listener = arg3;
	// The list is passed through as given, while the boolean is boxed to fit the argument array.
	sendRequest(SPLIT, new Object[] {
	    arg1, Boolean.valueOf(arg2), listener3
	});
    }
}
