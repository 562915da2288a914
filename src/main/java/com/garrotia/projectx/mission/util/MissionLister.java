package com.garrotia.projectx.mission.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeBasedTable;
import com.samskivert.util.RunAnywhere;
import com.garrotia.config.ConfigManager;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.mission.MissionLog;
import com.garrotia.projectx.mission.config.MissionConfig;
import com.garrotia.projectx.mission.config.MissionConfig.Expansion;
import com.garrotia.projectx.mission.config.MissionConfig.Original;
import com.garrotia.projectx.mission.config.MissionConfig.Rank;
import com.garrotia.projectx.mission.data.MissionCodes;
import com.garrotia.projectx.mission.data.MissionCompletion;
import com.garrotia.projectx.mission.data.RankPair;
import com.garrotia.util.MessageBundle;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

/**
 * Utility class to list missions available to a player.
 */
public final class MissionLister
    implements ProjectXCodes
{
    /**
     * Collect the set of currently enabled missions of the specified type.
     */
    public static <T extends Original> Map<String, T> collectEnabled (ConfigManager cfgmgr,
                                                                      Class<T> clazz,
                                                                      Map<String, T> enabled)
    {
        for (MissionConfig mc : cfgmgr.getGroup(MissionConfig.class).getConfigs()) {
            // Configs whose name ends in "]" are skipped here, but findMission does not skip them.
            if (mc.getName().endsWith("]")) {
                continue;
            }
            MissionConfig.Original original = mc.resolve(cfgmgr);
            if (clazz.isInstance(original) && original.deployment.isEnabled()) {
                // The caller's map is added to, so its existing entries also count as duplicates.
                // A later config replaces the earlier one, and this is only logged.
                if (enabled.put(original.id, clazz.cast(original)) != null) {
                    // log but don't fail
                    MissionLog.log.warning("**** Duplicate Mission Id Detected!! ****", "id", original.id);
                }
            }
        }
        return enabled;
    }

    /**
     * Find the first enabled mission that exactly matches the specified id, regardless of class.
     */
    public static Original findMission (ConfigManager cfgmgr, String missionId)
    {
        // Returns the first match in group order, or null if no enabled config has this id.
        for (MissionConfig mc : cfgmgr.getGroup(MissionConfig.class).getConfigs()) {
            Original original = mc.resolve(cfgmgr);
            if (original.deployment.isEnabled() && original.id.equals(missionId)) {
                return original;
            }
        }

        return null;
    }

    /** Same as {@link #findMission}. */
    public static Original getMissionConfig (ConfigManager cfgmgr, String missionId)
    {
        return findMission(cfgmgr, missionId);
    }

    /** Same as {@link #missionKey}. */
    public static String getSummaryKey (ConfigManager cfgmgr, String missionId)
    {
        return missionKey(cfgmgr, missionId);
    }

    /**
     * Return the qualified message key describing the group of the specified mission.
     */
    public static String missionKey (ConfigManager cfgmgr, String missionId)
    {
        String key;
        // A null result fails every instanceof test and falls through to "~".
        Original original = findMission(cfgmgr, missionId);
        if (original instanceof MissionConfig.Rank) {
            Rank rank = (Rank) original;
            key = MessageBundle.tcompose("s.rank", rank.rank.rank, rank.rank.subrank);
        } else if (original instanceof MissionConfig.Prestige) {
            key = "s.prestige";
        } else if (original instanceof MissionConfig.Expansion) {
            Expansion expansion = (Expansion) original;
            key = expansion.tier.socialKey();
        } else {
            key = "~";
        }
        return MessageBundle.I("mission", key);
    }

    /**
     * Return a player's completion ratio for the missions of the given rank, not counting the given mission.
     *
     * @param cfgmgr the configuration manager used to fetch mission configs
     * @param player the player object
     * @param missionId possibly null value of currently focused mission
     * @param rankPair must not be null, the rank whose missions are counted
     */
    public static float completionRatio(ConfigManager cfgmgr, PlayerObject player, String missionId, RankPair rankPair)
    {
        TreeBasedTable<Integer, Integer, Set<MissionConfig.Rank>> rankTable = rankTable(cfgmgr);
        return completionRatio(cfgmgr, player, rankTable, missionId, rankPair);
    }

    /**
     * Return a player's completion ratio for the missions of the given rank, not counting the given mission.
     *
     * @param cfgmgr the configuration manager used to fetch mission configs
     * @param player the player object
     * @param rankTable the output of {@link #buildRankTable}
     * @param missionId possibly null value of currently focused mission
     * @param rankPair must not be null, the rank whose missions are counted
     */
    public static float completionRatio(
            ConfigManager cfgmgr, PlayerObject player,
            TreeBasedTable<Integer, Integer, Set<MissionConfig.Rank>> rankTable, String missionId, RankPair rankPair)
    {
        // A rank with no missions gives an empty row, so total stays 0 and the ratio is 1.0.
        Map<Integer, Set<MissionConfig.Rank>> table = rankTable.row(rankPair.rank);
        float completionRatio = 0.0f;
        int completed = 0;
        int total = 0;
        if (table != null) {
            for (Set<Rank> missions : table.values()) {
                for (Rank mission : missions) {
                    if (!mission.checkTestAccess(cfgmgr, player)) {
                        continue;
                    }
                    // The focused mission counts toward the total but never as completed. With
                    // four missions all done, one of them focused, the ratio is 3/4.
                    if (player.completedMissions.containsKey(mission.id)
                            && !mission.id.equals(missionId))
                    {
                        completed++;
                    }
                    total++;
                }
            }
            // When no mission passes the access test, the rank counts as fully complete instead of
            // dividing by zero.
            completionRatio = (total == 0) ? 1.0f : (float) completed / total;
        }
        return completionRatio;
    }

    /**
     * Return the rank of the first listed mission the player has not completed and is ranked above, or
     * otherwise the player's rank, limited to the highest mission rank.
     */
    public static RankPair nextRank (ConfigManager cfgmgr, PlayerObject player)
    {
        for (MissionCodes.MissionEntry mission : MissionCodes.missions) {
            if (!player.completedMissions.containsKey(mission.id)) {
                if (player.rank.compareToPair(mission.rank) > 0) {
                    return new RankPair(mission.rank);
                }
            }
        }
        RankPair maxRank = maxRank(cfgmgr);
        // The result is clamped so it never goes above the highest rank that has missions.
        if (maxRank.compareToPair(player.rank) > 0) {
            return player.rank;
        }
        return maxRank;
    }

    /**
     * Returns the most appropriate next mission to be served up to the player, based on the player's rank. Method
     * returns null if no rank, prestige or expansion mission is available.
     *
     * @param cfgmgr the configuration manager for fetching mission configs
     * @param player the player object
     * @param server the server object
     * @param now the time in millis since epoch time
     */
    public static String nextMission(ConfigManager cfgmgr, PlayerObject player, ServerObject server, long now)
    {
        RankPair nextRank = nextRank(cfgmgr, player);

        // look for a non-completed main mission available for this rank
        Set<Rank> achievables;
        // The table returns null for an empty cell. The hash set is sorted by priority so the
        // choice does not depend on iteration order.
        if ((achievables = rankTable(cfgmgr).get(nextRank.rank, nextRank.subrank)) != null) {
            for (Rank mission : MissionConfig.priorityOrder.immutableSortedCopy(achievables)) {
                if (mission.checkTestAccess(cfgmgr, player) && !player.completedMissions.containsKey(mission.id)) {
                    return mission.id;
                }
            }
        }

        // no new mission in this rank is available. see if any prestige mission is available.
        final Map<String, MissionConfig.Prestige> prestige = collectEnabled(cfgmgr, MissionConfig.Prestige.class, Maps.newHashMap());
        // Unlike the expansion loop below, completion is not checked here, so isAllowed alone
        // decides.
        for (final MissionConfig.Prestige m : MissionConfig.priorityOrder.immutableSortedCopy(prestige.values())) {
            if (m.isAllowed(cfgmgr, player, server, now)) {
                return m.id;
            }
        }

        // no prestige mission is available. try expansion missions.
        final Map<String, MissionConfig.Expansion> expansion = collectEnabled(cfgmgr, MissionConfig.Expansion.class, Maps.newHashMap());
        for (final MissionConfig.Expansion m : MissionConfig.priorityOrder.immutableSortedCopy(expansion.values())) {
            if (m.isAllowed(cfgmgr, player, server, now) && !player.completedMissions.containsKey(m.id)) {
                return m.id;
            }
        }
        return null;
    }

    private static RankPair maxRank (ConfigManager cfgmgr)
    {
        // This is computed once and kept in a static field. buildRankTable does not reset it, so a
        // later rebuild leaves the old maximum in place.
        if (maxRankPair == null) {
            // Called only for its side effect of filling the static rankTable, which is read on
            // the next line.
            rankTable(cfgmgr);
            // This sentinel sits above every real rank. The rank is MAX_VALUE - 1 because
            // findPreviousRank adds 1 to it, and MAX_VALUE would overflow. If no rank exists, the
            // search fails and the sentinel is kept as the maximum.
            maxRankPair = new RankPair(Integer.MAX_VALUE - 1, Integer.MAX_VALUE);
            findPreviousRank(cfgmgr, rankTable, maxRankPair, null);
        }
        return maxRankPair;
    }

    /**
     * Returns the display string of the given rank, or an empty string if it is above the highest rank.
     */
    public static String formatNextRank (ConfigManager cfgmgr, RankPair next)
    {
        RankPair maxRank = maxRank(cfgmgr);
        // Only rank is compared, not subrank. The shown number is one-based, so rank 4 prints as
        // "5".
        if (next.rank > maxRank.rank) {
            return "";
        }
        return String.valueOf(next.rank + 1);
    }

    @SuppressWarnings("unchecked")
    private static TreeBasedTable<Integer, Integer, Set<MissionConfig.Rank>> rankTable (ConfigManager cfgmgr)
    {
        // buildRankTable assigns the static field itself. The returned value is not needed here.
        if (rankTable == null) {
            buildRankTable(collectEnabled(cfgmgr, MissionConfig.Rank.class, Maps.<String, MissionConfig.Rank>newHashMap()));
        }
        return rankTable;
    }

    /**
     * Rebuild the cached rank table from the given missions.
     */
    public static TreeBasedTable<Integer, Integer, Set<Rank>> buildRankTable (Map<String, MissionConfig.Rank> enabled)
    {
        // Every call replaces the shared static table, which changes what all later lookups see.
        rankTable = TreeBasedTable.create();
        for (Rank mission : enabled.values()) {
            Set<Rank> missions = rankTable.get(mission.rank.rank, mission.rank.subrank);
            if (missions == null) {
                rankTable.put(mission.rank.rank, mission.rank.subrank, missions = Sets.newHashSet());
            }
            missions.add(mission);
        }
        return rankTable;
    }

    /**
     * Find the next rank after the given rank, starting from the given rank.
     */
    public static RankPair findNextRank (ConfigManager cfgmgr,
            TreeBasedTable<Integer, Integer, Set<MissionConfig.Rank>> rankTable, int rank,
            int subrank, PlayerObject player)
    {
        return findNextRank(cfgmgr, rankTable, new RankPair(rank, subrank), player);
    }

    /**
     * Find the next rank after the given rank, starting from the given rank.
     *
     * @param rankTable as returned by {@link #buildRankTable}
     * @return the updated given pair, or null if no later rank is available
     */
    public static RankPair findNextRank (ConfigManager cfgmgr,
            TreeBasedTable<Integer, Integer, Set<MissionConfig.Rank>> rankTable, RankPair initial, PlayerObject player)
    {
        // tailSet includes the starting rank. On that rank only subranks after the given one are
        // searched, and later ranks are searched from subrank 0. From (3,2), the search tries
        // (3,3) and up, then (4,0) and up.
        SortedSet<Integer> ranks = rankTable.rowKeySet().tailSet(initial.rank);
        int minSubrank = initial.subrank + 1;
        for (Integer rank : ranks) {
            // Don't view rank 11+ quests unless premium.
            if (player != null && !player.tokens.isPremium() && rank > 10) {
                break;
            }
            SortedMap<Integer, Set<MissionConfig.Rank>> subranks = rankTable
                    .row(rank).tailMap(minSubrank);
            if (player != null) {
                for (Entry<Integer, Set<MissionConfig.Rank>> entry : subranks.entrySet()) {
                    for (Rank mission : entry.getValue()) {
                        if (!mission.checkTestAccess(cfgmgr, player)) {
                            continue;
                        }
                        // The caller's pair is changed in place and returned. One accessible
                        // mission is enough to choose its subrank.
                        initial.set(rank, entry.getKey());
                        return initial;
                    }
                }
            } else {
                // If no player, just return the lowest path.
                if (!subranks.isEmpty()) {
                    initial.set(rank, subranks.firstKey());
                    return initial;
                }
            }
            minSubrank = 0;
        }

        // You're at the end of the earth!
        return null;
    }

    /**
     * Find the previous rank before the given rank, starting from the given rank.
     *
     * @param rankTable a table of missions by rank and subrank; its values must be sets of {@link Rank} when
     *                  {@code player} is non-null
     * @return the updated given pair, or null if no earlier rank is available
     */
    public static RankPair findPreviousRank (ConfigManager cfgmgr,
            TreeBasedTable<Integer, Integer, ?> rankTable, RankPair initial, PlayerObject player)
    {
        ImmutableList<Integer> ranks =
                ImmutableList.copyOf(rankTable.rowKeySet().headSet(initial.rank + 1)).reverse();
        int maxSubrank = initial.subrank;
        for (Integer rank : ranks) {
            // headMap excludes the given subrank. So only strictly lower subranks are searched on
            // the starting rank, and every subrank on earlier ranks.
            SortedMap<Integer, ?> subranks = rankTable.row(rank).headMap(maxSubrank);
            while (!subranks.isEmpty()) {
                if (player == null) {
                    initial.rank = rank;
                    initial.subrank = subranks.lastKey();
                    return initial;
                }
                int subrank = subranks.lastKey();
                @SuppressWarnings("unchecked")
                Set<MissionConfig.Rank> missions = (Set<MissionConfig.Rank>) subranks.get(subrank);
                for (Rank mission : missions) {
                    if (!mission.checkTestAccess(cfgmgr, player)) {
                        continue;
                    }
                    initial.set(rank, subrank);
                    return initial;
                }
                // No accessible mission was found at this subrank, so the search narrows to the
                // subranks below it.
                subranks = subranks.headMap(subrank);
            }
            maxSubrank = Integer.MAX_VALUE;
        }

        // You're at the end of the earth!
        return null;
    }

    /**
     * Find all available missions: return a list of mission entries with the completion date appended, if any
     */
    public static List<String> listAvailableMissions(ConfigManager cfgmgr, PlayerObject player, ServerObject server)
    {
        // The leading space in the pattern separates the date from the mission text it is appended
        // to.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(" yyyy-MM-dd");
        final List<String> result = Lists.newArrayList();
        final Map<String, Original> missions = Maps.newHashMap();
        collectEnabled(cfgmgr, Original.class, missions);
        long now = RunAnywhere.currentTimeMillis();
        // Results follow HashMap iteration order and are not sorted.
        for (final Original m : missions.values()) {
            if (m.isAllowed(cfgmgr, player, server, now)) {
                final MissionCompletion dbData = player.completedMissions.get(m.id);
                final String prevCompleted = dbData != null ? "" + dateFormat.format(dbData.completed) : "";
                result.add(m.toString() + prevCompleted);
            }
        }
        return result;
    }

    /**
     * determine the rank for a given amount of prestige, selecting the highest rank whose
     * minimum prestige value in the PrestigeRank enum is reached.
     */
    public static PrestigeRank prestigeRankFor (int currentPrestige)
    {
        // Scanning from the end returns the last listed rank whose minimum is met. If minimums
        // rise along the list, that is the highest rank reached.
        for (PrestigeRank pRank : PRESTIGE_RANKS.reverse()) {
            if (currentPrestige >= pRank.getMinPrestige()) {
                return pRank;
            }
        }
        // Prestige below every minimum falls back to the lowest rank.
        return PrestigeRank.RANK_0;
    }

    private static TreeBasedTable<Integer, Integer, Set<MissionConfig.Rank>> rankTable;
    private static RankPair maxRankPair;
}
