/*
 * Responds to a server switch request. It ends autopilot, marks the player as switching, then
 * moves the client to the new host and ports. A ServerSwitchResult clears the flag when the move
 * finishes.
 */
package com.garrotia.projectx.tools;

import com.garrotia.projectx.client.ServerSwitchListener;

final class ServerSwitcher implements ServerSwitchListener
{
    final PseudoPlayer player;

    ServerSwitcher (PseudoPlayer owner)
    {
        player = owner;
    }

    public final void serverSwitchRequested (String hostname, int[] ports, int[] datagramPorts)
    {
        player.endAutopilot();
        player.switchingServers = true;
        player.client.moveToServer(hostname, ports, datagramPorts, (new ServerSwitchResult(this, "switchServers")).asListener());
    }
}
