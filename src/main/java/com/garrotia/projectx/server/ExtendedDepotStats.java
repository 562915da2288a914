/*
 * Adds per-record-class counts to Depot's statistics. Each noteQuery or noteModification call
 * first updates the base totals and then adds the record class to a multiset. For example, two
 * queries and one modification of class X give queries.count(X) = 2 and modifications.count(X) =
 * 1. All of these methods are synchronized, so getSnapshot reads a consistent set of base counters
 * and multisets together.
 */
package com.garrotia.projectx.server;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.Stats;
import com.samskivert.util.Histogram;

/**
 * Extends {@link com.samskivert.depot.Stats} to provide additional information.
 */
public class ExtendedDepotStats extends Stats
{
    /**
     * Extends the base snapshot, adding the query/modification counts by type.
     */
    public static class Snapshot extends Stats.Snapshot
    {
        /** Multiset of query types. */
        public final Multiset<Class<?>> queries;
        /** Multiset of modification types. */
        public final Multiset<Class<?>> modifications;

        /**
         * Receives the multisets as built by getSnapshot; the constructor stores them as given.
         */
        protected Snapshot (
                int totalOps, long connectionWaitTime, int cachedQueries, int uncachedQueries,
                int explicitQueries, int cachedRecords, int uncachedRecords,
                Histogram queryHisto, long queryTime, Histogram modifierHisto, long modifierTime,
                Multiset<Class<?>> queries, Multiset<Class<?>> modifications) {
            super(totalOps, connectionWaitTime, cachedQueries, uncachedQueries,
                    explicitQueries, cachedRecords, uncachedRecords,
                    queryHisto, queryTime, modifierHisto, modifierTime);
            this.queries = queries;
            this.modifications = modifications;
        }
    }

    @Override
    public synchronized Snapshot getSnapshot () {
        // The histograms are cloned and the multisets are copied with HashMultiset.create, so
        // later notes do not change a snapshot already returned.
        return new Snapshot(
                _totalOps, _connectionWaitTime, _cachedQueries, _uncachedQueries,
                _explicitQueries, _cachedRecords, _uncachedRecords,
                _readHisto.clone(), _readTime, _writeHisto.clone(), _writeTime,
                HashMultiset.create(_queries), HashMultiset.create(_modifications));
    }

    @Override
    public synchronized void noteQuery (Class<? extends PersistentRecord> type,
            int cachedQueries, int uncachedQueries, int explicitQueries,
            int cachedRecords, int uncachedRecords) {
        super.noteQuery(type, cachedQueries, uncachedQueries, explicitQueries,
                cachedRecords, uncachedRecords);
        // Adds one per call whatever counts are passed, so this tracks query calls by type, not
        // records.
        _queries.add(type);
    }

    @Override
    public synchronized void noteModification (Class<? extends PersistentRecord> type) {
        super.noteModification(type);
        _modifications.add(type);
    }

    /**
     * Only touched inside the synchronized methods, which guard them with the instance lock.
     */
    protected Multiset<Class<?>> _queries = HashMultiset.create();
    protected Multiset<Class<?>> _modifications = HashMultiset.create();
}
