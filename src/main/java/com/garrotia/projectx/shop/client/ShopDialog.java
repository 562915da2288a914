/*
 * Runs the buying side of a vendor shop. The dialog keeps a cart of slots, opens a separate vendor
 * list window one tick after it is added, and keeps that list's stock counts in step as BuySlots
 * are added, changed and removed. Goods reach the cart by pressing a vendor row or dragging one
 * onto the cart, and items are sold only in crown shops. updateCart recomputes the running total
 * after every change: one money or energy figure, or one row per token kind in token shops.
 * submitTransaction turns the cart into per-copy good indices for the shop service.
 */
package com.garrotia.projectx.shop.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.samskivert.util.ArrayUtil;
import com.samskivert.util.ListUtil;
import com.garrotia.expr.MutableInteger;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.RenderableView;
import com.garrotia.opengl.gui.TransferHandler;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.model.Animation;
import com.garrotia.opengl.model.Model;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.projectx.client.BaseListWindow;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.item.config.ItemPropertyConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.shop.config.GoodConfig;
import com.garrotia.projectx.shop.data.ShopDialogInfo;
import com.garrotia.projectx.shop.data.UniqueShopInfo;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.ToolUtil;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Allows the user to buy items from the store.
 */
public class ShopDialog extends BaseShopDialog
{
    public ShopDialog (ProjectXContext ctx, ProjectXSceneView view,
                       final ShopDialogInfo info)
    {
        super(ctx, view, "ui/shop/interface.dat", info, "shop");

        _info = info;

        _totals = (Container)getComponent("total_cont_cart");

        // Token shops replace the totals with rows that updateCart rebuilds. Other shops show the
        // total_cart label inside the container's second child, which the ENERGY case writes to.
        if (_info.type == ShopDialogInfo.Type.TOKEN) {
            // make a single total label
            _totals.removeAll();
            _totals.add(tokenField(_msgs.get("m.tokens"), 0));
        } else {
            _totalEnergy = (Label)
                ((UserInterface)_totals.getComponent(1))
                .getComponent("total_cart");
        }

        // set up the vendor portrait
        RenderableView portrait = (RenderableView)getComponent("portrait_vendor");
        // Only the first configured model of the portrait view gets the vendor's model; an
        // animation name the model cannot create is skipped.
        Model model = portrait.getConfigModels()[0];
        model.setConfig(_info.model);
        if (_info.animation != null) {
            Animation anim = model.createAnimation(_info.animation);
            if (anim != null) {
                anim.start();
            }
        }

        // put in the text from the info
        _interface.setText("name_vendor", _msgs.xlate(_info.name));
        _interface.setText("title_vendor", _msgs.xlate(_info.title));

        // The player's current unique dialog must be a UniqueShopInfo; its goods array supplies
        // the indices used in submitTransaction.
        _usi = (UniqueShopInfo)_ctx.getPlayerObject().uniqueDialog;

        // Runs last, so the totals are filled in once _info and the totals widgets are set.
        updateCart();
    }

    @Override // from BaseShopDialog
    public ShopDialogInfo getInfo ()
    {
        return _info;
    }

    public UniqueShopInfo getUSI ()
    {
        return _usi;
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // show the vendor panel on the next tick
        _ctx.getClient().getRunQueue().postRunnable(new Runnable() {
            public void run () {
                if (isAdded()) {
                    showVendorPanel();
                    if (_info.type == ShopDialogInfo.Type.TOKEN) {
                        _ipanel.showGroup(ItemCodes.Group.TOKEN);
                    }
                }
            }
        });
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // While this dialog is still added, the vendor window's own dismiss closes this dialog
        // instead, so the two windows close together from either side.
        if (_vpanel != null && _vpanel.isAdded()) {
            _vpanel.dismiss();
        }
    }

