/*
 * Adapts the trade arsenal so that choosing an item fills the hunger row's feed slot instead of
 * adding it to a cart. It also limits the item listing to three groups. The hunger panel reference
 * is kept only so addToCart has a slot to write to.
 */
package com.garrotia.projectx.client;

import com.garrotia.projectx.client.BaseListPanel.GroupInfo;
import com.garrotia.projectx.client.BaseListPanel.UIInfo;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.trade.cart.TradeArsenalController;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

final class FeedArsenalController extends TradeArsenalController
{
  FeedArsenalController (final LoadoutPanel.HungerPanel hungerPanel, final ProjectXContext ctx)
  {
    super(ctx);
    this.hungerPanel = hungerPanel;
  }

  /**
   * Adds the selected item to the feed slot.
   */
  @Override
  public void addToCart (final Item item, final int amount)
  {
    // The amount is ignored; the slot is simply given this item.
    this.hungerPanel._feedSlot.setItem(item);
  }

  /**
   * Customize trade panel for this interface's needs.
   */
  @Override
  protected ArsenalTradePanel createPanel ()
  {
    return new ArsenalTradePanel()
    {
      @Override protected void createGroups (
          final List<GroupInfo<? extends UIInfo>> itemListEntries)
      {
        // Only these three groups are added, in this order: battle sprites, rarity, then craft.
        itemListEntries.add(
          this.createGroupInfo(ItemCodes.Group.BATTLE_SPRITE));
        itemListEntries.add(this.createGroupInfo(ItemCodes.Group.RARITY));
        itemListEntries.add(this.createGroupInfo(ItemCodes.Group.CRAFT));
      }
    };
  }

  /**
   * Set once in the constructor; addToCart writes to this panel's feed slot.
   */
  private LoadoutPanel.HungerPanel hungerPanel;
}
