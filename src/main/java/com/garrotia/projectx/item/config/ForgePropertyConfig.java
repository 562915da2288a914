/*
 * Describes forge tiers: each ForgeProps maps the number of crystals used to one of three tiers by
 * comparing it with the thresholds in crystalsNeeded in order. The tier then gives a success rate
 * and the bonuses unlocked at that level. Bonus subclasses supply a message key for the player and
 * a short name used in debug descriptions. As in the other configs, the implementation is either
 * an Original holding the props or a Derived reference resolved through the ConfigManager. The
 * shared defaultBonus fills in whenever no configured bonus qualifies.
 */
package com.garrotia.projectx.item.config;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.c_2;
import com.garrotia.editor.e;
import com.garrotia.export.Exportable;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.DeepObject;

import java.util.Arrays;
import java.util.List;

public class ForgePropertyConfig extends ParameterizedConfig
{
    @e({
        Original.class,
        Derived.class
    })
    public static abstract class Implementation extends DeepObject
        implements Exportable
    {
        public abstract Original resolve (ConfigManager cfgmgr);
    }

    public static class Original extends Implementation
    {
        @c_2
        public ForgeProps[] props = {};

        @Override // from Implementation
        public final Original resolve (ConfigManager cfgmgr)
        {
            return this;
        }
    }

    public static class Derived extends Implementation
    {
        /** A reference to another forge property config. */
        @c_2(jh=true)
        public ConfigReference<ForgePropertyConfig> property;

        @Override // from Implementation
        public final Original resolve (ConfigManager cfgmgr)
        {
            // Resolves the referenced config in turn; yields null when the ConfigManager finds no
            // config for the reference.
            ForgePropertyConfig config = cfgmgr.a(ForgePropertyConfig.class, property);
            return (config == null) ? null : config.resolve(cfgmgr);
        }
    }

    public static class ForgeProps extends DeepObject
        implements Exportable
    {
        /**
         * Crystal thresholds for tiers 0, 1 and 2; getIndex compares them in index order, so they
         * are expected to rise.
         */
        @c_2(je=3, jf=3, jc=1)
        public int[] crystalsNeeded = new int[3];

        @c_2(je=3, jf=3, jc=0.001)
        public float[] success = new float[3];

        @c_2
        public Bonus[] bonuses = {};

        public final int getThirdCrystalCost ()
        {
            return crystalsNeeded[2];
        }

        public final int getSecondCrystalCost ()
        {
            return crystalsNeeded[1];
        }

        public final int getFirstCrystalCost ()
        {
            return crystalsNeeded[0];
        }

        /**
         * Example with crystalsNeeded {2, 4, 6}: 1 crystal gives tier -1 and a rate of 0, 5
         * crystals give tier 1 and success[1], and 9 give tier 2.
         */
        public final float getSuccessRate (int crystalsUsed)
        {
            int i = getIndex(crystalsUsed);
            return (i == -1) ? 0 : success[i];
        }

        private int getIndex (int crystalsUsed)
        {
            // Below the first threshold no tier is reached, and -1 tells callers so.
            if (crystalsUsed < crystalsNeeded[0]) {
                return -1;
            }
            else if (crystalsUsed < crystalsNeeded[1]) {
                return 0;
            }
            else if (crystalsUsed < crystalsNeeded[2]) {
                return 1;
            } else {
                return 2;
            }
        }

        public final List<Bonus> getBonuses (int crystalsUsed)
        {
            // Tier -1 keeps only bonuses with a negative minUnlock, so with the default minUnlock
            // of 0 the result is just defaultBonus.
            return filterBonuses(getIndex(crystalsUsed));
        }

        private List<Bonus> filterBonuses (final int minLevel)
        {
            // The filtered view is copied into a new ArrayList so that defaultBonus can be
            // appended.
            List<Bonus> b = Lists.newArrayList(Iterables.filter(Arrays.asList(bonuses), new Predicate() {
                @Override public boolean apply (Object bonus) {
                    // A bonus qualifies when its minUnlock is at or below the tier; for example,
                    // tier 1 admits bonuses with minUnlock 0 and 1.
                    return minLevel >= ((Bonus)bonus).minUnlock;
                }
            }));
            // The returned list is never empty, because the shared defaultBonus is added when
            // nothing qualifies.
            if (b.isEmpty()) {
                b.add(defaultBonus);
            }
            return b;
        }

        public final List<String> describeBonuses (final int minLevel)
        {
            // Lists.transform returns a lazy view, so describe runs each time an element is read.
            // minLevel is also the index into each bonus's success array, so it must be 0 to 2 for
            // arrays of the default size.
            return Lists.transform(filterBonuses(minLevel), new Function() {
                @Override
                public Object apply (Object bonus) {
                    return ((Bonus)bonus).describe(minLevel);
                }
            });
        }
    }

    @e({
        SkipLevel.class,
        HeatBonus.class,
        ItemBonus.class
    })
    public static class Bonus extends DeepObject
        implements Exportable
    {
        // The lowest tier at which this bonus is offered; 0 makes it available from the first tier
        // onward.
        @c_2(ja=0, jb=2, iS="s")
        public int minUnlock = 0;

        @c_2(je=3, jf=3, jc=0.001)
        public float[] success = new float[3];

        public String getDescription (LevelItem item)
        {
            return "m.add_more_bonuses";
        }

        @Override public String toString ()
        {
            return "Null Bonus";
        }

        public final String describe (int index)
        {
            // index must be valid for success; toString supplies the bonus name, for example
            // "[bonus=Skip, rate=0.5]".
            return "[bonus=" + toString() + ", rate=" + success[index] + "]";
        }
    }

    public static class SkipLevel extends Bonus
    {
        @Override // sealed
        public final String getDescription (LevelItem item)
        {
            // The message shows the item's level plus three; for example, level 5 shows 8.
            return MessageBundle.tcompose("m.bonus_skip_level", item.getLevel() + 3);
        }

        @Override public String toString ()
        {
            return "Skip";
        }
    }

    public static class HeatBonus extends Bonus
    {
        @Override // sealed - from Bonus
        public final String getDescription (LevelItem item)
        {
            return "m.bonus_heat_bonus";
        }

        @Override public String toString ()
        {
            return "Heat Bonus";
        }
    }

    public static class ItemBonus extends Bonus
    {
        @c_2(jh=true)
        public ConfigReference<ItemConfig> item;

        @Override // sealed - from Bonus
        public final String getDescription (LevelItem item)
        {
            return "m.bonus_prize_box";
        }

        @Override public String toString ()
        {
            return "Prize Box";
        }
    }

    @c_2
    public Implementation implementation = new Original();

    /**
     * A single instance shared by every list that filterBonuses falls back on, so a change to it
     * shows up in all of them.
     */
    public static final Bonus defaultBonus = new Bonus();

    /**
     * Returns null when a Derived link reaches no config.
     */
    public final Original resolve (ConfigManager cfgmgr)
    {
        return implementation.resolve(cfgmgr);
    }
}
