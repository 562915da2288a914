package com.garrotia.projectx.pvp.server;

import com.garrotia.panopticon.common.event.EventType;
import com.garrotia.panopticon.common.event.annotations.Event;
import com.garrotia.panopticon.common.event.annotations.Index;
import com.garrotia.projectx.pvp.data.PvpKey;
import com.garrotia.projectx.server.ProjectXEvent;
import java.util.List;

/**
 * Events logged by the pvp services.
 */
public class PvpEvent
{
    @Event(name="projectx.pvp.GameEnd", type=EventType.STRUCT)
    public static class GameEnd extends ProjectXEvent
    {
        /**
         * Indexed by the key's string form, so game ends can be looked up by game and mode.
         */
        @Index
        public final String key;

        public final List<Integer> playerIds;

        /**
         * The key is stored by its string form, so a null key throws here; the player id list is
         * kept as passed, not copied.
         */
        public GameEnd (PvpKey key, List<Integer> playerIds) {
            this.key = key.toString();
            this.playerIds = playerIds;
        }
    }

    @Event(name="projectx.pvp.Signup", type=EventType.STRUCT)
    public static class Signup extends ProjectXEvent.PlayerEvent
    {
        /**
         * Indexed like GameEnd, by the key's string form. The player comes from PlayerEvent.
         */
        @Index
        public final String key;

        /**
         * The key is stored by its string form, so a null key throws before the event is built.
         */
        public Signup (int playerId, PvpKey key) {
            super(playerId);
            this.key = key.toString();
        }
    }
}
