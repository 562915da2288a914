package com.garrotia.projectx.item.data;

import com.google.common.collect.ImmutableList;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;

import java.util.List;

/**
 * Alloy kinds. Each "BE" alloy binds a gate's spectrum to the theme of its name.
 */
public enum Alloy implements Muffin {
    BE_SLIME,
    BE_BEAST,
    BE_UNDEAD,
    BE_FIEND,
    BE_GREMLIN,
    BE_CONSTRUCT,
    BE_FIRE,
    BE_FREEZE,
    BE_SHOCK,
    BE_POISON;

    /** The alloys that bind a theme. */
    public static final List<Alloy> BE_VALUES = ImmutableList.copyOf(values());

    // from interface Muffin
    public ConfigReference<ItemConfig> getItemConfig ()
    {
        // The config name is built from "Alloy" and this constant, so renaming a constant changes
        // the config it refers to.
        return new ConfigReference<ItemConfig>(Muffin.configName("Alloy", this));
    }
}
