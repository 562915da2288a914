package com.garrotia.projectx.pvp.client2;

import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.projectx.admin.data.PartySummary;
import com.garrotia.projectx.pvp.data.PvpKey;

/**
 * Requests about the player's player versus player games.
 */
public interface PvpService extends InvocationService<ClientObject>
{
    /**
     * Requests the status of the player's games.
     */
    public void requestStatus (F listener);

    /**
     * Requests the results of the player's last game.
     */
    public void requestResults (F listener);

    /**
     * Enters a game of the given kind.
     */
    public void enterGame (PvpKey key, int arg, F listener);

    /**
     * Challenges a party to a game.
     */
    public void challengeParty (PartySummary.Key party, D listener);

    /**
     * Leaves the current game.
     */
    public void requestLeave (F listener);
}
