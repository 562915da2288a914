package com.garrotia.projectx.craft.data;

import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.model.config.AnimationConfig;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.SceneDialog;
import com.garrotia.projectx.craft.client.CrafterDialog;
import com.garrotia.projectx.craft.config.RecipeConfig;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.trade.data.TradeableBag;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Contains information on an NPC crafter dialog.
 */
public class CrafterDialogInfo extends DialogInfo
{
    /** The model for the craft dialog. */
    public ConfigReference<ModelConfig> model;

    /** The animation config for the NPC crafter. */
    public ConfigReference<AnimationConfig> animation;

    /** The name of the NPC. */
    public String name;

    /** The title for the dialog. */
    public String title;

    /** The type of the dialog. */
    public String type;

    /** The kinds of crafter. */
    public enum CrafterGroup { NORMAL }

    /** The kind of this crafter. */
    public CrafterGroup group = CrafterGroup.NORMAL;

    /** The bag the crafter works from, or null for the player's own items. */
    public TradeableBag.BagType bagType;

    /** The fixed recipes this crafter offers, or null for the player's own recipes. */
    public RecipeConfig.RecipeConfigReference[] recipes;

    /** The marshaller for the craft service. */
    public CraftMarshaller craftService;

    // documentation inherited
    @Override
    public SceneDialog createDialog (ProjectXContext ctx, ProjectXSceneView view)
    {
        // The dialog keeps this info object, so its model, animation, names and craft service come
        // from these fields.
        return new CrafterDialog(ctx, view, this);
    }

    /**
     * Movement is blocked while the crafter dialog is open, though it is not modal.
     */
    @Override
    public boolean blocksMovement ()
    {
        return true;
    }

    /**
     * Returning false lets other interface input through while the dialog is shown.
     */
    @Override
    public boolean isModal ()
    {
        return false;
    }
}
