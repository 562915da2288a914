package com.garrotia.projectx.exchange.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.samskivert.util.Randoms;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.aC;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.EnergyDisplay;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.exchange.data.DepotDialogInfo;
import com.garrotia.projectx.mission.client.MissionService;
import com.garrotia.projectx.mission.data.MissionCodes;
import com.garrotia.projectx.mission.data.RankGood;
import com.garrotia.projectx.shop.config.GoodConfig;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;
import java.util.Map;

/**
 * The side panel mini-view of the supply depot.
 */
public final class SupplyDepotPanel extends aC
    implements GoodsListener, MissionCodes
{
    /**
     * Creates a new supply depot panel.
     */
    public SupplyDepotPanel (ProjectXContext ctx)
    {
        super(ctx, false, "ui/supplydepot/interface_mini.dat");
        _ctx = ctx;

        // initialize the featured list
        _featuredList = (Container)getComponent("featureditems_list");

        // make sure the energy display is loaded
        _interface.replace("energy", new EnergyDisplay(ctx));

        // set up the listener to show the dialog
        _interface.addListener$77688d7e("button_showdepot", new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                DepotDialogInfo.show(_ctx, null);
            }
        });

        // request the current goods
        reloadGoods();

        // add this window to the UI root
        ctx.getRoot().addWindow(this, true);
        // Packs after adding to the root so that the first layout uses the root's display.
        pack();
    }

    // documentation inherited from interface GoodsListener
    public void reloadGoods ()
    {
        _ctx.getClient().aR(MissionService.class).requestMissionList(
            new ButtonSet(_ctx, "mission") {
                @Override
                public void handleResult (Object result) {
                    // The result is assumed to map good ids to RankGoods; any other shape fails at
                    // the cast.
                    @SuppressWarnings("unchecked") Map<Integer, RankGood> goods =
                        (Map<Integer, RankGood>)result;
                    updateGoods(goods);
                }
            });
    }

    /**
     * Updates the RankGoods in the featured items section.
     *
     * @param allRankGoods Map of ID to data pairs.
     */
    public void updateGoods (Map<Integer, RankGood> allRankGoods)
    {
        // ensure we're now visible since we have goods to show
        setVisible(true);

        // take out any existing rank items in the featured list
        _featuredList.removeAll();

        // Filter the goods to show
        Map<Integer, RankGood> rankGoods = SupplyDepotDialog.filterRankGoods(
            _ctx, allRankGoods);

        int screenHeight = _ctx.getRoot().getDisplayHeight();
        // Keeps 25 pixels spare; moveToX adds the same 25 to the preferred height.
        int maxHeight = screenHeight - 25;

        // add randomly selected special goods
        populateGoods(rankGoods, true, maxHeight);
        
        // add randomly selected non-special goods
        populateGoods(rankGoods, false, maxHeight);

        // if the purchase window is active and valid
        if (_purchaseWindow != null && _purchaseWindow.isAdded() &&
            rankGoods.containsKey(_goodId)) {
            showPurchaseWindow(_goodId, rankGoods.get(_goodId).good);
        }

        // update the layout, now in the final position
        pack();
        // Packing changes the height, so the y position is recomputed while x stays fixed.
        moveToX(getX()); // align based on previous x and new width
    }

    /**
     * Moves the window to an x coordinate, computing the y coordinate
     * from the preferred height.
     */
    public void moveToX (int x)
    {
        setLocation(x, ClientController.getWindowY(_ctx,
            getPreferredSize(214, -1).height + 25));
    }

    /**
     * A self-describing view representing a single featured item.
     */
    public final class FeaturedItemView extends AbstractGoodListing
    {
        public FeaturedItemView (RankGood good)
        {
            super(SupplyDepotPanel.this._ctx, good);
        }

        // documentation inherited from AbstractGoodListing
        @Override
        protected final void selectGood (int goodId, GoodConfig config)
        {
            _owner.showPurchaseWindow(goodId, config);
        }

        private SupplyDepotPanel _owner = SupplyDepotPanel.this;
    }

    /**
     * Utility function to populate a filtered set of goods into the list.
     */
    private void populateGoods (Map<Integer, RankGood> rankGoods,
        boolean special, int maxHeight)
    {
        // Counting from the current children makes the second call fill only the slots left, up to
        // three in total.
        int count = _featuredList.getComponentCount();
        List<Map.Entry<Integer, RankGood>> entries = Lists.newArrayList(
            Maps.filterValues(rankGoods, special 
                ? RankGood.GoodPredicates.SPECIAL
                : RankGood.GoodPredicates.NOT_SPECIAL
            ).entrySet());
        while (!entries.isEmpty() && count < 3) {
            Map.Entry<Integer, RankGood> entry =
                Randoms.threadLocal().b(entries, null);
            FeaturedItemView view =
                new FeaturedItemView(entry.getValue());
            view.id = entry.getKey();
            _featuredList.add(view.getPreview());
            count++;
            // ensure we're not too large still
            if (count > 1 && getPreferredSize(214, -1).height > maxHeight) {
                // remove the last item
                _featuredList.remove(count - 1);
                count--;
                // stop adding non-special goods once we're too large
                if (!special) {
                    break;
                }
            }
        }
    }

    /**
     * Shows the purchase confirmation window for the specified good.
     *
     * @param goodId The unique ID of the good.
     * @param config The configuration for the good.
     */
    protected final void showPurchaseWindow (int goodId, GoodConfig config)
    {
        // One window is created lazily and reused; _goodId is remembered so updateGoods can
        // refresh it.
        if (_purchaseWindow == null) {
            _purchaseWindow = new PurchaseWindow(_ctx, this);
        }
        _goodId = goodId;
        _purchaseWindow.showGood(goodId, config);
    }

    protected ProjectXContext _ctx;

    /** Our featured items container reference. */
    private Container _featuredList;

    /** The confirm purchase dialog. */
    private PurchaseWindow _purchaseWindow;

    /** The ID of the good we're about to purchase. */
    private int _goodId;
}
