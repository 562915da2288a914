package com.garrotia.projectx.admin.data;

import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;

/**
 * Publishes the timings that clients report to admins (its oid is in the bootstrap data): the
 * running totals by action, a snapshot of them taken at intervals for writing out, and the last
 * failure reported.
 */
public class ClientTimingsObject extends DObject
{
    /** The field name of the <code>cumulative</code> field. */
    public static final String CUMULATIVE = "cumulative";

    /** The field name of the <code>snapshot</code> field. */
    public static final String SNAPSHOT = "snapshot";

    /** The field name of the <code>lastFailure</code> field. */
    public static final String LAST_FAILURE = "lastFailure";

    /** The running totals, one entry per kind of action. */
    public DSet<ClientTimingsEntry> cumulative = DSet.newDSet();

    /** The totals as they stood when last snapshotted. */
    public ClientTimingsEntry[] snapshot = new ClientTimingsEntry[0];

    /** The last failure reported, or null. */
    public ClientTimingsFailure lastFailure;

    /**
     * Requests that the specified entry be added to the <code>cumulative</code> set.
     */
    public void addToCumulative (ClientTimingsEntry elem)
    {
        // Entries are keyed by type, so a type already present goes through updateCumulative
        // instead.
        requestEntryAdd(CUMULATIVE, cumulative, elem);
    }

    /**
     * Requests that the specified entry be updated in the <code>cumulative</code> set.
     */
    public void updateCumulative (ClientTimingsEntry elem)
    {
        requestEntryUpdate(CUMULATIVE, cumulative, elem);
    }

    /**
     * Requests that the <code>snapshot</code> field be set to the specified value.
     */
    public void setSnapshot (ClientTimingsEntry[] value)
    {
        // The old value is read before the field changes so the change request can carry both.
        ClientTimingsEntry[] ovalue = this.snapshot;
        requestAttributeChange(SNAPSHOT, value, ovalue);
        // The field keeps a copy, so later edits to the caller's array don't change it. The
        // request carries the caller's array itself.
        this.snapshot = (value == null) ? null : value.clone();
    }

    /**
     * Requests that the <code>lastFailure</code> field be set to the specified value.
     */
    public void setLastFailure (ClientTimingsFailure value)
    {
        ClientTimingsFailure ovalue = this.lastFailure;
        requestAttributeChange(LAST_FAILURE, value, ovalue);
        // Stored as given, without a copy.
        this.lastFailure = value;
    }
}
