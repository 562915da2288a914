/*
 * Shows one leveled item's heat progress in a report: its name, a two-digit level and two bars.
 * The first bar is fixed at the progress the item had when the panel was built; update resizes the
 * second to the progress after gained heat. When the item's level rises past the last level seen,
 * the level label takes the LvlUp style and a level-up effect replays. When progress comes back as
 * -1, both bars hide and the complete marker shows, and update then does nothing.
 */
package com.garrotia.projectx.dungeon.client;

import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.RenderableView;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.util.Dimension;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.ItemPropertyConfig;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.util.ProjectXContext;

public class HeatGainedPanel extends UserInterface
{
    public HeatGainedPanel (ProjectXContext ctx, ProjectXSceneView view, LevelItem item)
    {
        super(ctx, "ui/report/parts/itemheat.dat");
        _ctx = ctx;
        _item = item;

        // Both casts assume a leveled item: a Level original and LevelItemProps.
        ItemConfig.Level original = (ItemConfig.Level) item.getOriginal(ctx.getConfigManager());
        _props = (ItemPropertyConfig.LevelItemProps) item.getProps(ctx.getConfigManager());
        _levelCount = original.getLevelCount(ctx.getConfigManager());

        Label name = (Label) getComponent("tooltip_name");
        name.setText(original.getName(ctx, item));

        _startingHeat = item.getHeat();
        _startingLevel = item.getLevel(_levelCount, _props);

        _levelLabel = (Label) getComponent("tooltip_level");
        // Levels are zero-based and shown one-based with two digits, so level 0 reads "01".
        _levelLabel.setText(String.format("%1$02d", _startingLevel + 1));

        _startingProgress = _item.getNextLevelProgress(_levelCount, _props);
        _heat = (Spacer) getComponent("tooltip_heat");
        // Bar width is 16 pixels plus 104 times progress. For example, progress 0.5 gives 68 and
        // full progress gives 120.
        _heat.setPreferredSize(new Dimension(16 + (int)(104 * _startingProgress), -1));

        _newHeat = (Spacer) getComponent("tooltip_heatgained");
        _newHeat.setPreferredSize(new Dimension(0, -1));

        _levelUpFx = (RenderableView) getComponent("levelupfx");
        _levelUpFx.setVisible(false);
    }

    public void update (float heat)
    {
        // Once the complete state hides this bar, later updates are ignored.
        if (!_newHeat.isVisible()) return;

        // The item's heat is its progress toward the next level, so the gained heat is scaled
        // into that progress.
        float currentHeat = _item.scaleByConfig(_ctx.getConfigManager(), heat);
        int currentLevel = _item.getLevel(_levelCount, _props);

        if (currentLevel > _startingLevel) {
            _heat.setVisible(false);

            // Tracking each new level means the effect replays once per level gained, not on every
            // update.
            _startingLevel = currentLevel;

            _levelLabel.setStyleConfig("levelnumber" + ":LvlUp");
            _levelLabel.setText(String.format("%1$02d", currentLevel + 1));

            getComponent("title_level").setStyleConfig("level:LvlUp");

            // Resetting restarts the effect model before it is shown.
            _levelUpFx.getConfigModels()[0].reset();
            _levelUpFx.setVisible(true);
        }

        float currentProgress = _item.getNextLevelProgress(_levelCount, _props, currentHeat);

        if (currentProgress == -1) {
            _heat.setVisible(false);
            _newHeat.setVisible(false);
            getComponent("heat").setVisible(false);
            getComponent("complete").setVisible(true);
        } else {
            _newHeat.setPreferredSize(new Dimension(16 + (int)(104 * (currentProgress)), -1));
            _newHeat.invalidate();
        }
    }

    protected ProjectXContext _ctx;
    protected LevelItem _item;
    protected ItemPropertyConfig.LevelItemProps _props;
    protected int _levelCount;

    protected Label _levelLabel;
    protected RenderableView _levelUpFx;
    protected Spacer _heat;
    protected Spacer _newHeat;
    protected float _startingHeat;
    protected float _startingProgress;
    protected float _finishedProgress;
    protected int _startingLevel;
    protected int _finishedLevel;
}
