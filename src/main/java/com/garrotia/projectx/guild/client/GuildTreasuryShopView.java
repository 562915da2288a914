package com.garrotia.projectx.guild.client;

import com.google.common.base.Supplier;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.ay;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.q;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.guild.data.GuildBagObject;
import com.garrotia.projectx.guild.data.GuildBagType;
import com.garrotia.projectx.guild.data.GuildShopDialogInfo;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.ItemContainer;
import com.garrotia.projectx.shop.client.ShopDialog;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * The guild treasury shop view, which allows people to sell items directly from their hands into
 * the treasury and returning a portion of their crowns back out of it.
 */
public final class GuildTreasuryShopView extends ShopDialog
{
    public GuildTreasuryShopView (
        ProjectXContext ctx, ProjectXSceneView view, GuildShopDialogInfo info)
    {
        super(ctx, view, info);
        shopInfo = info;

        // This shop does not show the mini_getcrowns element.
        _interface.setVisible("mini_getcrowns", false);

        // The treasury bag arrives asynchronously. Until handleResult runs, guildBag and so
        // getContainer are null.
        _helper = new GuildBagHelper(
            _ctx, _ctx.getZoneDirector().getHallGuildId(), GuildBagType.TREASURY,
            new ButtonSet(_ctx, "guild") {
                @Override
                public void handleResult (Object result) {
                    GuildBagObject bag = (GuildBagObject)result;
                    guildBag = bag;
                    // This listener is detached again in wasRemoved.
                    bag.addListener(bagListener);
                }
            });

        // The helper is active right away only if the view is already added; otherwise wasAdded
        // turns it on.
        _helper.setActive(isAdded());
    }

    public boolean isPreparable ()
    {
        return false;
    }

    @Override
    public boolean maybeSellItem (Item item, int count)
    {
        return super.maybeSellItem(item, count);
    }

    /**
     * Returns the pill for a treasury item, reusing the one shown before while the item is in the
     * cart.
     */
    public ay createItemWidget (long itemId, ConfigReference<ItemConfig> ref, Supplier<?> factory)
    {
        UserInterface pill = _itemPillMap.get(itemId);
        if (pill == null || getSellSlot(ref) == null) {
            _itemPillMap.put(itemId, pill = (UserInterface)factory.get());
        }
        return (ay)pill;
    }

    protected ItemContainer getContainer () {
        return guildBag;
    }

    protected boolean isCraftItem (Item item)
    {
        ItemConfig.Original original = item.resolveOriginal(_ctx.getConfigManager());
        // Only items whose original config is in the CRAFT group count as craft items.
        if (original.getGroup() == ItemCodes.Group.CRAFT) {
            return true;
        }
        return false;
    }

    @Override
    protected void wasAdded () {
        super.wasAdded();

        // The treasury bag window opens in shop mode with this view, so it is bound to the shop's
        // lifetime; wasRemoved closes it.
        GuildBagWindow.open(_ctx, shopInfo.guildId, GuildBagType.TREASURY,
            GuildBagWindow.Mode.SHOP);
        GuildBagWindow.getInstance().setShopView(this);
        _helper.setActive(true);
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();

        GuildBagWindow.remove();

        _helper.setActive(false);
        // The field is cleared before the listener is detached, so getContainer returns null from
        // here on.
        final GuildBagObject bag = guildBag;
        guildBag = null;
        if (bag != null) {
            bag.removeListener(bagListener);
        }
    }

    protected boolean canBuy () {
        // Nothing can be bought here; this view only sells.
        return false;
    }

    @Override
    protected SellSlot createSellSlot (Item item, int amount) {
        // The treasury pays half the item's sell price, using integer division; e.g. a sellPrice
        // of 75 gives 37.
        return new TreasurySellItem(_ctx, item, amount, item.getProps(
            _ctx.getConfigManager()).sellPrice / 2);
    }

    /** The data needed to sell an item from the guild treasury into the shop. */
    public final class TreasurySellItem extends SellSlot
    {
        public TreasurySellItem (ProjectXContext ctx, Item item, int amount, int cost) {
            super(ctx, item, amount, cost);
        }

        /**
         * Returns null instead of resolving an item from the config reference.
         */
        @Override
        protected Item getInventoryItem (ConfigReference<ItemConfig> configRef)
        {
            // we don't need the resolving treasury item
            return null;
        }
    }

    /** Listens for treasury items being removed and clears the matching sell entry. */
    protected com.garrotia.presents.dobj.ChangeListener bagListener = new q<Item>() {
        @Override
        public void a (EntryRemovedEvent<Item> event)
        {
            // Only removals from the "items" set matter here.
            if (!"items".equals(event.getName())) {
                return;
            }
            // The sell slot is found by the removed item's config. If there is no matching slot,
            // nothing changes.
            SellSlot entry = getSellSlot(event.getOldEntry().getConfig());
            if (entry != null) {
                entry.removed();
                _cart.remove(entry);
                updateCart();
            }
        }
    };

    /** The shop info associated with this shop view. */
    private GuildShopDialogInfo shopInfo;

    /** The helper object for working with the guild bag. */
    private GuildBagHelper _helper;

    /** A reference to the guild bag, held directly for convenience. */
    protected GuildBagObject guildBag;
}
