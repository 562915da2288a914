package com.garrotia.projectx.shop.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.shop.data.UniqueShopInfo;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;
import java.util.Map;

/**
 * Contains the panel of groups and buttons that represents the goods available for purchase.
 */
public class VendorListPanel extends BaseVendorListPanel
{
    /**
     * Creates a new {@link VendorListPanel} with the specified parents and context.
     */
    public VendorListPanel (ProjectXContext ctx, ShopDialog parent)
    {
        // The dialog must be set before groups are built, since both createGroups and updateGroups
        // read its shop info.
        super(ctx, parent);
    }

    @Override // documentation inherited
    protected void createGroups (List<GroupInfo<? extends UIInfo>> groups)
    {
        // create the groups
        for (ItemCodes.Group group : ItemCodes.Group.values()) {
            // Only displayed groups get an entry. Goods whose item group is hidden find nothing in
            // _groupMap and are skipped during updates.
            if (group.isDisplayed()) {
                groups.add(createGroupInfo(group));
            }
        }
    }

    /**
     * Creates and returns a new group info object representing the supplied item group.
     */
    protected GroupInfo<GoodInfo> createGroupInfo (ItemCodes.Group group)
    {
        GroupInfo<GoodInfo> gi = new GroupInfo<GoodInfo>();
        gi.name = group.toString();
        gi.icon = group.getIcon();
        // Unlike token groups, the open state is restored from the stored preference for this
        // group.
        gi.open = getOpenPref(gi);
        _groupMap.put(group, gi);
        return gi;
    }

    @Override // documentation inherited
    protected void updateGroups (List<GroupInfo<? extends UIInfo>> groups)
    {
        List<ConfigReference<ItemConfig>> items = Lists.newArrayList();
        UniqueShopInfo usi = _dialog.getUSI();
        // The index ii keys each group's infos and also indexes usi.available, so the two arrays
        // must line up.
        for (int ii = 0; ii < usi.goods.length; ii++) {
            items.clear();
            usi.goods[ii].getItems(items);
            // Only the first item decides both the group and the search match. A good with no
            // items makes get(0) throw.
            ConfigReference<ItemConfig> item = items.get(0);
            ItemConfig.Original original = Item.getOriginal(_ctx.getConfigManager(), item);
            GroupInfo<GoodInfo> gi = _groupMap.get(original.getGroup());
            // A null here means the item's group is not displayed.
            if (gi == null) {
                continue;
            }
            if (validSearch(original.getName(_ctx, item))) {
                gi.infos.put(ii, createGoodInfo(usi.goods[ii], usi.available[ii]));
            } else {
                // Goods that stop matching the search are removed from the group, so the list
                // tracks the current filter.
                removeGoodInfo(gi.infos.remove(ii));
            }
        }
    }

    /** Provides access to groups by item group. */
    protected Map<ItemCodes.Group, GroupInfo<GoodInfo>> _groupMap = Maps.newHashMap();
}
