package com.garrotia.projectx.client;

import com.google.common.collect.Sets;
import com.garrotia.presents.client.D;
import com.garrotia.projectx.data.Loadout;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The requests to equip a loadout that the server has not yet answered, kept per player, so that
 * the loadout panel can show the loadout being switched to before the server confirms it.
 */
public final class LoadoutRequests
{
    /**
     * Returns whether a request to equip the loadout awaits the server's answer.
     */
    public static boolean isPending (ProjectXContext ctx, Loadout loadout)
    {
        // Matches by loadout key, so another Loadout object with the same key also counts as
        // pending.
        return getPending(ctx.getPlayerObject()).contains(loadout.getKey());
    }

    /**
     * Notes a request to equip the loadout: it is pending until the returned listener, which
     * passes the answer on to the given one, hears back.
     */
    public static D track (ProjectXContext ctx, Loadout loadout, final D listener)
    {
        final Set<Comparable<?>> pending = getPending(ctx.getPlayerObject());
        final Comparable<?> key = loadout.getKey();
        // The set keeps one entry per key. Tracking the same loadout twice leaves one entry, and
        // the first answer clears it for both.
        pending.add(key);
        return new D() {
            public void pQ () {
                // Removed before forwarding, so the given listener already sees the loadout as not
                // pending.
                pending.remove(key);
                listener.pQ();
            }
            public void aq (String cause) {
                pending.remove(key);
                listener.aq(cause);
            }
        };
    }

    /**
     * Creates the player's set on first use. The weak map lets the entry go with the player
     * object, but a listener from track keeps its own reference to the set.
     */
    protected static Set<Comparable<?>> getPending (PlayerObject user)
    {
        Set<Comparable<?>> pending = _pending.get(user);
        if (pending == null) {
            _pending.put(user, pending = Sets.newHashSet());
        }
        return pending;
    }

    /** The keys of the loadouts with pending requests, by player. */
    protected static Map<PlayerObject, Set<Comparable<?>>> _pending =
        new WeakHashMap<PlayerObject, Set<Comparable<?>>>();
}
