/*
 * Runs auction searches in three modes: featured listings, item groups with optional text, and
 * recipe ingredients. UI controls edit a SearchBuilder; runSearch skips a search while one is
 * running or when the builder equals the last executed one, otherwise clears the page cache and
 * posts a snapshot to the run queue. onSearchBuilt turns the snapshot into a Search and, unless it
 * is empty, loadPage asks AuctionService for page 0, caching each returned page by index. The
 * searching flag gates new searches and the navigation buttons, and an object added to the
 * dialog's listeners replaces cached copies of updated listings.
 */
package com.garrotia.projectx.auction.client;

import com.google.common.base.Predicates;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.garrotia.config.ConfigManager;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.au;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.ButtonGroup;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.gui.event.TextEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.TextListener;
import com.garrotia.projectx.auction.data.AuctionGroups;
import com.garrotia.projectx.auction.data.ListingInfo;
import com.garrotia.projectx.auction.data.ListingsPage;
import com.garrotia.projectx.auction.data.Search;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.client.ui.SortMenu;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.util.BroadcastChannels;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.N;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SearchPanel extends ay
    implements AuctionGroups
{
    /**
     * The mode decides which category view setMode shows and which builder fields it fills.
     */
    public static enum Mode { FEATURED, GROUPS, RECIPES };

    public SearchPanel (ProjectXContext ctx, final AuctionDialog owner)
    {
        super(ctx, "ui/auction/parts/search.dat");
        _ctx = ctx;
        dialog = owner;
        _msgs = ctx.getMessageManager().dI("auction");

        // sort dropdown
        final ay sortButton = (ay) getComponent("sort");
        updateSortLabel(sortButton, builder.sort);

        final SortMenu sortMenu = new SortMenu(_ctx, owner) {
            // The sort key is the enum name added below, so valueOf maps it back; runSearch still
            // skips if the builder equals the last executed one.
            @Override public void sortChanged () {
                Search.Sort sort = Search.Sort.valueOf(sortKey);
                builder.setSort(sort, sortAscending);
                updateSortLabel(sortButton, sort);
                runSearch();
            }
            @Override protected boolean defaultAscending (String cmd) {
                return Search.Sort.valueOf(cmd).defaultAscending();
            }};
        for (Search.Sort sort : Search.Sort.values()) {
            sortMenu.addSort("auction", sort.name());
        }
        sortMenu.selectSort(builder.sort.name());
        sortMenu.setAscending(builder.ascending);
        sortButton.addListener$2eebd3b8(new com.garrotia.opengl.gui.event.MouseAdapter() {
            @Override public void mouseClicked (MouseEvent event) {
                sortMenu.popup(event.getX(), event.getY(), false);
            }});

        // results
        listingsView = new AuctionPanel(ctx, (ay)getComponent("listings"),
            owner, "m.no_search", Predicates.<ListingInfo>alwaysFalse());

        // search components
        searchField = (au) getComponent("search_field");
        searchField.addListener$2eebd3b8(new TextListener() {
            public void textChanged (TextEvent event) {
                // Typing only updates the builder and the ready prompt; the search itself runs
                // through searchAction.
                builder.text = searchField.getText().trim();
                refreshSearchState();
            }});
        allCheckBox = (CheckBox) getComponent("all");
        // The "all" option is wired up only for players with support-plus tokens; for others the
        // checkbox is hidden.
        if(ctx.getPlayerObject().tokens.isSupportPlus()){
        allCheckBox.addListener$2eebd3b8(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                builder.all = allCheckBox.isSelected();
                refreshSearchState();
            }});
        }else{
        	allCheckBox.setVisible(false);
        }
        searchBox = getComponent("searchbox");
        searchButton = (e_2)getComponent("search");

        ActionListener searchAction = new ActionListener() {
            public void actionPerformed (final ActionEvent event) {
                runSearch();
            }
        };
        // The same action is attached to the text field and the button, so both start a search.
        searchField.addListener$2eebd3b8(searchAction);
        searchButton.addListener$2eebd3b8(searchAction);

        // navigation
        _prev = (e_2) getComponent("prev");
        _prev.addListener$2eebd3b8(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                changePage(-1);
            }});

        _next = (e_2) getComponent("next");
        _next.addListener$2eebd3b8(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                changePage(+1);
            }});

        // category components
        categoryLabel = (Label) getComponent("search_category");
        featuredInfo = getComponent("featured_info");

        cataScroll = getComponent("cata_scroll");

        Container component1 = (Container) getComponent("cata_list");
        // The first tab carries a null group, which toSearch treats as every auctionable group.
        addGroupTab(_msgs.get("m.all"), null, null, component1);
        for (ItemCodes.Group group : AUCTIONABLE_GROUPS) {
            addGroupTab(_ctx.xlate("item", group.toString()), group.getIcon(), group, component1);
        }

        groupTabs.addListener(new ActionListener() {
            @Override public void actionPerformed (ActionEvent event) {
                onGroupSelected();
            }});

        recipePanel = new RecipePanel(ctx, this);

        modeTabs.addListener(new ActionListener() {
            @Override public void actionPerformed (ActionEvent event) {
                // The event argument is the toggled tab, whose own argument is the Mode stored by
                // addModeTab.
                setMode((Mode)((ToggleButton)event.getArgument()).getArgument());
            }});

        addModeTab("featured", Mode.FEATURED);
        addModeTab("search_arsenal", Mode.GROUPS);
        addModeTab("search_recipes", Mode.RECIPES);

        owner.listeners.add(new ButtonSet(ctx, "auction") {
            @Override public void ag (Object msg) {
                ListingInfo listing = (ListingInfo)msg;
                for (List<ListingInfo> results : pageCache.values()) {
                    // we want to replace any copy of this listing in the results list with
                    // the most recent version that we've received
                    int row = results.indexOf(listing);
                    // Replacing in place keeps every cached page current, but the listings already
                    // on screen are not redrawn here.
                    if (row != -1) {
                        results.set(row, listing);
                    }
                }
            }});

        // we default the selection to only show featured items
        setMode(Mode.FEATURED);

        // initial update
        updateUI();
    }

    protected void updateSortLabel (ay label, Search.Sort sort) {
        String format = _msgs.get("m." + sort.name());
        String tip = N.tcompose("m.sort_type", format);
        label.setText("label", _ctx.xlate("projectx", tip));
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        dialog.statusLabel.setText("");
    }

    protected void updateUI ()
    {
        // With pageIndex 0 and pageCount 5 the label reads page 1 of 5; with pageCount 0 it reads
        // 0 of 0.
        setText("page", _msgs.e("m.page",
            Math.min(1 + pageIndex, pageCount), pageCount));
        _prev.setEnabled(!searching && (pageIndex > 0));
        // Next needs the current page cached and a later page to exist: pageIndex 1 with pageCount
        // 3 enables it, pageIndex 2 does not.
        _next.setEnabled(!searching &&
            pageCache.containsKey(pageIndex) && (pageIndex+1) < pageCount);
        refreshSearchState();
    }

    protected void setMode (Mode mode)
    {
        // note that we are faking out whether we're searching; this prevents a search from
        // being run when the page is reset here.
        boolean oldSearching = searching;
        pageCount = 0;
        // Page -1 with an empty list clears the view before the mode changes.
        showResults(-1, ImmutableList.<ListingInfo>of());

        // reset search
        builder.text = (mode == Mode.GROUPS) ? searchField.getText().trim() : "";
        builder.featured = (mode == Mode.FEATURED);
        searchField.setVisible(mode == Mode.GROUPS);
        searchBox.setVisible(mode == Mode.GROUPS);
        builder.all = (mode == Mode.GROUPS) && allCheckBox.isSelected();

        categoryLabel.setVisible(mode != Mode.FEATURED);

        Container categories = (Container) getComponent("catagories");
        categories.removeAll();

        switch(mode) {
            case FEATURED:
                categories.add(featuredInfo);
                builder.group = null;
                builder.configs = null;
                runSearch();
                return;

            case GROUPS:
                // Clearing lastBuilder makes the next search count as new even if its fields match
                // the previous one.
                lastBuilder = null;

                categories.add(cataScroll);
                listingsView.setTitle("m.start_search");

                try {
                    // With searching set, the runSearch inside onGroupSelected returns at once, so
                    // entering group mode only prepares the builder and the user must start the
                    // search; finally restores the flag even if a step throws.
                    searching = true;
                    searchField.setText("");
                    builder.text = "";
                    groupTabs.setSelectedIndex(0);
                    onGroupSelected();

                } finally {
                    searching = oldSearching;
                }

                updateUI();
                return;

            case RECIPES:
                lastBuilder = null;

                categories.add(recipePanel);
                listingsView.setTitle("m.start_recipe");
                dialog.statusLabel.setText(_msgs.get("m.start_recipe"));

                try {
                    // As in group mode, the flag stops onRecipesSelected from starting a search;
                    // it only loads the selected ingredients into the builder.
                    searching = true;
                    onRecipesSelected();

                } finally {
                    searching = oldSearching;
                }
        }
    }

    protected void onGroupSelected ()
    {
        builder.group = (ItemCodes.Group)groupTabs.getSelected().getArgument();
        // Group and recipe filters exclude each other: choosing a group clears configs, and
        // choosing recipes clears the group.
        builder.configs = null;
        runSearch();
    }
    protected void onRecipesSelected ()
    {
        builder.group = null;
        builder.configs = recipePanel.selectedIngredientNames();
        runSearch();
    }

    protected void refreshSearchState ()
    {
        searchButton.setEnabled(!searching);

        // if we're going to need to search
        if (builder.equals(lastBuilder) == false) {
            // The prompt appears whenever the builder differs from what was last searched,
            // including before any search.
            dialog.statusLabel.setText(_msgs.get("m.search_ready"));
        }
    }

    protected void runSearch ()
    {
        // skip if a search is already running or nothing has changed
        if (searching || builder.equals(lastBuilder)) {
            return;
        }

        // ensure search length is ok
        int textLength = builder.text.length();
        // Any non-empty text is noted with BroadcastChannels, but one or two characters, such as
        // "ab", are rejected before lastBuilder changes, so the user can edit and retry.
        if (textLength > 0) {
            BroadcastChannels.noteTextSearch();
            if (textLength < 3) {
                dialog.statusLabel.setStatus("auction", "e.search_text_short", true);
                return;
            }
        }

        listingsView.setTitle("m.no_search");
        searching = true;
        // An empty cached page 0 and pageCount 0 keep both navigation buttons disabled until
        // results arrive.
        pageCache.clear();

        List<ListingInfo> results = ImmutableList.of();
        pageCount = 0;
        pageCache.put(0, results);
        showResults(0, results);

        searchButton.setEnabled(false);
        dialog.statusLabel.setText("");
        listingsView.showLoading();

        // The snapshot has its own configs set, so edits made while the runnable waits change
        // neither this search nor lastBuilder; toSearch runs later on the run queue.
        final SearchBuilder snapshot = builder.copyBuilder();
        _ctx.getApp().getRunQueue().postRunnable(new Runnable() {
            @Override public void run () {
                onSearchBuilt(snapshot);
            }});
    }

    protected void onSearchBuilt (SearchBuilder builder)
    {
        // searching stays true from runSearch until here for empty searches, or until loadPage's
        // completion handler otherwise.
        lastSearch = builder.toSearch();
        lastBuilder = builder;

        if (lastSearch.isEmpty()) {
            searching = false;
            // An empty search sends no request and shows an empty page 0; searching is cleared
            // first so updateUI re-enables the button.
            showResults(0, ImmutableList.<ListingInfo>of());
        } else {
            loadPage(0);
        }
    }

    protected void changePage (int delta)
    {
        // The target is clamped to 0 through pageCache.size(): with pages 0 and 1 cached,
        // pageIndex 1 and delta +1 give page 2, which is not cached, so it is loaded.
        int newPage = Math.max(0, Math.min(pageCache.size(), pageIndex + delta));
        List<ListingInfo> page = pageCache.get(newPage);
        if (page != null) {
            showResults(newPage, page);
        } else {
            loadPage(newPage);
        }
    }

    /**
     * An inner class because toSearch needs the panel's context to read item configs and localize
     * names; it adds free text to the Search fields.
     */
    public class SearchBuilder extends Search implements Cloneable {
        public SearchBuilder () {
            sort = Sort.END_TIME;
            ascending = true;
            text = "";
        }

        public void setSort (Sort sort, boolean ascending) {
            this.sort = sort;
            this.ascending = ascending;
        }

        /** Converts this {@link SearchBuilder} into a usable {@link Search}.*/
        public Search toSearch () {
            Search search = new Search();
            search.featured = featured;
            search.all = all;
            search.group = group;
            search.sort = sort;
            search.ascending = ascending;

            // if there is no search text just use the configs passed in
            if ("".equals(text)) {
                search.configs = configs;
                return search;
            }

            // create a case insensitive literal matcher
            Matcher matcher = Pattern.compile(text,
                Pattern.LITERAL | Pattern.CASE_INSENSITIVE).matcher("");

            // for each config, test if its name matches and add its name to configs
            ConfigManager cfgmgr = _ctx.getConfigManager();
            Set<String> matched = Sets.newHashSet();
            Set<ItemCodes.Group> groups = EnumSet.noneOf(ItemCodes.Group.class);
            for (ItemConfig itemConfig : cfgmgr.am(ItemConfig.class).gI()) {
                // Only creatable, non-transient items count; with no group they must be in an
                // auctionable group, otherwise in the chosen group, and in recipe mode also among
                // the chosen configs.
                if (itemConfig.creatable) {
                    ItemConfig.Original orig = itemConfig.resolveOriginal(cfgmgr);
                    ItemCodes.Group itemGroup = orig.getGroup();
                    if (orig.isTransient()) {
                        continue;
                    } else if (group == null) {
                        if (!AUCTIONABLE_GROUPS.contains(itemGroup)) {
                            continue;
                        }
                    } else if (group != itemGroup) {
                        continue;
                    }
                    if (configs != null && !configs.contains(itemConfig.getName())) {
                        continue;
                    }
                    String localizedName = orig.getName(
                        _ctx, new ConfigReference<ItemConfig>(itemConfig.getName()));
                    if (matcher.reset(localizedName).find()) {
                        matched.add(itemConfig.getName());
                        groups.add(itemGroup);
                    }
                }
            }
            // Matched names replace configs even when none match, and if every match falls in one
            // group with none chosen, that group becomes the search group.
            search.configs = matched;
            if (group == null && groups.size() == 1) {
                search.group = groups.iterator().next();
            }

            return search;
        }

        @Override public int hashCode () {
            // Text is included so hashing agrees with equals, which also compares text.
            return Arrays.hashCode(new Object[] {
                super.hashCode(), text });
        }

        @Override public boolean equals (Object other) {
            // Two builders with the same Search fields but different text are unequal, so changing
            // the text alone makes runSearch proceed.
            return super.equals(other) && text.equals(((SearchBuilder)other).text);
        }

        public SearchBuilder copyBuilder () {
            try {
                SearchBuilder newBuilder = (SearchBuilder)super.clone();
                // The clone is shallow, so configs is copied to keep the two builders from sharing
                // one mutable set; text needs no copy as strings are immutable.
                newBuilder.configs = (configs == null) ? null : Sets.newHashSet(configs);
                return newBuilder;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        @Override protected Objects.ToStringHelper toStringHelper () {
            return super.toStringHelper().add("text", text);
        }

        @Override public Object clone () {
            // Routing clone through copyBuilder means every clone gets its own configs set.
            return copyBuilder();
        }

        /** The search text. */
        public String text;
    }

    protected void loadPage (final int page)
    {
        // Setting searching before updateUI disables the search and navigation buttons while the
        // request is out.
        searching = true;
        listingsView.showLoading();
        updateUI();

        _ctx.getClient().aR(AuctionService.class).
            searchListings(lastSearch, page, new ButtonSet(_ctx, dialog.statusLabel, "auction") {
                @Override public void ag (Object result) {
                    ListingsPage results = (ListingsPage) result;
                    // update our search results to reflect this returned info
                    super.ag(results);
                    // Only page 0 reports the page count; later pages keep the count from the
                    // first page.
                    if (page == 0) {
                        pageCount = results.pageCount;
                    }
                    // Passing the listings through the dialog lets its listeners, including this
                    // panel's cache updater, see them.
                    dialog.addListings(results.listings);
                    // Cached pages let changePage revisit a page without another request.
                    pageCache.put(page, results.listings);
                    showResults(page, results.listings);
                }}.onCompletion(new Runnable() {
                    @Override public void run () {
                        // Clearing searching here re-enables the controls after the request.
                        searching = false;
                        updateUI();
                    }
                }));
    }

    protected void showResults (int page, List<ListingInfo> listings) {
        // pageIndex is set before updateUI so the page label and buttons reflect the page being
        // shown.
        pageIndex = page;
        listingsView.setListings(listings);
        updateUI();
    }

    /** Adds a mode tab. */
    private void addModeTab (String label, Mode mode)
    {
        ToggleButton tab = (ToggleButton)getComponent(label);

        // The mode stored here is what the modeTabs listener passes to setMode.
        tab.setArgument(mode);
        modeTabs.add(tab);
    }

    /** Adds a tab containing a group of auctions. */
    private void addGroupTab (String name, String icon, ItemCodes.Group group, Container container)
    {
        ay config = new ay(_ctx, "ui/auction/parts/group.dat",
            "Name", name,
            "Icon", icon
        );
        ToggleButton tab = (ToggleButton)config.getComponent("name");
        // The group, null for the "all" tab, is what onGroupSelected copies into the builder.
        tab.setArgument(group);

        groupTabs.add(tab);
        container.add(config);
    }


    // references
    protected ProjectXContext _ctx;
    private N _msgs;
    protected AuctionDialog dialog;

    // Navigation
    private e_2 _prev;
    private e_2 _next;

    // results
    private AuctionPanel listingsView;
    private e_2 searchButton;

    // top bar search components
    protected au searchField;
    private RecipePanel recipePanel;
    private q searchBox;

    // left bar search components
    private q cataScroll;
    private Label categoryLabel;
    private q featuredInfo;
    protected CheckBox allCheckBox;

    // tabs
    private ButtonGroup modeTabs = new ButtonGroup();
    private ButtonGroup groupTabs = new ButtonGroup();

    // the search configuration currently being formed
    protected SearchBuilder builder = new SearchBuilder();

    // the builder and search we last searched with
    private Search lastSearch;
    private SearchBuilder lastBuilder;

    // the index we last viewed
    private int pageIndex = -1;
    protected int pageCount;

    /**
     * Keyed by 0-based page index and cleared for each new search.
     */
    protected Map<Integer, List<ListingInfo>> pageCache = Maps.newHashMap();
    protected boolean searching;
}
