/*
 * Builds the bonus prize wheel panel from the local player's heat entry in the level party object.
 * The heat's gold flag picks both the interface variant and the wheel style. Its lockbox prizes
 * fill the wheel, and its super-prize flag swaps the prize sound. The owner must call tickWheel
 * each frame for the wheel to advance.
 */
package com.garrotia.projectx.dungeon.client;

import com.garrotia.opengl.gui.aC;
import com.garrotia.projectx.casino.wheel.PrizeWheel;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.dungeon.data.Heat;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Shows the bonus prize wheel.
 */
public class BonusWheelPanel extends aC
    implements SceneView.TickHandler
{
    public BonusWheelPanel (ProjectXContext ctx, int treasureSegmentIndex)
    {
        // The variant has to be chosen inside the super call, before any local can be assigned,
        // which is why the heat lookup is a static helper that is called twice.
        super(ctx, true, "ui/report/parts/bonus/interface_bonus.dat",
                "Variant",  currentHeat(ctx).goldWheel ? "Golden" : "Standard");
                
        final Heat heat = currentHeat(ctx);
        final boolean superPrize = heat.superPrize;
        // The segment index is scaled by 1000, so index 3 passes 3000.
        _wheel = new PrizeWheel(ctx,
                (com.garrotia.opengl.gui.L)getComponent("renderview"),
                heat.goldWheel,
                treasureSegmentIndex * 1000){
            @Override // documentation inherited
            protected String getPrizeSound()
            {
                if (superPrize)
                {
                    return super.getPrizeSound().replace("_prize.ogg", "_superprize.ogg");
                }
                return super.getPrizeSound();
            }
            @Override // documentation inherited
            protected void wheelOpened()
            {
                super.wheelOpened();
                _ctx.getApp().playSound("sound/feedback/prizewheel_spin_open.ogg");
            }
        };
        _wheel.setPrizes(heat.lockboxPrizes);
    }

    public void tickWheel(float elapsed)
    {
        _wheel.tick(elapsed);
    }

    private static Heat currentHeat(ProjectXContext ctx)
    {
        LevelPartyObject partyObj = ctx.getPartyDirector().getPartyObject(LevelPartyObject.class);
        return (partyObj == null)
                ? null
                : partyObj.heat.get(ctx.getPlayerObject().getOid());
    }

    private PrizeWheel _wheel;
}
