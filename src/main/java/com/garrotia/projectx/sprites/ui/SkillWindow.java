/*
 * Builds a modal window with one button for each ultimate in SpriteCodes.Ultimate except NONE,
 * plus a cancel button, all in one centered row. A press sends the sprite id, the skill index
 * given to the constructor and the chosen ultimate to the sprite service, and the ButtonSet result
 * handler dismisses the window. The window adds itself to the root and then packs and centers, so
 * callers only construct it.
 */
package com.garrotia.projectx.sprites.ui;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.DecoratedWindow;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.sprites.data.SpriteCodes;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Lets the player pick the ultimate of one of a sprite's skills. The window shows itself when
 * created; picking an ultimate sends it to the server and closes the window once accepted.
 */
public class SkillWindow extends DecoratedWindow
{
    public SkillWindow (final ProjectXContext ctx, final BattleSprite sprite, final int skillIndex)
    {
        super(ctx, ctx.xlate("sprites", "t.select_ultimate"));
        MessageBundle msgs = ctx.getMessageManager().getBundle("sprites");
        setModal(true);

        Container buttons = GroupLayout.makeHBox(ctx, GroupLayout.CENTER);
        // Buttons follow the enum's declaration order, and each label key is "b.ultimate_" plus
        // the lowercased constant name, so a constant named ABC reads "b.ultimate_abc".
        for (final SpriteCodes.Ultimate ult : SpriteCodes.Ultimate.values()) {
            // NONE gets no button, so it cannot be chosen here.
            if (ult == SpriteCodes.Ultimate.NONE) {
                continue;
            }
            buttons.add(new Button(ctx, msgs.get("b.ultimate_" + ult.name().toLowerCase()),
                new ActionListener() {
                    public void actionPerformed (ActionEvent event) {
                        // The service is looked up at click time, not at construction; ult is
                        // final inside the loop, so each listener keeps its own ultimate.
                        ctx.getClient().requireService(SpriteService.class).useUltimate(
                            sprite.getId(), skillIndex, ult, new ButtonSet<Object>(ctx, "sprites") {
                                @Override public void handleResult (Object result) {
                                    // The base ButtonSet handling runs first, then the window
                                    // closes.
                                    super.handleResult(result);
                                    dismiss();
                                }
                            });
                    }
                }, "ultimate"));
        }
        buttons.add(new Button(ctx, msgs.get("b.cancel"), new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                dismiss();
            }
        }, "cancel"));
        add(buttons);

        // The window shows itself on construction; pack and center then fit it to the row of
        // buttons.
        ctx.getRoot().addWindow(this, true);
        pack();
        center();
    }
}
