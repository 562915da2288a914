package com.garrotia.projectx.event.config;

import com.samskivert.util.ArrayUtil;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ManagedConfig;
import com.garrotia.editor.e;
import com.garrotia.editor.u;
import com.garrotia.export.Exportable;
import com.garrotia.projectx.dungeon.config.SpawnTableConfig;
import com.garrotia.tudey.config.ActionConfig;
import com.garrotia.util.DeepObject;

/**
 * A configuration for an event.
 */
@e(EventConfig.class)
public class EventConfig extends ManagedConfig
{
    /**
     * Defines modifications to a client's scene layers.
     */
    public static class SceneLayers extends DeepObject
        implements Exportable
    {
        /** The scene layer to modify. */
        @com.garrotia.editor.c_2(iY = 20)
        public String internalId = "";

        /** Make sure these layers exist. */
        @com.garrotia.editor.c_2
        public String[] includeLayers = ArrayUtil.AG;

        /** Make sure these layers do not exist. */
        @com.garrotia.editor.c_2
        public String[] excludeLayers = ArrayUtil.AG;

        /** The tile replacements to apply to the layer. */
        @com.garrotia.editor.c_2(jh = true)
        public ConfigReference<TileReplacementConfig> replacements;
    }

    /**
     * The type of event-modifiable variable.
     */
    public enum EventVariableType
    {
        /** The probability of Clockwork servers selecting the Halloween map. */
        CLOCKWORK_HALLOWEEN_PROBABILITY,

        /** The probability of Clockwork servers selecting the Anniversary map. */
        CLOCKWORK_ANNIVERSARY_PROBABILITY,

        /** The probability of Tortofiend maps. */
        TORTOFIEND_PROBABILITY,

        /** The probability of Clockwork servers selecting a paid Tortofiend map. */
        CLOCKWORK_PAID_TORTOFIEND_PROBABILITY,

        /** The probability of Clockwork servers selecting a Winter map. */
        CLOCKWORK_WINTERFEST_PROBABILITY,

        /** The probability of Clockwork servers selecting the Casino map. */
        CLOCKWORK_CASINO_PROBABILITY,

        /** Whether slime never appears in the Casino map. */
        CLOCKWORK_CASINO_NEVER_SLIME_BOOL,

        /** Whether lockdown hazards are on. */
        LOCKDOWN_HAZARDS_BOOL,

        /** Whether auto-targeting is off in lockdown. */
        LOCKDOWN_AUTOTARGET_OFF_BOOL
    }

    /**
     * Defines an event-modifiable variable.
     */
    public static class EventVariable extends DeepObject
        implements Exportable
    {
        /** The variable to set. */
        @com.garrotia.editor.c_2
        public EventVariableType type = EventVariableType.CLOCKWORK_HALLOWEEN_PROBABILITY;

        /** The value to use. */
        @com.garrotia.editor.c_2
        public float value;
    }

    /**
     * Null unless set in the editor, unlike the array fields below, which start empty, so code
     * reading this must allow for a missing spawn table reference.
     */
    @com.garrotia.editor.c_2(jh = true)
    @u
    public ConfigReference<SpawnTableConfig> monsterLoot;

    /**
     * Also null by default. An event with no monster action leaves this unset rather than holding
     * an empty action.
     */
    @com.garrotia.editor.c_2(jh = true)
    @u
    public ActionConfig monsterAction;

    /** Scope variables for this event. */
    @com.garrotia.editor.c_2
    @u
    public String[] scopeVariables = ArrayUtil.AG;

    /** Event-modifiable variables. */
    @com.garrotia.editor.c_2
    @u
    public EventVariable[] eventVariables = new EventVariable[0];

    /** Modifications to the scene layers during this event. */
    @com.garrotia.editor.c_2
    @u
    public SceneLayers[] sceneLayers = new SceneLayers[0];

    /** Whether this event is unpublished. */
    @com.garrotia.editor.c_2
    @u
    public boolean unpublished;
}
