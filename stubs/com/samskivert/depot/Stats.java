// Stand-in for the persistence library's usage counters, written from this project's callers:
// counts of operations, queries, records and modifications, with read and write time histograms.
package com.samskivert.depot;

import com.samskivert.util.Histogram;

public class Stats
{
    /** The counters at one moment. */
    public static class Snapshot
    {
        public final int totalOps;
        public final long connectionWaitTime;
        public final int cachedQueries, uncachedQueries, explicitQueries;
        public final int cachedRecords, uncachedRecords;
        public final Histogram queryHisto, modifierHisto;
        public final long queryTime, modifierTime;

        protected Snapshot (int totalOps, long connectionWaitTime, int cachedQueries,
                            int uncachedQueries, int explicitQueries, int cachedRecords,
                            int uncachedRecords, Histogram queryHisto, long queryTime,
                            Histogram modifierHisto, long modifierTime)
        {
            this.totalOps = totalOps;
            this.connectionWaitTime = connectionWaitTime;
            this.cachedQueries = cachedQueries;
            this.uncachedQueries = uncachedQueries;
            this.explicitQueries = explicitQueries;
            this.cachedRecords = cachedRecords;
            this.uncachedRecords = uncachedRecords;
            this.queryHisto = queryHisto;
            this.queryTime = queryTime;
            this.modifierHisto = modifierHisto;
            this.modifierTime = modifierTime;
        }
    }

    public synchronized Snapshot getSnapshot ()
    {
        return new Snapshot(_totalOps, _connectionWaitTime, _cachedQueries, _uncachedQueries,
                            _explicitQueries, _cachedRecords, _uncachedRecords,
                            _readHisto.clone(), _readTime, _writeHisto.clone(), _writeTime);
    }

    public synchronized void noteQuery (Class<? extends PersistentRecord> type,
                                        int cachedQueries, int uncachedQueries,
                                        int explicitQueries, int cachedRecords,
                                        int uncachedRecords)
    {
        _totalOps++;
        _cachedQueries += cachedQueries;
        _uncachedQueries += uncachedQueries;
        _explicitQueries += explicitQueries;
        _cachedRecords += cachedRecords;
        _uncachedRecords += uncachedRecords;
    }

    public synchronized void noteModification (Class<? extends PersistentRecord> type)
    {
        _totalOps++;
    }

    /** Records the time taken by one read (query) or write. */
    public synchronized void noteOpTime (boolean write, long millis)
    {
        if (write) {
            _writeHisto.addValue((int)millis);
            _writeTime += millis;
        } else {
            _readHisto.addValue((int)millis);
            _readTime += millis;
        }
    }

    protected int _totalOps;
    /**
     * Nothing in this stub adds to the wait time, so every snapshot reports zero connection wait,
     * unlike the library, which times the waits for a connection.
     */
    protected long _connectionWaitTime;
    protected int _cachedQueries, _uncachedQueries, _explicitQueries;
    protected int _cachedRecords, _uncachedRecords;
    protected Histogram _readHisto = new Histogram(0, 10, 20), _writeHisto = new Histogram(0, 10, 20);
    protected long _readTime, _writeTime;
}
