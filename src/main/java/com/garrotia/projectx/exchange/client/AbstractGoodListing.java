/*
 * Builds a clickable preview widget for one rank good and caches it. The constructor reads the
 * good's rarity once. The first `getPreview` call builds the item panel, and wraps it in a promo
 * frame when the good has one. Every call rechecks the purchase limit against the current player.
 * A click on the preview's button reaches `PreviewActionListener`, which later calls the
 * subclass's `selectGood` with this listing's `id` and good.
 */
package com.garrotia.projectx.exchange.client;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.Label;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.item.util.ItemContext;
import com.garrotia.projectx.mission.data.RankGood;
import com.garrotia.projectx.shop.config.GoodConfig;
import com.garrotia.projectx.shop.util.ItemPreparer;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Creates a listing object and its preview UI element.
 */
public abstract class AbstractGoodListing
{
    /**
     * The rarity comes from the original item config of the good's item reference. It is read once
     * here, so `ListingComparator` can sort without touching the config manager again.
     */
    public AbstractGoodListing (ProjectXContext ctx, RankGood rankGood)
    {
        _ctx = ctx;
        this.rankGood = rankGood;
        ConfigManager cfgmgr = _ctx.getConfigManager();
        this.rarity = Item.getOriginal(cfgmgr,
                rankGood.good.getItemReference()).rarity;
    }

        /**
         * Gets the name of the listed object.
         */
        public final String getName ()
        {
            return rankGood.good.getName(_ctx);
        }

        /**
         * Gets the preview of this listing to include in the browser.
         */
        public final ConfigurableWidget getPreview ()
        {
            final String name = "button";
            // The widgets are built only on the first call and reused after that. Only the limit
            // check further down runs on every call.
            if (itemPanel == null) {
                final ConfigReference ref = ItemPreparer.DEPOT.prepareItem(_ctx, rankGood.good);
                ConfigManager cfgmgr = _ctx.getConfigManager();
                ItemConfig.Original itemConfig = Item.getOriginal(cfgmgr, ref);
                final Item item = itemConfig.createItem((ItemContext) _ctx, ref);
                item.setCount(rankGood.good.getCount());
                
                // The count shows only above one: a count of 3 gives "x3", and a count of 1 gives
                // an empty string.
                String displayCount = item.getCount() > 1 ? "x" + item.getCount() : "";
                // The raw `price` field is shown as the original price, while `getPrice()`
                // supplies the displayed price.
                int originalPrice = rankGood.good.price;
                
                // A good on sale gives "new" when its original price is 0 and "true" otherwise; a
                // good not on sale gives "false".
                String promo = rankGood.good.isOnSale() ? ((originalPrice == 0) ? "new" : "true") : "false";
                
                // A locked item gives "True", an unlocked `LevelItem` gives "False", and any other
                // item gives "Hidden".
                String locked = (item.isLocked() ? "True" : (item instanceof LevelItem ? "False" : "Hidden"));
                
                  // The rank is always passed, but "Rank Visible" is true only for a rarity of 0
                  // or more.
                  itemPanel = new ConfigurableWidget (_ctx, 
                      "ui/supplydepot/parts/preview_maker.dat",
                      "Item Name", item.getDisplayName(_ctx),
                      "Promo", promo,
                      "Price", PseudoPlayer.formatNumber(rankGood.good.getPrice()),
                      "Original Price", PseudoPlayer.formatNumber(originalPrice),
                      "Item Count", displayCount,
                      "Rank Visible", Boolean.valueOf(itemConfig.rarity >= 0),
                      "Rank", String.valueOf(itemConfig.rarity),
                      "Locked", locked,
                      "Equippable", ((item.isEquippable(_ctx) ? "True" : "False")));
                        
                Label iconPreview = new Label(_ctx, itemConfig.createIcon(_ctx, 128));
                itemPanel.replace("icon", iconPreview);
                
                itemPanel.getComponent(name).setTooltip(
                    ItemPanel.createItemTooltip(_ctx, itemConfig, ref, item, itemPanel, false));
                
                PreviewActionListener listener = new PreviewActionListener(this);
                
                // The listener is attached to the same "button" component that carries the
                // tooltip, so a click opens the full preview for this listing.
                itemPanel.addListener(name, listener);
                // Without a promo, the frame is the item panel itself. With a promo, the item
                // panel moves into the frame's "content" slot, and header and detail text are set
                // only when present.
                this.framePanel = itemPanel;
                if (rankGood.hasPromo()) {
                    this.framePanel = new ConfigurableWidget (_ctx, 
                        "ui/supplydepot/parts/promo_frame.dat");
                    if (rankGood.promoHeader != null) {
                        this.framePanel.setText("top", _ctx.xlate("mission",
                                rankGood.promoHeader));
                    }
                    this.framePanel.replace("content", itemPanel);    
                    if (rankGood.promoDetail != null) {
                        this.framePanel.setText("bottom", _ctx.xlate("mission",
                                rankGood.promoDetail));
                    }
                }
            }
            
          // This check sits outside the cache so each refresh shows whether the player has reached
          // the limit. It disables the button and switches the background style.
          if (this.rankGood.hasLimit()) {
              final PlayerObject player = _ctx.getPlayerObject();
              final boolean enabled = !this.rankGood.isLimitReached(player);
              this.itemPanel.setEnabled(name, enabled);
              this.itemPanel.getComponent("bg").setStyleConfig(enabled
                            ? "backgroundFeatured" : "backgroundDisabled");    
          }
                // This returns the outer widget, which is the promo frame when there is one, so
                // callers add that rather than the item panel.
                return framePanel;
        }

        /**
         * Show the full preview for this listing
         */
        protected abstract void selectGood (int id, GoodConfig good);
        
        
        public RankGood rankGood;
        /**
         * The creator of the listing assigns this after construction; `SupplyDepotDialog` uses the
         * key of the goods map.
         */
        public int id;
        public int rarity;
        /**
         * This stays null until the first `getPreview` call.
         */
        private ConfigurableWidget itemPanel;
        private ConfigurableWidget framePanel;
        protected ProjectXContext _ctx;
}
