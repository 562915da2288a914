package com.garrotia.projectx.client;

import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.L;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.client.ui.InterfaceWindow;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Shows a model in a preview window of its own, so that the player sees it before using it.
 */
public class Previewer
{
    /**
     * Keeps the context for the config manager, the player's colour and the root window.
     */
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
     * Previews the model of the referenced item, in the player's colours for gear. Returns false
     * if the item has no model to show.
     */
    public boolean showPreview (ConfigReference<ItemConfig> ref)
    {
        ItemConfig.Original original = Item.getOriginal(_ctx.getConfigManager(), ref);
        if (original == null || !original.isPreviewable()) {
            return false;
        }
        // Gear is coloured for the player. Any other previewable item must be a weapon, or the
        // cast throws.
        showModel(original instanceof ItemConfig.Gear ?
            ((ItemConfig.Gear)original).getColorizedModel(_ctx.getPlayerObject().color) :
            ((ItemConfig.Weapon)original).model);
        return true;
    }

    /**
     * Shows the item that the player picked (see {@link SceneView#getItemInspector}): previews
     * its model.
     */
    public void inspect (Item item)
    {
        // The result is ignored, so an item with no model opens nothing.
        showPreview(item.getConfigReference());
    }

    /**
     * Opens the preview window on the given model, if there is one.
     */
    protected void showModel (ConfigReference<ModelConfig> model)
    {
        // A null model opens no window.
        if (model == null) {
            return;
        }
        InterfaceWindow window = new InterfaceWindow(_ctx, "ui/window/preview.dat");
        // The layout must have a "model" component with at least one config model, and the first
        // one shows the model. The interface's "dismiss" event goes to the window's dismiss
        // listener.
        window.getInterface().addListener("dismiss", window.dismissListener());
        ((L)window.getComponent("model")).getConfigModels()[0].setConfig(model);
        _ctx.getRoot().addWindow(window, true);
    }

    protected ProjectXContext _ctx;
}
