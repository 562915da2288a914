package com.garrotia.projectx.guild.client;

import com.garrotia.opengl.gui.Window;
import com.garrotia.projectx.client.ui.ProjectXPopupMenu;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays the guild options popup menu: visiting the guild hall and inviting new members, as
 * far as the player may.
 */
public class GuildPopupMenu extends ProjectXPopupMenu
{
    public GuildPopupMenu (ProjectXContext ctx, Window parent)
    {
        super(ctx, parent);
        setTitle(ctx.xlate("guild", "m.guild_options"));
        GuildDirector guilddir = ctx.getGuildDirector();
        // Each item appears only when the director allows it, so the menu may be left with only
        // its title.
        if (guilddir.canVisitHall()) {
            addMenuItem("projectx", "b.to_guildhall", "guild_hall");
        }
        if (guilddir.canRecruit()) {
            addMenuItem("guild", "invite_to_guild");
        }
    }

    @Override
    public void doAction (String action)
    {
        // These strings must match the actions given to the menu items; any other action is
        // ignored.
        if (action.equals("guild_hall")) {
            _ctx.getGuildDirector().goToHall(null);
        } else if (action.equals("invite_to_guild")) {
            _ctx.getGuildDirector().inviteToGuild(null);
        }
    }
}
