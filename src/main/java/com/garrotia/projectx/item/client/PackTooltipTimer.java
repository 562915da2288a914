package com.garrotia.projectx.item.client;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;

/**
 * The timer object which hides the pack tooltip
 */
final class PackTooltipTimer extends Interval
{
    /**
     * Runs on the given run queue and hides the tooltip window when it expires.
     */
    PackTooltipTimer (PackTooltip tooltip, RunQueue runQueue)
    {
        super(runQueue);
        _tooltip = tooltip;
    }

    @Override // documentation inheritance
    public void expired ()
    {
        _tooltip.hideTooltip();
    }

    private PackTooltip _tooltip;
}
