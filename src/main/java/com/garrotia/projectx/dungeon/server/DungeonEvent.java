package com.garrotia.projectx.dungeon.server;

import com.garrotia.panopticon.common.event.EventType;
import com.garrotia.panopticon.common.event.annotations.Event;
import com.garrotia.panopticon.common.event.annotations.Index;
import com.garrotia.projectx.server.ProjectXEvent;

import java.util.List;

/**
 * Dungeon events.
 */
public class DungeonEvent
{
    /**
     * Something acquired in the dungeon.
     */
    public static class Acquired extends ProjectXEvent.PlayerEvent
    {
        /** The level name. */
        @Index
        public final String name;

        /** The number of players. */
        @Index
        public final int players;

        /** The gate on which the level resides. */
        public final String gate;

        /**
         * Constructs a new event with the supplied values.
         */
        public Acquired (int playerId, String name, int players, String gate)
        {
            // name and players are @Index, so they can be used to look up recorded events.
            super(playerId);
            this.name = name;
            this.players = players;
            this.gate = gate;
        }
    }

    /**
     * Contains information about a completed level.
     */
    public static class BaseLevelCompleted extends ProjectXEvent
    {
        /** The level name. */
        @Index
        public final String name;

        /** The number of players. */
        @Index
        public final int players;

        /** The IDs of all active players. */
        public List<Integer> playerIds;

        /** The gate on which the level resides. */
        public final String gate;

        /** The number of seconds to complete. */
        public final int seconds;

        /** The number of crowns gained. */
        public final int crowns;

        /** The number of crowns gained from loot drops. */
        public final int lootCrowns;

        /** The number of deaths. */
        public final int deaths;

        /** The overall heat received. */
        public final int heat;

        /** Whether or not the player used the elevator to exit the level. */
        public final boolean elevator;

        /** Whether or not the player escaped with no energy remaining. */
        public final boolean noEnergy;

        /** Whether or not the level was abandoned. */
        public final boolean abandoned;

        /** Whether or not the player was defeated. */
        public final boolean defeated;

        /** The depth the player reached. */
        public final int depth;

        /**
         * Shared by the gate and level completion events, which differ only in their event name
         * and in where the gate comes from.
         */
        public BaseLevelCompleted (String name, int players, List<Integer> playerIds,
                String gate, int seconds, int crowns, int lootCrowns, int deaths, int heat,
                boolean elevator, boolean noEnergy, boolean abandoned, boolean defeated, int depth)
        {
            // A null level name is recorded as "(null)" so the indexed field always has a value.
            // The gate is not defaulted this way.
            this.name = (name != null) ? name : "(null)";
            this.players = players;
            // The list is stored as passed, and this field is not final.
            this.playerIds = playerIds;
            this.gate = gate;
            this.seconds = seconds;
            this.crowns = crowns;
            this.lootCrowns = lootCrowns;
            this.deaths = deaths;
            this.heat = heat;
            this.elevator = elevator;
            this.noEnergy = noEnergy;
            this.abandoned = abandoned;
            this.defeated = defeated;
            this.depth = depth;
        }
    }

    /**
     * Contains information about a completed gate.
     */
    @Event(name="projectx.dungeon.GateCompleted", type=EventType.STRUCT)
    public static class GateCompleted extends BaseLevelCompleted
    {
        public GateCompleted (
            String name, int players, List<Integer> playerIds, int seconds, int crowns, int lootCrowns,
            int deaths, int heat, boolean elevator, boolean noEnergy, boolean abandoned,
            boolean defeated, int depth)
        {
            // A gate is its own gate, so its name is passed again as the gate field.
            super(name, players, playerIds, name, seconds, crowns, lootCrowns, deaths, heat,
                elevator, noEnergy, abandoned, defeated, depth);
        }
    }

    /**
     * Contains information about a completed level.
     */
    @Event(name="projectx.dungeon.LevelCompleted", type=EventType.STRUCT)
    public static class LevelCompleted extends BaseLevelCompleted
    {
        public LevelCompleted (
            String name, int players, List<Integer> playerIds, String gate, int seconds, int crowns,
            int lootCrowns, int deaths, int heat, boolean elevator, boolean noEnergy,
            boolean abandoned, boolean defeated, int depth)
        {
            super(name, players, playerIds, gate, seconds, crowns, lootCrowns, deaths, heat,
                elevator, noEnergy, abandoned, defeated, depth);
        }
    }

    /**
     * Contains information about acquired loot.
     */
    @Event(name="projectx.dungeon.LootAcquired", type=EventType.STRUCT)
    public static class LootAcquired extends Acquired
    {
        /** The item config reference. */
        public final String loot;

        /** The number of incidences. */
        public final int count;

        /**
         * Constructs a new event with the supplied values.
         */
        public LootAcquired (int playerId, String name, int players, String gate, String loot)
        {
            // A single acquisition is recorded with a count of 1.
            this(playerId, name, players, gate, loot, 1);
        }

        /**
         * Constructs a new event with the supplied values.
         */
        public LootAcquired (int playerId, String name, int players, String gate, String loot, int count)
        {
            super(playerId, name, players, gate);
            this.loot = loot;
            this.count = count;
        }
    }

    /**
     * Contains information about a player starting a gate.
     */
    @Event(name="projectx.dungeon.PlayerStartGate", type=EventType.STRUCT)
    public static class PlayerStartGate extends ProjectXEvent.PlayerEvent
    {
        /** The dungeon gate. */
        @Index
        public final String gate;

        /** The list of item references equipped by the player. */
        public final List<String> equippedItems;

        /**
         * Constructs a new event with the supplied values.
         */
        public PlayerStartGate (int playerId, String gate, List<String> equippedItems)
        {
            super(playerId);
            this.gate = gate;
            // The list is stored as passed, so changes the caller makes before logging show up in
            // the event.
            this.equippedItems = equippedItems;
        }
    }
}
