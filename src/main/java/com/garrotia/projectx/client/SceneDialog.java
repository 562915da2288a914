package com.garrotia.projectx.client;

import com.garrotia.math.Transform3D;
import com.garrotia.math.Vector2f;
import com.garrotia.opengl.model.Animation;
import com.garrotia.opengl.model.Model;
import com.garrotia.projectx.client.ui.UserInterfaceDialog;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.data.ProjectXSceneObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.sprite.Sprite;

/**
 * A dialog associated with a scene.
 */
public class SceneDialog extends UserInterfaceDialog
{
    /**
     * Creates a new scene dialog.
     *
     * @param info may be null.
     */
    public SceneDialog (ProjectXContext ctx, ProjectXSceneView view, String name, DialogInfo info)
    {
        super(ctx, name);

        _view = view;
        _info = info;

        // Info may be null, in which case the default modality is kept and no transients or
        // animations are used.
        if (_info != null) {
            setModal(info.isModal());
        }

        // fire the source transient, if defined
        maybeFireSourceTransient();
    }

    /**
     * Returns a reference to the dialog info.
     */
    public DialogInfo getInfo ()
    {
        return _info;
    }

    /**
     * Attempts to reconfigure the dialog with new info.
     *
     * @return true if reconfiguration was possible, false if the dialog needs to be recreated
     */
    public boolean maybeReconfigure (DialogInfo info)
    {
        return false;
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // clear the local player's scene dialog reference
        if (_ctx.getPlayerObject().sceneDialog == _info) {
            ProjectXSceneObject scobj = (ProjectXSceneObject)
                _ctx.getLocationDirector().getPlaceObject();
            // There may be no current place object by the time the dialog is removed, and then
            // nothing is sent.
            if (scobj != null) {
                scobj.projectXSceneService.clearSceneDialog();
            }
        }

        if (_info != null && _info.sourceCloseAnimation != null) {
            // The close animation plays only if the source sprite still exists and has a model.
            Sprite sprite = _view.getSprite(_info.sourceKey);
            Model model = (sprite == null) ? null : sprite.getModel();

            if (model != null) {
                Animation anim = model.createAnimation(_info.sourceCloseAnimation);

                if (anim != null) {
                    anim.start();
                }
            }
        }
    }

    /**
     * Fires the source transient, if there is one.
     */
    protected void maybeFireSourceTransient ()
    {
        if (_info != null && _info.sourceTransient != null) {
            // get a reference to the source model, if any
            Sprite sprite = _view.getSprite(_info.sourceKey);
            Model model = (sprite == null) ? null : sprite.getModel();

            // find or derive the transform
            Transform3D transform;
            // A live source model supplies its own transform; otherwise one is built on the floor
            // from the stored translation and rotation at scale 1.
            if (model != null) {
                transform = model.getLocalTransform();
            } else {
                Vector2f translation = _info.sourceTranslation;
                transform = _view.getFloorTransform(
                    translation.x, translation.y, _info.sourceRotation, 1);
            }
            _view.getScene().spawnTransient(_info.sourceTransient, transform);
        }
    }

    /** The scene view associated with this dialog. */
    protected ProjectXSceneView _view;

    /** The dialog info. */
    protected DialogInfo _info;
}
