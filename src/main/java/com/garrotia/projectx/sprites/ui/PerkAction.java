package com.garrotia.projectx.sprites.ui;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.DecoratedWindow;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.client.ui.IconUtil;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.sprites.data.SpritePerk;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Announces the perk a sprite has just gained: a window with the perk's icon and name that shows
 * itself when created and goes away when acknowledged.
 */
public class PerkAction extends DecoratedWindow
{
    /**
     * Builds, adds and shows the window in one step. Callers only construct it.
     */
    public PerkAction (ProjectXContext ctx, BattleSprite sprite, SpritePerk perk)
    {
        super(ctx, ctx.xlate("sprites", "t.new_perk"));
        MessageBundle msgs = ctx.getMessageManager().getBundle("sprites");
        // Modal, so the player must acknowledge the perk before using other windows.
        setModal(true);
        // The message takes two arguments: the sprite's display name and the translated perk name.
        add(new Label(ctx, perk.getIcon(ctx, IconUtil.ICON_SIZE),
            msgs.get("m.perk_gained", sprite.getDisplayName(ctx), msgs.get(perk.nameKey()))));
        add(new Button(ctx, msgs.get("b.ok"), new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                dismiss();
            }
        }, "ok"));
        ctx.getRoot().addWindow(this, true);
        pack();
        center();
    }
}
