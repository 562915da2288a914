/*
 * Shows the waiting screen before an arena game. Its title, description, start-soon status and
 * icon come from the party's game config, with text translated through the pvp message bundle.
 */
package com.garrotia.projectx.dungeon.arena.client;

import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.icon.ImageIcon;
import com.garrotia.projectx.dungeon.arena.data.ArenaPartyObject;
import com.garrotia.projectx.pvp.data.PvpConfig;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

public class PregamePanel extends UserInterface
{
    public PregamePanel (ProjectXContext ctx)
    {
        super(ctx, "ui/pvp/hud/interface_waiting.dat");

        MessageBundle msgs = ctx.getMessageManager().getBundle("pvp");
        ArenaPartyObject partyobj = ctx.getPartyDirector().getDObject(ArenaPartyObject.class);

        PvpConfig cfg = partyobj.config;
        // The translated name is used as the title and as the argument to the start-soon message.
        String gameName = msgs.get(cfg.key.getName());
        ((Label)getComponent("title")).setText(gameName);
        ((Label)getComponent("info")).setText(msgs.get(cfg.key.getDesc()));
        ((Label)getComponent("status")).setText(msgs.get("m.start_soon", gameName));
        ((Label)getComponent("icon")).setIcon(new ImageIcon(
            ctx.getImageCache().getImage(cfg.key.getIcon())));
    }
}
