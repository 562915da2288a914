package com.garrotia.projectx.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.util.DeepObject;

/**
 * Describes an action that a knight near an actor (a door, a lift, a point of interest) can
 * perform: the help tip shown, the effect shown on the knight, and the activity played.
 */
@EditorTypes({ ActionDesc.Interact.class, ActionDesc.Unlock.class,
    ActionDesc.PointOfInterest.class })
public abstract class ActionDesc extends DeepObject
    implements Exportable, Streamable
{
    /**
     * A plain interaction.
     */
    public static class Interact extends ActionDesc
    {
        public Interact ()
        {
            // Default help tip key for a plain interaction.
            this("m.interact");
        }

        /**
         * Lets presets such as LIFT use another help tip key.
         */
        protected Interact (String helpTip)
        {
            this.helpTip = helpTip;
        }
    }

    /**
     * Unlocks something.
     */
    public static class Unlock extends ActionDesc
    {
        public Unlock ()
        {
            helpTip = "m.unlock";
        }
    }

    /**
     * Looks at a point of interest, showing or hiding its balloon.
     */
    public static class PointOfInterest extends ActionDesc
    {
        public PointOfInterest ()
        {
            helpTip = "m.look";
        }
    }

    /** The action of riding a lift. */
    public static final ActionDesc LIFT = new Interact("m.ride_lift");

    /** The key of the help tip shown while the action can be performed. */
    @Editable
    public String helpTip = "";

    /** The activity that the action plays (2 for the knight's default interaction). */
    @Editable(min=0, hgroup="a")
    public int activity = 2;

    /** How long the activity lasts, in milliseconds. */
    @Editable(min=0, hgroup="a")
    public int activityLength = 500;

    /** The effect shown on the knight while the action can be performed. */
    @Editable(nullable=true)
    public ConfigReference<ModelConfig> effect;

    /** The effect shown on the knight while the action can't be performed. */
    @Editable(nullable=true)
    public ConfigReference<ModelConfig> disabledEffect;

    /**
     * Returns the key of the help tip.
     */
    public String getHelpTip ()
    {
        return helpTip;
    }

    /**
     * Returns the activity that the action plays.
     */
    public int getActivity (ConfigManager cfgmgr)
    {
        return activity;
    }

    /**
     * Returns how long the activity lasts, in milliseconds.
     */
    public int getActivityLength ()
    {
        return activityLength;
    }

    /**
     * Returns the effect to show on the knight, or null for none.
     */
    public ConfigReference<ModelConfig> getEffect (boolean disabled)
    {
        // Either effect may be null, meaning no effect is shown.
        return disabled ? disabledEffect : effect;
    }
}