    @Override // from BaseShopDialog
    protected TransferHandler createCartTransferHandler ()
    {
        return new SellTransferHandler() {
            // documentation inherited
            public boolean canImport (Component comp, DataFlavor[] transferFlavors)
            {
                // Besides the sell flavors of the base handler, this also accepts goods dragged
                // from vendor slots.
                return super.canImport(comp, transferFlavors) ||
                    ListUtil.contains(transferFlavors, _gflavor);
            }

            // documentation inherited
            public boolean importData (Component comp, Transferable data)
            {
                // Each dropped good adds one copy to the cart; any failure reading the transfer
                // data rejects the drop.
                if (!data.isDataFlavorSupported(_gflavor)) {
                    return super.importData(comp, data);
                }
                // look up the good that was transferred
                try {
                    GoodConfig good = (GoodConfig)data.getTransferData(_gflavor);
                    return maybeBuyGood(good, 1);
                } catch (Exception e) {
                    return false;
                }
            }
            protected DataFlavor _gflavor = ToolUtil.createLocalFlavor(GoodConfig.class);
        };
    }

    @Override // from BaseShopDialog
    protected boolean maybeSellItem (Item item, int amount)
    {
        // only crown vendors sell with items
        if (_info.type != ShopDialogInfo.Type.CROWN) {
            return false;
        }

        ItemPropertyConfig.ItemProps props = item.getProps(_ctx.getConfigManager());
        if (_ctx.getPlayerObject().isEquipped(item) || props.sellPrice == 0) {
            _status.setStatus(_msgs.get("m.unsellable"), true);
            return false;
        }

        return super.maybeSellItem(item, amount);
    }

    @Override // from BaseShopDialog
    protected void submitTransaction (
        long[] sellIds, int[] sellCounts, InvocationService.ConfirmListener cl)
    {
        // get the list of items being bought
        int[] buyIndices = new int[0];
        // Each BuySlot adds one entry per copy, holding the index of its good in the shop's goods
        // found by reference: quantity 3 of the good at index 2 adds 2, 2, 2. Slots of other kinds
        // are skipped here; sales go through sellIds and sellCounts.
        int nn = _cart.getComponentCount();
        for (int ii = 0; ii < nn; ii ++) {
            BaseShopDialog.CartSlot slot =
                (BaseShopDialog.CartSlot)_cart.getComponent(ii);
            if (slot instanceof BuySlot) {
                int[] indices = new int[((BuySlot)slot).quantity];
                Arrays.fill(indices, ListUtil.indexOfRef(_usi.goods, slot.getGood()));
                buyIndices = ArrayUtil.concatenate(buyIndices, indices);
            }
        }

        // and submit the transaction
        _info.shopService.transact(buyIndices, sellIds, sellCounts, cl);
    }

    @Override // from BaseShopDialog
    protected void updateCart ()
    {
        super.updateCart();

        // Returns early while _info is unset, leaving only the base update.
        if (_info == null) {
            return;
        }

        // Buy slots carry negative costs, so the sum is the net change: buying 2 at 15 with
        // nothing sold gives -30, shown as "-30". Positive totals get a leading plus, and zero
        // shows as "0".
        int total = 0;
        int nn = _cart.getComponentCount();

        for (int ii = 0; ii < nn; ii ++) {
            BaseShopDialog.CartSlot slot =
                (BaseShopDialog.CartSlot)_cart.getComponent(ii);
            total += slot.cost;
        }

        String value = (total > 0 ? "+" : "") + total;

        switch (_info.type) {
            case CROWN:
                if (total < 0) {
                    _total.setStyleConfig("TotalLabel_money_neg");
                } else {
                    _total.setStyleConfig("TotalLabel_money");
                }
                _total.setText(value);
                break;

            case ENERGY:
                _totalEnergy.setText(value);
                break;

            case TOKEN:
                // calculate the total cost of items by token and update the totals container
                _totalMap.clear();
                List<String> names = Lists.newArrayList();
                nn = _cart.getComponentCount();
                for (int ii = 0; ii < nn; ii ++) {
                    final BaseShopDialog.CartSlot slot =
                        (BaseShopDialog.CartSlot)_cart.getComponent(ii);
                    GoodConfig.TokenItem good = (GoodConfig.TokenItem)slot.getGood();
                    String key = Item.getOriginal(_ctx.getConfigManager(), good.token)
                        .getName(_ctx, good.token);
                    if (_totalMap.containsKey(key)) {
                        _totalMap.get(key).value += slot.cost;
                    } else {
                        _totalMap.put(key, new MutableInteger(slot.cost));
                        names.add(key);
                    }
                }
                _totals.removeAll();

                // An empty cart still shows a single tokens row of zero.
                if (_totalMap.isEmpty()) {
                    _totals.add(tokenField(_msgs.get("m.tokens"), 0));
                    break;
                }

                Collections.sort(names);
                for (String name : names) {
                    _totals.add(tokenField(name, _totalMap.get(name).value));
                }
                break;
        }
    }

