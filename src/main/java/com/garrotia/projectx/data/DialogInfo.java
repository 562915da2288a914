package com.garrotia.projectx.data;

import com.garrotia.config.ConfigReference;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.math.Vector2f;
import com.garrotia.opengl.model.config.AnimationConfig;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.SceneDialog;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.data.EntityKey;

/**
 * Contains enough information to create a dialog of some variety.
 */
public abstract class DialogInfo extends SimpleStreamableObject
{
    /** The key of the entity associated with the dialog. */
    public EntityKey sourceKey;

    /** The translation of the source entity. */
    public Vector2f sourceTranslation;

    /** The rotation of the source entity. */
    public float sourceRotation;

    /** If not null, a model to show at the source entity's location. */
    public ConfigReference<ModelConfig> sourceTransient;

    /** An animation to play on entity when dialog is closed. */
    public ConfigReference<AnimationConfig> sourceCloseAnimation;

    /**
     * Creates the dialog associated with this info object.
     */
    public SceneDialog createDialog (ProjectXContext ctx, ProjectXSceneView view)
    {
        return null;
    }

    /**
     * Creates the dialog associated with this info object over a {@link SceneView}.
     */
    public DialogView createView (ProjectXContext ctx, SceneView view)
    {
        return createPanel(ctx, view);
    }

    /**
     * Same as {@link #createView}.
     */
    public DialogView createPanel (ProjectXContext ctx, SceneView view)
    {
        return createDialog(ctx, view);
    }

    /**
     * Same as {@link #createView}; null for infos whose dialogs open over a
     * {@link ProjectXSceneView}.
     */
    public DialogView createDialog (ProjectXContext ctx, SceneView view)
    {
        return null;
    }

    /**
     * Returns whether this dialog prevents players from moving.
     */
    public boolean blocksMovement ()
    {
        // Follows isBlocking, and that isModal, by default, so a subclass that overrides either
        // also changes whether the player can move.
        return isBlocking();
    }

    /**
     * Returns whether this dialog blocks its player (the name some dialogs override); follows
     * isModal by default.
     */
    public boolean isBlocking ()
    {
        return isModal();
    }

    /**
     * Returns whether this dialog is modal.
     */
    public boolean isModal ()
    {
        // Dialogs are modal unless a subclass says otherwise.
        return true;
    }

    /**
     * Returns whether this dialog stays open when its player moves away; dialogs close unless a
     * subclass says otherwise.
     */
    public boolean isPersistent ()
    {
        return false;
    }

    /**
     * Returns whether rummaging for loot should be allowed.
     */
    public boolean allowRummage ()
    {
        // Rummaging is allowed unless a subclass says otherwise.
        return true;
    }
}
