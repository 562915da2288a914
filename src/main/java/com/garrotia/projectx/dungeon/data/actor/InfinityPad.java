package com.garrotia.projectx.dungeon.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;

/**
 * Represents an infinity pad.
 */
public class InfinityPad extends Actor
{
    /**
     * Returns a reference to the preview item's configuration.
     */
    public final ConfigReference<ItemConfig> getPreviewItem ()
    {
        // Null unless set by unserialization; neither constructor assigns it.
        return _previewItem;
    }

    /**
     * @param config a reference to the pad's configuration.
     * @param id the id of the actor.
     * @param created the time at which the actor was created.
     * @param translation the actor's initial translation.
     * @param rotation the actor's initial rotation.
     */
    public InfinityPad (ConfigReference<ActorConfig> config, int id, int created, Vector2f translation,
        float rotation)
    {
        super(config, id, created, translation, rotation);
    }

    /**
     * Creates a pad for unserialization.
     */
    public InfinityPad ()
    {
    }

    /** A reference to the preview item's configuration. */
    protected ConfigReference<ItemConfig> _previewItem;
}
