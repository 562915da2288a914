package com.garrotia.projectx.exchange.client;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.presents.client.D;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.mission.client.MissionService;
import com.garrotia.projectx.mission.data.RankGood;
import com.garrotia.projectx.shop.util.ItemPreparer;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;
import java.util.Map;

/**
 * Manages the item display for a mini-panel exchange controller.
 */
public final class MiniBuyItemPanel extends ay
    implements GoodsListener
{
    public MiniBuyItemPanel (ProjectXContext ctx)
    {
        super(ctx, "ui/supplydepot/interface_mini_buy_item.dat");
        _ctx = ctx;
        // Hidden until refreshDisplay finds a loaded good. clearSelection hides it again.
        setVisible(false);

        addListener$77688d7e(
            "get_item_button", new com.garrotia.opengl.gui.event.ActionListener() {
                public final void actionPerformed (ActionEvent event) {
                    PurchaseWindow depot = new PurchaseWindow(_ctx, MiniBuyItemPanel.this);
                    // The panel is only visible while refreshDisplay has set _selGood, so the
                    // selection read here comes from the last display.
                    depot.showGood(_selSlot, _selGood.good);
                    depot.setListener(_owner);
                }});
    }

    /**
     * Prepares a collection of ids to be loaded into {@link #_pendingIds}.
     */
    public final void loadGoods (Iterable<String> ids)
    {
        clearSelection();
        _pendingIds.clear();
        Iterables.addAll(_pendingIds, ids);

        // Filter out ids that are already loaded or are in the pipeline.
        List<String> newIds = Lists.newArrayList(Iterables.filter(
            _pendingIds, Predicates.not(Predicates.in(_goodEntries.keySet()))));
        // Every id is already cached or has a request in flight, so no request is sent and the
        // cache is shown as it stands.
        if (newIds.isEmpty()) {
            refreshDisplay();
            return;
        }

        for (String id : newIds) {
            // A null placeholder marks the id as in flight, so a repeat loadGoods will not request
            // it again. refreshDisplay skips it because the lookup returns null.
            _goodEntries.put(id, null);
        }

        _ctx.getClient().aR(MissionService.class).requestMissions(newIds, new ButtonSet(_ctx, "projectx") {
            @Override
            public final void b (Exception cause) {
                super.b(cause);
                // Drop the placeholders so a later loadGoods retries these ids.
                _goodEntries.keySet().removeAll(newIds);
            }
            @Override
            public final void ag (Object result) {
                Map<Integer, RankGood> lots = (Map<Integer, RankGood>) result;
                for (Map.Entry<Integer, RankGood> lot : lots.entrySet()) {
                    // Results are keyed by item name, which must match the ids passed in. A
                    // requested id with no matching result keeps its null placeholder.
                    _goodEntries.put(lot.getValue().good.getItemReference().getName(), lot);
                }
                refreshDisplay();
            }});
    }

    /**
     * Sets the owner to return to when closing.
     */
    public final void setOwner (D value)
    {
        _owner = value;
    }

    /**
     * Based on the current state of {@link #_pendingIds}, loads the first pending item for display.
     */
    protected final void refreshDisplay ()
    {
        clearSelection();
        // Pending order decides priority: the first id with a loaded entry is shown. If none is
        // loaded, the panel stays hidden.
        for (String id : _pendingIds) {
            Map.Entry<Integer, RankGood> entry = _goodEntries.get(id);
            if (entry != null) {
                _selSlot = entry.getKey();
                _selGood = entry.getValue();
                replace("item_display", ItemPanel.createItemPill(
                    _ctx, ItemPreparer.DEPOT.prepareItem(_ctx, _selGood.good),
                    _selGood.good.getCount()));
                setVisible(true);
                return;
            }
        }
    }

    /**
     * Reloads the current items in {@link #_goodEntries} in case any new lots have appeared.
     */
    public final void reloadGoods ()
    {
        // Make sure we get the newest information from the exchange.
        _goodEntries.clear();
        // Pass a copy, because loadGoods clears _pendingIds before adding the ids. Passing the
        // list itself would empty it first.
        loadGoods(Lists.newArrayList(_pendingIds));
    }

    /**
     * Clears the current item selection.
     */
    private void clearSelection ()
    {
        _selSlot = 0;
        _selGood = null;
        setVisible(false);
    }

    /** The client context. */
    protected ProjectXContext _ctx;

    /** The owner to return to when closing. */
    protected D _owner;

    /** The active set of pending goods' ids. Can be a superset of {@link #_goodEntries}. */
    private List<String> _pendingIds = Lists.newArrayList();

    /** Information about the currently loaded goods. */
    protected Map<String, Map.Entry<Integer, RankGood>> _goodEntries = Maps.newHashMap();

    /** The slot of the selected good. */
    protected int _selSlot;

    /** The selected good. */
    protected RankGood _selGood;
}
