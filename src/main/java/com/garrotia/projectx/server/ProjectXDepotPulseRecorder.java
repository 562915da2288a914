/*
 * Turns the cumulative per-record-class query and modification counts in the persistence context's
 * extended stats snapshot into per-pulse deltas, and records each positive delta under the record
 * class's simple name. The previous snapshot is kept in _last, so the first qualifying pulse only
 * stores a baseline. Nothing is recorded unless the snapshot is the extended type and the admin
 * debug config turns on extendedDepotPulse.
 */
package com.garrotia.projectx.server;

import com.google.common.collect.Multiset;
import com.google.inject.Inject;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.Stats;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.pulse.server.GenericPulseRecorder;

public class ProjectXDepotPulseRecorder extends GenericPulseRecorder
{
    @Override protected void addValues (long now)
    {
        Stats.Snapshot stats = _pctx.getStats();
        if (!(stats instanceof ExtendedDepotStats.Snapshot) ||
                !(_adminmgr.getDebugConfigObject().extendedDepotPulse)) {
            // This early exit leaves _last unchanged, so after a disabled stretch the next delta
            // covers the whole gap.
            return; // only works if we're running the ExtendedDepotStats collector
        }

        ExtendedDepotStats.Snapshot estats = (ExtendedDepotStats.Snapshot)stats;
        if (_last != null) {
            for (Multiset.Entry<Class<?>> entry : estats.queries.entrySet()) {
                Class<?> clazz = entry.getElement();
                String name = clazz.getName();
                // Current minus previous count: 130 now and 100 last time records 30; a class
                // missing from the last snapshot counts as 0, so its full count is recorded.
                int value = entry.getCount() - _last.queries.count(clazz);
                if (value > 0) {
                    // Drops the package, so "a.b.FooRecord" becomes "FooRecord"; with no dot,
                    // lastIndexOf gives -1 and the whole name is kept.
                    add("DepotQueryRecord", name.substring(name.lastIndexOf('.') + 1), value);
                }
            }
            for (Multiset.Entry<Class<?>> entry : estats.modifications.entrySet()) {
                Class<?> clazz = entry.getElement();
                String name = clazz.getName();
                int value = entry.getCount() - _last.modifications.count(clazz);
                if (value > 0) {
                    add("DepotModificationRecord", name.substring(name.lastIndexOf('.') + 1), value);
                }
            }
        }
        _last = estats;
    }

    protected ExtendedDepotStats.Snapshot _last;

    @Inject protected PersistenceContext _pctx;
    @Inject protected ProjectXAdminManager _adminmgr;
}
