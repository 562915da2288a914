/*
 * Lists five minerals and gives each an item config reference whose name Muffin.configName builds
 * from "Mineral" and the constant. VALUES keeps declaration order in an immutable list, and COUNT
 * is its size.
 */
package com.garrotia.projectx.item.data;

import com.google.common.collect.ImmutableList;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;

import java.util.List;

public enum Mineral implements Muffin {
    CRIMSONITE,
    VALESTONE,
    MOONSTONE,
    LUMINITE,
    DARK_MATTER;

    /** All minerals, in ordinal order. */
    public static final List<Mineral> VALUES = ImmutableList.copyOf(values());

    /** The number of minerals. */
    public static final int COUNT = VALUES.size();

    // from interface Muffin
    public ConfigReference<ItemConfig> getItemConfig ()
    {
        // Each call builds a new reference.
        return new ConfigReference<ItemConfig>(Muffin.configName("Mineral", this));
    }
}
