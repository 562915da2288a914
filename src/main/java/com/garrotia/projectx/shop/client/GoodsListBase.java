package com.garrotia.projectx.shop.client;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.garrotia.opengl.gui.ay;
import com.garrotia.projectx.client.PreviewPanel;
import com.garrotia.projectx.client.ClientPanel.ItemSource;
import com.garrotia.projectx.client.ClientPanel.PanelConfig;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.shop.config.GoodConfig;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Vendor screen that allows the shop user to select specific items to buy.
 */
public abstract class GoodsListBase extends PreviewPanel
    implements ItemCodes
{
    /**
     * Represents an entry of a single indexed good.
     */
    public final class VendorEntry
        implements ItemSource
    {
        public VendorEntry (GoodConfig good, int limit, int index)
        {
            this.good = good;
            this.limit = limit;
            this.index = index;
        }

        public final String getName ()
        {
            return good.getDescription(_ctx, model.getPreparer());
        }

        public final ay createComponent2 ()
        {
            // The slot is built once per entry and then reused. The preparer is set before the
            // good so the name uses it.
            if (null == slot) {
                slot = new VendorSlot(this, _ctx);
                slot.setItemPreparer(model.getPreparer());
                slot.setGood(good);
            }
            return slot;
        }

        public final int getHeight ()
        {
            return -1;
        }

        public final int compareTo (Object arg1)
        {
            // Ordering comes from the panel's shared comparator, so changing the sort settings
            // reorders every entry.
            return comparator.compare(this, (VendorEntry) arg1);
        }

        public GoodConfig good;
        public int limit;
        public int purchased;
        public int index;
        private GoodSlot slot;
    }

    /**
     * Slot showing a vendor entry.
     */
    private final class VendorSlot extends GoodSlot
    {
        VendorSlot(VendorEntry entry, ProjectXContext ctx)
        {
            super(ctx);
            this.entry = entry;
        }

        /**
         * For vendors, adjust the price based off how much the shop host wants to charge for
         * the item.
         */
        @Override
        public final void setPrice(int priceblah)
        {
            // Rounded to the nearest whole price: 100 at a multiplier of 1.25 shows 125, and 99 at
            // 0.5 shows 50. Only the display changes, not the good's own price.
            super.setPrice(Math.round(priceblah * model.getPriceMultiplier()));
        }

        // from parent
        @Override
        protected final void activate (boolean control)
        {
            // In preview mode a click adds the good to the preview instead of the cart.
            if (previewButton.isSelected()) {
                model.addGoodItems(good);

            } else {
                // A modifier click buys 10 at once.
                int buy = control ? 10 : 1;
                if (0 <= entry.limit) {
                    // A non-negative limit caps the amount at what remains: a limit of 5 with 3
                    // purchased buys at most 2. A negative limit means no cap.
                    buy = Math.min(entry.limit - entry.purchased, buy);
                }
                // Nothing is added once the limit is used up.
                if (0 < buy) {
                    model.addToCart(good, buy, entry.index);
                }
            }
        }

        private final VendorEntry entry;
    }

    /**
     * Creates a new instance of the GoodsListBase
     */
    public GoodsListBase(ProjectXContext ctx, ShopHost shopHost)
    {
        super(ctx, new PanelConfig(false));
        Maps.newHashMap();
        entries = Maps.newHashMap();
        // The comparator reads this panel's sort settings on every comparison.
        comparator = new VendorComparator(this);
        sortFields = ImmutableList.of("price", "name");

        model = shopHost;
        setTitle(_msgs.get("t.vendor"));
        // The preview control is shown only when the shop host can prepare items.
        setPreviewVisible(model.isPreparable());
    }

    /**
     * Records how many of the given good were purchased. Entries with a limit of -1 (unlimited)
     * are skipped.
     */
    public final void setPurchased (GoodConfig good, int purchased)
    {
        VendorEntry entry = (VendorEntry) entries.get(good);

        // Goods without an entry are ignored. Only a limit of exactly -1 skips the update.
        if (null != entry && -1 != entry.limit) {
            entry.purchased = purchased;
        }
    }

    // clicking on the preview button forwards to the shop host
    @Override
    public final void onPreview ()
    {
        model.toggleCart();
    }

    /**
     * Adds a new entry for the given good and index with the determined limit.
     */
    protected final VendorEntry addEntry (GoodConfig good, int limit, int index)
    {
        final VendorEntry entry = new VendorEntry(good, limit, index);
        // Keyed by good, so adding the same good twice replaces its earlier entry.
        entries.put(good, entry);
        return entry;
    }

    /**
     * Removes an entry.
     */
    protected final void removeEntry (VendorEntry entry)
    {
        // A null entry is accepted and ignored.
        if (null != entry) {
            entries.remove(entry.good);
        }
    }

    @Override
    protected final String getItemType ()
    {
        return "item";
    }

    @Override
    protected final List<String> getSortKeys ()
    {
        return sortFields;
    }

    @Override
    protected final void onHide ()
    {
    }

    @Override
    protected final void onOpen ()
    {
    }

    /** Used to gain the current shop and its transaction and preview services. */
    protected ShopHost model;

    /** The entries by good. */
    private Map<GoodConfig, VendorEntry> entries;

    /** The comparator used to determine the sort of this panel. */
    protected Comparator<VendorEntry> comparator;

    /** The different fields available to sort by. */
    private ImmutableList<String> sortFields;
}
