package com.garrotia.projectx.shop.client;

import com.garrotia.opengl.gui.q;
import com.garrotia.projectx.item.client.ItemRules;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Slot button that shows the tooltip of the good in its {@link GoodSlot}.
 */
final class GoodSlotTooltip extends ItemRules.TooltipSocket
{
    private ProjectXContext ctx;
    private GoodSlot slot;

    GoodSlotTooltip(GoodSlot slot, com.garrotia.openal.a.a_2 configSource, ProjectXContext ctx)
    {
        super(configSource);
        this.slot = slot;
        this.ctx = ctx;
    }

    /**
     * Ignores the event name and returns the tooltip for the bound good, or null if there is
     * no good or no display for it.
     */
    @Override protected final q createTooltipComponent (String event)
    {
        // Reads the slot's current good and preparer each time a tooltip is built, so later
        // setGood calls are followed.
        q display = null == slot.good ? null : slot.good.createDisplay(ctx, slot.itemPreparer);

        if (null == display) {
            return null;

        } else {
            return ItemRules.attachPopup(ctx, display, slot, 20);
        }
    }
}
