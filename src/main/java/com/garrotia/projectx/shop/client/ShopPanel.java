/*
 * Shop dialog that keeps a cart of goods to buy, works out the cart's totals, and submits the
 * purchase together with any items being sold. addToCart and CartEntry.adjustQuantity change the
 * entries, and each change ends in refreshTotals. refreshTotals redraws the total area according
 * to the shop type: TOKEN, CROWN or ENERGY. The cart dialog is created on the run queue after the
 * panel is added, and it is torn down together with the cart when the panel is removed.
 */
package com.garrotia.projectx.shop.client;

import com.google.common.base.Predicate;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.garrotia.config.ConfigReference;
import com.garrotia.expr.MutableInteger;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.WidgetBase;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.presents.client.ResultListener;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.SidePanelWindow;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.item.client.ArsenalPanel;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.shop.config.GoodConfig;
import com.garrotia.projectx.shop.data.ShopDialogInfo;
import com.garrotia.projectx.shop.data.UniqueShopInfo;
import com.garrotia.projectx.shop.util.ItemPreparer;
import com.garrotia.projectx.shop.util.PriceScaler;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ShopPanel extends ShopPanelBase
    implements ShopHost
{
    public ShopPanel (ProjectXContext ctx, SceneView sceneView, ShopDialogInfo info)
    {
        super(ctx, sceneView, "ui/shop/interface.dat", info, "shop");
        _info = info;
        // The multiplier is 1 unless the client object is a PriceScaler, which then computes it
        // for this shop and player.
        _multiplier = (ctx.getClient().getClientObject() instanceof PriceScaler) ?
            ((PriceScaler)ctx.getClient().getClientObject()).computeMultiplier(
                info, ctx.getPlayerObject()) : 1f;
        _totalContainer = (Container)getComponent("total_cont_cart");
        // A token shop replaces the standard total rows with one zero row, which refreshTotals
        // later rebuilds for each token. Other shop types reuse the second child row, which stays
        // visible only in energy shops.
        if (_info.type == ShopDialogInfo.Type.TOKEN) {
            _totalContainer.removeAll();
            _totalContainer.add(createTotalRow(_msgs.get("m.tokens"), 0));
        } else {
            ConfigurableWidget row = (ConfigurableWidget)_totalContainer.getComponent(1);
            _cartTotal = (Label)row.getComponent("total_cart");
            row.setVisible(_info.type == ShopDialogInfo.Type.ENERGY);
        }
        getInterface().setVisible("mini_getcrowns", _info.type == ShopDialogInfo.Type.CROWN);
        getInterface().setVisible("mini_getenergy", _info.type == ShopDialogInfo.Type.ENERGY);
        setupDialog(_msgs, info);
        // _info and _uniqueInfo are both set before the first refreshTotals call, so that call
        // sees the shop type.
        _uniqueInfo = (UniqueShopInfo)_ctx.getPlayerObject().uniqueDialog;
        refreshTotals();
    }

    public final UniqueShopInfo getUniqueInfo ()
    {
        return _uniqueInfo;
    }

    @Override
    public boolean isPreparable ()
    {
        // Only the STATUE preparer makes goods unpreparable.
        return (_info.preparer != ItemPreparer.STATUE);
    }

    public final float getPriceMultiplier ()
    {
        return _multiplier;
    }

    public final ItemPreparer getPreparer ()
    {
        return _info.preparer;
    }

    /**
     * Opening the cart hides the cart button right away. The callback given to openCart collapses
     * the cart dialog's contents and shows the button again.
     */
    public final void toggleCart ()
    {
        if (_ctx.getShopManager().isCartOpen()) {
            _ctx.getShopManager().closeCart();
        } else {
            _ctx.getShopManager().openCart(new Runnable() {
                public void run () {
                    _cartDialog.getContents().setExpanded(false);
                    getComponent("cart").setVisible(true);
                }
            });
            getComponent("cart").setVisible(false);
        }
    }

    public final void addGoodItems (GoodConfig good)
    {
        // A multiset is iterated once per occurrence, so a reference that the good collects twice
        // is tracked twice.
        Multiset<ConfigReference<?>> refs = HashMultiset.create();
        good.collectReferences(refs);
        for (ConfigReference<?> ref : refs) {
            _ctx.getShopManager().trackReference(ref);
        }
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();

        // Deferred to the run queue. The isAdded check skips the work when the panel was removed
        // before the runnable got to run.
        _ctx.getRunQueueProvider().getRunQueue().postRunnable(new Runnable() {
            public void run ()
            {
                if (!isAdded()) {
                    return;
                }
                createCartDialog();
                if (_info.type == ShopDialogInfo.Type.TOKEN) {
                    _arsenalPanel.groupChanged(ItemCodes.Group.TOKEN);
                }
            }
        });
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();
        // _cartDialog stays null until the deferred createCartDialog runs, so a quick removal may
        // find no dialog.
        if (_cartDialog != null && _cartDialog.isAdded()) {
            _cartDialog.dismiss();
        }
        _ctx.getShopManager().resetCart();
    }

    @Override
    protected final ArsenalPanel createArsenalPanel ()
    {
        return new ShopArsenalPanel() {
            @Override
            protected final void handleItemAction (ItemPanel.ItemEntry entry, WidgetBase widget,
                ActionEvent event) {
                // While the cart is open, clicking an owned item adds it to the cart instead of
                // running the normal item action.
                if (_ctx.getShopManager().isCartOpen()) {
                    _ctx.getShopManager().addItemToCart(entry.getItem());
                    return;
                }
                super.handleItemAction(entry, widget, event);
            }
        };
    }

    @Override
    protected boolean canSell (Item item, int count)
    {
        // Only crown shops allow selling. Locked items and items whose adjusted sell price is zero
        // are refused with a status message before the base checks run.
        if (_info.type != ShopDialogInfo.Type.CROWN) {
            return false;
        }

        if (_ctx.getPlayerObject().isLocked(item) || getSellPrice(item) == 0) {
            _statusLabel.setStatus(_msgs.get("m.unsellable"), true);
            return false;
        }
        return super.canSell(item, count);
    }

    @Override
    protected final int getSellPrice (Item item)
    {
        // The preparer adjusts the base sell price for its own preparation type.
        return _info.preparer.adjustSellPrice(item, super.getSellPrice(item));
    }

    @Override
    protected final void submitPurchase (Multiset<Long> sellItems, ResultListener listener)
    {
        // Each cart entry adds its good index once per unit. An entry with index 4 and quantity 3
        // adds 4 three times.
        Multiset<Integer> indices = HashMultiset.create();
        for (CartEntry entry : getEntries(CartEntry.class)) {
            indices.add(entry.index, entry.quantity);
        }
        _info.shopService.purchase(indices, sellItems, listener);
    }

    @Override
    protected final void refreshTotals ()
    {
        super.refreshTotals();

        // _info is null until the constructor assigns it, so an earlier call only runs the base
        // refresh.
        if (_info == null) {
            return;
        }

        // Cart costs are negative, so buying drives total below zero. The "+" prefix appears only
        // for a positive total, as with sales. Example: a total of -450 is shown without a prefix.
        int total = 0;
        for (ShopEntry entry : getEntries(ShopEntry.class)) {
            total += entry.cost;
        }
        String amount = (total > 0 ? "+" : "") + PseudoPlayer.formatAmount(total);

        switch (_info.type) {
        // Costs are summed for each token display name. totalNames keeps each name once and is
        // then sorted, so the rows come out alphabetical. Two entries costing -30 and -20 in the
        // same token give one row of -50. An empty cart shows a single zero row.
        case TOKEN:
            _tokenTotals.clear();
            List<String> totalNames = Lists.newArrayList();
            for (ShopEntry entry : getEntries(ShopEntry.class)) {
                GoodConfig.TokenItem tokenGood = (GoodConfig.TokenItem)entry.getGood();
                String tokenName =  Item.getConfig(
                    _ctx.getConfigManager(), tokenGood.token).getDisplayName(_ctx, tokenGood.token);
                MutableInteger cost = _tokenTotals.get(tokenName);
                if (cost != null) {
                    cost.value += entry.cost;
                } else {
                    _tokenTotals.put(tokenName, new MutableInteger(entry.cost));
                    totalNames.add(tokenName);
                }
            }
            _totalContainer.removeAll();
            if (_tokenTotals.isEmpty()) {
                _totalContainer.add(createTotalRow(_msgs.get("m.tokens"), 0));
            } else {
                Collections.sort(totalNames);
                for (String token : totalNames) {
                    _totalContainer.add(createTotalRow(token, _tokenTotals.get(token).value));
                }
            }
            break;

        case CROWN:
            // A negative crown total switches the label to its negative style.
            if (total < 0) {
                _totalLabel.setStyleConfig("TotalLabel_money_neg");
            } else {
                _totalLabel.setStyleConfig("TotalLabel_money");
            }
            _totalLabel.setText(amount);
            break;

        case ENERGY:
            _cartTotal.setText(amount);
            break;
        }
    }

    protected final void createCartDialog ()
    {
        _cartDialog = new ShopCartDialog(this, _ctx, false);
    }

    public final boolean addToCart (final GoodConfig good, int quantity, final int index)
    {
        // Dungeon goods are limited to a single unit in the cart. An existing dungeon entry whose
        // count is at least the new one blocks the addition. A smaller existing entry is removed
        // so the new one replaces it. Only the first dungeon entry found is checked.
        if (good instanceof GoodConfig.Item) {
            ItemConfig.Original config = Item.getConfig(_ctx.getConfigManager(),
                ((GoodConfig.Item)good).item);
            if (config instanceof ItemConfig.Dungeon) {
                final ItemConfig.Dungeon dungeon = (ItemConfig.Dungeon)config;
                boolean adjusted = false;
                if (quantity > 1) {
                    adjusted = true;
                    quantity = 1;
                }
                for (CartEntry entry : getEntries(CartEntry.class)) {
                    GoodConfig entryGood = entry.getGood();
                    if (entryGood instanceof GoodConfig.Item) {
                        ItemConfig.Original entryConfig = Item.getConfig(
                            _ctx.getConfigManager(),
                            ((GoodConfig.Item)entryGood).item);
                        if (entryConfig instanceof ItemConfig.Dungeon) {
                            if (((ItemConfig.Dungeon)entryConfig).count >= dungeon.count) {
                                adjusted = true;
                                quantity = 0;
                            } else {
                                adjusted = true;
                                _entries.remove(entry);
                            }
                            break;
                        }
                    }
                }
                // The addition is also blocked when the player already holds a dungeon item in the
                // good's slot with a count at least as large. A slot of -1 skips this check.
                if (quantity > 0) {
                    int slot = dungeon.getSlotCount();
                    if (slot != -1) {
                        Item item = _ctx.getPlayerObject().getItemBySlot(slot);
                        if (item != null) {
                            ItemConfig.Original itemConfig =
                                item.resolveOriginal(_ctx.getConfigManager());
                            if (itemConfig instanceof ItemConfig.Dungeon &&
                                ((ItemConfig.Dungeon)itemConfig).count >= dungeon.count) {
                                adjusted = true;
                                quantity = 0;
                            }
                        }
                    }
                }
                // When the quantity was changed, the status message is posted to the run queue
                // rather than set inline.
                if (adjusted) {
                    final String adjustedMessage = _msgs.getMessage("m.cart_vitapod_adjusted");
                    _ctx.getRunQueueProvider().getRunQueue().postRunnable(new Runnable() {
                        public void run () {
                            _statusLabel.setStatus(adjustedMessage, true);
                        }
                    });
                }
            }
        }

        if (quantity == 0) {
            return false;
        }

        final ItemPreparer preparer = _info.preparer;
        // Entries are matched by the identity of the GoodConfig object, not by equality. The
        // cart-size limit applies only when a new entry has to be created.
        CartEntry entry = Iterables.find(getEntries(CartEntry.class), new Predicate<CartEntry>() {
            public boolean apply (CartEntry entry) {
                return entry.getGood() == good;
            }
        }, null);
        if (entry == null) {
            if (Iterables.size(getEntries(CartEntry.class)) >= preparer.getMaxBuyItems()) {
                notifyCartFull();
                return false;
            }

            _entries.add(entry = new CartEntry(_ctx, good));
            entry.index = index;
        }

        int nquantity = entry.quantity + quantity;
        // The combined quantity must stay between 0 and the preparer's maximum; otherwise the
        // addition is refused and the entry is left unchanged.
        if (nquantity < 0 || nquantity > preparer.getMaxBuyQuantity()) {
            return false; // we could say something about this
        }

        entry.quantity = nquantity;
        entry.update();
        refreshTotals();
        return true;
    }

    private ConfigurableWidget createTotalRow (String name, int amount)
    {
        // Same sign convention as refreshTotals: only positive amounts get a "+".
        String value = (amount > 0 ? "+" : "") + PseudoPlayer.formatAmount(amount);
        ConfigurableWidget row = new ConfigurableWidget(_ctx, "ui/shop/parts/total_row.dat",
            "Name", name,
            "Value", value);
        row.getComponent("total_cart").setStyleConfig("Currency/Tokens");
        return row;
    }

    @Override
    public final DialogInfo getDialogInfo ()
    {
        return _info;
    }

    /**
     * A cart line holding a good in buy mode, its chosen quantity, and the index used when the
     * purchase is submitted.
     */
    public class CartEntry extends ShopEntry
    {
        public CartEntry (ProjectXContext ctx, GoodConfig good) {
            super(ctx);
            setPreparer(getPreparer());
            setGood(good, GoodSlot.Mode.BUY);
        }

        public void update () {
            // cost is negative. With a base price of 100, a multiplier of 1.5 and a quantity of 3,
            // round(150) is 150, cost is -450 and the displayed price is 450.
            setTotalCount(quantity * _slot.getCount());
            cost = -quantity * Math.round(_slot.getBasePrice() * _multiplier);
            setDisplayPrice(-cost);
            _cartDialog.getContents().updateQuantity(_slot, quantity);
        }

        @Override
        public void wasRemoved () {
            // Resets the quantity shown in the cart dialog for this good to zero.
            _cartDialog.getContents().updateQuantity(_slot, 0);
        }

        @Override
        protected final void adjustQuantity (boolean byTen) {
            // Steps the quantity down by ten or by one. The entry is removed once the quantity
            // reaches zero or less; otherwise it is recomputed. The totals are refreshed in both
            // cases.
            quantity -= (byTen ? 10 : 1);
            if (quantity <= 0) {
                _entries.remove(this);
            } else {
                update();
            }
            refreshTotals();
        }

        public int quantity;

        public int index;
    }

    /** The price multiplier. */
    protected float _multiplier;

    /** The cart dialog. */
    protected SidePanelWindow<GoodsListBase> _cartDialog;

    /** Used to contain total rows in a token shop. */
    private Container _totalContainer;

    /** The total label in the cart. */
    private Label _cartTotal;

    /** The dialog info. */
    protected ShopDialogInfo _info;

    /** The unique info. */
    private UniqueShopInfo _uniqueInfo;

    /** Sums of each token type in our cart. */
    private Map<String, MutableInteger> _tokenTotals = Maps.newHashMap();
}
