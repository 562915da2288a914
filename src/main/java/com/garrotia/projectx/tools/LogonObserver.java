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
        // The sixth failure in a row gives up and shuts the player down. A successful callback
        // resets the count.
        if (++failureCount > 5) {
            player.failTiming(ProjectXCodes.ClientTimingType.LOGON, cause.getMessage() + " (too many failures)");
            player.fail("logon", "too many failures- sticking a fork in it");
            player.shutdown();
            return;
        } else {
            player.fail("logon", cause.getMessage());
        }
        PseudoPlayer target;
        long delay;
        (target = player).log.e("Sleeping " + (delay = Randoms.threadLocal().getInRange(500, failureCount * 1000)) + "ms and trying again...", new Object[] { "who", target.logId });
        new RestartTimer(this, target.runQueue).schedule(delay);
    }

    @Override
    public final void c (Client client)
    {
        PseudoPlayer owner;
        // A reconnect during a server switch is not counted as a logon for timing.
        if (!(owner = player).switchingServers) {
            owner.endTiming(ProjectXCodes.ClientTimingType.LOGON);
        }
        failureCount = 0;
        PseudoPlayer target = player;
        PseudoPlayer.refreshCredentials(client);
        target.onPlayerObject();
    }

    @Override
    public final void a (Client client)
    {
        player.onLogoff();
    }
}
