// Plain stand-in for the database metrics recorder, written from this project's callers:
// records the database operations since the last pulse.
package com.garrotia.pulse.server;

import com.google.inject.Inject;

import com.samskivert.depot.PersistenceContext;

import com.garrotia.pulse.server.persist.PulseDatabase;

public class DepotPulseRecorder extends GenericPulseRecorder
{
    @Override protected void addValues (long now)
    {
        int ops = _pctx.getStats().totalOps;
        add("DepotRecord", "ops", ops - _lastOps);
        _lastOps = ops;
    }

    protected int _lastOps;

    @Inject @PulseDatabase protected PersistenceContext _pctx;
}
