/*
 * Shows the dialog of a player watching a game, built from its interface file. The leave button
 * asks the server, through the pvp service, to take the player out of the game and closes the
 * dialog at once, while the dismiss button only closes it.
 */
package com.garrotia.projectx.pvp.client2;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.pvp.data.PvpSpectateDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * The dialog of a player watching a game: it can be closed, or used to leave the game.
 */
public class PvpSpectatePanel extends DialogView
{
    public PvpSpectatePanel (ProjectXContext ctx, SceneView view, PvpSpectateDialogInfo info)
    {
        super(ctx, view, "ui/pvp/spectate/interface.dat", info);
        _msgs = ctx.getMessageManager().getBundle("pvp");
        _interface.addListener("leave", new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                _ctx.getClient().requireService(PvpService.class).requestLeave(
                    new ButtonSet<Object>(_ctx, "pvp"));
                // The dialog closes right after the request is sent, not on the reply; the reply
                // goes to the ButtonSet listener instead.
                dismiss();
            }
        });
        _interface.addListener("dismiss", dismissListener());
    }
}
