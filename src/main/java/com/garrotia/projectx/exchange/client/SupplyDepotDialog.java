/*
 * Shows the supply depot: group tabs of mission goods plus fixed purchase, trade and market tabs.
 * The constructor picks the starting tab from the dialog argument. For knights it also requests
 * the mission list, whose result arrives through `MissionLoader` and `updateGoods`. `updateGoods`
 * filters the goods, rebuilds the group tabs and drops cached listings. `updateSelectedTab` then
 * shows the selected tab, building each group's listings lazily, while a search builds fresh
 * listings. Energy and crown labels stay current through a player listener added in `wasAdded` and
 * removed in `wasRemoved`.
 */
package com.garrotia.projectx.exchange.client;

import com.google.common.base.Enums;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.garrotia.config.ConfigManager;
import com.garrotia.opengl.gui.ButtonGroup;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ScrollPane;
import com.garrotia.opengl.gui.TabbedPane;
import com.garrotia.opengl.gui.TextField;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener2;
import com.garrotia.presents.client.ConfirmListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.AttributeListener;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.exchange.data.DepotDialogInfo;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.mission.client.MissionService;
import com.garrotia.projectx.mission.data.MissionCodes;
import com.garrotia.projectx.mission.data.RankGood;
import com.garrotia.projectx.shop.config.GoodConfig;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows the Supply Depot Dialog
 */
