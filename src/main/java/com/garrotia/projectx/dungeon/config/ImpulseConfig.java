package com.garrotia.projectx.dungeon.config;

import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.math.Vector2f;
import com.garrotia.util.DeepObject;

/**
 * Impulses are applied in different scenarios, such as spawning.
 */
@EditorTypes({
    // Both subclasses share translation and duration; each adds one field for its own trigger.
    ImpulseConfig.ItemImpulse.class,
    ImpulseConfig.DamageImpulse.class
})
public class ImpulseConfig extends DeepObject
    implements Exportable, Streamable
{
    /**
     * Represents an impulse applied when an item is dropped.
     */
    public static class ItemImpulse extends ImpulseConfig
    {
        /** A delay before the impulse is started. */
        @Editable(hgroup="i")
        public int delay = 0;
    }

    /**
     * Represents an impulse applied when an actor takes damage.
     */
    public static class DamageImpulse extends ImpulseConfig
    {
        /** The level at which we should apply (indicated dungeon layer). */
        @Editable(hgroup="i")
        public int level = 1;
    }

    /** The relative translation to apply. */
    @Editable(step=0.01, hgroup="i")
    public Vector2f translation = new Vector2f();

    /** The duration over which to apply over, or 0 for instantaneous. */
    @Editable(hgroup="i")
    public int duration = 0;
}
