package com.garrotia.projectx.dungeon.client;

import com.garrotia.miso.client.ResolutionView;
import com.garrotia.opengl.gui.L;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.util.Dimension;
import com.garrotia.opengl.model.Model;
import com.garrotia.projectx.dungeon.data.HeatItem;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A panel that displays the heat of an item and a leveling up effect.
 */
public final class ItemHeatPanel extends ay
{
    public ItemHeatPanel (ProjectXContext ctx, 
        HeatItem item)
    {
        // initialize the interface elements
        super(ctx, "ui/report/parts/itemheat.dat");
        _ctx = ctx;
        _item = item;

        // initialize the item icon
        ResolutionView.a_2.a(ctx,
            getComponent("spacerEquipmentIcon"), _item.getIcon(ctx, 40));
        ((Label)getComponent("tooltip_name")).setText(_item.getDisplayName(ctx));
        ((Label)getComponent("tooltip_level")).setText(
            String.format("%1$02d", _item.getLevel() + 1));

        // size the heat bar to the item's current heat
        _heatBar = (Spacer)getComponent("tooltip_heat");
        // The first value runs from 16 with no heat to 120 at full heat; a progress of 0.5 gives
        // 68.
        _heatBar.setPreferredSize(new Dimension(
            8 + 8 + (int)(104.0f * _item.getHeatProgress()), -1));

        // initialize heat gained bar to be collapsed to width zero
        _heatGainedBar = (Spacer)getComponent("tooltip_heatgained");
        // Starts collapsed; updateHeat widens it as heat is gained.
        _heatGainedBar.setPreferredSize(new Dimension(0, -1));

        // initialize effect and hide for now
        _explodeEffect = (L)getComponent("fxExplode");
        _explodeEffect.setVisible(false);

        _warmupEffect = (L)getComponent("fxWarmup");
        _warmupEffect.setVisible(false);
    }

    public void showWarmup (float heat)
    {
        float progress = _item.getProgress(_ctx.getConfigManager(), heat);
        // Fires only when progress is exactly 1.0.
        if (progress == 1.0f) {
            Model[] warmupModels = _warmupEffect.getConfigModels();
            warmupModels[0].reset();
            _warmupEffect.setVisible(true);
        }
    }

    public void updateHeat (float heat)
    {
        // The level-up shows once; later updates leave the bar and effects as they were.
        if (_levelUpShown) {
            return;
        }

        // what is the progress to level up?
        float progress = _item.getProgress(_ctx.getConfigManager(), heat);

        // update heat gained bar to represent heat gained from total
        _heatGainedBar.setPreferredSize(new Dimension(
            8 + 8 + (int)(104.0f * progress), -1));
        _heatGainedBar.invalidate();

        // when the bar is maxed out, show the level up
        if (progress == 1.0f) {
            // Level-up styling, the explode effect, and hiding the warmup all happen in this one
            // pass.
            runScript("levelUpStyles");

            // reset the explode effect
            Model[] explodeModels = _explodeEffect.getConfigModels();
            explodeModels[0].reset();
            explodeModels[1].reset();
            _explodeEffect.setVisible(true);

            // hide the warmup effect
            _warmupEffect.setVisible(false);

            // Set last, so every later updateHeat returns at once.
            _levelUpShown = true;
        }
    }
    
    /** The context. */
    private ProjectXContext _ctx;

    /** The item summary. */
    private HeatItem _item;

    /** Visual effects. */
    private L _explodeEffect;
    private L _warmupEffect;

    /** Heat bars. */
    private Spacer _heatBar, _heatGainedBar;

    /** A flag signifying whether the levelup effect has been shown. */
    private boolean _levelUpShown;
}
