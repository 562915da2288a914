package com.garrotia.projectx.pvp.client2;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.projectx.pvp.data.PvpKey;

/**
 * Requests of the player about player versus player games: signing up for and withdrawing from
 * games, and looking up the leaderboards and the player's guild team.
 */
public interface PvpGameListener extends InvocationService<ClientObject>
{
    /**
     * Signs the player up for games of the given kind, with the given guild team (or zero).
     */
    public void signUp (PvpKey key, int guildTeamId, InvocationService.ResultListener listener);

    /**
     * Withdraws the player's signup.
     */
    public void withdraw (InvocationService.ResultListener listener);

    /**
     * Requests the leaderboards.
     */
    public void getLeaderboards (InvocationService.ResultListener listener);

    /**
     * Requests the object id of the player's guild team.
     */
    public void getGuildTeamOid (InvocationService.ResultListener listener);
}
