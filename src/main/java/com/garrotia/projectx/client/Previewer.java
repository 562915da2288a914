package com.garrotia.projectx.client;

import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.L;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.client.ui.InterfaceWindow;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Shows a model in a preview window of its own, so that the player sees it before using it.
 */
public class Previewer
{
    public Previewer (ProjectXContext ctx)
    {
        _ctx = ctx;
    }

    /**
     * Previews the sprite's model in the player's colours.
     */
    public void preview (BattleSprite sprite)
    {
        showModel(sprite.getModelReference(
            _ctx.getConfigManager(), _ctx.getPlayerObject().color));
    }

    /**
     * Opens the preview window on the given model, if there is one.
     */
    protected void showModel (ConfigReference<ModelConfig> model)
    {
        if (model == null) {
            return;
        }
        InterfaceWindow window = new InterfaceWindow(_ctx, "ui/window/preview.dat");
        window.getInterface().addListener("dismiss", window.dismissListener());
        ((L)window.getComponent("model")).getConfigModels()[0].setConfig(model);
        _ctx.getRoot().addWindow(window, true);
    }

    protected ProjectXContext _ctx;
}
