package com.garrotia.projectx.client.hud;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.config.DescriptionConfig;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * The small status display of the head-up display that describes what the player is looking at;
 * it shows while there is a description.
 */
public class HudComponent extends UserInterface
{
    public HudComponent (ProjectXContext ctx, SceneView view)
    {
        // The layout path is fixed.
        super(ctx, "ui/hud_v2/interface_status-mini.dat");
        _ctx = ctx;
        placeView = view;
        // The display stays hidden until setDescription finds a description.
        setVisible(false);
    }

    /**
     * Sets the description to show, or null for none.
     */
    public void setDescription (ConfigReference<DescriptionConfig> description)
    {
        _description = description;
        // The display refreshes at once, so a null reference hides it immediately.
        refreshDescription();
    }

    /**
     * Shows the current description, if any, and hides the display otherwise.
     */
    protected void refreshDescription ()
    {
        DescriptionConfig.Original description = getDescription();
        // Visibility follows the description: none, or one that cannot be resolved, hides the
        // display.
        setVisible(description != null);
        if (description != null) {
            showDescription(description, _ctx.getMessageManager().getBundle("projectx"));
        }
    }

    /**
     * Fills the display in from the description.
     */
    protected void showDescription (DescriptionConfig.Original description, MessageBundle msgs)
    {
        // An override fills in its components and then calls this so that the layout is redone.
        invalidate();
    }

    /**
     * Returns the current description, if any.
     */
    protected DescriptionConfig.Original getDescription ()
    {
        if (_description == null) {
            return null;
        }
        ConfigManager cfgmgr = _ctx.getConfigManager();
        // A reference that the config manager cannot resolve gives null, which is treated the same
        // as no description.
        DescriptionConfig config = cfgmgr.getConfig(DescriptionConfig.class, _description);
        return (config == null) ? null : config.getOriginal(cfgmgr);
    }

    protected ProjectXContext _ctx;

    /** The view of the scene. */
    protected SceneView placeView;

    /** The description set by the controller. */
    protected ConfigReference<DescriptionConfig> _description;
}
