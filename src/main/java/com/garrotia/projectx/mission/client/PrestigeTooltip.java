/*
 * Prestige tooltip showing the total prestige, the current rank icon, and each higher rank with
 * its minimum prestige, the next one highlighted. createPill builds a pill labelled with the given
 * total but attaches a tooltip computed from the player object's own prestige. attachTooltip puts
 * a tooltip for a given prestige on any widget. In both cases the rank comes from
 * MissionLister.prestigeRankFor.
 */
package com.garrotia.projectx.mission.client;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.ComponentTooltip;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.WidgetBase;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.mission.util.MissionLister;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

public final class PrestigeTooltip extends ComponentTooltip
    implements ProjectXCodes
{

    public static ConfigurableWidget createPill(ProjectXContext ctx, int totalPrestige, int colorization)
    {
        ConfigurableWidget widget = new ConfigurableWidget(ctx, "ui/mission/parts/interface_prestigepill.dat", new Object[] {
            "Prestige", PseudoPlayer.formatCount(totalPrestige)
        });
        int prestige = ctx.getPlayerObject().prestige;
        com.garrotia.projectx.data.ProjectXCodes.PrestigeRank rank = MissionLister.prestigeRankFor(prestige);
        widget.getComponent("entryselect").setTooltip(new PrestigeTooltip(ctx, prestige, rank, colorization));
        return widget;
    }

    public static void attachTooltip(ProjectXContext ctx, int prestige, int colorization, WidgetBase widgetbase)
    {
        com.garrotia.projectx.data.ProjectXCodes.PrestigeRank prestigerank = MissionLister.prestigeRankFor(prestige);
        widgetbase.setTooltip(new PrestigeTooltip(ctx, prestige, prestigerank, colorization));
    }

    private PrestigeTooltip(ProjectXContext ctx, int totalPrestige, com.garrotia.projectx.data.ProjectXCodes.PrestigeRank prestigerank, int colorIndex)
    {
        rank = prestigerank;
        prestige = totalPrestige;
        colorization = colorIndex;
        _msgs = ctx.getMessageManager().getBundle("mission");
    }

    @Override
    public final float getTimeout()
    {
        return 0.1F;
    }

    @Override
    public final String getWindowStyle()
    {
        return "Default/Window";
    }

    @Override
    public final String getText()
    {
        // The text is empty because all content comes from createComponent.
        return "";
    }

    @Override
    public final WidgetBase createComponent(AlContext ctx, String s)
    {
        ConfigurableWidget configurablewidget = new ConfigurableWidget(ctx, "ui/window/tooltip_prank.dat", new Object[] {
            "Total Prestige", PseudoPlayer.formatCount(prestige), "Prestige Rank Icon", rank.getIcon(), "Colorization", Integer.valueOf(colorization)
        });
        Container container = (Container)configurablewidget.getComponent("tooltip_pills");
        container.removeAll();
        com.garrotia.projectx.data.ProjectXCodes.PrestigeRank ranks[] =
            PRESTIGE_RANKS.toArray(new com.garrotia.projectx.data.ProjectXCodes.PrestigeRank[0]);
        int i = ranks.length;
        for (int j = 0; j < i; j++)
        {
            com.garrotia.projectx.data.ProjectXCodes.PrestigeRank prestigerank = ranks[j];
            // Ranks whose ordinal is at or below the current rank are skipped. With a current
            // ordinal of 2, ordinals 3 and up are listed.
            if (rank.ordinal() >= prestigerank.ordinal())
                continue;
            // Only the immediately following rank gets the m.p_next wording and the "Unlocked"
            // colour; every later rank is shown as "Locked".
            boolean isNext = rank.ordinal() + 1 == prestigerank.ordinal();
            String description = PseudoPlayer.formatCount(prestigerank.getMinPrestige());
            if (isNext)
                description = _msgs.formatText("m.p_next", description);
            container.add(new ConfigurableWidget(ctx, "ui/window/tooltip_parts/prank_entry.dat", new Object[] {
                "Bonus Icon", prestigerank.getIcon(), "Description", description, "Color", isNext ? "Unlocked" : "Locked", "Colorization", Integer.valueOf(colorization)
            }));
        }

        return configurablewidget;
    }

    private com.garrotia.projectx.data.ProjectXCodes.PrestigeRank rank;
    private int prestige;
    private int colorization;
    private MessageBundle _msgs;
}
