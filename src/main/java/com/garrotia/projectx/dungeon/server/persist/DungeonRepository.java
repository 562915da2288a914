package com.garrotia.projectx.dungeon.server.persist;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.google.common.collect.Lists;
import com.google.common.collect.Multiset;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;

import com.garrotia.projectx.dungeon.server.RotatingGate;
import com.garrotia.projectx.dungeon.server.data.GateData;
import com.garrotia.projectx.item.data.Mineral;
import com.garrotia.projectx.item.data.Muffin;

/**
 * Stores the dungeon data: gates, levels, random level settings, presets and recipes of the
 * rotating gates, the minerals added to those gates, the knights' gate progress and the daily
 * mineral totals.
 */
@Singleton
public class DungeonRepository extends DepotRepository
{
    @Inject public DungeonRepository (PersistenceContext ctx)
    {
        super(ctx);
    }

    /**
     * Loads the configurations of all gates, with their ids.
     */
    public List<GateData> loadGates ()
    {
        List<GateData> gates = Lists.newArrayList();
        for (GateRecord rec : from(GateRecord.class).select()) {
            // The id lives in the record's key, not in the stored data, so it is set on each
            // loaded object.
            rec.data.setGateId(rec.gateId);
            gates.add(rec.data);
        }
        return gates;
    }

    /**
     * Stores a new gate, assigning its id.
     */
    public void insertGate (GateData gate)
    {
        GateRecord rec = new GateRecord();
        rec.data = gate;
        insert(rec);
        // The id is only known once the row is inserted, so the data is written a second time to
        // carry it.
        gate.setGateId(rec.gateId);
        updateGate(gate);
    }

    /**
     * Stores a changed gate.
     */
    public void updateGate (GateData gate)
    {
        updatePartial(GateRecord.getKey(gate.getGateId()), GateRecord.DATA, gate);
    }

    /**
     * Deletes a gate with its minerals and subsidies.
     */
    public void deleteGate (int gateId)
    {
        delete(GateRecord.getKey(gateId));
        // All minerals added to the gate go with it, for every subtier and knight.
        from(BucketRecord.class).where(BucketRecord.GATE_ID.eq(gateId)).delete();
        delete(GateSubsidyRecord.getKey(gateId));
    }

    public List<LevelRecord> loadLevels ()
    {
        return from(LevelRecord.class).select();
    }

    public List<RandomLevelDataRecord> loadRandomLevelDatas ()
    {
        return from(RandomLevelDataRecord.class).select();
    }

    public List<PresetRecord> loadPresets ()
    {
        return from(PresetRecord.class).select();
    }

    public List<CellRecipeRecord> loadCellRecipes ()
    {
        return from(CellRecipeRecord.class).select();
    }

    /**
     * Loads the minerals added to a rotating gate.
     */
    public List<BucketRecord> loadBuckets (int gateId)
    {
        return from(BucketRecord.class).where(BucketRecord.GATE_ID.eq(gateId)).select();
    }

    /**
     * Notes minerals added by a knight to a subtier of a rotating gate.
     */
    public void addMuffins (int knightId, int guildId, int gateId, int subtier,
                            Multiset<Muffin> muffins, int shares)
    {
        BucketRecord rec = new BucketRecord();
        rec.knightId = knightId;
        rec.guildId = guildId;
        rec.gateId = gateId;
        rec.subtier = subtier;
        rec.muffins = muffins;
        rec.shares = shares;
        // Seconds since the epoch, cut to an int to fit the record's field.
        rec.time = (int)TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        insert(rec);
    }

    /**
     * Empties the mineral trays of all the rotating gates.
     */
    public void dropBuckets ()
    {
        // Removes the buckets of every gate at once, not of a single gate.
        from(BucketRecord.class).delete();
    }

    /**
     * Loads the subsidies of a rotating gate, all zero if none are stored.
     */
    public GateSubsidyRecord loadSubsidy (int gateId)
    {
        GateSubsidyRecord rec = load(GateSubsidyRecord.getKey(gateId));
        if (rec == null) {
            // The default record is not stored here. It is stored only when passed to saveSubsidy.
            rec = new GateSubsidyRecord();
            rec.gateId = gateId;
            // One entry per mineral per subtier, plus one for the core. With 5 minerals and 3
            // subtiers, for example, there would be 16.
            rec.subsidies = new int[Mineral.COUNT * RotatingGate.SUBTIER_COUNT + 1];
        }
        return rec;
    }

    public void saveSubsidy (GateSubsidyRecord subsidy)
    {
        store(subsidy);
    }

    /**
     * Loads the knight's progress through the gates.
     */
    public List<GateProgressRecord> loadGateProgressByKnight (int knightId)
    {
        return from(GateProgressRecord.class).where(
            GateProgressRecord.KNIGHT_ID.eq(knightId)).select();
    }

    public void setGateProgress (int knightId, int gateId, int flags)
    {
        GateProgressRecord rec = new GateProgressRecord();
        rec.knightId = knightId;
        rec.gateId = gateId;
        rec.flags = flags;
        // Storing replaces any flags already kept for this knight and gate rather than merging
        // with them.
        store(rec);
    }

    /**
     * Deletes the dungeon records of a knight that is purged.
     */
    public void deleteKnightRecords (int knightId)
    {
        // Removes all of the knight's progress rows, one per gate.
        from(GateProgressRecord.class).where(GateProgressRecord.KNIGHT_ID.eq(knightId)).delete();
    }

    /**
     * Adds minerals to today's total.
     */
    public void addToDailyMinerals (Multiset<Mineral> minerals)
    {
        int day = today();
        DailyMineralsRecord rec = load(DailyMineralsRecord.getKey(day));
        if (rec == null) {
            rec = new DailyMineralsRecord();
            rec.day = day;
            rec.counts = new int[Mineral.COUNT];
        } else if (rec.counts.length < Mineral.COUNT) {
            rec.counts = Arrays.copyOf(rec.counts, Mineral.COUNT);
        }
        for (Multiset.Entry<Mineral> entry : minerals.entrySet()) {
            // Counts are indexed by ordinal, matching how DailyMineralsRecord reads them back.
            rec.counts[entry.getElement().ordinal()] += entry.getCount();
        }
        store(rec);
    }

    /**
     * Loads the mineral totals of the last {@link #DAILY_MINERAL_DAYS} whole days.
     */
    public List<DailyMineralsRecord> loadDailyMinerals ()
    {
        int today = today();
        // Today is left out because it is not over. With today = 20000, days 19993 to 19999 are
        // loaded: seven whole days.
        return from(DailyMineralsRecord.class).where(
            DailyMineralsRecord.DAY.lessThan(today),
            DailyMineralsRecord.DAY.greaterEq(today - DAILY_MINERAL_DAYS)).select();
    }

    protected static int today ()
    {
        // Whole days since the epoch, cut down. The day changes at midnight UTC because the
        // millisecond clock counts from the epoch in UTC.
        return (int)TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());
    }

    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        // Every record class this repository reads or writes must be listed so Depot manages its
        // table.
        classes.add(GateRecord.class);
        classes.add(LevelRecord.class);
        classes.add(RandomLevelDataRecord.class);
        classes.add(PresetRecord.class);
        classes.add(CellRecipeRecord.class);
        classes.add(BucketRecord.class);
        classes.add(GateSubsidyRecord.class);
        classes.add(GateProgressRecord.class);
        classes.add(DailyMineralsRecord.class);
    }

    /** The number of days over which the daily mineral totals are averaged. */
    protected static final int DAILY_MINERAL_DAYS = 7;
}
