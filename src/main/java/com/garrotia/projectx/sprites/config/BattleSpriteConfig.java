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
import com.garrotia.projectx.dungeon.config.AttackConfig;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.util.DeepObject;

/**
 * Describes a kind of battle sprite: its model and icon at each of its three evolution tiers,
 * the foods it prefers, its skills and the damage type whose harnesses it cannot wear. The
 * implementation resolves to an Original, following Derived links as needed.
 */
public class BattleSpriteConfig extends ParameterizedConfig
{
    /** The original used when a sprite config cannot be found. */
    public static final Original DEFAULT_ORIGINAL = new Original();

    /**
     * A message key for a name, one for a description, and an icon.
     */
    public static class NamedIcon extends DeepObject
        implements Exportable
    {
        /** The message key of the name (sprites bundle). */
        @c_2
        public String name = "";

        /** The message key of the description (sprites bundle). */
        @c_2
        public String desc = "";

        /** The icon. */
        @c_2(jh=true)
        public IconConfig.ColorizedImage icon;
    }

    /**
     * One of the sprite's skills: its standard attack and its two ultimates, with names and
     * icons, and the recharge times by the level of its first power.
     */
    public static class SpriteSkill extends DeepObject
        implements Exportable
    {
        /** The name and icon of the standard skill and of the two ultimates. */
        @c_2
        public NamedIcon name = new NamedIcon();

        /**
         * The name and icon of the first ultimate, paired with uSkillA.
         */
        @c_2
        public NamedIcon ultimateNameA = new NamedIcon();

        /**
         * The name and icon of the second ultimate, paired with uSkillB.
         */
        @c_2
        public NamedIcon ultimateNameB = new NamedIcon();

        /** The names and icons of the skill's powers. */
        @c_2
        public NamedIcon[] powerNames = new NamedIcon[0];

        /** The attack of the standard skill and of the two ultimates. */
        @c_2(jh=true)
        public ConfigReference<AttackConfig> skill;

        /**
         * The attack of the first ultimate.
         */
        @c_2(jh=true)
        public ConfigReference<AttackConfig> uSkillA;

        /**
         * The attack of the second ultimate.
         */
        @c_2(jh=true)
        public ConfigReference<AttackConfig> uSkillB;

        /** The recharge time in seconds, by the level of the first power. */
        @c_2
        public float[] rechargeSeconds = new float[0];

        /** The least recharge time in seconds by the level of the first power; 0 for none. */
        @c_2
        public int[] minRechargeSeconds = new int[0];
    }

    /**
     * The sprite implementations, resolved to their original form.
     */
    @e({ Original.class, Derived.class })
    public static abstract class Implementation extends DeepObject
        implements Exportable
    {
        /** Returns the Original this resolves to, or null when a link names no config. */
        public abstract Original getOriginal (ConfigManager cfgmgr);
    }

    /**
     * A sprite defined in full.
     */
    public static class Original extends Implementation
    {
        /** The message key of the sprite's name (sprites bundle). */
        @c_2
        public String name = "";

        /** The model at each evolution tier. */
        @c_2(jh=true)
        public ConfigReference<ModelConfig> tier1;

        /**
         * The model at the second evolution tier.
         */
        @c_2(jh=true)
        public ConfigReference<ModelConfig> tier2;

        /**
         * The model at the third evolution tier.
         */
        @c_2(jh=true)
        public ConfigReference<ModelConfig> tier3;

        /** The icon at each evolution tier. */
        @c_2
        public IconConfig.ColorizedImage icon1 = new IconConfig.ColorizedImage();

        /**
         * The icon at the second evolution tier.
         */
        @c_2
        public IconConfig.ColorizedImage icon2 = new IconConfig.ColorizedImage();

        /**
         * The icon at the third evolution tier.
         */
        @c_2
        public IconConfig.ColorizedImage icon3 = new IconConfig.ColorizedImage();

        /** The preferred food by tier (the first serves the first two tiers). */
        @c_2
        public ItemConfig.ItemConfigReference[] preferredFood = new ItemConfig.ItemConfigReference[0];

        /** The sprite's skills. */
        @c_2
        public SpriteSkill[] skills = new SpriteSkill[0];

        /** The damage type of the harnesses the sprite cannot wear. */
        @c_2(jh=true)
        public DamageSummary.DamageType restrictDamageType;

        /**
         * An Original resolves to itself, ending any chain of Derived links.
         */
        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            return this;
        }

        /**
         * Adds the sprite's models and the items of its foods to the set.
         */
        public void preload (ConfigManager cfgmgr, PreloadableSet resources)
        {
            // The raw array holds the three tier models in order; null tiers are skipped, so any
            // tier may be left unset.
            for (ConfigReference<ModelConfig> model : new ConfigReference[] { tier1, tier2, tier3 }) {
                if (model != null) {
                    resources.add(new Preloadable.Model(model));
                }
            }
            // Each food adds its own preloads, and null entries are skipped.
            for (ItemConfig.ItemConfigReference food : preferredFood) {
                if (food != null) {
                    food.getPreloads(cfgmgr, resources);
                }
            }
        }
    }

    /**
     * Links to another sprite config.
     */
    public static class Derived extends Implementation
    {
        /** The sprite linked to. */
        @c_2(jh=true)
        public ConfigReference<BattleSpriteConfig> sprite;

        /**
         * Follows the link to the named config.
         */
        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            // A link that finds no config ends the chain with null. A linked config that is itself
            // Derived is followed in turn.
            BattleSpriteConfig config = cfgmgr.getConfig(BattleSpriteConfig.class, sprite);
            return (config == null) ? null : config.getOriginal(cfgmgr);
        }
    }

    /** The sprite implementation. */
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
