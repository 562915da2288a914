package com.garrotia.projectx.client;

import java.util.Map;

import com.google.common.collect.Maps;
import com.samskivert.util.Interval;

import com.garrotia.projectx.util.ProjectXContext;

/**
 * Keeps tracked panels (those showing the player's crowns) current: while a panel is tracked, it
 * is refreshed on the client's run queue at the period given when it was registered.
 */
public class PanelTracker
{
    public PanelTracker (ProjectXContext ctx)
    {
        _ctx = ctx;
    }

    /**
     * Refreshes the panel every given number of milliseconds until it is untracked.
     */
    public void track (final ClientPanel panel, long period)
    {
        // Tracking a panel again cancels its old interval first, so a panel never has two running.
        // The new period replaces the old one.
        untrack(panel);
        Interval interval = new Interval(_ctx.getApp().getRunQueue()) {
            public void expired () {
                // Runs on the app's run queue, so each refresh happens on that queue's thread.
                panel.refreshAll();
            }
        };
        _tracked.put(panel, interval);
        // Repeats every period. The first refresh comes after one period, not at once.
        interval.schedule(period, true);
    }

    /**
     * Stops refreshing the panel.
     */
    public void untrack (ClientPanel panel)
    {
        // Untracking a panel that is not tracked does nothing.
        Interval interval = _tracked.remove(panel);
        if (interval != null) {
            interval.cancel();
        }
    }

    protected ProjectXContext _ctx;

    /** The refresh interval of each tracked panel. */
    protected Map<ClientPanel, Interval> _tracked = Maps.newHashMap();
}
