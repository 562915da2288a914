/*
 * Completes a server switch. Either outcome clears the player's switchingServers flag. On failure,
 * the error message is recorded first, then the flag is cleared, and only then is onLogoff run.
 */
package com.garrotia.projectx.tools;

import com.garrotia.projectx.util.Resulting;

final class ServerSwitchResult extends Resulting
{
    private ServerSwitcher owner;

    ServerSwitchResult (ServerSwitcher listener, String name)
    {
        super(name);
        owner = listener;
    }

    @Override
    public final void requestFailed (Exception cause)
    {
        owner.player.fail("switchServers", cause.getMessage());
        owner.player.switchingServers = false;
        owner.player.onLogoff();
    }

    @Override
    public final void requestCompleted (Object result)
    {
        ServerSwitchResult self = this;
        owner.player.switchingServers = false;
    }
}
