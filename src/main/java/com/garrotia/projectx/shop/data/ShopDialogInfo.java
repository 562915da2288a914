package com.garrotia.projectx.shop.data;

import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.model.config.AnimationConfig;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.SceneDialog;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.shop.client.ShopDialog;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Contains the state necessary to display a shop.
 */
public class ShopDialogInfo extends DialogInfo
{
    /** The types of currencies available in the shop. */
    public static enum Type { CROWN, ENERGY, TOKEN };

    /** The model and optionally animation to display for the shop. */
    public ConfigReference<ModelConfig> model;
    public ConfigReference<AnimationConfig> animation;

    /** The name and title of the shop. */
    public String name;
    public String title;

    /** The level of the shop. */
    public int level;

    /** The type of currency accepted by the shop. */
    public Type type;

    /** Whether the seed should depend on the local knight. */
    public boolean seedKnight;

    /** Used to interact with the server in the context of the shop. */
    public ShopMarshaller shopService;

    @Override // documentation inherited
    public SceneDialog createDialog (ProjectXContext ctx, ProjectXSceneView view)
    {
        // The dialog is given this info object itself, so it shows whatever fields the server last
        // set on it.
        return new ShopDialog(ctx, view, this);
    }

    @Override // documentation inherited
    public boolean blocksMovement ()
    {
        // While the shop is open, the player cannot move.
        return true;
    }

    @Override // documentation inherited
    public boolean isModal ()
    {
        // The shop dialog does not block other input the way a modal dialog would.
        return false;
    }
}
