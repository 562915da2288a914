package com.garrotia.projectx.peer.server;

import com.google.common.collect.Multiset;
import com.google.inject.Inject;
import com.garrotia.presents.peer.server.PeerManager;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.pulse.server.GenericPulseRecorder;

/**
 * Extends our peer pulse recorder to report our extended peer manager stats.
 */
public class ProjectXPeerPulseRecorder extends GenericPulseRecorder
{
    @Override // documentation inherited
    protected void addValues (long now)
    {
        PeerManager.Stats stats = _peermgr.getStats();
        // Nothing is recorded unless the manager supplies extended stats and the debug flag is on;
        // _last is then left as it was, so the first pulse after the flag is turned on reports the
        // whole backlog since the previous recording.
        if (!(stats instanceof ProjectXPeerManager.ExtendedStats) ||
                !_adminmgr.getDebugConfigObject().extendedPeerPulse) {
            return;
        }

        // record the number of times each node action was invoked
        ProjectXPeerManager.ExtendedStats estats =
            (ProjectXPeerManager.ExtendedStats)stats;
        for (Multiset.Entry<Class<?>> entry :
                estats.nodeActionsInvoked.entrySet()) {
            Class<?> clazz = entry.getElement();
            String name = clazz.getName();
            // The counts are cumulative, so each pulse records only the increase since the last
            // pulse. For example, 12 invocations now against 9 last time records 3.
            int value = entry.getCount() - _last.nodeActionsInvoked.count(clazz);
            if (value > 0) {
                // Only the simple class name is used as the record key, so two action classes with
                // the same simple name in different packages share a single key.
                add("PeerNodeActionRecord",
                    name.substring(name.lastIndexOf('.') + 1), value);
            }
        }

        // record the number of times each named event was sent
        for (Multiset.Entry<String> entry :
                estats.namedEventsSent.entrySet()) {
            String name = entry.getElement();
            int value = entry.getCount() - _last.namedEventsSent.count(name);
            if (value > 0) {
                add("PeerNamedEventRecord", name, value);
            }
        }

        // A reference to the stats object is kept, not a copy. If the manager mutates this same
        // instance in place, the next deltas would read as zero.
        _last = estats;
    }

    /** The last stats that we recorded. */
    ProjectXPeerManager.ExtendedStats _last =
        new ProjectXPeerManager.ExtendedStats();

    @Inject protected ProjectXPeerManager _peermgr;
    @Inject protected ProjectXAdminManager _adminmgr;
}
