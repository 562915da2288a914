package com.garrotia.projectx.trade.server;

import com.garrotia.panopticon.common.event.EventType;
import com.garrotia.panopticon.common.event.annotations.Event;
import com.garrotia.projectx.server.ProjectXEvent;

/**
 * Events logged by the trade services.
 */
public class TradeEvent
{
    /**
     * Logged when a trade is performed.
     */
    @Event(
        name = "projectx.trade.TradePerformed",
        type = EventType.STRUCT
    )
    public static class TradePerformed extends ProjectXEvent
    {
        /** The id of the first player trading. */
        public final int playerId1;

        /** The id of the second player trading. */
        public final int playerId2;

        /** The number of items the first player gave up. */
        public final int itemCount1;

        /** The number of items the second player gave up. */
        public final int itemCount2;

        /** The number of crowns transferred (positive for crowns given up by
         * the first player, negative for the second). */
        public final int crowns;

        /** Crystal transferred. */
        public final int crystal;

        /**
         * Creates a new event.
         */
        public TradePerformed (
            final int playerId1,
            final int playerId2,
            final int itemCount1,
            final int itemCount2,
            final int crowns,
            final int crystal)
        {
            // The values are stored unchanged. The crowns and crystal fields are signed net transfers
            // from player one's point of view.
            this.playerId1 = playerId1;
            // Nothing is checked: counts may be any int, and both ids may be the same.
            this.playerId2 = playerId2;
            this.itemCount1 = itemCount1;
            this.itemCount2 = itemCount2;
            // Per the field's sign rule, 500 means the first player gave 500 crowns, -500 that the
            // second did, and 0 that no crowns moved.
            this.crowns = crowns;
            this.crystal = crystal;
        }
    }
}
