package com.garrotia.projectx.town.server;

import com.garrotia.panopticon.common.event.EventType;
import com.garrotia.panopticon.common.event.annotations.Event;
import com.garrotia.panopticon.common.event.annotations.Index;
import com.garrotia.projectx.item.data.Muffin;
import com.garrotia.projectx.server.ProjectXEvent;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Events logged by the town services.
 */
public class TownEvent
{
    /**
     * An event logged when minerals were added to a rotating gate.
     */
    @Event(name="projectx.town.AddMinerals", type=EventType.STRUCT)
    public static class AddMinerals extends ProjectXEvent.PlayerEvent
    {
        /** The id of the gate. */
        @Index public final int gateId;

        /** The minerals used for the adding. */
        public final Map<String, Integer> minerals;

        /**
         * Creates a new event record with the specified minerals.
         */
        public AddMinerals (int playerId, int gateId, Multiset<Muffin> muffins)
        {
            // Unlike GateActivated, this event is tied to the player who added the minerals.
            super(playerId);
            this.gateId = gateId;

            // One entry per distinct muffin, keyed by its string form, with its count from the
            // multiset. Two muffins with the same string form share a key, and the later put wins. The
            // map is presized to the number of distinct entries.
            Set<Multiset.Entry<Muffin>> entrySet = muffins.entrySet();
            this.minerals = Maps.newHashMapWithExpectedSize(entrySet.size());
            for (Multiset.Entry<Muffin> entry : entrySet) {
                // getCount is the multiplicity. For example, a multiset holding one muffin three
                // times gives a single entry with 3. An empty multiset gives an empty map.
                minerals.put(entry.getElement().toString(), entry.getCount());
            }
        }
    }

    /**
     * An event logged when a rotating gate is activated.
     */
    @Event(name="projectx.town.GateActivated", type=EventType.STRUCT)
    public static class GateActivated extends ProjectXEvent
    {
        /** The id of the gate. */
        @Index public final int gateId;

        /** The name of the gate. */
        public final String name;

        /** The gate's floors. */
        public final List<List<String>> floors;

        /**
         * Creates a new event record with the gate information.
         */
        public GateActivated (int gateId, String name, List<List<String>> floors)
        {
            // Only the gate id is indexed. The name and floors are stored as given, without a null
            // check.
            this.gateId = gateId;
            this.name = name;
            // The floors list is stored as passed, not copied, so later changes by the caller show up
            // in the event.
            this.floors = floors;
        }
    }
}
