package com.garrotia.projectx.shop.config;

import com.google.common.collect.Lists;
import com.google.common.collect.Multiset;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.projectx.item.client.ItemSlot;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.DeepObject;

import java.util.Collection;
import java.util.List;

/**
 * An editable good configuration.
 */
@EditorTypes({
    // These are the good types the editor lets a catalog choose between.
    GoodConfig.Item.class,
    GoodConfig.TokenItem.class
})
public abstract class GoodConfig extends DeepObject
    implements Exportable, Streamable
{
    /**
     * A configuration for an item good.
     */
    public static class Item extends GoodConfig
    {
        /** The number of items to give the player. */
        @Editable(hgroup="p", min=1)
        public int count = 1;

        /** The limit on the number of times this can be bought. */
        @Editable(hgroup="p", min=0)
        public int goodLimit = 0;

        /** The item to give the player. */
        @Editable(nullable=true)
        public ConfigReference<ItemConfig> item;

        public Item ()
        {
        }

        public Item (ConfigReference<ItemConfig> item)
        {
            this.price = price;
            this.count = count;
            this.item = item;
        }

        @Override // documentation inherited
        public String getName (ProjectXContext ctx)
        {
            return getConfig(ctx).getName(ctx, item);
        }

        @Override // documentation inherited
        public ConfigReference<ItemConfig> getItemReference ()
        {
            return item;
        }

        @Override // documentation inherited
        public String getLookup ()
        {
            // A good with no item has no lookup string.
            return (item == null) ? null : item.getName();
        }

        @Override // documentation inherited
        public int getCount ()
        {
            return count;
        }

        @Override // documentation inherited
        public int getLimit ()
        {
            return goodLimit;
        }

        @Override // documentation inherited
        public void resolvePrice (ConfigManager cfgmgr)
        {
            // The real price comes from the item's buyPrice, not from the editable price field.
            // Until this runs, getPrice returns 0.
            _realPrice = getConfig(cfgmgr).getProps(cfgmgr).buyPrice;
        }
    
        @Override // documentation inherited
        public Icon createIcon (ProjectXContext ctx, int size)
        {
            return getConfig(ctx).createIcon(ctx, size);
        }

        @Override // documentation inherited
        public Component createTooltipComponent (ProjectXContext ctx, boolean locked)
        {
            ItemConfig.Original original = getConfig(ctx);
            // When a comparable item is found, a comparison tooltip is built instead. That branch
            // casts, so the config must then be a Level and the created item a LevelItem.
            LevelItem oitem = ItemSlot.findComparator(ctx, original, -1L);
            com.garrotia.projectx.item.data.Item gitem = original.createItem(
                item, ctx.getConfigManager());
            // The locked flag is applied only when an item instance could be created.
            if (locked && gitem != null) { 
                gitem.setLocked(true);
            }
            return (oitem == null) ? original.createTooltipComponent(ctx, item, gitem) :
                ((ItemConfig.Level)original).createComparisonTooltip(ctx, 
                        (LevelItem)gitem, oitem, true);
        }

        @Override // documentation inherited
        public void getItems (Collection<ConfigReference<ItemConfig>> items)
        {
            // The same reference is added count times, so a count of 0 adds nothing.
            for (int ii = 0; ii < count; ii++) {
                items.add(item);
            }
        }

        /**
         * Returns the item configuration.
         */
        protected ItemConfig.Original getConfig (ProjectXContext ctx)
        {
            return getConfig(ctx.getConfigManager());
        }

        /**
         * Returns the item configuration.
         */
        protected ItemConfig.Original getConfig (ConfigManager cfgmgr)
        {
            return com.garrotia.projectx.item.data.Item.getOriginal(cfgmgr, item);
        }
    }

    /**
     * A configuration for a good bought with tokens.
     */
    public static class TokenItem extends Item
    {
        /** The token used to purchase this item. */
        @Editable(nullable=true)
        public ConfigReference<ItemConfig> token;

        /** The cost of the item. */
        @Editable(min=0)
        public int tokenCount;

        @Override // documentation inherited
        public int getCost ()
        {
            // Token goods cost tokenCount, ignoring both energy and price.
            return tokenCount;
        }

        @Override // documentation inherited
        public String getStyleName ()
        {
            return "Currency/Tokens";
        }
    }

    /** The name. */
    public abstract String getName (ProjectXContext ctx);

    /** Price */
    @Editable(hgroup="p", min=0)
    public int price;

    /** The optional energy quotient. */
    @Editable(hgroup="p", min=0)
    public int energy;

    /** Whether the good is on sale. */
    @Editable(hgroup="p")
    public boolean onSale;

    /**
     * Resolve the price from referenced items.
     */
    public abstract void resolvePrice (ConfigManager cfgmgr);
    
    /**
     * Returns the string used to look-up the name, if any.
     */
    public abstract String getLookup ();

    /**
     * Returns the reference of the item that the good gives, if any.
     */
    public ConfigReference<ItemConfig> getItemReference ()
    {
        return null;
    }

    /**
     * Same as {@link #getLookup}: the name of the item config that the good is counted by.
     */
    public String getItemKey ()
    {
        return getLookup();
    }

    /**
     * Returns whether the good is on sale.
     */
    public boolean isOnSale ()
    {
        return onSale;
    }

    /**
     * Gets the real price.
     */
    public int getPrice ()
    {
        // This returns the value set by resolvePrice, not the editable price field.
        return _realPrice;
    }

    /**
     * Returns the item count.
     */
    public int getCount ()
    {
        return 1;
    }

    /**
     * Returns the item limit.
     */
    public int getLimit ()
    {
        return 0;
    }

    /**
     * Returns the cost for the item.
     */
    public int getCost ()
    {
        // A positive energy overrides the price. For example, energy 5 and price 100 cost 5, while
        // energy 0 costs the resolved price.
        return (energy > 0) ? energy : getPrice();
    }

    /**
     * Returns the style for the cost.
     */
    public String getStyleName ()
    {
        // This must agree with getCost: energy styling applies exactly when energy is positive.
        return (energy > 0) ? "Currency/Energy" : "Currency/Crowns";
    }

    /**
     * Creates the good's icon.
     */
    public abstract Icon createIcon (ProjectXContext ctx, int size);

    /**
     * Creates the good's tooltip component.
     */
    public abstract Component createTooltipComponent (ProjectXContext ctx, boolean locked);

    /**
     * Passes the identifiers of any items associated with this good to the specified collection.
     */
    public void getItems (Collection<ConfigReference<ItemConfig>> items)
    {
        // nothing by default
    }

    /**
     * Adds the references of the items associated with this good to the given set.
     */
    public void collectReferences (Multiset<ConfigReference<?>> refs)
    {
        List<ConfigReference<ItemConfig>> items = Lists.newArrayList();
        getItems(items);
        refs.addAll(items);
    }

    /**
     * The resolved price.
     */
    protected int _realPrice;
}
