/*
 * Stores each knight's pvp score per game, keyed by knight id and the game key's string form, and
 * builds ranks, leaderboards and the top scorers from them. getScores loads existing records or
 * creates new ones, parsing the comma-joined beaten ids into knightsBeat. storeScores joins that
 * set back before storing, so each record it gets needs a non-null knightsBeat, as getScores sets.
 * The rank, leaderboard and leader methods all read a game through loadSorted, which loads every
 * record of the game and orders them by points, highest first. loadLeadersAndClearScores deletes a
 * game's records once its top scorers are read.
 */
package com.garrotia.projectx.pvp.server.persist;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;

import com.garrotia.projectx.pvp.data.Leaderboard;
import com.garrotia.projectx.pvp.data.PlayerRank;
import com.garrotia.projectx.pvp.data.PvpKey;
import com.garrotia.projectx.server.persist.KnightRecord;

/**
 * Stores the pvp scores, from which the leaderboards and ranks are made.
 */
@Singleton
public class PvpRepository extends DepotRepository
{
    /** A knight at the top of a leaderboard when the scores are cleared. */
    public static class Leader
    {
        public final int knightId;
        public final String name;
        public final int bagId;

        public Leader (KnightRecord krec)
        {
            knightId = krec.knightId;
            name = krec.name;
            bagId = krec.bagId;
        }
    }

    @Inject public PvpRepository (PersistenceContext ctx)
    {
        super(ctx);
    }

    /**
     * Returns the scores of the given knights in the given game, new ones for those without.
     */
    public Map<Integer, DailyScoreRecord> getScores (PvpKey key, List<Integer> knightIds)
    {
        Map<Integer, DailyScoreRecord> scores = Maps.newHashMap();
        for (Integer knightId : knightIds) {
            DailyScoreRecord rec = load(DailyScoreRecord.getKey(knightId, key.toString()));
            if (rec == null) {
                rec = new DailyScoreRecord();
                rec.knightId = knightId;
                rec.pvpKey = key.toString();
            }
            // knightsBeat is transient, so it is rebuilt on every load; a new record or a null
            // beatenIds gives an empty set, and "4,9" gives {4, 9}.
            rec.knightsBeat = Sets.newHashSet();
            if (rec.beatenIds != null) {
                for (String id : Splitter.on(',').split(rec.beatenIds)) {
                    rec.knightsBeat.add(Integer.valueOf(id));
                }
            }
            scores.put(knightId, rec);
        }
        return scores;
    }

    /**
     * Stores the given scores.
     */
    public void storeScores (Collection<DailyScoreRecord> scores)
    {
        for (DailyScoreRecord rec : scores) {
            // An empty set is stored as null rather than as an empty string, since splitting an
            // empty string yields one empty id that Integer.valueOf rejects on the next load.
            rec.beatenIds = rec.knightsBeat.isEmpty() ? null : Joiner.on(',').join(rec.knightsBeat);
            store(rec);
        }
    }

    /**
     * Returns the knight's rank and points in each of the given games in which it has scored.
     */
    public Map<PvpKey, PlayerRank> loadRanks (int knightId, Set<PvpKey> keys)
    {
        Map<PvpKey, PlayerRank> ranks = Maps.newHashMap();
        for (PvpKey key : keys) {
            List<DailyScoreRecord> scores = loadSorted(key);
            for (int ii = 0, nn = scores.size(); ii < nn; ii++) {
                if (scores.get(ii).knightId == knightId) {
                    // Ties walk back to the first knight with the same points: for points 50, 40,
                    // 40, 30 the knight at index 2 steps back to index 1 and gets rank 2, while
                    // the 30 gets rank 4.
                    int points = scores.get(ii).points, rank = ii;
                    while (rank > 0 && scores.get(rank - 1).points == points) {
                        rank--; // tied knights share the better rank
                    }
                    // A knight with no record in a game gets no entry for that key.
                    ranks.put(key, new PlayerRank(rank + 1, points));
                    break;
                }
            }
        }
        return ranks;
    }

    /**
     * Returns the leaderboard of each of the given games, with at most the given number of
     * entries.
     */
    public List<Leaderboard> loadLeaderboards (Set<PvpKey> keys, int count)
    {
        List<Leaderboard> boards = Lists.newArrayList();
        for (PvpKey key : keys) {
            List<Leaderboard.Entry> entries = Lists.newArrayList();
            for (DailyScoreRecord rec : loadSorted(key)) {
                // The limit is checked before adding, so a count of zero gives an empty board;
                // knights whose record doesn't load are skipped and take no slot.
                if (entries.size() == count) {
                    break;
                }
                KnightRecord krec = load(KnightRecord.getKey(rec.knightId));
                if (krec != null) {
                    entries.add(new Leaderboard.Entry(krec.name, rec.points));
                }
            }
            boards.add(new Leaderboard(key, entries.toArray(new Leaderboard.Entry[entries.size()])));
        }
        return boards;
    }

    /**
     * Returns the knights with the top score of each of the given games, then clears the scores.
     */
    public Map<PvpKey, List<Leader>> loadLeadersAndClearScores (Set<PvpKey> keys)
    {
        Map<PvpKey, List<Leader>> leaders = Maps.newHashMap();
        for (PvpKey key : keys) {
            List<DailyScoreRecord> scores = loadSorted(key);
            List<Leader> top = Lists.newArrayList();
            for (DailyScoreRecord rec : scores) {
                // Every record tied with the highest score is a top scorer; the loop never runs on
                // an empty list, so the first record is only read when one exists.
                if (rec.points != scores.get(0).points) {
                    break;
                }
                KnightRecord krec = load(KnightRecord.getKey(rec.knightId));
                // Inactive or missing knights are left out, and a game with no remaining top
                // scorer gets no map entry.
                if (krec != null && krec.isActive()) {
                    top.add(new Leader(krec));
                }
            }
            if (!top.isEmpty()) {
                leaders.put(key, top);
            }
            // The scores are deleted for every key, including games that produced no leaders.
            from(DailyScoreRecord.class).where(
                DailyScoreRecord.PVP_KEY.eq(key.toString())).delete();
        }
        return leaders;
    }

    /**
     * Loads the scores of a game, highest first.
     */
    protected List<DailyScoreRecord> loadSorted (PvpKey key)
    {
        List<DailyScoreRecord> scores = Lists.newArrayList(from(DailyScoreRecord.class).where(
            DailyScoreRecord.PVP_KEY.eq(key.toString())).select());
        Collections.sort(scores, new Comparator<DailyScoreRecord>() {
            public int compare (DailyScoreRecord s1, DailyScoreRecord s2) {
                // Subtracting the second's points from the first's puts higher scores first;
                // Collections.sort is stable, so tied records keep their loaded order.
                return s2.points - s1.points;
            }
        });
        return scores;
    }

    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        // DailyScoreRecord is the one record class this repository manages.
        classes.add(DailyScoreRecord.class);
    }
}
