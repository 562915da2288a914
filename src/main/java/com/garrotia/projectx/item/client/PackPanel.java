/*
 * Lists the contents of a pack in one always-open section, with entries built from the references
 * the pack's spawn table yields rather than from owned items. PackPanelInfo supplies the header
 * text from the pack reference, and PackPanel resolves the same reference to its Pack config in
 * the constructor. populateRows turns each table reference into a PackEntry keyed by its position.
 * Selecting an entry publishes a freshly created item to the shared item selection, but only
 * between wasAdded and wasRemoved, which track attachment in _attached. buildGroups must run
 * before populateRows or getItemGroup, since both use the section it creates.
 */
package com.garrotia.projectx.item.client;

import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.ay;
import com.garrotia.projectx.client.ClientPanel.ItemListEntry;
import com.garrotia.projectx.client.ClientPanel.ItemSource;
import com.garrotia.projectx.client.ClientPanel.PanelConfig;
import com.garrotia.projectx.dungeon.config.SpawnTableConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.util.ItemContext;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

/**
 * Displays a list of items in a pack, allows them to be inspected.
 */
public final class PackPanel extends ItemPanel
{
    public static final class PackPanelInfo extends PanelConfig
    {
        public PackPanelInfo (ConfigReference<ItemConfig> packRef)
        {
            super(false);
            _packRef = packRef;
        }

        @Override
        public final String getColorArg ()
        {
            return "Pack";
        }

        @Override
        public final String getInfoHeading (ProjectXContext ctx)
        {
            // Resolves the pack's config and asks it for the display name of this reference, so
            // the heading follows the config's naming rules.
            return Item.getItemConfig(ctx.getConfigManager(), _packRef).getName(ctx, _packRef);
        }

        @Override
        public final String getInfoText (ProjectXContext ctx)
        {
            return ctx.xlate("item", "l.inspect_pack");
        }

        @Override
        public final boolean isHeaderShown ()
        {
            return false;
        }

        private ConfigReference<ItemConfig> _packRef;

    }

    /**
     * An entry for one reference in the pack's table, identified by its position in the table
     * rather than by an item id.
     */
    public final class PackEntry extends ItemEntry
    {
        public PackEntry (ConfigReference<ItemConfig> item, int index)
        {
            _item = item;
            _index = index;
        }

        @Override // documentation inherited
        public ConfigReference<ItemConfig> getReference ()
        {
            return _item;
        }

        @Override // documentation inherited
        public ItemConfig.Original getOriginal ()
        {
            return Item.getItemConfig(_ctx.getConfigManager(), _item);
        }

        @Override // documentation inherited
        public Item getItem ()
        {
            // Builds a new Item from the config on every call, so two calls return distinct
            // objects.
            return getOriginal().createItem((ItemContext)_ctx, _item);
        }

        @Override // documentation inherited
        public long getId ()
        {
            // The position is the id, so a reference that appears twice in the table, such as [A,
            // B, A], yields three entries with ids 0, 1 and 2.
            return _index;
        }

        @Override // documentation inherited
        public ay createComponent2 ()
        {
            ay widget = super.createComponent2();
            // Entries whose config is not previewable keep their row but cannot be selected.
            widget.setEnabled("entryselect", getOriginal().isPreviewable());
            return widget;
        }

        @Override // documentation inherited: entries are ordered by their position in the pack
        public int compareWith (ItemSource other)
        {
            // Casts the other source to PackEntry, so every entry compared here must come from
            // this panel; order follows table position, for example index 1 sorts before 2.
            return Ints.compare(_index, ((PackEntry)other)._index);
        }

        @Override
        public int compareTo (ItemSource other)
        {
            return compareWith((ItemSource)other);
        }

        private ConfigReference<ItemConfig> _item;
        private int _index;
    }

    public PackPanel (ProjectXContext ctx, ConfigReference<ItemConfig> item)
    {
        super(ctx, new PackPanelInfo(item));

        // The reference must resolve to a Pack config; any other config type fails this cast.
        _packConfig = (ItemConfig.Pack)Item.getItemConfig(ctx.getConfigManager(), item);
        setText("title", ctx.xlate("item", "t.pack"));
        setVisible("search_bar", false);
        setVisible("button_expand", false);

        _showMenu.setAlwaysSelect(false);
    }

    @Override // documentation inherited
    public void onPreview ()
    {
        // nada
    }

    /**
     * Replaces _contentSection on each call, so later populateRows calls fill the newest section.
     */
    @Override // documentation inherited
    protected void buildGroups (List<ItemListEntry<? extends ItemSource>>
            groups)
    {
        // Every entry goes into this one section, which is always open. getItemGroup returns
        // it for any id.
        _contentSection = new ItemListEntry<ItemEntry>();
        _contentSection.name = "~";
        _contentSection.open = true;
        groups.add(_contentSection);
    }

    @Override // documentation inherited
    protected boolean isAccessoryMode ()
    {
        return true;
    }

    @Override // documentation inherited
    protected void onEntrySelected (ItemEntry entry)
    {
        // Ignores selections while detached and null entries, so the shared selection is only
        // touched while the panel is shown.
        if (!_attached || entry == null) {
            return;
        }

        // Publishes a newly built item for the selected entry, then drops any highlighted menu
        // choice.
        _ctx.getItemSelection().setSelectedItem(entry.getItem());
        clearMenuSelection();
    }

    @Override // documentation inherited
    protected ItemListEntry<ItemEntry> getItemGroup (long id)
    {
        // everything goes in the contents section
        return _contentSection;
    }

    @Override // documentation inherited
    protected void populateRows (
        List<ItemListEntry<? extends ItemSource>> groups)
    {
        // Clears before refilling, so repeated rebuilds do not pile up old entries.
        _contentSection.items.clear();
        List<ConfigReference<ItemConfig>> list = Lists.newArrayList();
        SpawnTableConfig.addAllItemsFromTable(
            _ctx.getConfigManager(), _packConfig.packTable, list);
        int ii = 0;
        for (ConfigReference<ItemConfig> itemRef : list) {
            _contentSection.items.put(ii, new PackEntry(itemRef, ii));
            ii++;
        }
    }

    /**
     * De-selects an already-selected element of the popup menu.
     */
    private void clearMenuSelection ()
    {
        // Repeats the constructor's setting before deselecting the current toggle; nothing happens
        // if no toggle is selected.
        _showMenu.setAlwaysSelect(false);
        final ToggleButton selected = _showMenu.getSelected();
        if (selected != null) {
            selected.setSelected(false);
        }
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();
        clearMenuSelection();
        _attached = true;
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();
        // Clears the shared item selection so the selection set while attached does not outlive
        // the panel.
        _ctx.getItemSelection().clearSelectedItem();
        _attached = false;
    }

    private ItemConfig.Pack _packConfig;

    /** The 'group' that all contents go into. */
    private ItemListEntry<ItemEntry> _contentSection;

    /** Whether we have been added to the root. */
    private boolean _attached;
}
