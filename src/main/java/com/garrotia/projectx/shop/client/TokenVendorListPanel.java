/*
 * Builds the token shop's list of goods, with one open group for each distinct token found among
 * the shop's TokenItem goods. createGroups collects the tokens, makes a group for each token,
 * records it in _groupMap and sorts the groups. updateGroups then walks the goods again, looks up
 * each good's group by its token, and adds or removes the good's entry by its index according to
 * the search filter. Goods of other kinds are skipped in both passes, and every entry is created
 * locked.
 */
package com.garrotia.projectx.shop.client;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.samskivert.util.ObjectUtil;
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

/**
 * Contains the panel of groups and buttons that represents the goods available for tokens.
 */
public class TokenVendorListPanel extends BaseVendorListPanel
{
    /**
     * Creates a new {@link TokenVendorListPanel} with the specified parents and context.
     */
    public TokenVendorListPanel (ProjectXContext ctx, ShopDialog parent)
    {
        super(ctx, parent);
    }

    @Override // documentation inherited
    protected void createGroups (List<GroupInfo<? extends UIInfo>> groups)
    {
        UniqueShopInfo usi = _dialog.getUSI();

        // create the tokens
        Set<ConfigReference<ItemConfig>> tokens = Sets.newHashSet();
        // A set keeps one group per token even when several goods share that token; its iteration
        // order is unspecified, and the sort below settles the order.
        for (GoodConfig good : usi.goods) {
            GoodConfig.TokenItem ti = ObjectUtil.as(good, GoodConfig.TokenItem.class);
            if (ti != null) {
                tokens.add(ti.token);
            }
        }
        for (ConfigReference<ItemConfig> token : tokens) {
            groups.add(createGroupInfo(token));
        }
        // Groups with a null name come first, and the rest follow in descending name order,
        // because each comparison puts g2 before g1.
        Collections.sort(groups, new Comparator<GroupInfo>() {
            @Override public int compare (GroupInfo g1, GroupInfo g2) {
                return ComparisonChain.start()
                    .compare(g2.name == null, g1.name == null)
                    .compare(g2.name, g1.name)
                    .result();
            }
        });
    }

    /**
     * Creates and returns a new group info object representing the supplied token.
     */
    protected GroupInfo<GoodInfo> createGroupInfo (ConfigReference<ItemConfig> token)
    {
        GroupInfo<GoodInfo> gi = new GroupInfo<GoodInfo>();
        ItemConfig.Original original = Item.getOriginal(_ctx.getConfigManager(), token);
        gi.name = original.getNameKey(token);
        gi.icon = original.icon.file;
        gi.open = true;
        _groupMap.put(token, gi);
        return gi;
    }

    @Override // documentation inherited
    protected void updateGroups (List<GroupInfo<? extends UIInfo>> groups)
    {
        List<ConfigReference<ItemConfig>> items = Lists.newArrayList();
        UniqueShopInfo usi = _dialog.getUSI();
        Set<ConfigReference<ItemConfig>> prereqs = Sets.newHashSet();

        for (int ii = 0; ii < usi.goods.length; ii++) {
            GoodConfig.TokenItem ti = ObjectUtil.as(usi.goods[ii], GoodConfig.TokenItem.class);
            if (ti == null) {
                continue;
            }
            // Relies on createGroups having already registered a group for this token.
            GroupInfo<GoodInfo> gi = _groupMap.get(ti.token);
            items.clear();
            ti.getItems(items);
            // Only the first referenced item decides the search match; getItems adds the item once
            // per unit of count.
            ConfigReference<ItemConfig> item = items.get(0);
            ItemConfig.Original original = Item.getOriginal(_ctx.getConfigManager(), item);
            if (validSearch(original.getName(_ctx, item))) {
                // Entries are keyed by the good's index in usi.goods, which is the same index used
                // for usi.available, so a good rejected by the search is removed by that key.
                gi.infos.put(ii, createGoodInfo(ti, usi.available[ii]));
            } else {
                removeGoodInfo(gi.infos.remove(ii));
            }
        }
    }

    @Override // documentation inherited
    protected GoodInfo createGoodInfo (GoodConfig config, int count)
    {
        GoodInfo gi = super.createGoodInfo(config, count);
        gi.locked = true;
        return gi;
    }

    /** Provides access to groups by token. */
    protected Map<ConfigReference<ItemConfig>, GroupInfo<GoodInfo>> _groupMap = Maps.newHashMap();
}
