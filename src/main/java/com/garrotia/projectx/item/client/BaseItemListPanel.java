/*
 * Base for panels that list items as pills sorted within groups. createGroups makes one GroupInfo
 * for each displayed Group and records it in _groupMap, where subclasses add ItemInfo entries
 * keyed by id. Each info's createUI builds its pill through createInfoPill, records the info in
 * _itemMap, and adds the pill's checkbox to _rgroup tagged with the id. This lets infoSelected map
 * the selected button back to an info and pass it to itemSelected. _itemComp orders infos by the
 * current sort action and direction, and an optional label shows the player's crowns.
 */
package com.garrotia.projectx.item.client;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Maps;
import com.samskivert.util.ObjectUtil;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.config.StyleConfig;
import com.garrotia.projectx.client.BaseListPanel;
import com.garrotia.projectx.client.ui.IconUtil;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.item.data.Muffin;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Lists items in general.
 */
public abstract class BaseItemListPanel extends BaseListPanel
    implements ItemCodes
{
    /**
     * Create an item pill.
     */
    public static UserInterface createItemPill (final ProjectXContext ctx, String name,
            final ItemConfig.Original original, final ConfigReference<ItemConfig> ref,
            final Item item, boolean selectable, boolean compare)
    {
        // The pill uses the recipe pill layout. Equipped is "True" only for a non-null item that
        // the player has equipped.
        final UserInterface itemEntry = new UserInterface(ctx,
                "ui/recipes/parts/pill_recipe/interface.dat",
                "Name", name,
                "Equipped", item != null && ctx.getPlayerObject().isEquipped(item) ? "True" : "False");
        // The count label is set only for stacks of two or more, so a single item or a null item
        // leaves the layout's default text.
        if (item != null && item.getCount() > 1) {
            itemEntry.setText("itemcount", String.valueOf(item.getCount()));
        }
        // The layout's icon_recolor component is swapped for the original's icon at size 34.
        IconUtil.replaceComponentWithIcon(ctx, itemEntry.getComponent("icon_recolor"),
                original.createIcon(ctx, 34));
        final Component comp = itemEntry.getComponent("tip_anchor");
        final CheckBox ocheck = (CheckBox)itemEntry.getComponent("entryselect");
        // A new checkbox replaces the layout's "entryselect" one, so its tooltip can be built for
        // this item on request and shown after 0.1 seconds.
        final CheckBox check = new CheckBox(ctx, name) {
            @Override
            public float getTooltipTimeout () {
                return 0.1f;
            }
            @Override
            public String getTooltipWindowStyle () {
                return "Default/Window";
            }
            @Override
            protected Component createTooltipComponent (String tiptext) {
                LevelItem oitem = ItemSlot.findComparator(ctx, item);
                // When ItemSlot.findComparator returns a level item to compare against, the
                // tooltip is a comparison, which needs the original to be an ItemConfig.Level and
                // the item a LevelItem. Otherwise it is the original's plain tooltip. Either one
                // is wrapped by ItemSlot.createButtonTooltip and anchored to tip_anchor.
                Component tcomp = (oitem == null) ? original.createTooltipComponent(ctx, ref, item) :
                    ((ItemConfig.Level)original).createComparisonTooltip(ctx, (LevelItem)item, oitem, false);
                return ItemSlot.createButtonTooltip(ctx, tcomp, comp, 15);
            }
        };
        // The template's style array is cloned so the edits below change only this checkbox.
        StyleConfig[] sconfigs = ocheck.getStyleConfigs().clone();
        if (!selectable) {
            // For pills that cannot be selected, entries 4 to 6 copy entries 0 to 2, so the later
            // entries look the same as the first three.
            sconfigs[4] = sconfigs[0];
            sconfigs[5] = sconfigs[1];
            sconfigs[6] = sconfigs[2];
        }
        check.setStyleConfigs(sconfigs);
        check.setTooltipText(name);
        // Takes the template's size so the replacement fills the same place in the layout.
        check.setPreferredSize(ocheck.getPreferredSize(-1, -1));
        itemEntry.replace("entryselect", check);
        return itemEntry;
    }

    /**
     * Constructor.
     */
    public BaseItemListPanel (ProjectXContext ctx, boolean showEmptyGroups)
    {
        super(ctx, showEmptyGroups);

        // crowns
        if (showCrowns()) {
            // _crowns is set only when showCrowns is true, so updateCrowns must not be called
            // otherwise. showCrowns runs during construction, before any subclass field
            // initializers have run.
            _crowns = (Label)getComponent("crowns");
            updateCrowns();
        }
    }

    /**
     * Call to show a specified item group.
     */
    public void showGroup (Group group)
    {
        GroupInfo<ItemInfo> gi = _groupMap.get(group);
        // Groups that were never created, or were removed from _groupMap, are ignored.
        if (gi != null) {
            showGroup(gi);
        }
    }

    /**
     * Returns the name of a bundle containing translation messages for this panel.
     */
    @Override
    protected String getBundle ()
    {
        return "item";
    }

    /**
     * Update the number of crowns.
     */
    protected void updateCrowns ()
    {
        _crowns.setText(String.valueOf(_ctx.getPlayerObject().crowns));
    }

    @Override
    protected void clearMap ()
    {
        _itemMap.clear();
    }

    // documentation inherited
    @Override
    protected void clearMap (Iterable<Object> ids)
    {
        // Removes the given ids one at a time; ids with no info are ignored.
        for (Object id : ids) {
            _itemMap.remove(id);
        }
    }

    @Override
    protected void infoSelected ()
    {
        ToggleButton selected = _rgroup.getSelected();
        // The selected button's "id" property, set in createUI, is the key into _itemMap. With no
        // selection, or with an id that has no info, itemSelected receives null.
        itemSelected((selected == null) ? null : _itemMap.get((Long)(selected.getProperty("id"))));
    }

    /**
     * An item was selected.
     */
    protected void itemSelected (ItemInfo info)
    {
        // nothing here
    }

    /**
     * Creates a TransferHandler for the specified item.
     */
    protected ItemTransferHandler createTransferHandler (ItemInfo info)
    {
        // Entries get no handler here unless a subclass overrides this method.
        return null;
    }

    // documentation inherited
    @Override
    protected BaseListPanel.InfoScrollingList createScrollingList (ProjectXContext ctx)
    {
        return new BaseListPanel.InfoScrollingList(ctx);
    }

    // documentation inherited
    @Override
    protected void createGroups (List<BaseListPanel.GroupInfo<? extends UIInfo>> groups)
    {
        for (Group group : Group.values()) {
            // Groups whose isDisplayed is false get no GroupInfo and no _groupMap entry.
            if (!group.isDisplayed()) {
                continue;
            }
            groups.add(createGroupInfo(group));
        }
    }

    /**
     * Creates an info object for the specified group.
     */
    protected GroupInfo<ItemInfo> createGroupInfo (Group group)
    {
        GroupInfo<ItemInfo> gi = new GroupInfo<ItemInfo>();
        gi.name = group.toString();
        gi.icon = group.getIcon();
        // The open state comes from stored preferences. The info is registered in _groupMap so
        // subclasses can find and fill it.
        gi.open = getOpenPref(gi);
        _groupMap.put(group, gi);
        return gi;
    }

    /**
     * Returns true if we're supposed to show compare icons.
     */
    protected boolean doCompare ()
    {
        return false;
    }

    protected UserInterface createInfoPill (ItemInfo info)
    {
        return createItemPill(_ctx, info.getName(), info.getOriginal(), info.getReference(),
                info.getItem(), itemsSelectable(), doCompare());
    }

    protected abstract boolean itemsSelectable ();

    public abstract class ItemInfo implements UIInfo
    {
        protected ItemInfo ()
        {
        }

        public String getName ()
        {
            // The default name comes from the config reference alone, without an item.
            return getOriginal().getName(_ctx, getReference());
        }

        public abstract ConfigReference<ItemConfig> getReference ();
        public abstract ItemConfig.Original getOriginal ();

        public Item getItem ()
        {
            return null;
        }

        public UserInterface createUI ()
        {
            final ItemInfo info = this;
            UserInterface itemEntry = createInfoPill(info);

            // The info is registered under its id before its checkbox joins the radio group, so
            // the selection handler fired below already finds it in _itemMap.
            _itemMap.put(getId(), info);

            CheckBox check = (CheckBox)itemEntry.getComponent("entryselect");
            check.setTransferHandler(createTransferHandler(info));
            check.setProperty("id", getId());
            _rgroup.add(check);

            // if this is now the selected item, go ahead and fire the selection event.
            if (_rgroup.getSelected() == check) {
                // If adding the checkbox leaves it as the group's selection, the selection handler
                // runs at once.
                infoSelected();
            }

            itemEntry.setProperty("id", getId());
            return itemEntry;
        }

        public abstract long getId ();

        public int getUIHeight ()
        {
            // Every item entry uses a fixed row height of 44.
            return 44;
        }

        public int compareTo (UIInfo other)
        {
            // The other info must be an ItemInfo, or the cast throws a ClassCastException.
            return _itemComp.compare(this, (ItemInfo)other);
        }
    }

    /** Maps filtered item ids to infos. */
    protected Map<Long, ItemInfo> _filteredLookup = Maps.newHashMap();

    /** Maps groups to their infos. */
    protected Map<Group, GroupInfo<ItemInfo>> _groupMap = Maps.newHashMap();

    /** Maps item ids to infos. */
    protected Map<Long, ItemInfo> _itemMap = Maps.newHashMap();

    /** Crown count. */
    protected Label _crowns;

    /** Comparator for sorting items. */
    protected Comparator<ItemInfo> _itemComp = new Comparator<ItemInfo>() {
        public int compare (final ItemInfo c1, final ItemInfo c2) {
            ComparisonChain chain = ComparisonChain.start();
            String sortAction = null;
            ItemInfo i1 = c1;
            ItemInfo i2 = c2;
            // With no sort control the action stays null, so only the ascending name and id
            // tie-breaks below apply. A descending sort swaps the two infos, which reverses every
            // criterion chosen by the action, while the final tie-breaks still use the unswapped
            // pair.
            if (_listSort != null) {
                sortAction = _listSort.getSortAction();
                if (!_listSort.isAscending()) {
                    i1 = c2;
                    i2 = c1;
                }
            }
            ItemConfig.Original o1 = i1.getOriginal();
            ItemConfig.Original o2 = i2.getOriginal();
            boolean natural = NATURAL.equals(sortAction);
            // Natural also sorts by other categories like muffin type, stars and level
            if (natural && o1 instanceof ItemConfig.Muffin && o2 instanceof ItemConfig.Muffin) {
                // Muffin type is compared only in natural order, and only when both originals are
                // muffins, using Muffin.NATURAL_ORDER.
                chain = chain.compare(((ItemConfig.Muffin) o1).getMuffinType(),
                        ((ItemConfig.Muffin) o2).getMuffinType(), Muffin.NATURAL_ORDER);
            }
            // With stars ascending, an item of rarity 3 comes before one of rarity 1; descending
            // reverses this. Equal rarities then fall through to the name tie-break, A to Z.
            if (natural || STARS.equals(sortAction)) {
                // higher rarity first
                chain = chain.compare(o2.rarity, o1.rarity);
            }
            if (natural || LEVEL.equals(sortAction)) {
                // Compares Level Items differently
                LevelItem li1 = ObjectUtil.as(i1.getItem(), LevelItem.class);
                LevelItem li2 = ObjectUtil.as(i2.getItem(), LevelItem.class);
                ConfigManager cfgmgr = _ctx.getConfigManager();
                // higher level first
                chain = chain.compare(LevelItem.getItemLevel(li2, cfgmgr),
                        LevelItem.getItemLevel(li1, cfgmgr));
            }
            // Natural and name sorts compare name, then id, in the chosen direction. Other actions
            // break ties by name, then id, in ascending order, using the unswapped c1 and c2.
            if (natural || NAME.equals(sortAction)) {
                // names and ids follow the sort direction
                chain = chain.compare(i1.getName(), i2.getName());
                chain = chain.compare(i1.getId(), i2.getId());
            } else {
                // otherwise names and ids break ties in ascending order
                chain = chain.compare(c1.getName(), c2.getName());
                chain = chain.compare(c1.getId(), c2.getId());
            }
            return chain.result();
        }
    };

    // Sort options
    protected static final String NATURAL = "natural";
    /**
     * Sort action strings, matched against _listSort.getSortAction().
     */
    protected static final String NAME = "name";
    protected static final String STARS = "stars";
    protected static final String LEVEL = "level";
}
