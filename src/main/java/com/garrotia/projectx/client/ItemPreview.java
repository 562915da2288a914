package com.garrotia.projectx.client;

import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.L;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.client.ui.InterfaceWindow;
import com.garrotia.projectx.item.config.AccessoryConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * The preview that an item list opens from its preview button (written from RecipeListPanel's
 * calls): while its window is open, the entries the player clicks are shown in it. Closing the
 * window, or the list's cleanup, ends the preview and runs the opener's callback.
 */
public class ItemPreview extends Previewer
{
    public ItemPreview (ProjectXContext ctx)
    {
        super(ctx);
    }

    public boolean isOpen ()
    {
        // Open exactly while _window is set. close clears it before doing anything else.
        return _window != null;
    }

    /**
     * Opens the preview window; onClose runs once it is closed.
     */
    public void open (Runnable onClose)
    {
        // Closing first ends any earlier preview and runs its callback, so a second open never
        // leaves two windows or loses a callback.
        close();
        // Set before the window exists because close runs it without a null check. A null onClose
        // would throw there.
        _onClose = onClose;
        _window = new InterfaceWindow(_ctx, "ui/window/preview.dat") {
            @Override protected void wasRemoved () {
                super.wasRemoved();
                // Only the current window triggers close. A window already replaced by a newer
                // open is ignored, so its removal cannot end the new preview.
                if (_window == this) {
                    close();
                }
            }
        };
        _window.getInterface().addListener("dismiss", _window.dismissListener());
        _ctx.getRoot().addWindow(_window, true);
    }

    public void previewItem (Item item)
    {
        previewConfig(item.getConfigReference());
    }

    public void previewConfig (ConfigReference<ItemConfig> ref)
    {
        showPreview(ref);
    }

    /**
     * Shows the accessory that the ticket puts on an item; other tickets have no model to show.
     */
    public void previewTicket (ItemConfig.Ticket ticket)
    {
        if (ticket instanceof ItemConfig.AccessoryTicket) {
            AccessoryConfig.Original accessory = AccessoryConfig.resolveOriginal(
                _ctx.getConfigManager(), ((ItemConfig.AccessoryTicket)ticket).accessory);
            if (accessory != null) {
                showModel(accessory.model);
            }
        }
    }

    public void close ()
    {
        InterfaceWindow window = _window;
        if (window == null) {
            return;
        }
        // Cleared before removeWindow, so the wasRemoved callback sees another window and does not
        // enter close again.
        _window = null;
        _ctx.getRoot().removeWindow(window);
        Runnable onClose = _onClose;
        // Cleared before it runs, so a callback that opens a new preview keeps the new callback.
        _onClose = null;
        onClose.run();
    }

    public void cleanup ()
    {
        close();
    }

    /**
     * Shows the model in the open window rather than in a window of its own.
     */
    @Override
    protected void showModel (ConfigReference<ModelConfig> model)
    {
        // With no open window the model is dropped, and a null model leaves the shown one. Only
        // the first config model of "model" changes.
        if (_window != null && model != null) {
            ((L)_window.getComponent("model")).getConfigModels()[0].setConfig(model);
        }
    }

    protected InterfaceWindow _window;
    protected Runnable _onClose;
}
