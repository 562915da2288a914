package com.garrotia.projectx.guild.server;

import java.util.Map;

import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.samskivert.util.ResultListener;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.guild.data.GuildObject;
import com.garrotia.projectx.guild.server.persist.GuildMemberRecord;
import com.garrotia.util.Name;

/**
 * Keeps the guilds resolved on this server, each hosted here or proxied from the peer that
 * hosts it.
 */
@Singleton
public class GuildManager
{
    /**
     * Prepares the manager. Guilds are resolved on demand, when a member logs on or a peer asks.
     */
    public void init ()
    {
        // nothing is loaded up front
    }

    /**
     * Returns the guild with the given id, starting its resolution if it is not yet mapped.
     */
    public Guild resolveGuild (int guildId)
    {
        Guild guild = _guilds.get(guildId);
        if (guild == null) {
            // The guild is mapped before init, so a repeat call for the same id during resolution
            // gets this instance instead of starting a second one.
            _guilds.put(guildId, guild = _injector.getInstance(Guild.class));
            guild.init(guildId);
        }
        return guild;
    }

    /**
     * Resolves the guild and hands its guild and officer objects to the listener once ready.
     */
    public void resolveGuild (int guildId, ResultListener<DObject[]> listener)
    {
        // The guild calls the listener once its objects are ready, or reports failure to it.
        resolveGuild(guildId).getGuildObjects(listener);
    }

    /**
     * Removes a guild from the map (it failed to resolve, or shut down).
     */
    public void unmapGuild (int guildId)
    {
        // This removes only the map entry; a later resolveGuild starts a fresh instance.
        _guilds.remove(guildId);
    }

    /**
     * Returns the resolved guild with the given id.
     *
     * @throws InvocationException if it is not resolved on this server.
     */
    public Guild requireGuild (int guildId)
        throws InvocationException
    {
        Guild guild = _guilds.get(guildId);
        // A guild that is mapped but still resolving has no guild object yet and counts as
        // missing.
        if (guild == null || guild.getGuildObject() == null) {
            throw new InvocationException("m.internal_error");
        }
        return guild;
    }

    /**
     * Returns the provider through which to reach the resolved guild.
     *
     * @throws InvocationException if it is not resolved on this server.
     */
    public GuildPeerProvider requireGuildPeerProvider (int guildId)
        throws InvocationException
    {
        return requireGuild(guildId).getPeerProvider();
    }

    /**
     * Returns the guild object if the guild is hosted by this server, else null.
     */
    public GuildObject getLocalGuild (int guildId)
    {
        Guild guild = _guilds.get(guildId);
        // A guild hosted here is its own peer provider; a proxied one hands back another provider,
        // so it gives null.
        return (guild == null || guild.getPeerProvider() != guild) ? null : guild.getGuildObject();
    }

    /**
     * Initializes the guild fields of a player whose knight was just activated.
     */
    public void initPlayer (PlayerObject plobj, GuildMemberRecord gmember)
    {
        // A knight with no membership record needs nothing set up.
        if (gmember != null) {
            Guild guild = _guilds.get(gmember.guildId);
            // A guild not yet resolved is skipped, so the player's guild fields are left as they
            // are.
            if (guild != null && guild.getGuildObject() != null) {
                guild.initPlayer(plobj);
            }
        }
    }

    /**
     * Initializes again the guild fields of a player whose knight was reactivated.
     */
    public void reinitPlayer (PlayerObject plobj)
    {
        // A guild id of 0 means no guild.
        Guild guild = (plobj.guildId == 0) ? null : _guilds.get(plobj.guildId);
        if (guild != null && guild.getGuildObject() != null) {
            guild.initPlayer(plobj);
        }
    }

    /**
     * Adds a knight that accepted an invitation to the guild.
     */
    public void addMember (final int guildId, final Name name, final int knightId,
                           final int inviterId, final ResultListener<Void> rl)
    {
        // The guild is resolved first, so requireGuildPeerProvider finds it mapped with its object
        // set.
        resolveGuild(guildId, new ResultListener<DObject[]>() {
            public void requestCompleted (DObject[] result) {
                try {
                    requireGuildPeerProvider(guildId).addMember(null, name, knightId, inviterId,
                        new InvocationService.ConfirmListener() {
                            public void requestProcessed () {
                                rl.requestCompleted(null);
                            }
                            public void requestFailed (String cause) {
                                // The failure string is wrapped so that rl always receives an
                                // Exception.
                                rl.requestFailed(new InvocationException(cause));
                            }
                        });
                } catch (InvocationException e) {
                    // This is thrown if the guild is not resolved here by the time resolution
                    // reports success.
                    rl.requestFailed(e);
                }
            }
            public void requestFailed (Exception cause) {
                rl.requestFailed(cause);
            }
        });
    }

    /** The guilds resolved on this server, by id. */
    protected Map<Integer, Guild> _guilds = Maps.newHashMap();

    @Inject protected Injector _injector;
}
