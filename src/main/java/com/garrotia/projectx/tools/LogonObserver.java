/*
 * Watches the pseudo player's client. The exception callback counts failures: through the fifth it
 * logs the failure and schedules a RestartTimer after a random delay, and on the sixth it fails
 * the logon timing and shuts the player down. The other two callbacks either reset the count and
 * hand over to the player, or report a logoff.
 */
package com.garrotia.projectx.tools;

import com.samskivert.util.Randoms;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.client.ClientAdapter;
import com.garrotia.projectx.data.ProjectXCodes;

final class LogonObserver extends ClientAdapter
{
    private int failureCount;
    final PseudoPlayer player;

    LogonObserver (PseudoPlayer owner)
    {
        failureCount = 0;
        player = owner;
    }

    @Override
    public final void a (Client client, Exception cause)
    {
        // The count is checked after it is raised, so calls one through five retry and the sixth
        // gives up.
        if (++failureCount > 5) {
            player.failTiming(ProjectXCodes.ClientTimingType.LOGON, cause.getMessage() + " (too many failures)");
            player.fail("logon", "too many failures- sticking a fork in it");
            player.shutdown();
            return;
        } else {
            player.fail("logon", cause.getMessage());
        }
        // The delay grows with the count: after the first failure it is at least 500 and below
        // 1000 ms, after the fifth below 5000 ms.
        long delay = Randoms.threadLocal().getInRange(500, failureCount * 1000);
        PseudoPlayer.log.e("Sleeping " + delay + "ms and trying again...", "who", player.logId);
        new RestartTimer(this, player.runQueue).schedule(delay);
    }

    @Override
    public final void c (Client client)
    {
        // While switching servers, the logon timing is left running.
        if (!player.switchingServers) {
            player.endTiming(ProjectXCodes.ClientTimingType.LOGON);
        }
        // The count resets so that a later run of failures starts again from the shortest delay.
        failureCount = 0;
        PseudoPlayer.refreshCredentials(client);
        player.onPlayerObject();
    }

    @Override
    public final void a (Client client)
    {
        player.onLogoff();
    }
}
