package com.garrotia.projectx.data;

import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.config.UserInterfaceConfig;
import com.garrotia.opengl.model.config.AnimationConfig;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.client.ConversationDialog;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.SceneDialog;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Contains the information for a conversation dialog.
 */
public class ConversationDialogInfo extends DialogInfo
{
    /** The dialog's user interface. */
    public ConfigReference<UserInterfaceConfig> userInterface;

    /** The model shown in the portrait. */
    public ConfigReference<ModelConfig> model;

    /** The animation played on the model (if any). */
    public ConfigReference<AnimationConfig> animation;

    /** The name to show on the dialog (may be blank). */
    public String name;

    /** The bundle for the message. */
    public String bundle;

    /** The content of the message. */
    public String message;

    /** The optional responses for the conversation to present. */
    public String[] responses;

    /** Provides client-to-server communication for this conversation. */
    public ConversationMarshaller conversationService;

    /** Whether this dialog is modal. */
    public boolean modal;

    /**
     * Builds the conversation dialog from this info.
     */
    @Override // documentation inherited
    public SceneDialog createDialog (ProjectXContext ctx, ProjectXSceneView view)
    {
        return new ConversationDialog(ctx, view, this);
    }

    @Override // documentation inherited
    public boolean isModal ()
    {
        // Driven by the modal field, so it also decides blocksMovement through DialogInfo.
        return modal;
    }

    @Override // documentation inherited
    public boolean allowRummage ()
    {
        // Rummaging is always disabled while a conversation is shown.
        return false;
    }
}
