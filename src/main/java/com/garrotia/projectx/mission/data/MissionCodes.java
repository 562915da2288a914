/*
 * Holds shared mission constants: the kinds of mission, a readiness flag read once from
 * BroadcastChannels, and a fixed list pairing mission ids with ranks. The list is built once by
 * buildMissions when the interface is first initialized.
 */
package com.garrotia.projectx.mission.data;

import com.google.common.collect.ImmutableList;
import com.garrotia.projectx.util.BroadcastChannels;

public interface MissionCodes
{
    static public enum MissionType {
        RANK, PRESTIGE, EXPANSION, ARCADE }

    /**
     * Interface fields are implicitly static and final, so this is evaluated once, when the
     * interface is initialized.
     */
    boolean ready = BroadcastChannels.isReady();

    /** Pairs a mission id with a rank. */
    static public final class MissionEntry
    {
        public String id;
        public RankPair rank;

        public MissionEntry (String id, RankPair rank) {
            this.id = id;
            this.rank = rank;
        }
    }

    /**
     * This is an ImmutableList, so callers cannot change the list itself.
     */
    static public final ImmutableList<MissionEntry> missions = buildMissions();

    static public ImmutableList<MissionEntry> buildMissions () {
        // these values are built but not kept
        new RankPair(10, 3);
        ImmutableList.of("hall_of_heroes_4", "hall_of_heroes_3", "hall_of_heroes_2", "hall_of_heroes_1",
            "hall_of_heroes_0");
        ImmutableList.of("lab_firestorm_citadel", "lab_roarmulus_twins", "lab_royal_jelly", "lab_new_threat",
            "lab_snarbolax", "lab_5", "lab_default", "lab_4", "lab_3", "lab_2", "lab_1", "laboratory_visit",
            "lab_0");

        // The entries run in ascending rank order: 2-1, 2-2 and 2-3.
        return ImmutableList.of(
            new MissionEntry("laboratory_visit", new RankPair(2, 1)),
            new MissionEntry("mission_sprite_3", new RankPair(2,2)),
            new MissionEntry("the_collector", new RankPair(2,3)));
    }
}