    protected void showVendorPanel ()
    {
        // A new window is made on each call; token shops list goods with the token panel, and
        // other shops with the general vendor panel.
        _vpanel = new BaseListWindow<BaseVendorListPanel>(_ctx, false) {
            public BaseVendorListPanel createListPanel (ProjectXContext ctx) {
                return (_info.type == ShopDialogInfo.Type.TOKEN) ?
                    new TokenVendorListPanel(ctx, ShopDialog.this) :
                    new VendorListPanel(ctx, ShopDialog.this);
            }

            @Override public int getHeightOffset () {
                return 130;
            }

            @Override public void dismiss () {
                if (ShopDialog.this.isAdded()) {
                    ShopDialog.this.dismiss();
                } else {
                    super.dismiss();
                }
            }
        };
    }

    protected boolean maybeBuyGood (GoodConfig good, int amount)
    {
        BuySlot slot = getBuySlot(good);

        // Goods match existing cart slots by reference, so repeated buys of one good grow one slot
        // rather than adding new slots.
        if (slot == null) {
            _cart.add(slot = new BuySlot(_ctx, good));
        }

        // up the stated quantity
        slot.quantity += amount;
        // update refreshes the slot's count and price and tells the vendor list how many copies
        // are now in the cart.
        slot.update();

        // update everything
        updateCart();

        // Always reports success, so a good dropped onto the cart is always accepted.
        return true;
    }

    protected BuySlot getBuySlot (GoodConfig good)
    {
        int nn = _cart.getComponentCount();
        for (int ii = 0; ii < nn; ii ++) {
            BaseShopDialog.CartSlot slot =
                (BaseShopDialog.CartSlot)_cart.getComponent(ii);
            if (slot.getGood() == good) {
                return (BuySlot)slot;
            }
        }

        return null;
    }

    /**
     * Builds one totals row with the same sign rule as updateCart: 12 shows "+12" and 0 shows "0".
     */
    protected UserInterface tokenField (String name, int total)
    {
        // make the value text
        String value = (total > 0 ? "+" : "") + total;

        // and then create the interface
        UserInterface ui = new UserInterface(_ctx, "ui/shop/parts/total_row.dat",
            "Name", name, "Value", String.valueOf(value));

        ui.getComponent("total_cart").setStyleConfig("Currency/Tokens");

        return ui;
    }

    protected class BuySlot extends CartSlot
    {
        /** The quantity being bought. */
        public int quantity;

        public BuySlot (ProjectXContext ctx, GoodConfig good)
        {
            super(ctx);
            setGood(good, GoodSlot.Mode.BUY);
        }

        public void update ()
        {
            // The count shows total units, quantity times the units per good: 3 of a 5-unit good
            // shows 15. cost is stored negative for the cart total, while the price label shows it
            // positive.
            setCount(quantity * _good.getCount());
            this.cost = -quantity * _good.getCost();
            setPrice(-this.cost);
            _vpanel.getListPanel().updateGood(_good, quantity);
        }

        public void wasRemoved ()
        {
            // Resets the vendor row to its full stock once this good leaves the cart.
            _vpanel.getListPanel().updateGood(_good, 0);
        }

        @Override protected void goodPressed (boolean secondary)
        {
            // A primary press removes one copy and a secondary press removes ten. Dropping to zero
            // or below, as from 3 with a secondary press, removes the slot from the cart.
            quantity -= (secondary ? 10 : 1);
            if (quantity <= 0) {
                _cart.remove(this);
            } else {
                update();
            }
            updateCart();
        }
    }

    /** The dialog info. */
    protected ShopDialogInfo _info;

    protected UniqueShopInfo _usi;

    /**
     * Set only for non-token shops.
     */
    protected Label _totalEnergy;

    protected BaseListWindow<BaseVendorListPanel> _vpanel;

    protected Container _totals;

    /**
     * Cleared and refilled on each token total update.
     */
    protected Map<String, MutableInteger> _totalMap = Maps.newHashMap();
}
