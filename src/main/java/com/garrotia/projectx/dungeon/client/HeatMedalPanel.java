/*
 * Shows a heat bar and a level effect from a layout chosen by the suffix. The constructor shows
 * the full level text when maxLevel is positive. start records the maximum heat and resets the
 * bar, updateHeat resizes the bar and refreshes the text, and end detaches both components from
 * their parents.
 */
package com.garrotia.projectx.dungeon.client;

import com.garrotia.opengl.gui.L;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.util.Dimension;
import com.garrotia.opengl.model.Model;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * The medal panel display for individual items.
 */
public final class HeatMedalPanel extends ay
{
    public HeatMedalPanel (ProjectXContext ctx,
        float maxLevel, String suffix)
    {
        super(ctx, "ui/report/parts/itemheat_" + suffix + ".dat");
        _ctx = ctx;

        _heatBar = (Spacer)getComponent("tooltip_heat");
        _maxLevel = maxLevel;
        _heatView = (L)getComponent("heat_view");
        if (_maxLevel > 0.0f) {
            updateLevelText(1.0f);
        }
    }

    /**
     * Called when the tracker should begin.
     */
    public void start (float heat)
    {
        _maxHeat = heat;
        updateHeat(0.0f);
    }

    /**
     * Called when the tracker should shutdown.
     */
    public void end ()
    {
        _heatView.getParent().remove(_heatView);
        _heatBar.getParent().remove(_heatBar);
    }

    /**
     * Update the heat bar.
     */
    public void updateHeat (float heat)
    {
        // start must run first so _maxHeat is set. Progress is the share of heat used up: with max
        // 200 and heat 50 it is 0.75, heat 0 gives 1.
        float heatProgress = (_maxHeat - heat) / _maxHeat;
        if (_maxLevel > 0.0f) {
            updateLevelText(heatProgress);
        }
        // The width is 12 plus up to 108 pixels, so 0.75 gives 81 + 12 = 93.
        _heatBar.setPreferredSize(new Dimension(
            (int)(108.0f * heatProgress) + 12, -1));
        _heatBar.invalidate();
    }

    /**
     * Update the level text in the heat view.
     */
    private void updateLevelText (float heatProgress)
    {
        String heatText = HeatLevels.format(heatProgress * _maxLevel);
        String levelText = "Level " + heatText;
        // The model is rebuilt only when the formatted text changes, not on every heat update.
        if (!levelText.equals(_lastLevelText)) {
            Model[] configModels = _heatView.getConfigModels();
            // The first config model is replaced and scoped to the view.
            configModels[0] = new Model(_ctx,
                "ui/medalion/heat/ambient_heat.dat", "HeatPower", levelText);
            configModels[0].setParentScope(_heatView.getScope());
            _lastLevelText = levelText;
        }
    }

    private ProjectXContext _ctx;

    /** State for medal progress. */
    private String _lastLevelText;
    private Spacer _heatBar;
    private float _maxHeat, _maxLevel;

    /** The particle effects for heat view. */
    private L _heatView;
}
