/*
 * Declares the guild services that GuildPeerMarshaller's methods pack and send under their method
 * ids, taking the same arguments in the same order after the caller. GuildManager reaches them
 * through a Guild's peer provider, which is the Guild itself when this server hosts it, and passes
 * a null caller.
 */
package com.garrotia.projectx.guild.server;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationProvider;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.util.Name;

/**
 * Defines the services of a guild, answered by the server that hosts it (see {@link Guild}) and
 * called there directly or through a proxy from the other servers.
 */
public interface GuildPeerProvider extends InvocationProvider
{
    void inviteMember (ClientObject caller, int inviterId, Name inviterName, Name target,
                       String subject, String message, InvocationService.ConfirmListener cl)
        throws InvocationException;

    /**
     * GuildManager calls this once the guild resolves. A failure comes back either through cl's
     * requestFailed or as a thrown InvocationException, and GuildManager passes both on to its own
     * listener.
     */
    void addMember (ClientObject caller, Name name, int knightId, int inviterId,
                    InvocationService.ConfirmListener cl)
        throws InvocationException;

    void sendSpeak (ClientObject caller, Name name, String message, byte mode);

    void sendOfficerSpeak (ClientObject caller, Name name, String message, byte mode);

    void removeFromGuild (ClientObject caller, Name name, Name target,
                          InvocationService.ConfirmListener cl)
        throws InvocationException;

    void changeMemberRank (ClientObject caller, Name name, Name target, byte rank,
                           InvocationService.ConfirmListener cl)
        throws InvocationException;

    void memberWhereaboutsUpdated (ClientObject caller, Name name, Whereabouts whereabouts);
}
