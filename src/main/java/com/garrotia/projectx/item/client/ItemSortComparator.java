/*
 * Orders two item-panel entries by chaining Guava ComparisonChain keys, where the first non-zero
 * key decides the result. The sort type and direction are read from the panel's settings on every
 * call. Descending order is done by swapping the two entries before any key is compared. The
 * "natural" type adds type-specific keys, then rarity, level and name. "stars", "level" and "name"
 * each add one of those keys. Name, variant count, lock ordering and id then follow as
 * tie-breakers.
 */
package com.garrotia.projectx.item.client;

import com.google.common.base.Strings;
import com.google.common.base.Splitter;
import com.google.common.collect.ComparisonChain;
import com.samskivert.util.Lifecycle$1;
import com.garrotia.config.ConfigManager;
import com.garrotia.projectx.design.config.FurniConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;

import java.util.Comparator;
import java.util.List;

/**
 * Used to sort the items displayed in the item panel.
 */
final class ItemSortComparator implements Comparator
{
    ItemSortComparator (ItemPanel panel)
    {
        _panel = panel;
    }
    
    public final int compare (Object src, Object dest)
    {
        ItemPanel.ItemEntry aEntry = (ItemPanel.ItemEntry) src;
        ItemPanel.ItemEntry bEntry = (ItemPanel.ItemEntry) dest;
        ConfigManager cfgMgr = _panel._ctx.getConfigManager();
        ComparisonChain chain = ComparisonChain.start();
        String sortMethod = null;
        boolean ascending = true;
        
        // With no settings, sortMethod stays null, so no mode key applies and only name, variant,
        // lock and id are compared, in ascending order.
        if (_panel.settings != null) {
            sortMethod = _panel.settings.getSortType();
            
            if (!_panel.settings.isAscending()) {
                ascending = false;
            }
        }
        
        // Swapping the operands reverses every swapped key at once; e.g. when descending, a is the
        // second entry, so the "higher rarity first" key yields lower rarity first.
        ItemPanel.ItemEntry a = ascending ? aEntry : bEntry;
        ItemPanel.ItemEntry b = ascending ? bEntry : aEntry;
        
        final Item aItem = a.getItem();
        final Item bItem = b.getItem();
        final ItemConfig.Original aOrig = a.getOriginal();
        final ItemConfig.Original bOrig = b.getOriginal();
        final boolean natural = "natural".equals(sortMethod);
        final boolean name = "name".equals(sortMethod);
        
        if (natural) {
            if (aOrig instanceof ItemConfig.Mineral && bOrig instanceof ItemConfig.Mineral) {
                chain = chain.compare(((ItemConfig.Mineral) aOrig).type,
                    ((ItemConfig.Mineral) bOrig).type);
            }
            else if (aOrig instanceof ItemConfig.AccessoryTicket &&
                  bOrig instanceof ItemConfig.AccessoryTicket) {
                chain = chain.compare(
                    ((ItemConfig.AccessoryTicket) aOrig).getAccessoryLocation(cfgMgr),
                    ((ItemConfig.AccessoryTicket) bOrig).getAccessoryLocation(cfgMgr));
            }
            else if (aOrig instanceof FurniConfig.FurniOriginal && 
                      bOrig instanceof FurniConfig.FurniOriginal) {
                final String aPath = aItem == null ? null : aItem.getConfigName();
                final String bPath = bItem == null ? null : bItem.getConfigName();
                // Pets are detected by config path prefix; an entry with no item has a null path
                // and never counts as a pet.
                final boolean aPet = aPath != null && aPath.startsWith("Furni/Pet/");
                final boolean bPet = bPath != null && bPath.startsWith("Furni/Pet/");
                
                if (aPet && bPet) {
                    Splitter splitter = Splitter.on('/');
                    List aParts = com.google.common.collect.Lists.newArrayList(splitter.split(aPath));
                    List bParts = com.google.common.collect.Lists.newArrayList(splitter.split(bPath));
                    int aLen = aParts.size();
                    int bLen = bParts.size();
                    // Equal-length paths compare every segment but the last; e.g. two four-segment
                    // pet paths compare three segments and tie if only the final one differs,
                    // leaving later keys to decide. Unequal lengths compare up to the shorter
                    // length.
                    int count = aLen == bLen ? aLen - 1 : Math.min(aLen, bLen);
                    
                    for (int ii = 0; ii < count; ii++) {
                        chain = chain.compare((Comparable) aParts.get(ii),
                            (Comparable) bParts.get(ii));
                    }                    
                }
                else {
                    // Non-pets sort before pets, then by icon file, with a null file treated as
                    // empty.
                    chain = chain.compareFalseFirst(aPet, bPet).compare(
                                        Strings.nullToEmpty(aOrig.icon.file),
                                        Strings.nullToEmpty(bOrig.icon.file));
                }
            }
        }
        
        // higher rarity first
        if (natural || "stars".equals(sortMethod)) {
            // Arguments are given b before a so that higher rarity sorts first when ascending.
            chain = chain.compare(bOrig.rarity, aOrig.rarity);
        }
        
        // higher level first
        if (natural || "level".equals(sortMethod)) {
            final LevelItem l3 = Lifecycle$1.a(aItem, LevelItem.class);
            final LevelItem l4 = Lifecycle$1.a(bItem, LevelItem.class);
            // An entry whose item is null or not a level item counts as level 0; b before a puts
            // higher levels first.
            chain = chain.compare(
                l4 == null ? 0 : l4.getLevel(),
                l3 == null ? 0 : l3.getLevel()
            );
        }
        
        if (natural || name) {
            chain = chain.compare(a.getName(), b.getName());
        }
        else {
            // Outside the natural and name modes, this tie-break uses the unswapped entries, so it
            // stays ascending even when the sort is descending.
            chain = chain.compare(aEntry.getName(), bEntry.getName());
        }
        
        // Variant and lock keys apply only when both entries carry an item; higher variant counts
        // come first.
        if (aItem != null && bItem != null) {
            chain = chain.compare(bItem.getVariantCount(), aItem.getVariantCount());
            chain = chain.compare(aItem, bItem, ItemCodes.lockedFirstOrdering);              
        }

        if (natural || name) {
            // Id is the last key, so two entries with different ids never compare as equal.
            chain = chain.compare(a.getId(), b.getId());
        }
        else {
            chain = chain.compare(aEntry.getId(), bEntry.getId());
        }

        return chain.result();
    }
    
    private ItemPanel _panel;
}
