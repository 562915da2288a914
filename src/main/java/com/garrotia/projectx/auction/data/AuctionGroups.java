package com.garrotia.projectx.auction.data;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.garrotia.projectx.item.data.ItemCodes;

/**
 * Contains an immutable set of item groups that are auctionable.
 */
public interface AuctionGroups
{
    /** Groups which are auctionable. */
    ImmutableSet<ItemCodes.Group> AUCTIONABLE_GROUPS = Sets.immutableEnumSet(
            ItemCodes.Group.SWORD, ItemCodes.Group.HANDGUN, ItemCodes.Group.BOMB,
            ItemCodes.Group.HELM, ItemCodes.Group.ARMOR, ItemCodes.Group.SHIELD, ItemCodes.Group.TRINKET,
            ItemCodes.Group.COSTUME_HELM, ItemCodes.Group.COSTUME_ARMOR, ItemCodes.Group.COSTUME_SHIELD,
            ItemCodes.Group.RARITY, ItemCodes.Group.CRAFT, ItemCodes.Group.RECIPE, ItemCodes.Group.UPGRADE,
            ItemCodes.Group.ACCESSORY, ItemCodes.Group.KEY, ItemCodes.Group.FURNI, ItemCodes.Group.SPRITE);
}
