package com.garrotia.projectx.dungeon.arena.hud;

import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ay;
import com.garrotia.projectx.dungeon.arena.data.ArenaPartyObject;
import com.garrotia.projectx.pvp.data.PvpGame;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * The panel that's shown while the game is waiting for players to enter.
 */
public final class WaitingPanel extends ay
{
    /**
     * Creates a new waiting panel.
     */
    public WaitingPanel (ProjectXContext ctx)
    {
        super(ctx, "ui/pvp/hud/interface_waiting.dat");

        // create the message and image references
        MessageBundle pvpBundle = ctx.getMessageManager().dI("pvp");
        // Assumes an arena party object is present; without one, reading its key fails.
        ArenaPartyObject partyObj = ctx.getPartyDirector().getPartyObjectAs(ArenaPartyObject.class);
        PvpGame game = partyObj.key.getGame();
        String wholeName = pvpBundle.get(game.getName());

        // label
        ((Label)getComponent("title")).setText(wholeName);
        ((Label)getComponent("info")).setText(pvpBundle.get(game.getDesc()));
        ((Label)getComponent("status")).setText(pvpBundle.g("m.start_soon", wholeName));
        ((Label)getComponent("icon")).setIcon(
            new com.garrotia.opengl.gui.icon.ImageIcon(ctx.getImageCache().getImage(game.getIcon())));
    }
}
