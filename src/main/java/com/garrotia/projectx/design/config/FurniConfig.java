package com.garrotia.projectx.design.config;

import com.garrotia.projectx.item.config.ItemConfig;

/**
 * Furniture for design rooms. Its item configs sit under "Furni/" (pets under "Furni/Pet/").
 */
public class FurniConfig
{
    /**
     * The item implementation of a piece of furniture.
     */
    public static class FurniOriginal extends ItemConfig.Original
    {
    }
}
