package com.garrotia.projectx.guild.data;

import com.garrotia.presents.client.InvocationService.ConfirmListener;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.util.Name;

/**
 * Proxy for a guild's peer services (see GuildPeerProvider), through which the other servers
 * reach the server that hosts the guild. Each call is packed into an array of arguments and sent
 * under its method id.
 */
public class GuildPeerMarshaller extends InvocationMarshaller<ClientObject>
{
    /** The method id used to dispatch {@link #inviteMember} requests. */
    public static final int INVITE_MEMBER = 1;

    public final void inviteMember (int arg1, Name arg2, Name arg3, String arg4, String arg5,
        ConfirmListener arg6)
    {
        // The caller's listener is wrapped in a marshaller, which travels in its place.
        ConfirmMarshaller listener6 = new ConfirmMarshaller();
        listener6.listener = arg6;
        // The method ids and this argument order must match the provider's inviteMember without
        // its caller: inviterId, inviterName, target, subject, message, listener. A changed or
        // reused id sends calls to the wrong method.
        sendRequest(INVITE_MEMBER, new Object[] {
            Integer.valueOf(arg1), arg2, arg3, arg4, arg5, listener6 });
    }

    /** The method id used to dispatch {@link #addMember} requests. */
    public static final int ADD_MEMBER = 2;

    public final void addMember (Name arg1, int arg2, int arg3, ConfirmListener arg4)
    {
        ConfirmMarshaller listener4 = new ConfirmMarshaller();
        listener4.listener = arg4;
        // The ints are boxed because the argument array holds objects. The order is name,
        // knightId, inviterId, as in the provider.
        sendRequest(ADD_MEMBER, new Object[] {
            arg1, Integer.valueOf(arg2), Integer.valueOf(arg3), listener4 });
    }

    /** The method id used to dispatch {@link #sendSpeak} requests. */
    public static final int SEND_SPEAK = 3;

    public final void sendSpeak (Name arg1, String arg2, byte arg3)
    {
        // No listener is sent, so a speak request has no reply.
        sendRequest(SEND_SPEAK, new Object[] { arg1, arg2, Byte.valueOf(arg3) });
    }

    /** The method id used to dispatch {@link #sendOfficerSpeak} requests. */
    public static final int SEND_OFFICER_SPEAK = 4;

    public final void sendOfficerSpeak (Name arg1, String arg2, byte arg3)
    {
        sendRequest(SEND_OFFICER_SPEAK, new Object[] { arg1, arg2, Byte.valueOf(arg3) });
    }

    /** The method id used to dispatch {@link #removeFromGuild} requests. */
    public static final int REMOVE_FROM_GUILD = 5;

    public final void removeFromGuild (Name arg1, Name arg2, ConfirmListener arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        sendRequest(REMOVE_FROM_GUILD, new Object[] { arg1, arg2, listener3 });
    }

    /** The method id used to dispatch {@link #changeMemberRank} requests. */
    public static final int CHANGE_MEMBER_RANK = 6;

    public final void changeMemberRank (Name arg1, Name arg2, byte arg3, ConfirmListener arg4)
    {
        ConfirmMarshaller listener4 = new ConfirmMarshaller();
        listener4.listener = arg4;
        // The rank travels boxed as a Byte, after name and target, as changeMemberRank takes it.
        sendRequest(CHANGE_MEMBER_RANK, new Object[] { arg1, arg2, Byte.valueOf(arg3), listener4 });
    }

    /** The method id used to dispatch {@link #memberWhereaboutsUpdated} requests. */
    public static final int MEMBER_WHEREABOUTS_UPDATED = 7;

    public final void memberWhereaboutsUpdated (Name arg1, Whereabouts arg2)
    {
        sendRequest(MEMBER_WHEREABOUTS_UPDATED, new Object[] { arg1, arg2 });
    }
}
