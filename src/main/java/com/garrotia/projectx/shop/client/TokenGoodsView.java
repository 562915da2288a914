/*
 * Lists a token shop's goods under one always-open heading for each distinct token. addGroups
 * collects the tokens from the shop's good counts, builds a heading for each, and records it in
 * _tokenEntries. updateEntries then puts each token good under its token's heading, or removes it
 * according to the filter, keyed by its index in the good counts.
 */
package com.garrotia.projectx.shop.client;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.samskivert.util.Lifecycle$1;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.shop.config.GoodConfig;
import com.garrotia.projectx.shop.data.UniqueShopInfo;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TokenGoodsView extends GoodsListBase
{
    public TokenGoodsView (ProjectXContext ctx, ShopPanel shopPanel)
    {
        super(ctx, shopPanel);
    }

    @Override
    protected final void addGroups (List<ItemListEntry<? extends ItemSource>> entries)
    {
        final UniqueShopInfo uinfo = _shopPanel.getUniqueInfo();
        // The set removes repeated tokens, so several goods priced in the same token share one
        // heading. Goods for which Lifecycle$1.a returns null contribute no heading.
        Set<ConfigReference<ItemConfig>> tokens = Sets.newHashSet();
        for (UniqueShopInfo.GoodCount count : uinfo.goodCounts) {
            GoodConfig.TokenItem token = Lifecycle$1.a(count.good,
                GoodConfig.TokenItem.class);
            if (token != null) {
                tokens.add(token.token);
            }
        }

        for (ConfigReference<ItemConfig> token : tokens) {
            ItemListEntry<GoodsEntry> entry =
                new ItemListEntry<GoodsEntry>();
            ItemConfig.Original item =
                Item.getConfig(_ctx.getConfigManager(), token);
            entry.name = item.localizeName(_ctx, token);
            entry.icon = item.icon.file;
            entry.open = true;
            _tokenEntries.put(token, entry);
            entries.add(entry);
        }

        // A HashSet has no fixed iteration order, so the entries are sorted afterwards. Entries
        // with a null name come first; the rest are compared with their operands swapped, which
        // puts names in reverse natural order.
        Collections.sort(entries, new Comparator<ItemListEntry<? extends ItemSource>>() {
            public int compare (ItemListEntry<? extends ItemSource> n1,
                ItemListEntry<? extends ItemSource> n2) {
                return ComparisonChain.start()
                    .compareFalseFirst(n2.name == null, n1.name == null)
                    .compare(n2.name, n1.name)
                    .result();
            }
        });
    }

    @Override
    protected final void updateEntries (List<ItemListEntry<? extends ItemSource>> entries)
    {
        final UniqueShopInfo uinfo = _shopPanel.getUniqueInfo();
        int ii = 0, ll = uinfo.goodCounts.size();
        // Goods for which Lifecycle$1.a returns null are skipped entirely. Unlike GroupGoodsView,
        // a zero count does not remove a good here; only the name filter does.
        for (; ii < ll; ii ++) {
            UniqueShopInfo.GoodCount count = uinfo.goodCounts.get(ii);
            GoodConfig.TokenItem token = Lifecycle$1.a(count.good,
                GoodConfig.TokenItem.class);
            if (token == null) {
                continue;
            }

            // The heading is looked up by the same token reference that addGroups stored, and the
            // filter checks the good's item display name.
            ItemListEntry<GoodsEntry> listEntry = _tokenEntries.get(token.token);
            ConfigReference<ItemConfig.Original> ref = token.getItemReference();
            ItemConfig.Original item =
                Item.getConfig(_ctx.getConfigManager(), ref);
            if (matchesFilter(item.getDisplayName(_ctx, ref))) {
                listEntry.items.put(ii, createEntry(token, count.count, ii));
            } else {
                removeEntry(listEntry.items.remove(ii));
            }
        }
    }

    /**
     * Maps each token reference to its heading. It is filled by addGroups and read by
     * updateEntries.
     */
    private Map<ConfigReference<ItemConfig>, ItemListEntry<GoodsEntry>> _tokenEntries =
        Maps.newHashMap();
}
