package com.garrotia.projectx.client;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Z;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.KeyEvent;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.projectx.client.ui.SortMenu;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Handles the construction, configuration, and display of a searchable panel of
 * collapsible groups.
 */
public abstract class ClientPanel extends ay
    implements com.garrotia.opengl.gui.event.ActionListener, com.garrotia.opengl.gui.event.KeyListener, ProjectXCodes
{
    /**
     * Contains information about a panel for use with
     * {@link ClientPanel#ClientPanel(ProjectXContext, PanelConfig)}.  It is passed because the
     * configuration is set inside the constructor and some of the infobox values are known to
     * subclasses but not to the base class.
     */
    public static class PanelConfig
    {
        /**
         * Read by the constructor into _defaultOpen, which ItemListEntry.hasVisibleItems uses.
         */
        public boolean defaultOpen = true;

        /**
         * Create a new configuration for the specified panel.
         */
        public PanelConfig (boolean defaultOpen, String prefKey)
        {
            this.defaultOpen = defaultOpen;
            _prefKey = prefKey;
        }

        public PanelConfig (boolean defaultOpen)
        {
            this(defaultOpen, null);
        }

        public PanelConfig ()
        {
        }

        /**
         * Get the panel key used for saving options.
         */
        public String getKey ()
        {
            return _prefKey;
        }

        /**
         * Returns the value of the <code>Mode</code> property.
         */
        public String getMode ()
        {
            return "Window";
        }

        /**
         * Returns the value of the <code>Color</code> property.
         */
        public String getColorArg ()
        {
            return "Default";
        }

        /**
         * Returns whether the crown container is shown.
         */
        public boolean hasCrown ()
        {
            return false;
        }

        /**
         * Returns whether the panel registers with {@link ClientController#getTracker} while
         * it is added.
         */
        public boolean isTracked ()
        {
            // Tracked panels register in wasAdded and unregister in wasRemoved, so this must
            // return the same value both times.
            return hasCrown();
        }

        /**
         * Returns the infobox heading, if any.
         */
        public String getInfoHeading (ProjectXContext ctx)
        {
            return null;
        }

        /**
         * Returns the infobox text, if any.
         */
        public String getInfoText (ProjectXContext ctx)
        {
            return null;
        }

        /**
         * Returns whether group headers should be displayed on the panel.
         */
        public boolean isHeaderShown ()
        {
            return true;
        }

        /**
         * Returns the default used when checking whether a group is enabled.
         */
        public boolean isMutable ()
        {
            // Passed as the fallback to ProjectXPrefs.isGroupEnabled when a group has no saved
            // state.
            return false;
        }

        /** The preferences key for the panel, or null. */
        private String _prefKey;
    }

    /**
     * Creates a new panel with the specified configuration.
     */
    public ClientPanel (ProjectXContext ctx, PanelConfig config)
    {
        super(ctx);
        _config = config;
        _prefKey = config.getKey();

        // Set up the infobox properties.
        String infoHeading = config.getInfoHeading(ctx), infoText = config.getInfoText(ctx);
        // The infobox is visible only when both heading and text are non-null. Without a
        // preference key it always starts open.
        setConfig("ui/arsenal/interface.dat",
            "Mode", config.getMode(),
            "Color", config.getColorArg(),
            "Infobox Heading", infoHeading,
            "Infobox Text", infoText,
            "Infobox Visible", (infoHeading != null && infoText != null),
            "Infobox Open", (_prefKey == null || ProjectXPrefs.isInfoboxShown(_prefKey)) ?
                "Open" : "Closed"
        );

        _ctx = ctx;

        // Get the common item bundle and the message bundle of this panel.
        _itemMsgs = _ctx.getMessageManager().dI("item");
        _msgs = _ctx.getMessageManager().dI(getMessageBundleName());

        _defaultOpen = config.defaultOpen;
        _showHeaders = config.isHeaderShown();
        _groupsCollapsible = true;

        // Now grab the main interface elements.

        // Set up the search
        _search = (com.garrotia.opengl.gui.au) getComponent("searchfield");
        _search.setText("");
        _search.addListener$2eebd3b8(this);
        _search.setVisible(true);

        // the expand/collapse-all button
        _expand = (com.garrotia.opengl.gui.ToggleButton)getComponent("searchbutton");
        _expand.addListener$2eebd3b8(this);

        // the button that clears the search text
        _clear = (e_2) getComponent("clearbutton");
        _clear.addListener$2eebd3b8(this);
        _clear.setVisible(true);

        // replace the configured scroll component with our list
        com.garrotia.opengl.gui.q wcomp = getComponent("scroll");
        // The list takes the configured scroll component's place and styles, so the layout file
        // controls its look.
        _list = new GroupListBox(ctx);
        _list.setStyleConfigs(wcomp.getStyleConfigs());
        wcomp.getParent().replace(wcomp, _list);

        // the notice starts out hidden
        _notice = (Label)getComponent("notice");
        _notice.setVisible(false);

        // the infobox toggle
        _infoToggle = (com.garrotia.opengl.gui.ToggleButton)getComponent("button_expand");
        _infoToggle.addListener$2eebd3b8(this);

        // show or hide the crown
        setVisible("crown_container", config.hasCrown());

        // Set up the menu whose actions refresh the groups
        _showMenu = new com.garrotia.opengl.gui.ButtonGroup();
        _showMenu.addListener(this);
    }

    // documentation inherited
    public void actionPerformed (ActionEvent evt)
    {
        // filtering text
        Object src = evt.getSource();
        if (src == _search) {
            applyFilter();

        // the menu
        } else if (src == _showMenu) {
            onGroupsChanged();

        // expand-all / collapse-all
        } else if (src == _expand) {
            // Selected means collapse all; the tooltip then offers to expand all.
            if (_expand.isSelected()) {
                // The prepareGroup hook runs before any group is closed.
                prepareGroup();
                boolean recollapse = false;
                for (ItemListEntry<? extends ItemSource> entry : groups) {
                    if (entry.open) {
                        entry.open = false;
                        recollapse = true;
                        saveGroupState(entry);
                    }
                }
                // The list is rebuilt only if some group actually closed. The groups are not
                // repopulated on this path.
                if (recollapse) {
                    _list.rebuildRows(groups);
                    onGroupsChanged();
                }
            } else {
                // Opening all groups needs their rows repopulated, so refreshAll is used rather
                // than a plain row rebuild.
                for (ItemListEntry<? extends ItemSource> entry : groups) {
                    entry.open = true;
                    saveGroupState(entry);
                }
                refreshAll();
            }
            updateExpandTooltip();

        // the X button inside the search
        } else if (src == _clear) {
            _search.setText("");
            applyFilter();

        } else if (src == _infoToggle) {
            if (_prefKey != null) {
                // A selected toggle means the infobox is closed, so the stored flag is its
                // negation.
                ProjectXPrefs.setInfoboxShown(_prefKey, !_infoToggle.isSelected());
            }
        }
    }

    // from the key listener interface
    public void keyPressed (KeyEvent event)
    {
    }

    // from the key listener interface
    public void keyReleased (KeyEvent event)
    {
        // Runs on every key release. applyFilter skips the refresh when the lowercased text did
        // not change.
        applyFilter();
    }

    /**
     * Applies the current search text to the panel.
     */
    private void applyFilter ()
    {
        String text = _search.getText().toLowerCase();
        // _filterText starts null, so the first call always refreshes, even for empty text. A
        // change in letter case alone does not refresh.
        if (!text.equals(_filterText)) {
            _filterText = text;
            refreshAll();
        }
    }

    /**
     * Returns whether the given text matches the current search string.
     */
    protected final boolean matchesFilter (String text)
    {
        if (com.samskivert.util.StringUtil.Z(_filterText)) {
            return true;
        }
        // Case-insensitive substring match. Null text matches only when there is no filter.
        return (text != null) && text.toLowerCase().contains(_filterText);
    }

    /**
     * Updates the state of the global open/close button to reflect the current set
     * of open groups in the panel (i.e. reclose if there are no groups still open).
     */
    private void syncExpandState ()
    {
        boolean closed = true;
        for (ItemListEntry<? extends ItemSource> group : groups) {
            // Open groups with no items count as closed. If only empty groups are open, the button
            // still offers expand all.
            if (group.open && !group.items.isEmpty()) {
                closed = false;
                break;
            }
        }
        _expand.setSelected(closed);
        updateExpandTooltip();
    }

    /**
     * Recalculates the tooltip of the expand/collapse-all button.
     */
    private void updateExpandTooltip ()
    {
        _expand.setTooltipText(
            _itemMsgs.get(_expand.isSelected() ? "m.expand_all" : "m.collapse_all"));
    }

    /**
     * Completely rebuild the panel.
     */
    protected final void refreshAll ()
    {
        _showMenu.removeAll();

        // populateRows must fill the groups before the rows are rebuilt from them, and
        // syncExpandState must run after it to see the new items.
        populateRows(groups);
        _list.rebuildRows(groups);

        syncExpandState();

        onGroupsChanged();
    }

    // documentation inherited
    @Override
    protected void wasAdded ()
    {
        super.wasAdded();

        // Add the options row, if the panel has sort settings.
        List<String> settingKeys;
        if ((settingKeys = getSettingKeys()) != null) {
            // A new sort menu is built each time the panel is added. The options row is added
            // before buildGroups, so it is the first group.
            settings = new GroupSettingsDialog(_ctx, getWindow());
            for (String key : settingKeys) {
                settings.addSortType(getMessageBundleName(), key);
            }
            if (_prefKey != null) {
                // A saved sort is restored before the first refreshAll.
                settings.setSortType(ProjectXPrefs.getSortAction(_prefKey));
                settings.setAscending(ProjectXPrefs.isSortAscending(_prefKey));
            }
            groups.add(new OptionsRow(settings));
        }

        // Construct all new list entries.
        buildGroups(groups);
        refreshAll();

        // Register with the tracker while added, if requested.
        if (_config.isTracked()) {
            ClientController.getTracker(_ctx).track(this, 150L);
        }
    }

    // documentation inherited
    @Override
    protected void wasRemoved ()
    {
        // dispose of all data in the panel
        groups.clear();
        // Clearing groups before refreshAll leaves only the footer row in the list. It also drops
        // the options row, so the next wasAdded does not add a second one.
        refreshAll();

        // Unregister from the tracker.
        if (_config.isTracked()) {
            ClientController.getTracker(_ctx).untrack(this);
        }
        super.wasRemoved();
    }

    /**
     * Completely rebuild the specified group.
     */
    protected final void refreshGroup (ItemListEntry<? extends ItemSource> group)
    {
        // Each header click or expand saves the group's open flag under the panel key.
        group.prepareGroup();
        saveGroupState(group);
        syncExpandState();
        _list.updateGroup(group);
        onGroupsChanged();
    }

    /**
     * Internally issue a request to expand the specified group in the UI.
     */
    protected final void expandGroup (ItemListEntry<? extends ItemSource> group)
    {
        // Only a closed group is refreshed, but the list scrolls to the group either way.
        if (!group.open) {
            group.open = true;
            refreshGroup(group);
        }
        _list.snapToValue(group);
    }

    /**
     * (Re)builds the list of group entries.  The list parameter is a freshly cleared list of
     * groups which the subclass needs to populate with new groups.
     */
    protected abstract void buildGroups (List<ItemListEntry<? extends ItemSource>> list);

    /**
     * Returns true if the given group is visible in the panel.
     */
    protected final boolean isGroupVisible (ItemListEntry group)
    {
        // Without a preference key every group is visible.
        return ((_prefKey == null) ||
                ProjectXPrefs.isGroupEnabled(_prefKey, group.name, _config.isMutable()));
    }

    /**
     * Save the state of the specified group.
     */
    private void saveGroupState (ItemListEntry group)
    {
        if (_prefKey != null) {
            // The open flag is stored as the group's enabled state, the same value isGroupVisible
            // reads.
            ProjectXPrefs.setGroupEnabled(_prefKey, group.name, group.open);
        }
    }

    /**
     * Sets the title of the dialog.
     */
    protected final void setTitle (String title)
    {
        ((Label)getComponent("title")).setText(title);
    }

    /**
     * A hook event for subclasses that gets fired after some collapsible group(s) are
     * expanded/collapsed.
     */
    protected abstract void onGroupsChanged ();

    /**
     * Gets the message bundle name to use to translate.
     */
    protected abstract String getMessageBundleName ();

    /**
     * Called before all groups are collapsed.
     */
    protected abstract void prepareGroup ();

    /**
     * Called when the full set of rows needs to be populated.
     */
    protected abstract void populateRows (List<ItemListEntry<? extends ItemSource>> groups);

    /**
     * Returns the sort setting keys for the panel, if any.
     */
    protected List<String> getSettingKeys ()
    {
        // don't include sort settings by default
        return null;
    }

    /**
     * Returns the row shown when the panel has no visible items.
     */
    protected ItemSource createFooterRow ()
    {
        // rebuildRows adds this row when no group other than options rows produced any rows.
        return new EmptyRow();
    }

    /**
     * A row in the panel's list.
     */
    public interface ItemSource extends Comparable<ItemSource>
    {
        /**
         * Creates the component for this row.
         */
        ay createComponent2 ();

        /**
         * Determines the height that should be applied to the cell containing
         * this source.
         */
        int getHeight ();
    }

    /**
     * A {@link ItemSource} whose row is the widget it creates, measured by the list.
     */
    public abstract class ItemSourceBase
        implements ItemSource
    {
        public abstract com.garrotia.opengl.gui.ConfigurableWidget createWidget ();

        public ay createComponent2 ()
        {
            ay row = new ay(_ctx);
            row.add(createWidget(), com.garrotia.opengl.gui.layout.BorderLayout.CENTER);
            return row;
        }

        public int getHeight ()
        {
            // a negative height lets GroupListBox measure the row
            return -1;
        }

        public int compareTo (ItemSource obj)
        {
            return 0;
        }
    }

    /**
     * A {@link ItemSource} that just renders a {@link Label} indicating
     * that the panel is empty.
     */
    public class EmptyRow
        implements ItemSource
    {
        public ay createComponent2 ()
        {
            ay wret = new ay(_ctx);
            wret.add(new Label(_ctx, _msgs.xlate("m.empty")), com.garrotia.opengl.gui.layout.BorderLayout.CENTER);
            return wret;
        }

        public final int getHeight ()
        {
            // Fixed row heights; GroupListBox uses any non-negative height as is.
            return 18;
        }

        public int compareTo (ItemSource obj)
        {
            // Equal to every row, so the stable sort leaves empty rows where they were.
            return 0;
        }
    }

    /**
     * A {@link ItemSource} that just renders a blank spacer row.
     */
    public final class SpacerRow
        implements ItemSource
    {
        public final ay createComponent2 ()
        {
            return new ay(
                _ctx, "ui/recipes/parts/pill_recipe/interface_blank.dat");
        }

        public final int getHeight ()
        {
            return 18;
        }

        public final int compareTo (ItemSource obj)
        {
            // A spacer sorts before any row that is not a spacer.
            return (obj instanceof SpacerRow) ? 0 : -1;
        }
    }

    /**
     * A category used to group related items together.
     */
    public class ItemListEntry<T extends ItemSource>
        implements ItemSource
    {
        /**
         * Returns a sorted list of all items currently in the category.
         */
        public final List<T> sortedItems ()
        {
            // sort by the items' natural ordering
            List<T> entries = Lists.newArrayList(items.values());
            // Builds a new list on each call; the items map itself is not reordered. Items must be
            // comparable to each other through ItemSource.compareTo.
            Collections.sort(entries);
            return entries;
        }

        /**
         * Whether this group is to be shown in the panel.  A hook.
         */
        public boolean hasVisibleItems ()
        {
            // with groups open by default, an empty group is shown unless it is flagged
            if (!hasNew && _defaultOpen) {
                // When groups are open by default, a group not flagged hasNew is shown even if
                // empty; otherwise only a non-empty group is shown.
                return true;
            }
            return !items.isEmpty();
        }

        /**
         * Called every time this group is about to be refreshed.
         */
        public void prepareGroup ()
        {
        }

        public ay createComponent2 ()
        {
            // toggle the disabled state of the row depending on whether any entries
            // are supposed to be in it.
            boolean hasEntries = !items.isEmpty();
            // groups that can't be collapsed are always open
            if (!_groupsCollapsible) {
                // Forcing open here also changes the group's open flag, which the next
                // saveGroupState stores.
                open = true;
            }
            // "Selected" marks the header as collapsed only for a closed group with entries. An
            // empty group's header is disabled.
            ay header = new ay(_ctx,
                "ui/recipes/parts/pill_recipe/interface_header.dat",
                "Name", getTitle(),
                "Icon", icon,
                "Selected", (!open && hasEntries),
                "Enabled", hasEntries);

            // hook clicks on the header into the open flag
            if (_groupsCollapsible) {
                header.addListener$77688d7e("categoryname", new com.garrotia.opengl.gui.event.ActionListener() {
                    public final void actionPerformed (ActionEvent event)
                    {
                        // The group is open when the header toggle ends up unselected, matching
                        // the "Selected" argument above.
                        open = !((com.garrotia.opengl.gui.ToggleButton)event.getSource()).isSelected();
                        getOuter().refreshGroup(ItemListEntry.this);
                    }
                });
            } else {
                // this header should be informational only.
                header.setHoverable(false);
            }
            // getHeight adds the subrow's height, so the cell grows to fit both parts.
            if (subRow != null) {
                ay wret = new ay(
                    _ctx, "ui/social/parts/interface_header_cont.dat");
                Container cont = (Container)wret.getComponent("cont");
                cont.add(header);
                cont.add(subRow.createComponent2());
                header = wret;
            }

            // hide the header unless headers are shown
            header.setVisible(_showHeaders);

            return header;
        }

        public int getHeight ()
        {
            // For example, a subrow of height 22 makes this cell 24 + 22 = 46 high.
            return 24 + (subRow != null ? subRow.getHeight() : 0);
        }

        /**
         * Returns the title of the category - the category name, plus the number of items.
         */
        public String getTitle ()
        {
            return _itemMsgs.e("m.group_count", _msgs.xlate(name), items.size());
        }

        /**
         * Returns a reference to the containing outer class, to get at the
         * panel machinery.
         */
        final ClientPanel getOuter ()
        {
            return ClientPanel.this;
        }

        /** The message key of the category name, also used to save its state. */
        public String name;

        /** The image name for the category icon. */
        public String icon;

        /** Whether the group is open and showing. */
        public boolean open;

        /** When set, the group is hidden while empty. */
        public boolean hasNew;

        /** Optional content to be shown with the group. */
        public ItemSource subRow;

        /** The items in the category. */
        public Map<Object, T> items = Maps.newHashMap();

        /** The total number of visual components in the category (header + entries). */
        public int componentCount = 0;

        /**
         * Compares groups by name; groups sort after other rows.
         */
        public int compareTo (ItemSource o)
        {
            if (o instanceof ItemListEntry) {
                // Groups sort by name. Any other row compares as less than a group, so groups come
                // after it.
                return ComparisonChain.start().
                    compare(name, ((ItemListEntry)o).name).
                    result();
            }
            return 1;
        }
    }

    /**
     * The header row holding the panel's sort menu.
     */
    public final class OptionsRow extends ItemListEntry<ItemSource>
    {
        public OptionsRow (SortMenu options)
        {
            // The options row has no items, so addGroupRows always gives it exactly one row,
            // whether open or not.
            this.sortMenu = options;
        }

        @Override
        public final ay createComponent2 ()
        {
            ay opts = new ay(_ctx,
                "ui/social/parts/interface_header.dat",
                "Options Label", _ctx.xlate("projectx", MessageBundle.tcompose("m.sort_type",
                    _msgs.get("m." + sortMenu.getSortType()))),
                "Show Information", false);
            opts.addListener$2eebd3b8(new com.garrotia.opengl.gui.event.MouseAdapter() {
                @Override
                public final void mouseClicked (MouseEvent event) {
                    // pop up the sort menu
                    sortMenu.popup(event.getX(), event.getY(), false);
                }
            });
            return opts;
        }

        @Override
        public final int getHeight ()
        {
            return 22;
        }

        @Override
        public final boolean hasVisibleItems ()
        {
            // the options row is always shown
            return true;
        }

        /** The sort options menu. */
        protected SortMenu sortMenu;
    }

    /**
     * The list displaying the panel's groups and their rows.
     */
    public final class GroupListBox
        extends Z
    {
        public GroupListBox (ProjectXContext ctx)
        {
            super(ctx);
        }

        // from super
        @Override
        protected final void computeHeight$3d6294ab (com.garrotia.opengl.util.b_2 cell, Container parent)
        {
            // the cell values are built out of ItemSources, which can tell us their height
            int height = ((ItemSource)cell.value).getHeight();
            // A negative height falls back to the list's own measurement. The rows shown here all
            // return fixed heights.
            if (height < 0) {
                super.computeHeight$3d6294ab(cell, parent);
                return;
            }
            cell.height = height;
        }

        // from super
        @Override
        protected final com.garrotia.opengl.gui.q createComponent (Object value)
        {
            // every item is a self-renderable ItemSource
            return ((ItemSource)value).createComponent2();
        }

        public final void updateGroup (ItemListEntry<? extends ItemSource> group)
        {
            // If the entry is an existing top-level entry in the list,
            // remove the old components for that entry from the list.
            int index = getIndex(group);
            // -1 means the group's header is not in the list because it was hidden. Its insertion
            // point is then the sum of the componentCount of the groups before it; counts of 1 and
            // 5 give index 6.
            if (index == -1) {
                int offset = 0;
                for (ItemListEntry entry : outer.groups) {
                    // the group starts after the components of the groups before it
                    if (entry == group) {
                        index = offset;
                        break;
                    }
                    offset += entry.componentCount;
                }
            } else {
                // Relies on componentCount matching the rows last added for this group.
                removeValuesAt(index, group.componentCount);
            }

            // if we were able to find its index either way,
            // add the given group into the set of items at that entry.
            if (index != -1) {
                // A group that is not in groups is not added.
                addGroupRows(index, group);
            }
        }

        /**
         * Completely rebuild the rows for the given groups.
         */
        public final void rebuildRows (List<ItemListEntry<? extends ItemSource>> groups)
        {
            int index = 0;
            int numHeaders = 0;
            // The scroll position is saved and restored so a rebuild does not jump back to the
            // top.
            int scroll = _model.getValue();
            removeValues();
            // count the options rows
            for (ItemListEntry<? extends ItemSource> group : groups) {
                index += addGroupRows(index, group);
                if (group instanceof OptionsRow) {
                    numHeaders++;
                }
            }

            // if there are no visible items, display a "no items to display" row.
            if (index == numHeaders) {
                addValue(index, createFooterRow());
            }

            _model.setValue(scroll);
        }

        /**
         * Adds components for a group starting at the given insertion level. Returns the number
         * of components added.
         */
        private int addGroupRows (int index, ItemListEntry<? extends ItemSource> group)
        {
            // Row layout is header, sorted items, then a spacer; a hidden group adds nothing. An
            // open group with 3 items takes 5 rows; an open empty group or a closed group takes 1.
            if (!group.hasVisibleItems()) {
                group.componentCount = 0;

            } else {
                addValue(index, group);
                group.componentCount = 1;
                if (group.open) {
                    List<? extends ItemSource> entries = group.sortedItems();
                    addValues(index + group.componentCount, entries);
                    group.componentCount += entries.size();

                    if (group.componentCount > 1) {
                        // Insert a spacer after each open group that has items.
                        addValue(index + group.componentCount, new SpacerRow());
                        group.componentCount++;
                    }
                }
            }
            return group.componentCount;
        }

        private ClientPanel outer = ClientPanel.this;
    }

    /**
     * Sort menu that saves its settings and refreshes the panel.
     */
    public final class GroupSettingsDialog
        extends SortMenu
    {
        public GroupSettingsDialog (ProjectXContext ctx, com.garrotia.opengl.gui.aE host)
        {
            super(ctx, host);
        }

        @Override
        public final void sortChanged ()
        {
            // Sort changes are saved only when the panel has a preference key, but they always
            // refresh the panel.
            if (outer._prefKey != null) {
                ProjectXPrefs.setSortAction(outer._prefKey, _sortType);
                ProjectXPrefs.setSortAscending(outer._prefKey, _ascending);
            }
            outer.refreshAll();
        }

        private ClientPanel outer = ClientPanel.this;
    }

    /** The context. */
    public ProjectXContext _ctx;

    /** A lookup collection for common item messages. */
    protected MessageBundle _itemMsgs;

    /** The message bundle to be used for this panel. */
    protected MessageBundle _msgs;

    /** The configuration for this panel. */
    private PanelConfig _config;

    /** The key used to track this panel's option. */
    protected String _prefKey;

    /** The search box. */
    private com.garrotia.opengl.gui.au _search;

    /** The expand/collapse all button for all collapsible groups. */
    protected com.garrotia.opengl.gui.ToggleButton _expand;

    /** The infobox toggle button. */
    private com.garrotia.opengl.gui.ToggleButton _infoToggle;

    /** The clear button for the search box. */
    private e_2 _clear;

    /** A listbox for displaying the ordered groups. */
    protected GroupListBox _list;

    /** The menu whose actions refresh the groups. */
    protected com.garrotia.opengl.gui.ButtonGroup _showMenu;

    /** The notice label, hidden initially. */
    protected Label _notice;

    /** Whether categories should start out expanded. */
    protected boolean _defaultOpen;

    /** Whether the headers should be shown on the panel. */
    protected boolean _showHeaders;

    /** Whether groups should be open/closable. */
    protected boolean _groupsCollapsible;

    /** The current filter string in use for the panel, if any. */
    private String _filterText;

    /** The group entries for the panel. */
    protected List<ItemListEntry<? extends ItemSource>> groups = Lists.newArrayList();

    /** The controller for the sort menu, if sort settings are used. */
    public GroupSettingsDialog settings;
}
