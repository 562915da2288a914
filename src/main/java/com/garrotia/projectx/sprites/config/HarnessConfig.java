package com.garrotia.projectx.sprites.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.c_2;
import com.garrotia.editor.e;
import com.garrotia.export.Exportable;
import com.garrotia.opengl.gui.config.IconConfig;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.util.Preloadable;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.DeepObject;

/**
 * Describes a harness worn by a battle sprite: the damage type it gives the sprite's skills, a
 * factor on their recharge times, the material shown on the sprite's model and its icon. The
 * implementation resolves to an Original, following Derived links as needed.
 */
public class HarnessConfig extends ParameterizedConfig
{
    /** The original used when a harness config cannot be found. */
    public static final Original DEFAULT_ORIGINAL = new Original();

    /**
     * The harness implementations, resolved to their original form.
     */
    @e({ Original.class, Derived.class })
    public static abstract class Implementation extends DeepObject
        implements Exportable
    {
        /** Returns the Original this resolves to, or null when a link names no config. */
        public abstract Original getOriginal (ConfigManager cfgmgr);
    }

    /**
     * A harness defined in full.
     */
    public static class Original extends Implementation
    {
        /** The message key of the harness's name (sprites bundle). */
        @c_2
        public String name = "";

        /** The message key of the harness's description (sprites bundle). */
        @c_2
        public String desc = "";

        /** The damage type the sprite's skills deal with this harness. */
        @c_2
        public DamageSummary.DamageType damageType = DamageSummary.DamageType.NORMAL;

        /** The factor on the recharge times of the sprite's skills. */
        @c_2(jc=0.01)
        public float rechargeModifier = 1f;

        /** The material model put on the sprite's model, if any. */
        @c_2(jh=true)
        public ConfigReference<ModelConfig> material;

        /** The harness's icon. */
        @c_2(jh=true)
        public IconConfig.ColorizedImage icon;

        /**
         * An Original resolves to itself, ending any chain of Derived links.
         */
        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            return this;
        }

        /**
         * Returns the translated name of the harness.
         */
        public String getName (ProjectXContext ctx)
        {
            // name is a message key, looked up in the sprites bundle.
            return ctx.xlate("sprites", name);
        }

        /**
         * Returns the text that labels the harness in a list: its translated name.
         */
        public String getLabel (ProjectXContext ctx)
        {
            // Returns exactly the text of getName.
            return getName(ctx);
        }

        /**
         * Adds the resources of the harness to the set.
         */
        public void preload (PreloadableSet resources)
        {
            // Only the material is preloaded, and a null material adds nothing; the icon is not
            // added here.
            if (material != null) {
                resources.add(new Preloadable.Model(material));
            }
        }
    }

    /**
     * Links to another harness config.
     */
    public static class Derived extends Implementation
    {
        /** The harness linked to. */
        @c_2(jh=true)
        public ConfigReference<HarnessConfig> harness;

        /**
         * Follows the link to the named config.
         */
        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            // A link that finds no config ends the chain with null.
            HarnessConfig config = cfgmgr.getConfig(HarnessConfig.class, harness);
            // A linked config that is itself Derived is followed in turn, until an Original or a
            // missing config is reached.
            return (config == null) ? null : config.getOriginal(cfgmgr);
        }
    }

    /** The harness implementation. */
    @c_2
    public Implementation implementation = new Original();

    /**
     * Returns the Original this config resolves to, or null.
     */
    public Original getOriginal (ConfigManager cfgmgr)
    {
        // Null means a link found no config; callers can fall back to DEFAULT_ORIGINAL.
        return implementation.getOriginal(cfgmgr);
    }
}
