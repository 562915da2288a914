package com.garrotia.projectx.config;

import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.WidgetBase;
import com.garrotia.opengl.gui.config.UserInterfaceConfig;
import com.garrotia.opengl.gui.layout.AnchorLayout;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.uplink.data.SystemSender;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.config.ActionConfig;
import com.garrotia.util.DeepObject;

/**
 * Base class for objective configurations.
 */
@EditorTypes({
    // Objective types selectable in the editor.
    ObjectiveConfig.Simple.class, ObjectiveConfig.ReadSystemMail.class,
    ObjectiveConfig.AddMinerals.class })
public abstract class ObjectiveConfig extends DeepObject
    implements Exportable, Streamable
{
    /**
     * A simple objective consisting of a single line of text and an optional custom interface.
     */
    public static class Simple extends ObjectiveConfig
    {
        /** The objective text. */
        @Editable
        public String text = "";

        /** The proportional location on the child on which to anchor it. */
        @Editable(step=0.01, hgroup="c")
        public float childX = 0.5f, childY = 0.5f;

        /** The proportional location on the parent on which to anchor it. */
        @Editable(step=0.01, hgroup="p")
        public float parentX = 0.5f, parentY = 0.5f;

        /** The interface config to embed, if any. */
        @Editable(nullable=true)
        public ConfigReference<UserInterfaceConfig> userInterface;

        @Override
        public String getText ()
        {
            return text;
        }

        @Override
        public Component maybeAddComponent (ProjectXContext ctx, ProjectXSceneView view)
        {
            // Without an interface nothing is added to the HUD and callers get null.
            if (userInterface == null) {
                return null;
            }
            // The HUD's "container" component is assumed to be a Container; anything else fails
            // with a cast exception.
            UserInterface comp = new UserInterface(ctx, userInterface);
            ((Container)view.getHudWindow().getComponent("container")).add(
                comp, new AnchorLayout.Anchor(childX, childY, parentX, parentY));
            // Returned so the caller can remove it again later.
            return comp;
        }

        @Override
        public WidgetBase createWidget (ProjectXContext ctx, SceneView view)
        {
            if (userInterface == null) {
                return null;
            }
            UserInterface comp = new UserInterface(ctx, userInterface);
            view.getClientController().add(
                comp, new AnchorLayout.Anchor(childX, childY, parentX, parentY));
            return comp;
        }
    }

    /**
     * An objective that requires reading a system mail message.
     */
    public static class ReadSystemMail extends Simple
    {
        /** The sender of the mail. */
        @Editable
        public SystemSender sender = SystemSender.ORIENTATION;

        /** The action to perform when the mail has been read. */
        @Editable
        public ActionConfig action = new ActionConfig.SpawnActor();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // The base Simple class returns no logic class, so only these subclasses have server
            // logic.
            return "com.garrotia.projectx.server.logic.ObjectiveLogic$ReadSystemMail";
        }
    }

    /**
     * An objective that involves adding minerals.
     */
    public static class AddMinerals extends Simple
    {
        /** The action to perform when the objective is complete. */
        @Editable
        public ActionConfig action = new ActionConfig.SpawnActor();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.server.logic.ObjectiveLogic$AddMinerals";
        }
    }

    /**
     * Returns the text of the objective, if any.
     */
    public String getText ()
    {
        // Defaults return null so subclasses override only what they support.
        return null;
    }

    /**
     * Checks whether we should add a corresponding component to the HUD and, if so, adds and
     * returns it.
     */
    public Component maybeAddComponent (ProjectXContext ctx, ProjectXSceneView view)
    {
        return null;
    }

    /**
     * Creates the objective's component, if it has one, and adds it to the HUD of the scene
     * view's client controller; returns it, or null.
     */
    public WidgetBase createWidget (ProjectXContext ctx, SceneView view)
    {
        return null;
    }

    /**
     * Returns the name of the logic class corresponding to the configuration.
     */
    public String getLogicClassName ()
    {
        // Null means the objective has no server-side logic.
        return null;
    }
}
