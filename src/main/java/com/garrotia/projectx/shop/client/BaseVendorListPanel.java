/*
 * Shared base for the vendor-side list of goods in a shop. Each good a subclass registers through
 * createGoodInfo gets a GoodInfo entry, keyed by its GoodConfig, that lazily builds one GoodSlot
 * row. Pressing a row asks the owning ShopDialog to buy one unit, or ten on a secondary press, and
 * the dialog calls updateGood back as its cart changes so the row's count shows stock left after
 * the cart. Rows are ordered by a comparator that follows the list's current sort action and
 * direction.
 */
package com.garrotia.projectx.shop.client;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.projectx.client.BaseListPanel;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.shop.config.GoodConfig;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** 
 * Toplevel panel for an vendor listpanel.
 */
public abstract class BaseVendorListPanel extends BaseListPanel
    implements ItemCodes
{
    public BaseVendorListPanel (ProjectXContext ctx, ShopDialog dialog)
    {
        super(ctx, false);
        _dialog = dialog;
        setTitle(_msgs.get("t.vendor"));
    }

    /**
     * Called by the shop dialog when the contents of the cart change.
     */
    public void updateGood (GoodConfig config, int quantity)
    {
        // Goods never registered are ignored, and a count of -1 marks stock with no limit, whose
        // shown count does not change. Otherwise the shown count is stock minus cart, floored at
        // zero: stock 5 with 3 in the cart shows 2, and with 7 in the cart shows 0.
        GoodInfo gi = _configMap.get(config);
        if (gi == null || gi.count == -1) {
            return;
        }
        gi.cart = quantity;
        // createUI returns the cached slot, building it first if the row has not been built yet.
        GoodSlot slot = (GoodSlot)gi.createUI();
        slot.setCount(Math.max(0, gi.count - quantity));
    }

    protected GoodInfo createGoodInfo (GoodConfig config, int count)
    {
        GoodInfo gi = new GoodInfo(config, count);
        // A second call for the same config replaces the earlier entry in the map.
        _configMap.put(config, gi);
        return gi;
    }

    protected void removeGoodInfo (GoodInfo gi)
    {
        if (gi == null) {
            return;
        } else {
            _configMap.remove(gi.good);
        }
    }

    /**
     * List entry for one good: count is the vendor's stock (negative for no limit) and cart is the
     * quantity of it now in the dialog's cart.
     */
    protected class GoodInfo
        implements UIInfo
    {
        public GoodConfig good;
        public int count;
        public int cart;
        public boolean locked;

        public GoodInfo (GoodConfig good, int count)
        {
            this.good = good;
            this.count = count;
        }

        public String getName ()
        {
            return good.getName(_ctx);
        }

        public UserInterface createUI ()
        {
            if (_slot == null) {
                _slot = new GoodSlot(_ctx) {
                    @Override protected void goodPressed (boolean secondary) {
                        // When stock is limited, the amount is clamped to stock not yet in the
                        // cart: stock 5 with 3 in the cart turns a secondary press of 10 into 2,
                        // and a full cart gives 0, which buys nothing.
                        int amount = secondary ? 10 : 1;
                        if (count >= 0) {
                            amount = Math.min(count - cart, amount);
                        }
                        if (amount > 0) {
                            _dialog.maybeBuyGood(_good, amount);
                        }
                    }
                };
                // count and locked are copied only when the slot is first built; later count
                // changes reach it through updateGood.
                _slot.setGood(good);
                _slot.setCount(count);
                _slot.setLocked(locked);
            }
            return _slot;
        }
        
        public int getUIHeight ()
        {
            return 44;
        }

        public int compareTo (UIInfo other)
        {
            return _goodComp.compare(this, (GoodInfo)other);
        }

        protected GoodSlot _slot;
    }

    protected String getBundle ()
    {
        return "item";
    }
    
    protected String prefsName ()
    {
        return null;
    }

    protected List<String> sortOptions ()
    {
        return SORT_OPTIONS;
    }

    protected void clearMap ()
    {
    }

    protected void clearMap (Iterable<Object> ids)
    {
    }

    protected void infoSelected ()
    {
    }

    protected ShopDialog _dialog;

    protected Map<Group, GroupInfo<GoodInfo>> _groupMap =
        Maps.newHashMap();

    protected Map<GoodConfig, GoodInfo> _configMap =
        Maps.newHashMap();

    protected Comparator<GoodInfo> _goodComp = 
        new Comparator<GoodInfo>() {
        public int compare (GoodInfo g1, GoodInfo g2) {
            ComparisonChain chain = ComparisonChain.start();
            String sortAction = null;
            GoodInfo i1 = g1;
            GoodInfo i2 = g2;

            // With no sort control, sortAction stays null and goods sort by name ascending. A
            // descending sort swaps the operands, so only the chosen key reverses.
            if (_listSort != null) {
                sortAction = _listSort.getSortAction();
                if (!_listSort.isAscending()) {
                    //swap i1 and i2
                    i1 = g2; 
                    i2 = g1;
                }
            }
            if (PRICE.equals(sortAction)) {
                chain = chain.compare(i1.good.getCost(), 
                                      i2.good.getCost());
            }
            if (NAME.equals(sortAction)) {
                chain = chain.compare(i1.getName(), i2.getName());
            } else {
                // Under a price sort, equal costs fall back to name order, which uses the
                // unswapped operands and so stays ascending.
                chain = chain.compare(g1.getName(), g2.getName());
            }
            return chain.result();
        }
    };

    protected static final String NAME = "name";
    protected static final String PRICE = "price";
    protected static final ImmutableList<String> SORT_OPTIONS = 
        ImmutableList.of(PRICE, NAME);
}