public final class SupplyDepotDialog extends DialogView
    implements AttributeListener, GoodsListener, MissionCodes
{
    /**
     * The inner class `GoodListing` passes this field to its superclass, so it must be set before
     * any listing is created.
     */
    protected ProjectXContext ctx;
    
    /**
     * Filter mission goodList this player should be able to see.
     */
    public static Map<Integer, RankGood> filterRankGoods (ProjectXContext ctx, Map<Integer, RankGood> list)
    {
        // The client's good-filter flag picks the predicate. `Maps.filterValues` returns a live
        // filtered view of the given map, not a copy.
        boolean dungeonShop = ctx.getClientInfo().getGoodFilter();
        Map<Integer, RankGood> retMap = Maps.filterValues(list, RankGood.GoodPredicates.get(dungeonShop));
        return retMap;
    }
    
    /**
     * Creates a new supply depot dialog.
     */
    public SupplyDepotDialog (ProjectXContext ctx, SceneView scene, DepotDialogInfo config)
    {
        super(ctx, scene, "ui/supplydepot/interface.dat", config);
        ImmutableList.of("price", "stars", "rank", "name");
        this.ctx = ctx;
        // Non-knights always start on the purchase tab and never see the trade, exchange or group
        // tabs.
        boolean knight = (ctx.getPlayerObject().knight != null);
        if (!knight) {
            initialTab = "purchase";
        }
        else {
            try {
                // A numeric argument is an item id: "42" gives argumentId 42, which
                // `CoinExchangeView` receives when the purchase tab is first built.
                argumentId = Integer.parseInt(config.argument);
                initialTab = "purchase";
              } 
            catch (NumberFormatException nfe) {
                // not an item id, so the argument names a group or a tab
                argumentGroup = Strings.isNullOrEmpty(config.argument) ? ItemCodes.Group.SPECIALS :
                    Enums.getIfPresent(ItemCodes.Group.class,
                        config.argument).orNull();
                // An empty argument means `SPECIALS`, and a Group constant name means that group;
                // both give the action "group". Any other string is used directly as a tab action.
                initialTab = (argumentGroup == null ? config.argument : "group");
              }
        }
        _energyLabel = (Label)_interface.getComponent("energy");
        _crowns = (Label)_interface.getComponent("crowns");
        _interface.addListener("dismiss", dismissListener());
        
        _tabbedPane = (TabbedPane)getComponent("tabbed_pane");
        _listingsPane = (ScrollPane)getComponent("tab_listings");
        
        // Make the tabGroup
        final boolean showPowerShopping = knight;
        // The purchase tab is added for every player, so a non-knight's initial "purchase" tab
        // always exists.
        addGroupTab("purchase_group"); //$NON-NLS-1$
        // Only show other tabs if showPowerShopping is true
        if (showPowerShopping) {
            addGroupTab("trade_group"); //$NON-NLS-1$
            addGroupTab("exchange_group"); //$NON-NLS-1$
        } 
        else {
            _interface.setVisible("trade_group", false); //$NON-NLS-1$
            _interface.setVisible("exchange_group", false); //$NON-NLS-1$
        }

        // Any tab change rebuilds the visible content through `updateSelectedTab`.
        tabGroup.addListener(new ActionListener2() {
            public final void actionPerformed(ActionEvent event) {
                updateSelectedTab();
            }
        });
        
        final TextField searchField = (TextField)_interface.getComponent("search_field");
        ActionListener2 searchListener = new ActionListener2() {
            public void actionPerformed (ActionEvent e) {
                // search terms and display results
                String terms = searchField.getText().trim().toLowerCase();
                // An empty or blank search does nothing and keeps the current tab.
                if (terms.equals("")) {
                    return;
                }
                // The tab is deselected so no tab looks active while search results are shown.
                ToggleButton tab = (ToggleButton) tabGroup.getSelected();
                if (tab != null) {
                    tab.setSelected(false);
                }
                searchListings(terms);
            }
        };
        _interface.addListener("search", searchListener);
        // The same listener serves the search button and the text field's own action.
        searchField.addListener(searchListener);
    
        if (showPowerShopping) {
            // Group tabs exist only after the loaded goods reach `updateGoods`. So a starting
            // "group" tab is selected later by `MissionLoader` through `argumentGroup`, not by
            // `selectTabByAction` below.
            loadMissionGoods(argumentGroup);
        } else {
            _interface.setVisible("depot_groups", false);
            _interface.setVisible("depot_title", false);
        }
        // If no tab has this action, nothing is selected and the dialog opens with no tab content
        // chosen.
        selectTabByAction(initialTab);   
        
    }
    
    
    /**
     * This selects the first tab whose action matches and refreshes the content; with no match it
     * does nothing.
     */
    public final void selectTabByAction (String action) {
        for (ToggleButton tab : tabGroup) {
            if (tab.getAction().equals(action)) {
                tabGroup.setSelected(tab);
                updateSelectedTab();
                return;
            }
        }
    }
    
    /**
     * Only tabs with the action "group" whose argument is this exact group constant can match.
     */
    public final void selectGroup(ItemCodes.Group group)
    {
        if(group == null){
            return;
        }
        for (ToggleButton tab : tabGroup) {
            if (tab.getAction().equals("group")) {
                if (group == (ItemCodes.Group) tab.getArgument()) {
                    tabGroup.setSelected(tab);
                    updateSelectedTab();
                    return;
                }
            }
        }
    }
    
    /**
     * This reloads while keeping the current group. If a non-group tab is selected, the group is
     * null and no group is reselected after loading.
     */
    public final void reloadGoods()
    {
        ToggleButton tab = (ToggleButton) tabGroup.getSelected();
        ItemCodes.Group group = (tab == null) || !"group".equals(tab.getAction()) ? null :
            (ItemCodes.Group) tab.getArgument();
        loadMissionGoods(group);
    }
    
    private void loadMissionGoods(ItemCodes.Group group)
    {
      // The request is asynchronous; `MissionLoader` receives the result and calls `updateGoods`
      // and then `selectGroup`.
      _ctx.getClient().requireService(MissionService.class).requestMissionList(
              new MissionLoader(this, _ctx, "mission", group));
    }
    

    
    /**
     * Only the "energy" and "crowns" attributes update labels; other attributes are ignored.
     */
    public final void onAttributeChanged (AttributeChangedEvent event)
    {
        String var = event.getName();
        if (var.equals("energy")) {
            _energyLabel.setText(PseudoPlayer.formatNumber(event.getIntValue()));
            
        } 
        else if (var.equals("crowns")) {
            _crowns.setText(PseudoPlayer.formatNumber(event.getIntValue()));
        }
    }
    
    /**
    * Hide promos when the screen is below 768px
    */
   @Override
   public final void setBounds (int x, int y, int width, int height)
   {
       super.setBounds(x, y, width, height);
       // With a height of 767 the promos are hidden, and with 768 they are shown.
       _interface.setVisible("promos", height >= 768);
   }
    
    /**
     * Update depot list
     */
    protected final void updateGoods (Map<Integer, RankGood> list)
    {
        // Cached group listings were built from the old goods, so they are dropped and rebuilt on
        // demand.
        this.groupListings.clear();
        
        this.rankGoods = filterRankGoods(_ctx, list);
        Container catalist = (Container) _interface.getComponent("cata_list");
        catalist.removeAll();
        
        // Only the dynamic group tabs are removed from the button group; the fixed purchase, trade
        // and exchange tabs stay.
        for (ToggleButton tab : groupTabs) {
            tabGroup.remove(tab);
        }
        groupTabs.clear();
    
        ConfigManager cfgmgr = _ctx.getConfigManager();
    
        // add each group
        if (this.rankGoods != null) {
            // The tree set removes duplicate groups and orders them by the enum's natural order.
            // Featured goods also add `SPECIALS`, whatever their own group is.
            Set<ItemCodes.Group> grpset = Sets.newTreeSet();
            for (RankGood good : this.rankGoods.values()) {
                grpset.add(Item.getOriginal(cfgmgr, good.good.getItemReference()).getGroup());
                if (good.isFeatured()) {
                    grpset.add(ItemCodes.Group.SPECIALS);
                }
            }
            for (ItemCodes.Group group : grpset) {
                String name = _ctx.xlate("item", group.toString());
                String icon = group.getIcon();
                ConfigurableWidget listing = new ConfigurableWidget(
                    _ctx, "ui/auction/parts/group.dat", "Name", name, "Icon", icon);
                ToggleButton tab = (ToggleButton) listing.getComponent("name");
                tab.setAction("group");
                tab.setArgument(group);
                groupTabs.add(tab);
                tabGroup.add(tab);
                catalist.add(listing);
            }
            
            // This refreshes the selected tab so an open group view shows the new goods.
            if (!grpset.isEmpty()) {
                updateSelectedTab();
            }
        }
    
        // update the preview, too
        if ((this.goodPreview != null) && this.goodPreview.isAdded()) {
            // An open preview is shown again with the reloaded good, and only if that id is still
            // among the filtered goods.
            if (this.rankGoods.containsKey(this.previewId)) {
                selectGood(this.previewId, this.rankGoods.get(this.previewId).good);
            }
        }
    }
    

    
    /**
     * Each fixed tab widget in the interface holds its toggle button under the component name
     * "name".
     */
    private void addGroupTab (String name)
    {
        ConfigurableWidget listing =
            (ConfigurableWidget) _interface.getComponent(name);
        ToggleButton tab = (ToggleButton) listing.getComponent("name");
        tabGroup.add(tab);
    }
    
    
    /**
     * The tabbed pane holds listings at index 0, purchase at 1, trade at 2 and market at 3. Each
     * view is created on first use, then reused.
     */
    protected final void updateSelectedTab ()
    {
        ToggleButton tab = (ToggleButton) tabGroup.getSelected();

        if (tab != null) {
            String action = tab.getAction();
            if ("group".equals(action)) {
                ItemCodes.Group group = (ItemCodes.Group) tab.getArgument();
                GroupListings listings = groupListings.get(group);
                // `SPECIALS` collects every featured good regardless of group, and every other
                // group collects goods whose original item belongs to it.
                if (listings == null) {
                    groupListings.put(group, listings = new GroupListings());
                    ConfigManager cfgmgr = _ctx.getConfigManager();
                    for (Map.Entry<Integer, RankGood> entry : rankGoods.entrySet()) {
                        ItemConfig.Original original = Item.getOriginal(cfgmgr, entry.getValue().good.getItemReference());
                        RankGood rankGood = entry.getValue();
                        if (group == ItemCodes.Group.SPECIALS ? rankGood.isFeatured() :
                                group == original.getGroup()) {
                            GoodListing lister = createListing(entry.getValue(), entry.getKey());
                            listings.listingsByGood.put(entry.getValue(), lister);
                        }
                    }
                }
                // The cached map's values are copied into a new list, so sorting and later
                // searches leave the cache unchanged. The sort uses `compareTo`, which delegates
                // to `listingOrder`.
                Collections.sort(this.listings = Lists.newArrayList(listings.listingsByGood.values()));
                _interface.setText("category_title", _ctx.xlate("item", group.toString()));
                refreshListings();
                _tabbedPane.setSelectedIndex(0);
            } 
            else if ("purchase".equals(action)) {
                if (purchaseView == null) {
                    // `argumentId` is read only when this view is first created, and it is null
                    // when the argument was not numeric.
                    purchaseView = (new CoinExchangeView(_ctx, this, this.argumentId));
                    ScrollPane exchangeList = new ScrollPane(_ctx, purchaseView, true, false);
                    exchangeList.setShowScrollbarAlways(true);
                    _tabbedPane.replaceTab(1, exchangeList);
                }
                _tabbedPane.setSelectedIndex(1);
                _interface.setText("category_title", _ctx.xlate("exchange", "m.purchase"));

            } 
            else if ("trade".equals(action)) {
                if (tradeView == null) {
                    tradeView = new ExchangeTradePanel(_ctx);
                    ScrollPane tradeList = new ScrollPane(_ctx, tradeView);
                    _tabbedPane.replaceTab(2, tradeList);
                }
                _tabbedPane.setSelectedIndex(2);
                _interface.setText("category_title", _ctx.xlate("exchange", "m.trade"));
            } 
            else if ("market".equals(action)) {
                if (marketView == null) {
                    marketView = new ExchangePanel(_ctx);
                    ScrollPane marketList = new ScrollPane(_ctx, marketView);
                    _tabbedPane.replaceTab(3, marketList);
                }
                _tabbedPane.setSelectedIndex(3);
                _interface.setText("category_title", _ctx.xlate("exchange", "m.market"));
            }
        }
    }
    
    /**
     * show only items that match search terms. Searches through items names.
     */
    protected final void searchListings (String terms)
    {
        _ctx.getConfigManager();
        this.listings = Lists.newArrayList();
        // The search scans all filtered goods, whatever group they belong to, with a
        // case-insensitive substring match: "sword" matches "Iron Sword". Its listings are new
        // each time and are not cached.
        for (Map.Entry<Integer, RankGood> entry : this.rankGoods.entrySet()) {
            String name = entry.getValue().good.getName(_ctx);
            if (name.toLowerCase().indexOf(terms) != -1) {
                this.listings.add(createListing(entry.getValue(), entry.getKey()));
            }
        }
        _interface.setText("category_title", _ctx.xlate("mission",
                MessageBundle.compose("t.search_for", terms)));
        refreshListings();
    }
    
    /**
     * Updates the listings container with the previews of all active listings.
     */
    protected final void refreshListings ()
    {
        Container ctr = (Container) _interface.getComponent("listings");
        ctr.removeAll();
        // Each preview is built only once per listing, but `getPreview` still refreshes the limit
        // state on every pass.
        Collections.sort(this.listings);
        for (GoodListing listing : this.listings) {
            ctr.add(listing.getPreview());
        }
        // The list scrolls back to the top after each rebuild.
        _listingsPane.getVerticalScrollBar().getModel().setValue(0);
    }
    
    /**
     * Show preview of selected good and open preview dialog.
     */
    protected final void selectGood (int id, GoodConfig good)
    {
        // The purchase window is created once and reused. A successful request refreshes the
        // listings so their limit states update.
        if (this.goodPreview == null) {
            this.goodPreview = new PurchaseWindow(_ctx, this);
            this.goodPreview.setListener(new ConfirmListener() {
                public final void requestProcessed() {
                    refreshListings();
                    
                }
                public final void requestFailed(String cause) {
                }
            });
        }
        // The id is kept so `updateGoods` can show this good again after a reload.
        this.previewId = id;
        this.goodPreview.showGood(id, good);
        
    }
    
    /**
     * Create an listing.
     */
    private GoodListing createListing (RankGood good, int id)
    {
        GoodListing listing = new GoodListing(good);
        // The id is the good's key in the goods map, which the comparator also uses to order
        // featured listings.
        listing.id = id;
        return listing;   
    }
    
    @Override
    protected final void wasAdded()
    {
        super.wasAdded();
        PlayerObject player = _ctx.getPlayerObject();
        
        // The labels start from the player's current values, and the listener added below keeps
        // them current afterwards.
        _crowns.setText(PseudoPlayer.formatNumber(player.crowns));
        _energyLabel.setText(PseudoPlayer.formatNumber(player.getEnergy(System.currentTimeMillis())));
        // This is paired with `removeListener` in `wasRemoved`, so updates stop once the dialog is
        // gone.
        player.addListener(this);
        ClientController controller = ClientController.get(_ctx);
        if (controller != null) {
            // The client controller is told the depot is open only if one exists for this context;
            // `wasRemoved` clears this flag the same way.
            controller.setDepotOpen(true);
        }
    }
    
    @Override
    protected final void wasRemoved()
    {
        super.wasRemoved();
        
        PlayerObject player = _ctx.getPlayerObject();
        player.removeListener(this);
        ClientController controller = ClientController.get(_ctx);
        if (controller != null) {
            controller.setDepotOpen(false);
        }
        _ctx.getUIManager().dialogClosed();
    }
    
    public final class GoodListing extends AbstractGoodListing implements Comparable
    {
        private SupplyDepotDialog depot;

        /** Creates the listing. */
        public GoodListing(RankGood good)
        {
            // The outer dialog's `ctx` field is used here, so listings must be created after the
            // constructor has set it.
            super(ctx, good);
            this.depot = SupplyDepotDialog.this;
        }
        
        /**
         * @see AbstractGoodListing#selectGood(int, GoodConfig)
         */
        @Override
        protected final void selectGood (int id, GoodConfig good)
        {
            this.depot.selectGood(id, good);
            
        }

        /**
         * Compares two listings using the dialog's listing order.
         **/
        public final int compareTo(Object obj)
        {
            GoodListing other = (GoodListing) obj;
            // Sorting defers to the dialog's `listingOrder`, so replacing that comparator changes
            // every listing sort.
            return this.depot.listingOrder.compare(this, other);
        }
    }
    
    public static final class GroupListings
    {
        /** The listings to display for each good. */
        public Map<RankGood, GoodListing> listingsByGood = Maps.newHashMap();
    }
    
    /** The listings to display for each group.  Group listings for a single Item.Group*/
    private Map<ItemCodes.Group, GroupListings> groupListings = Maps.newHashMap();
    
    /** The current listings (all listings or just those for a specific group).
     * list of all the listings (all listings for the group) */
    private List<GoodListing> listings;
    
    /** map of all the rank goods, empty until they load **/
    private Map<Integer, RankGood> rankGoods = Collections.emptyMap();
    
    /** Tab/Group bits */
    protected ButtonGroup tabGroup = new ButtonGroup(false, new ToggleButton[0]);
    /**
     * This holds only the tabs created in `updateGoods`, so they can be removed on the next reload
     * without touching the fixed tabs.
     */
    private Set<ToggleButton> groupTabs = Sets.newHashSet();
    
    /** Custom scroller for the listings tab **/
    private ScrollPane _listingsPane;
    
    /** preview Good Dialog **/
    private PurchaseWindow goodPreview;
    /** the id of this piece in previews **/
    private int previewId;
    
    private Label _crowns;
    private Label _energyLabel;
    
    /** ExchangeDialog Views **/
    private ExchangeBasePanel purchaseView;
    /**
     * This view, and the market view below, is built on the first visit to its tab.
     */
    private ExchangeTradePanel tradeView;
    private ExchangePanel marketView;
    
    /** The tabbed pane holding the views. */
    private TabbedPane _tabbedPane;
    
    /** arguments **/
    private Integer argumentId; // int id to be purchased
    /**
     * This holds a tab action name, such as "purchase" or "group", and is passed to
     * `selectTabByAction`.
     */
    private String initialTab; // initial tab name
    private ItemCodes.Group argumentGroup; // starting group
    
    /** The class used to sort the listings. */
    protected Comparator<SupplyDepotDialog.GoodListing> listingOrder = new ListingComparator(this);
}
