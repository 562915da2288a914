package com.garrotia.projectx.dungeon.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.expr.Scope;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.util.Preloadable;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.projectx.dungeon.client.sprite.StatusConditionSprite;
import com.garrotia.tudey.util.TudeyContext;
import com.garrotia.util.DeepObject;

/**
 * Contains the configuration to apply to a status condition sprite.
 */
@EditorTypes(StatusConditionSpriteConfig.Default.class)
public abstract class StatusConditionSpriteConfig extends DeepObject
    implements Exportable
{
    /**
     * The default status condition sprite implementation.
     */
    public static class Default extends StatusConditionSpriteConfig
    {
        @Override // documentation inherited
        public StatusConditionSprite.Implementation getImplementation (
                TudeyContext ctx, Scope scope, StatusConditionSprite.Implementation oimpl)
        {
            // The old sprite is reused only if its class is exactly Original, not a subclass, and
            // it is reconfigured in place. Anything else, or null, gets a fresh sprite.
            if (oimpl != null && oimpl.getClass() == StatusConditionSprite.Original.class) {
                ((StatusConditionSprite.Original)oimpl).setConfig(this);
            } else {
                oimpl = new StatusConditionSprite.Original(ctx, scope, this);
            }
            return oimpl;
        }
    }

    /** The model that will be used to display this status. */
    @Editable(nullable=true)
    public ConfigReference<ModelConfig> model;

    /** The transient effect that will be played on application of the status. */
    @Editable(nullable=true)
    public ConfigReference<ModelConfig> applicationTransient;

    /** The transient effect that will be played when the status is removed. */
    @Editable(nullable=true)
    public ConfigReference<ModelConfig> removalTransient;

    /**
     * Adds the models to preload to the given set.
     */
    public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
    {
        // All three references are nullable and are added unchecked, even when null.
        preloads.add(new Preloadable.Model(model));
        preloads.add(new Preloadable.Model(applicationTransient));
        preloads.add(new Preloadable.Model(removalTransient));
    }

    /**
     * Returns the sprite implementation.
     *
     * @param oimpl the old implementation, if any (for reuse)
     */
    public abstract StatusConditionSprite.Implementation getImplementation (
        TudeyContext ctx, Scope scope, StatusConditionSprite.Implementation oimpl);
}
