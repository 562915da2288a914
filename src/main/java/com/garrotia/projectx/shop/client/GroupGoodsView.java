/*
 * Lists a shop's goods under one collapsible heading for each displayed item group. addGroups
 * builds the headings once and records each one in _groupEntries. updateEntries then walks the
 * shop's good counts and puts each good under its group's heading, or removes it from there. Each
 * good is keyed by its position in that list.
 */
package com.garrotia.projectx.shop.client;

import com.google.common.collect.Maps;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.shop.data.UniqueShopInfo;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public final class GroupGoodsView extends GoodsListBase
{
    public GroupGoodsView (ProjectXContext ctx, ShopHost shopHost)
    {
        super(ctx, shopHost);
    }

    /**
     * Headings come out in enum declaration order, because EnumSet.allOf iterates that way. A
     * group that is not displayed gets no heading and no map key, so updateEntries later drops its
     * goods.
     */
    @Override
    protected final void addGroups (List<ItemListEntry<? extends ItemSource>> entries)
    {
        // create a bucket for each group
        for (final ItemCodes.Group group : EnumSet.allOf(ItemCodes.Group.class)) {
            if (!group.isDisplayed()) {
                continue;
            }
            ItemListEntry<GoodsEntry> entry =
                new ItemListEntry<GoodsEntry>();
            entry.name = group.toString();
            entry.icon = group.getIcon();
            entry.open = shouldOpen(entry);
            _groupEntries.put(group, entry);
            entries.add(entry);
        }
    }

    /**
     * The loop index ii is both the key inside a heading and the index passed to createEntry. The
     * same good therefore replaces its own earlier entry on each refresh.
     */
    @Override
    protected final void updateEntries (List<ItemListEntry<? extends ItemSource>> entries)
    {
        final UniqueShopInfo uinfo = _shopPanel.getUniqueInfo();
        int ii = 0, ll = uinfo.goodCounts.size();
        for (; ii < ll; ii ++) {
            UniqueShopInfo.GoodCount count = uinfo.goodCounts.get(ii);
            ConfigReference<ItemConfig.Original> ref = count.good.getItemReference();
            ItemConfig.Original item =
                Item.getConfig(_ctx.getConfigManager(), ref);
            ItemListEntry<GoodsEntry> entry = _groupEntries.get(item.getGroup());
            // A good is taken out when its group has no heading, its display name fails the
            // filter, or its count is zero. The removal is attempted only when a heading exists to
            // hold it.
            if (entry == null || !matchesFilter(item.getDisplayName(_ctx, ref))
                    || count.count == 0) {
                if (entry != null) {
                    removeEntry(entry.items.remove(ii));
                }
                continue;
            }

            entry.items.put(ii, createEntry(count.good, count.count, ii));
        }
    }

    /**
     * Filled once by addGroups and only read afterwards by updateEntries.
     */
    private Map<ItemCodes.Group, ItemListEntry<GoodsEntry>> _groupEntries =
        Maps.newHashMap();
}
