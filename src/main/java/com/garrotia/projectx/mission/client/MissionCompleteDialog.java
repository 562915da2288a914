/*
 * Shows the mission-complete dialog with the mission name, objective, rewards and a rank progress
 * bar. When the info reports a new rank, the dialog joins the root's tick loop while it is added
 * and animates the bar from its start width to its end width over two seconds. After that it
 * checks the player's live rank; if the rank changed, it refreshes the bar labels, empties the bar
 * and shows a rank-up overlay. This dialog owns the overlay window and dismisses it on removal.
 * Dismissing the dialog can first open the missions tab that matches the config type.
 */
package com.garrotia.projectx.mission.client;

import com.garrotia.config.ConfigManager;
import com.garrotia.miso.client.ResolutionView;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.GuiWindow;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.WidgetBase;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener2;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.mission.config.MissionConfig;
import com.garrotia.projectx.mission.data.MissionCodes;
import com.garrotia.projectx.mission.data.MissionCompleteDialogInfo;
import com.garrotia.projectx.mission.util.MissionLister;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

public final class MissionCompleteDialog extends DialogView
    implements ActionListener2, Tickable, MissionCodes
{

    public MissionCompleteDialog(ProjectXContext ctx, SceneView sceneView, MissionCompleteDialogInfo dialogInfo)
    {
        super(ctx, sceneView, "ui/mission/parts/part_missioncomplete.dat", dialogInfo);
        _msgs = ctx.getMessageManager().getBundle("mission");
        info = dialogInfo;
        ConfigManager cmgr = ctx.getConfigManager();
        PlayerObject player = ctx.getPlayerObject();
        config = MissionLister.getMissionConfig(cmgr, dialogInfo.missionId);
        _interface.setText("name", _msgs.get("m." + config.id));
        Label label = (Label)_interface.getComponent("objective");
        label.setText(config.getObjectiveText(_msgs));
        label.setIcon(ResolutionView.IconFactory.createIcon(ctx, info.icon));
        // The rewards window shows only for a non-empty reward list or nonzero prestige. wasAdded
        // reads this visibility to decide whether to play the completion effect.
        if ((dialogInfo.rewards != null && !dialogInfo.rewards.isEmpty()) || dialogInfo.prestige != 0)
        {
            Container rewards = (Container)_interface.getComponent("rewards");
            rewards.removeAll();
            MissionPanel.addRewardIcons(ctx, player, rewards, dialogInfo.prestige, dialogInfo.rewards);
        } else
        {
            _interface.setVisible("rewards_window", false);
        }
        // 380 is the full bar width, and the completion ratio is scaled to it: a ratio of 0.25
        // gives 95. The mission id is passed only for a new rank, while the end width below always
        // passes null.
        startWidth = (int)(MissionLister.completionRatio(cmgr, player, dialogInfo.newRank ? dialogInfo.missionId : null, dialogInfo.prevRank) * 380F);
        prestigeBar = new ConfigurableWidget(ctx, "ui/mission/parts/interface_progressbar.dat", new Object[] {
            "Bar Width", Integer.valueOf(startWidth), "Current Rank", String.valueOf(dialogInfo.prevRank.rank), "Next Rank", MissionLister.formatNextRank(cmgr, dialogInfo.prevRank), "Title", _msgs.get("m.rank_title_" + dialogInfo.prevRank.rank).toUpperCase()
        });
        _interface.replace("prestigebar", prestigeBar);
        _interface.addListener("dismiss", this);
        // endWidth and rankBar are set only here. wasAdded registers the tick only under the same
        // newRank condition, so tick never runs with rankBar unset.
        if (dialogInfo.newRank)
        {
            endWidth = (int)(MissionLister.completionRatio(cmgr, player, null, dialogInfo.prevRank) * 380F);
            rankBar = prestigeBar.getComponent("rank_progressbar");
        }
    }

    public final void actionPerformed(ActionEvent actionevent)
    {
        if (config.showMissionsOnComplete)
        {
            com.garrotia.projectx.mission.client.MissionPanel.Tab tab = com.garrotia.projectx.mission.client.MissionPanel.Tab.RANK;
            // Prestige is tested before Grouped. Any other config opens the RANK tab.
            if (config instanceof MissionConfig.Prestige)
                tab = com.garrotia.projectx.mission.client.MissionPanel.Tab.PRESTIGE;
            else
            if (config instanceof MissionConfig.Grouped)
                tab = com.garrotia.projectx.mission.client.MissionPanel.Tab.GROUPED;
            _view.getHud().showMissionTab(tab);
            if ("welcome_to_haven".equals(config.id))
                _view.getHud().showWelcome();
        }
        // The dialog dismisses on every click, whether or not a tab was opened.
        dismiss();
    }

    public final void tick(float f)
    {
        // The bar width is interpolated linearly over 2 seconds. For example, start 95, end 285
        // and elapsed 1.0 give 95 + 190 × 0.5 = 190.
        _elapsed += f;
        if (_elapsed < 2.0F)
        {
            int i = startWidth + (int)((float)(endWidth - startWidth) * (_elapsed / 2.0F));
            rankBar.setPreferredSize(i, rankBar.getHeight());
            rankBar.invalidate();
        } else
        if (!rankUpShown)
        {
            // Tick keeps firing until the dialog is removed, so this flag makes the post-animation
            // step run only once.
            rankUpShown = true;
            PlayerObject player = _ctx.getPlayerObject();
            // Compares against the player's current rank, not dialogInfo. If the rank is
            // unchanged, the bar stays at its end width and no overlay appears.
            if (info.prevRank.rank != player.rank.rank)
            {
                prestigeBar.setText("rank_title", _msgs.get("m.rank_title_" + player.rank.rank).toUpperCase());
                prestigeBar.setText("rank_current", String.valueOf(player.rank.rank));
                prestigeBar.setText("rank_next", MissionLister.formatNextRank(_ctx.getConfigManager(), player.rank));
                // Empties the bar so it starts from zero for the new rank.
                rankBar.setPreferredSize(0, rankBar.getHeight());
                rankBar.invalidate();
                showRankUp("ui/mission/parts/interface_rankup.dat");
            }
        }
    }

    @Override
    protected final void wasAdded()
    {
        super.wasAdded();
        if (info.newRank)
            _ctx.getRoot().addTickParticipant(this);
        // Plays the completion effect only when rewards are visible. A later rank-up replaces this
        // effect through showRankUp.
        if (_interface.getComponent("rewards_window").isVisible())
            showRankUp("ui/mission/parts/interface_missioncomplete-fx.dat");
    }

    @Override
    protected final void wasRemoved()
    {
        super.wasRemoved();
        if (info.newRank)
            _ctx.getRoot().removeTickParticipant(this);
        // The overlay is a separate root window, so it must be dismissed here or it would outlive
        // the dialog.
        if (rankUpWindow != null)
            rankUpWindow.dismiss();
    }

    private void showRankUp(String s)
    {
        // Only one overlay exists at a time; a still-added overlay is dismissed before the new one
        // replaces it.
        if (rankUpWindow != null && rankUpWindow.isAdded())
            rankUpWindow.dismiss();
        rankUpWindow = new GuiWindow(_ctx, true, s);
        rankUpWindow.setHoverable(false);
        _ctx.getRoot().addWindow(rankUpWindow, true);
    }

    private MissionCompleteDialogInfo info;
    private MessageBundle _msgs;
    private MissionConfig.Original config;
    private int startWidth;
    private int endWidth;
    private float _elapsed;
    private boolean rankUpShown;
    private ConfigurableWidget prestigeBar;
    private WidgetBase rankBar;
    private GuiWindow rankUpWindow;
}
