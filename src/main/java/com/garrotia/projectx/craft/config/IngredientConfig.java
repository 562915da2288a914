package com.garrotia.projectx.craft.config;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.opengl.util.Preloadable;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.DeepObject;
import com.garrotia.util.MessageBundle;

/**
 * Defines a generic crafting ingredient.
 */
@EditorTypes({
    // These are the ingredient kinds that the editor can pick from.
    IngredientConfig.Item.class,
    IngredientConfig.LevelItem.class,
    IngredientConfig.ChoiceLevelItem.class })
public abstract class IngredientConfig extends DeepObject
    implements Exportable
{
    /** Indicates whether and how upgrading a level item ingredient is possible. */
    public enum UpgradeType { NEVER, CHOICE, ALWAYS };

    /** Orders ingredients in descending order of count, then descending order of priority. */
    public static final Ordering<IngredientConfig> PRIORITY_ORDERING =
        new Ordering<IngredientConfig>() {
            // Arguments are reversed so that higher counts come first. For example, a count-2 item
            // ranks ahead of a count-1 level item, and among equal counts level items (priority
            // 10) rank ahead of plain items (priority 0).
            public int compare (IngredientConfig i1, IngredientConfig i2) {
                return ComparisonChain.start()
                    .compare(i2.count, i1.count)
                    .compare(i2.getPriority(), i1.getPriority())
                    .result();
            }
        };

    /**
     * A generic item ingredient.
     */
    public static class Item extends IngredientConfig
    {
        /** The required item. */
        @Editable(nullable=true)
        public ConfigReference<ItemConfig> item;

        @Override // documentation inherited
        public String getName (ProjectXContext ctx)
        {
            ItemConfig.Original original = getConfig(ctx);
            return (original == null) ? null : original.getName(ctx, item);
        }

        @Override // documentation inherited
        public Icon createIcon (ProjectXContext ctx, int size)
        {
            ItemConfig.Original original = getConfig(ctx);
            return (original == null) ? null : original.createIcon(ctx, size);
        }

        @Override // documentation inherited
        public boolean validItem (ConfigManager cfgmgr, com.garrotia.projectx.item.data.Item item)
        {
            // Permanent items can never count as an ingredient.
            return !item.isPermanent() && item.isEquivalent(this.item);
        }

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // add returns false for a reference already in the set, which stops repeated work and
            // cycles between configs.
            if (!preloads.add(new Preloadable.Config(ItemConfig.class, item))) {
                return;
            }
            ItemConfig config = cfgmgr.getConfig(ItemConfig.class, item);
            ItemConfig.Original original = (config == null) ? null : config.getOriginal(cfgmgr);
            if (original != null) {
                original.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public String summarize ()
        {
            return count + "x " + (item == null ? "--" : item.getName());
        }

        @Override // documentation inherited
        public boolean matchesRarity (ConfigManager cfgmgr, int rarity)
        {
            ItemConfig.Original original = getConfig(cfgmgr);
            return original != null && original.rarity == rarity;
        }

        /**
         * Returns the implementation entry.
         */
        protected ItemConfig.Original getConfig (ProjectXContext ctx)
        {
            return getConfig(ctx.getConfigManager());
        }

        /**
         * Returns the implementation entry.
         */
        protected ItemConfig.Original getConfig (ConfigManager cfgmgr)
        {
            ItemConfig config = cfgmgr.getConfig(ItemConfig.class, item);
            return (config == null) ? null : config.getOriginal(cfgmgr);
        }
    }

    /**
     * A level item ingredient.
     */
    public static class LevelItem extends Item
    {
        /** The required level. */
        @Editable(min=1, max=99)
        public int level = 1;

        /** Whether upgrading this level item is possible. */
        @Editable(hgroup="u")
        public UpgradeType upgrade = UpgradeType.CHOICE;

        /** Whether the heat of this item is preserved during upgrading. */
        @Editable(hgroup="u")
        public boolean keepHeat;

        @Override // documentation inherited
        public String getName (ProjectXContext ctx)
        {
            String name = super.getName(ctx);
            if (name != null) {
                // Chooses among three message forms: level 1 or below, exactly 10, and every other
                // level.
                String key = "m.level_item_name." +
                    (level <= 1 ? "1" : (level == 10) ? "10" : "n");
                return ctx.xlate("craft", MessageBundle.tcompose(key, level, name));
            }
            return null;
        }

        @Override // documentation inherited
        public boolean validItem (ConfigManager cfgmgr, com.garrotia.projectx.item.data.Item item)
        {
            // The item may be one level under the requirement. For a required level of 5, an item
            // at level 4 or higher passes.
            return (item instanceof com.garrotia.projectx.item.data.LevelItem) &&
                super.validItem(cfgmgr, item) &&
                ((com.garrotia.projectx.item.data.LevelItem)item).getLevel(cfgmgr) >= level - 1;
        }

        @Override // documentation inherited
        protected int getPriority ()
        {
            return 10;
        }
    }

    /**
     * A level item ingredient that can choose among multiple items.
     */
    public static class ChoiceLevelItem extends LevelItem
    {
        /** The potential choices. */
        @Editable
        public ItemConfig.ItemConfigReference[] options = new ItemConfig.ItemConfigReference[0];

        @Override // documentation inherited
        public boolean allowsMultipleItems ()
        {
            return true;
        }

        /**
         * Replaces the parent check, so the permanence test from Item is not applied to choices.
         */
        @Override // documentation inherited
        public boolean validItem (ConfigManager cfgmgr, com.garrotia.projectx.item.data.Item item)
        {
            // this is a level item and is at the required level
            if (!(item instanceof com.garrotia.projectx.item.data.LevelItem)) {
                return false;
            }
            com.garrotia.projectx.item.data.LevelItem litem =
                (com.garrotia.projectx.item.data.LevelItem)item;
            // Allows the same one-below tolerance as LevelItem.
            if (litem.getLevel(cfgmgr) < level - 1) {
                return false;
            }

            // it's equivalent to the base item or one of the options
            if (litem.isEquivalent(this.item)) {
                return true;

            } else {
                for (ItemConfig.ItemConfigReference icr : options) {
                    // The level test repeats the check made above and is always true at this
                    // point.
                    if (litem.getLevel(cfgmgr) >= level - 1 && litem.isEquivalent(icr.ref)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Returns the order in which ingredients are resolved, most constrained first.
     */
    public static Ordering<IngredientConfig> priorityOrdering (ConfigManager cfgmgr)
    {
        return PRIORITY_ORDERING;
    }

    /**
     * An ingredient that any of a group of items may fill; a single stack has to hold the whole
     * count.
     */
    public static abstract class GroupBase extends IngredientConfig
    {
        @Override // documentation inherited
        public boolean allowsMultipleItems ()
        {
            return true;
        }
    }

    /** The number of this ingredient required. */
    @Editable(min=1)
    public int count = 1;

    /**
     * Returns the name of this ingredient.
     */
    public abstract String getName (ProjectXContext ctx);

    /**
     * Creates an icon for this ingredient.
     */
    public abstract Icon createIcon (ProjectXContext ctx, int size);

    /**
     * Returns whether the specified item is valid as this ingredient.
     */
    public abstract boolean validItem (ConfigManager cfgmgr, com.garrotia.projectx.item.data.Item item);

    /**
     * Returns the text that names this ingredient to the user.
     */
    public String describe (ProjectXContext ctx)
    {
        return getName(ctx);
    }

    /**
     * Returns a plain-text summary of this ingredient, such as "3x item/name".
     */
    public abstract String summarize ();

    /**
     * Returns whether the specified item may fill this ingredient.
     */
    public boolean matchesItem (ConfigManager cfgmgr, com.garrotia.projectx.item.data.Item item)
    {
        return validItem(cfgmgr, item);
    }

    /**
     * Returns whether the required item has the given rarity.
     */
    public boolean matchesRarity (ConfigManager cfgmgr, int rarity)
    {
        return false;
    }

    /**
     * Returns whether several different items may fill this ingredient, in which case a single
     * stack has to cover the whole count.
     */
    public boolean allowsMultipleItems ()
    {
        return false;
    }

    /**
     * Enumerates any config references that need to be preloaded into this config's implementation.
     */
    public abstract void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads);

    /**
     * Returns the priority of this ingredient when ordering ingredients.
     */
    protected int getPriority ()
    {
        return 0;
    }
}
