package com.garrotia.projectx.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.chat.data.ChatCodes;
import com.garrotia.editor.swing.editors.MaskEditor;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.config.ActionDesc;
import com.garrotia.projectx.util.KnightAdvancer;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Pawn;
import com.garrotia.tudey.util.ActorAdvancer;

/**
 * A playable in-game character.
 */
public class Knight extends Pawn
{
    /** The invisible flag. */
    public static final int INVISIBLE = 4;

    /** The uncollidable flag. */
    public static final int UNCOLLIDABLE = 8;

    /** The fast flag. */
    public static final int FAST = 16;

    /** The last flag. */
    public static final int LAST_FLAG = FAST;

    /** The loading activity. */
    public static final int LOADING = 1;

    /** The using interact activity. */
    public static final int USE_INTERACT = 2;

    /** The using inventory activity. */
    public static final int USE_INVENTORY = 3;

    /** The end using inventory activity. */
    public static final int USE_INVENTORY_END = 4;

    /** The using item activity. */
    public static final int USE_ITEM = 5;

    /** The sleeping activity. */
    public static final int SLEEPING = 6;

    /** The talking activity. */
    public static final int TALKING = 7;

    /** The shouting activity. */
    public static final int SHOUTING = 8;

    /** The first emote. */
    public static final int FIRST_EMOTE = SHOUTING + 1;

    /** The last emote. */
    public static final int LAST_EMOTE = FIRST_EMOTE + 255;

    /** The last activity. */
    public static final int LAST_ACTIVITY = LAST_EMOTE;

    /**
     * Checks whether the supplied activity is an emote.
     */
    public static boolean isEmote (int activity)
    {
        // Talking and shouting count as emotes even though they fall outside the numbered emote
        // range, which runs from 9 to 264 (256 ids).
        return activity == TALKING || activity == SHOUTING ||
            (activity >= FIRST_EMOTE && activity <= LAST_EMOTE);
    }

    /**
     * Returns the activity with which a knight speaks in the given chat mode: shouting for a
     * shout, else talking (as the server sets it).
     */
    public static int actionForState (byte mode)
    {
        return (mode == ChatCodes.SHOUT_MODE) ? SHOUTING : TALKING;
    }

    /**
     * Returns whether the knight is held up off the ground, so that its sprite shows no action
     * prompt; knights are not, unless a subclass says so (a hall knight while sleeping).
     */
    public boolean isLifted ()
    {
        return false;
    }

    /**
     * Returns the id of the actor the knight is holding up, or 0; knights hold nothing unless a
     * subclass says so (a dungeoneer).
     */
    public int getLift ()
    {
        return 0;
    }

    /** Additional activity-specific data. */
    protected Object _activityData;

    /** The action that we're aware of (if {@link #canAction}. */
    protected ActionDesc _actionDesc;

    /** Help tip text to show when hovering over an interactive element. */
    protected String _helpTip;

    /**
     * Creates a new knight.
     */
    public Knight (
        ConfigReference<ActorConfig> config, int id, int created, Vector2f translation, float rotation)
    {
        super(config, id, created, translation, rotation);
        // A new knight starts in the loading activity, stamped with its creation time.
        setActivity(LOADING, created);
    }

    /**
     * Empty constructor for deserialization.
     */
    public Knight ()
    {
    }

    /**
     * Checks if the knight can normally override the current activity.
     */
    public boolean canOverrideActivity ()
    {
        // Zero means no activity. Emotes are the only activity that may be interrupted.
        return _activity == 0 || isEmoting();
    }

    /**
     * Checks if the knight is emoting.
     */
    public boolean isEmoting ()
    {
        return isEmote(_activity);
    }

    /**
     * Sets the knight's activity.
     */
    public void setActivity (int activity, int started, Object data)
    {
        // Passing null data clears whatever data the previous activity had.
        setActivity(activity);
        setActivityStarted(started);
        setActivityData(data);
    }

    /**
     * Sets the data for the knight's current activity.
     */
    public void setActivityData (Object data)
    {
        // Null is stored like any other value, so this setter clears the data.
        if (_activityData != data) {
            _activityData = data;
            setDirty(true);
        }
    }

    /**
     * Returns the data for the knight's current activity.
     */
    public Object getActivityData ()
    {
        return _activityData;
    }

    /**
     * Sets the action that the knight is aware of.
     */
    public void setActionDesc (ActionDesc action)
    {
        _actionDesc = action;
        setDirty(true);
    }

    /**
     * Returns the action that the knight is aware of.
     */
    public ActionDesc getActionDesc ()
    {
        return _actionDesc;
    }

    /**
     * Checks if the knight is currently able to action.
     */
    public boolean canAction ()
    {
        // Requires both a known action and an activity that can be overridden, so an emote does
        // not block an action.
        return _actionDesc != null && canOverrideActivity();
    }

    /**
     * Returns the cursor text describing the object being hovered over, if any.
     */
    public String getHelpTip ()
    {
        return _helpTip;
    }

    /**
     * Sets the cursor text describing the object being hovered over.
     */
    public void setHelpTip (String tip)
    {
        _helpTip = tip;
        setDirty(true);
    }

    // documentation inherited
    @Override // from Pawn
    public ActorAdvancer createAdvancer (ActorAdvancer.Environment env, int timestamp)
    {
        // The cast requires the environment passed in to be a KnightAdvancer.Environment.
        return new KnightAdvancer((KnightAdvancer.Environment)env, this, timestamp);
    }

    // documentation inherited
    @Override // from Pawn
    public int getCollisionFlags ()
    {
        // An uncollidable knight reports only the uncollidable collision flag and drops the flags
        // inherited from Pawn.
        return isSet(UNCOLLIDABLE) ? UNCOLLIDABLE_COLLISION_FLAG : super.getCollisionFlags();
    }

    // documentation inherited
    @Override // from Pawn
    public int getCollisionMask ()
    {
        // A mask of zero means an uncollidable knight tests against nothing.
        return isSet(UNCOLLIDABLE) ? 0 : super.getCollisionMask();
    }

    // documentation inherited
    @Override // from Pawn
    public float getSpeed ()
    {
        // The fast flag triples speed; a base speed of 2 becomes 6.
        return super.getSpeed() * (isSet(FAST) ? 3f : 1f);
    }

    /** The uncollidable collision flag. */
    protected static final int UNCOLLIDABLE_COLLISION_FLAG = MaskEditor.getFlag(
        "collision", "uncollidable");
}
