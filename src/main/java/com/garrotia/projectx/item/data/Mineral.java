package com.garrotia.projectx.item.data;

/**
 * Mineral kinds; renaming or reordering constants changes name- or ordinal-based identity.
 */
public enum Mineral {
    CRIMSONITE,
    VALESTONE,
    MOONSTONE,
    LUMINITE,
    DARK_MATTER;
}
