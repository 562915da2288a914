package com.garrotia.projectx.trade.client;

import com.google.common.collect.Maps;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.projectx.item.client.ArsenalPanel;
import com.garrotia.projectx.item.client.ArsenalWindow;
import com.garrotia.projectx.item.client.BaseItemListPanel;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Map;

/**
 * Manages the inventory interface aspects of a trade.
 */
public abstract class TradeUtil
{
    /**
     * Creates a new instance of the trade util.
     */
    public TradeUtil (ProjectXContext ctx)
    {
        _ctx = ctx;
    }

    /**
     * Attempts to trade the specified item.
     */
    public abstract void maybeTradeItem (Item item);

    /**
     * Shows or hides the inventory panel.
     */
    public void showInventory (boolean show)
    {
        if (!show) {
            // Hiding keeps _ipanel and the pill map, so a later show reuses the same window and
            // pills.
            if (_ipanel != null && _ipanel.isAdded()) {
                _ipanel.dismiss();
            }
            return;
        }

        // if we already have one, just reshow
        if (_ipanel != null) {
            if (!_ipanel.isAdded()) {
                _ipanel.show();
            }
            return;
        }

        // create and show the inventory panel
        _ipanel = new ArsenalWindow(_ctx) {
            @Override
            protected ArsenalPanel createArsenalPanel () {
                return new ArsenalPanel(_ctx) {
                    @Override
                    protected void itemPressed (
                        BaseItemListPanel.ItemInfo info, Component comp, ActionEvent event) {
                        Item item = info.getItem();
                        // Entries with no item are ignored.
                        if (item != null) {
                            TradeUtil.this.maybeTradeItem(item);
                        }
                    }
                    @Override
                    protected UserInterface createInfoPill (BaseItemListPanel.ItemInfo info) {
                        // reuse pills we've already created so that their counts can be
                        // updated; clear the selection listeners on reuse
                        UserInterface pill = _itemPillMap.get(info.getItem().getItemId());
                        if (pill == null) {
                            pill = super.createInfoPill(info);
                            // Pills are keyed by item id and never removed from the map, so
                            // updateItemCount can reach any pill created while this util lives.
                            _itemPillMap.put(info.getItem().getItemId(), pill);
                        } else {
                            pill.removeAllListeners("entryselect");
                        }
                        return pill;
                    }
                };
            }
        };
        _ipanel.show();
    }

    /**
     * Updates the item count.
     */
    public void updateItemCount (long itemId, int tradeCount)
    {
        UserInterface pill = _itemPillMap.get(itemId);
        if (pill != null) {
            // The count shown is held minus offered. Holding 5 with 2 offered shows "3". Holding 1
            // with none offered shows blank, and with 1 offered shows "0". isOne is taken before
            // subtracting, so holding 3 with 2 offered still shows "1".
            int icount = _ctx.getPlayerObject().items.get(itemId).getCount();
            boolean isOne = (icount == 1);
            icount -= tradeCount;
            pill.setText("itemcount", isOne && (icount == 1) ? "" : String.valueOf(icount));
        }
    }

    /** The context. */
    protected ProjectXContext _ctx;

    /** The inventory panel. */
    protected ArsenalWindow _ipanel;

    /** Maps item ids to created pills so that we may update their counts. */
    protected Map<Long, UserInterface> _itemPillMap = Maps.newHashMap();
}
