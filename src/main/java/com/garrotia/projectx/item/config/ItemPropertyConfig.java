/*
 * Holds an item's buy and sell prices for each rarity. The implementation field picks how they are
 * found: Base and Level keep arrays indexed by rarity (Level entries also carry heat limits and
 * level-table and forge references), while Derived points at another ItemPropertyConfig. Callers
 * first call getOriginal, which follows Derived references through the ConfigManager until it
 * reaches a Base or Level, and then call getProperty on the result. getOriginal returns null if
 * any reference in the chain does not resolve. getUpdateReferences adds to the given set the
 * configs that this one refers to.
 */
package com.garrotia.projectx.item.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ConfigReferenceSet;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.util.DeepObject;

public class ItemPropertyConfig extends ParameterizedConfig
{
    @EditorTypes({
        Base.class,
        Level.class,
        Derived.class})
    public static abstract class Implementation extends DeepObject
        implements Exportable
    {
        public abstract Original getOriginal (ConfigManager cfgmgr);

        public void getUpdateReferences (ConfigReferenceSet refs)
        {
        }
    }

    public static abstract class Original extends Implementation
    {
        public abstract ItemProps getProperty (int rarity);

        @Override public Original getOriginal (ConfigManager cfgmgr)
        {
            return this;
        }
    }

    public static class Base extends Original
    {
        @Editable
        public ItemProps[] itemProps = new ItemProps[0];

        @Override
        public ItemProps getProperty (int rarity)
        {
            // Only the upper bound is checked, so rarity must be zero or more; a rarity past the
            // end, such as 3 with two entries, gives null.
            return rarity < itemProps.length ? itemProps[rarity] : null;
        }
    }

    public static class Level extends Original
    {
        @Editable
        public LevelItemProps[] itemProps = new LevelItemProps[0];

        @Override
        public ItemProps getProperty (int rarity)
        {
            // The entry comes back typed as ItemProps, so callers that need its heat or
            // level-table fields must cast it to LevelItemProps.
            return rarity < itemProps.length ? itemProps[rarity] : null;
        }

        @Override
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
            // Add the referenced level tables.
            for(LevelItemProps lip: itemProps){
                // Each entry's level table is added, so the tables that every rarity depends on
                // are reported alongside this config.
                refs.add(LevelTableConfig.class, lip.levelTable);
            }
        }
    }

    public static class Derived extends Implementation
    {
        @Editable(nullable = true)
        public ConfigReference<ItemPropertyConfig> itemProperty;

        @Override
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
            refs.add(ItemPropertyConfig.class, itemProperty);
        }

        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            ItemPropertyConfig config = cfgmgr.getConfig(
                ItemPropertyConfig.class, itemProperty);
            // Resolving the referenced config's own implementation lets a chain of Derived configs
            // end at its Base or Level; any unresolved link gives null.
            return config == null ? null : config.getOriginal(cfgmgr);
        }
    }

    public static class ItemProps extends DeepObject
        implements Exportable
    {
        @Editable(hgroup="p", min=0)
        public int buyPrice;

        @Editable(hgroup="p", min=0)
        public int sellPrice;
    }

    public static class LevelItemProps extends ItemProps
    {
        @Editable(hgroup="h", min=0)
        public int baseHeat = 5;

        @Editable(hgroup="h", min=0)
        public int maxHeat = 2000;

        @Editable(nullable = true)
        public ConfigReference<LevelTableConfig> levelTable;

        @Editable(nullable = true)
        public ConfigReference<ForgePropertyConfig> forgeProperty;
    }

    /**
     * Shared instance with zero prices, the default heat values 5 and 2000, and no level table or
     * forge reference.
     */
    public static final ItemProps NULL_PROPS = new LevelItemProps();

    /**
     * Defaults to an empty Base, whose getProperty gives null for every rarity.
     */
    @Editable
    public Implementation implementation = new Base();

    public Original getOriginal (ConfigManager cfgmgr)
    {
        return implementation.getOriginal(cfgmgr);
    }

    @Override
    protected void getUpdateReferences (ConfigReferenceSet refs)
    {
        implementation.getUpdateReferences(refs);
    }
}
