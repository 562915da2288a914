/*
 * Ends a price-worsening delay so the tracker can enable its display again.
 */
package com.garrotia.projectx.exchange.client;

import com.samskivert.util.E;
import com.samskivert.util.al;

final class PriceTrackerExpiry extends E
{
    PriceTrackerExpiry (PriceTracker tracker, al queue)
    {
        super(queue);
        _tracker = tracker;
    }
    
    @Override
    public final void expired ()
    {
        // Clears the delay before refreshing so updateDisplay can activate; a new worsening starts
        // another.
        _tracker._interval = null;
        _tracker.refresh();
    }
    
    private PriceTracker _tracker;
}
