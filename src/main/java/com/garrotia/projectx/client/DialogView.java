package com.garrotia.projectx.client;

import com.garrotia.projectx.client.ui.InterfaceWindow;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.data.ProjectXSceneObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * A dialog opened in a scene from the player's scene dialog info (see
 * {@link DialogInfo#createView}). When it goes away, the server is told to clear the player's
 * scene dialog.
 */
public class DialogView extends InterfaceWindow
{
    /**
     * Creates a new scene dialog.
     *
     * @param info may be null.
     */
    public DialogView (ProjectXContext ctx, SceneView view, String name, DialogInfo info)
    {
        super(ctx, name);
        _view = view;
        dialogInfo = info;
        // With no info, the window keeps its default modality.
        if (info != null) {
            setModal(info.isModal());
        }
    }

    /**
     * Returns the dialog info.
     */
    public DialogInfo getInfo ()
    {
        return dialogInfo;
    }

    /**
     * Same as {@link #getInfo}.
     */
    public DialogInfo getDialogInfo ()
    {
        return getInfo();
    }

    /**
     * Determines whether this dialog can stand for the given info without being recreated.
     */
    public boolean matches (DialogInfo info)
    {
        // The base dialog never matches, so new info always recreates it unless a subclass
        // overrides this.
        return false;
    }

    /**
     * Asks the dialog to close itself; returns whether it did.
     */
    public boolean requestDismiss ()
    {
        // When dismissal isn't allowed, nothing changes and false is returned.
        if (!canDismiss()) {
            return false;
        }
        dismiss();
        return true;
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // clear the local player's scene dialog reference
        if (dialogInfo != null && _ctx.getPlayerObject().sceneDialog == dialogInfo) {
            // The identity check means the clear is sent only while the player still holds this
            // dialog's info, so a dialog that replaced it is not cleared.
            ProjectXSceneObject scobj = (ProjectXSceneObject)
                _ctx.getLocationDirector().getPlaceObject();
            // Outside a place, no clear is sent.
            if (scobj != null) {
                scobj.projectXSceneService.clearSceneDialog();
            }
        }
    }

    /** The view of the scene in which the dialog was opened. */
    protected SceneView _view;

    /** The dialog info. */
    protected DialogInfo dialogInfo;

    /** The dialog's message bundle, if a subclass sets one. */
    protected MessageBundle _msgs;
}
