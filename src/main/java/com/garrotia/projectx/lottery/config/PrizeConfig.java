package com.garrotia.projectx.lottery.config;

import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.projectx.dungeon.config.SpawnTableConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.util.DeepObject;

/**
 * Describes a lottery prize.
 */
@EditorTypes({
    // Subclasses listed here are the types the editor offers; WeightedPrize is a wrapper, not a
    // prize, and is left out.
    PrizeConfig.Crowns.class, PrizeConfig.Crystal.class, PrizeConfig.Item.class,
    PrizeConfig.ExpireItem.class, PrizeConfig.Compound.class, PrizeConfig.Random.class,
    PrizeConfig.TableSpawn.class
})
public abstract class PrizeConfig extends DeepObject
    implements Exportable, Streamable
{
    /**
     * The prize is some number of crowns.
     */
    public static class Crowns extends PrizeConfig
    {
        /** The number of crowns in the prize. */
        @Editable(min=0)
        public int number;
    }
    
    /**
     * The prize is some amount of crystals.
     */
    public static class Crystal extends PrizeConfig
    {
        /** The amount of crystals in the prize. */
        @Editable(min=0)
        public int amount;
    }
    
    /**
     * The prize is an item.
     */
    public static class Item extends PrizeConfig
    {
        /** The item reference. */
        @Editable(nullable=true)
        public ConfigReference<ItemConfig> item;
    }
    
    /**
     * The prize is an item that expires after some number of days.
     */
    public static class ExpireItem extends Item
    {
        /** The number of days until the item expires. */
        @Editable(min=1, max=365)
        public int expireDays = 7;
    }
    
    /**
     * The prize is a fixed combination of several other prizes.
     */
    public static class Compound extends PrizeConfig
    {
        /** The prizes in the compound prize. */
        @Editable
        public PrizeConfig[] prizes = new PrizeConfig[0];
    }
    
    /**
     * A prize weighted by some value, used in random prizes.
     */
    public static class WeightedPrize extends DeepObject
        implements Exportable, Streamable
    {
        /** The weight of the prize relative to the total weight. */
        @Editable(min=0)
        public int weight = 1;
        
        /** The prize itself. */
        @Editable
        public PrizeConfig prize = new Crowns();
    }
    
    /**
     * The prize is chosen at random from a set of options.
     */
    public static class Random extends PrizeConfig
    {
        /** The options, with their weights. */
        @Editable
        public WeightedPrize[] prizes = new WeightedPrize[0];
    }
    
    /**
     * Gets a spawnable from a table spawn to give as a prize.
     */
    public static class TableSpawn extends PrizeConfig
    {
        /** The spawn table reference. */
        @Editable(nullable=true)
        public ConfigReference<SpawnTableConfig> spawnTable;
    }
}
