/*
 * Opens the character panel in a centered window and keeps the HUD's character button in step with
 * it: the button is switched on at construction and off in dismiss(). The panel's "handle"
 * component is the button that closes the window, through actionPerformed. The window registers
 * itself with the root as soon as it is built.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.UserInterfaceWindow;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.layout.BorderLayout;
import com.garrotia.projectx.data.PlayerEquipment;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * The Window that holds the CharacterPanel.
 */
public class CharacterWindow extends UserInterfaceWindow
    implements ActionListener
{
    public CharacterWindow (ProjectXContext ctx, HudWindow hud, PlayerEquipment previews)
    {
        super(ctx, false);
        _ctx = ctx;
        _hud = hud;

        // The panel is created before the handle lookup, because the close button comes from its
        // component tree.
        CharacterPanel cp = new CharacterPanel(ctx, hud, previews);
        _dismiss = (Button) cp.getComponent("handle");
        _dismiss.addListener(this);

        _hud.setCharacterButton(true);

        add(cp, BorderLayout.CENTER);
        pack();

        // Centering needs pack() first so the width and height are known; an 800-wide display with
        // a 300-wide window gives an x position of 250.
        setLocation(
            (_ctx.getRoot().getDisplayWidth() - getWidth()) / 2,
            (_ctx.getRoot().getDisplayHeight() - getHeight()) / 2);

        ctx.getRoot().addWindow(this, true);
    }

    // from ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();

        if (source == _dismiss) {
            dismiss();
        }
    }

    @Override
    public void dismiss ()
    {
        // Every close, from the handle or elsewhere, passes through here, so the HUD button is
        // reset before the window goes.
        _hud.setCharacterButton(false);
        super.dismiss();
    }

    protected ProjectXContext _ctx;
    protected HudWindow _hud;
    protected Button _dismiss;
}
