package com.garrotia.projectx.dungeon.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.util.DeepObject;

import java.util.Set;

/** 
 * Defines the probability of spawning based on depth and rarity
 * for dungeon items. Rarity is a zero based index into the weights
 * array.
 */
public class ItemDepthWeightConfig extends ParameterizedConfig
{
    /**
     * Base class for the implementation.
     */
    @EditorTypes({ Original.class, Derived.class })
    public static abstract class Implementation extends DeepObject
        implements Exportable
    {
        /**
         * Fetch the weights for the given depth and set of valid rarities.
         * This will return an array with the same size as the number of rarities
         * (with the invalid rarities weighted 0) for use in a ProbTable.
         */
        public abstract float[] getWeights (ConfigManager cfgmgr, int depth, Set<Integer> rarities);

        /**
         * Returns true if the given item rarity should be eligible for spawning
         * at the given depth.
         */
        public abstract boolean canSpawn (ConfigManager cfgmgr, int depth, int rarity);
    }

    /**
     * The original implementation of this config.
     */
    public static class Original extends Implementation
    {
        /** The depth weights. */
        @Editable
        public DepthWeight[] depthWeights = new DepthWeight[0];

        /** {@inheritDoc } */
        @Override // documentation inherited
        public float[] getWeights (ConfigManager cfgmgr, int depth, Set<Integer> rarities)
        {
            // The array is sized by the configured rarities, not by the rarity set; ids at or past
            // the length are ignored.
            float[] weights = new float[depthWeights.length];
            for (int ii = 0; ii < depthWeights.length; ++ii) {
                // Rarities absent from the set get weight 0 so a probability table never picks
                // them.
                weights[ii] = rarities.contains(ii) ? depthWeights[ii].getWeight(depth) : 0;
            }

            return weights;
        }

        /** {@inheritDoc } */
        @Override // documentation inherited
        public boolean canSpawn (ConfigManager cfgmgr, int depth, int rarity)
        {
            // A rarity past the end of the array never spawns; in range, it needs depth at least
            // its start depth.
            return rarity < depthWeights.length && depth >= depthWeights[rarity].startDepth;
        }
    }
    
    /**
     * A delegate implementation of this config. It uses the ItemDepthWeightConfig
     * defined by the specified reference.
     */
    public static class Derived extends Implementation
    {
        /**
         * Another item depth weight config.
         */
        @Editable(nullable=true)
        public ConfigReference<ItemDepthWeightConfig> itemDepthWeight;

        /** {@inheritDoc } */
        @Override // documentation inherited
        public float[] getWeights (ConfigManager cfgmgr, int depth, Set<Integer> rarities)
        {
            ItemDepthWeightConfig config = 
                cfgmgr.getConfig(ItemDepthWeightConfig.class, itemDepthWeight);
            if (config != null) {
                return config.getWeights(cfgmgr, depth, rarities);
            }

            // A missing referenced config gives an empty array, so no rarity can be chosen.
            return new float[] {};
        }

        /** {@inheritDoc } */
        @Override // documentation inherited
        public boolean canSpawn (ConfigManager cfgmgr, int depth, int rarity)
        {
            ItemDepthWeightConfig config =
                cfgmgr.getConfig(ItemDepthWeightConfig.class, itemDepthWeight);

            if (config != null) {
                return config.canSpawn(cfgmgr, depth, rarity);
            }

            // A missing referenced config makes nothing spawnable.
            return false;
        }
    }

    /**
     * Defines linear rarity weight curves for depths. 
     */
    public static class DepthWeight extends DeepObject
        implements Exportable
    {
        /** The first depth at which this rarity becomes useable. */
        @Editable(min=0, hgroup="d")
        public int startDepth;

        /** The first depth where the rarity is weight times more likely using the
         * standard track rarity weights. */
        @Editable(min=0, hgroup="d")
        public int idealDepth;

        /** The weight reached at and beyond the ideal depth. */
        @Editable(min=0, hgroup="d")
        public int weight;

        /**
         * Calculate the weight for this rarity at the given depth.
         */
        public float getWeight (int depth)
        {
            // Checked first, so if idealDepth is at or below startDepth the full weight applies
            // and the division below never divides by zero.
            if (depth >= idealDepth) {
                return weight;
            } else if (depth < startDepth) {
                return 0;
            } else {
                int d = depth - startDepth;
                int max = idealDepth - startDepth;
                // Ramps linearly from 1 at startDepth to weight at idealDepth; start 2, ideal 6,
                // weight 9, depth 4 gives 1 + 8*2/4 = 5.
                return 1 + (((float)(weight - 1) * d) / max);
            }
        }
    }

    /**
     * Fetch the weights for the given depth and set of valid rarities.
     * This will return an array with the same size as the number of rarities
     * (with the invalid rarities weighted 0) for use in a ProbTable.
     */
    public float[] getWeights (ConfigManager cfgmgr, int depth, Set<Integer> rarities)
    {
        return implementation.getWeights(cfgmgr, depth, rarities);
    }
    
    /**
     * Returns true if the given item rarity should be eligible for spawning
     * at the given depth.
     */
    public boolean canSpawn (ConfigManager cfgmgr, int depth, int rarity)
    {
        return implementation.canSpawn(cfgmgr, depth, rarity);
    }

    /** The implementation of this config. */
    @Editable
    public Implementation implementation = new Original();
}
