/*
 * Holds constant tables for sprites: level slots for evolutions, loot, catalysts and ultimates, an
 * offset transform, catalyst names keyed by level, XP thresholds and food bonuses. Interface
 * fields are public, static and final by default and are initialized in declaration order, so
 * catalystNames must stay below catalystSlots and ultimateSlots, which it reads.
 */
package com.garrotia.projectx.sprites.data;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.garrotia.math.Quaternion;
import com.garrotia.math.Transform3D;
import com.garrotia.math.Vector3f;
import com.garrotia.opengl.renderer.config.ColorizationConfig;
import com.garrotia.projectx.dungeon.util.DamageSummary;

/**
 * Sprite codes.
 */
public interface SpriteCodes
{
    /**
     * Six ascending levels, with gaps of 4, 10, 15, 20 and 25 between them.
     */
    public static final ImmutableList<Integer> evoSlots = ImmutableList.of(0, 4, 14, 29, 49, 74);

    /**
     * Twenty-seven ascending levels: two apart up to 11, three apart from 16 to 46 and from 51 to
     * 57, then four apart from 57 to 85.
     */
    public static final ImmutableList<Integer> lootSlots = ImmutableList.of(1, 3,
            5, 7, 9, 11, 16, 19, 22, 25, 28, 31, 34, 37, 40, 43, 46, 51,
            54, 57, 61, 65, 69, 73, 77, 81, 85);

    /**
     * Entry 0 (level 0) gets no name in catalystNames, while entries 1 and 2 (14 and 49) do; these
     * keys and the ultimate slots must stay distinct, because ImmutableMap's builder throws
     * IllegalArgumentException on a duplicate key and the interface would then fail to initialize.
     */
    public static final ImmutableList<Integer> catalystSlots = ImmutableList.of(0,14,49);

    /**
     * The levels at which the sprite's model and icon change tier: the evolutions that the
     * catalysts of catalystSlots open, so the same levels (entry 1 starts the second tier, entry 2
     * the third).
     */
    public static final ImmutableList<Integer> powerSlotsTier2 = catalystSlots;

    /**
     * Levels 89, 94 and 99 all map to the same ultimate catalyst name in catalystNames.
     */
    public static final ImmutableList<Integer> ultimateSlots = ImmutableList.of(89,94,99);

    public static final Transform3D spriteTransform =
            new Transform3D(new Vector3f(-0.667f, 0.667f, 0.0f), new Quaternion());

    /** The names of the catalyst variants. */
    public static final ImmutableMap<Integer, String> catalystNames = ImmutableMap
            .<Integer, String>builder()
            .put(catalystSlots.get(1), "Rarity/Evo Catalyst/Evo Catalyst")
            .put(catalystSlots.get(2), "Rarity/Evo Catalyst/Advanced Evo Catalyst")
            .put(ultimateSlots.get(0), "Rarity/Evo Catalyst/Ultimate Evo Catalyst")
            .put(ultimateSlots.get(1), "Rarity/Evo Catalyst/Ultimate Evo Catalyst")
            .put(ultimateSlots.get(2), "Rarity/Evo Catalyst/Ultimate Evo Catalyst")
            .build();

    public static final ImmutableList<Integer> xpThresholds = buildXpThresholds();

    /**
     * Evaluating this field runs initMaps while the interface initializes; it holds the true that
     * initMaps returns.
     */
    static final boolean initialized = initMaps();

    /** A pair of scale values. */
    public final class ScalePair { public ScalePair(float first, float second){}}

    public enum Ultimate { NONE, A, B }

    /**
     * The food types, each with its bonus multiplier.
     */
    public enum FoodType {
        /**
         * Only PREFERRED raises the multiplier, to 5.0; NONE, FULL and RESET keep 1.0.
         */
        NONE(1.0f), PREFERRED(5.0f), FULL(1.0f), RESET(1.0f);

        public final float bonus;

        FoodType(float bonus) {
            this.bonus = bonus;
        }
    }

   static ImmutableList<Integer> buildXpThresholds(){
       ImmutableList<Integer> petStones = ImmutableList.of(2,4,6,8,10,12,13,15,17,18,20,21,23,24,
               26,27,29,30,32,33,35,36,38,39,41,42,44,45,47,48,50,52,53,55,56,58,59,60,62,63,64,66,
               67,68,70,71,72,74,75,76,78,79,80,82,83,84,86,87,88,90,91,92,93,95,96,97,98);
       ImmutableList<Integer> petXps = ImmutableList.of(300,500,700,900,1100,1300,1500);
       // The result is the seven thresholds 300 through 1500 in steps of 200.
       return petXps;
   }

   /** Builds the scale and damage color tables. */
   static boolean initMaps(){
       // Keys 0 to 5 give a first value of two to the power of the key (1, 2, 4, 8, 16, 32) and a
       // second value of 1.0; keys -1 to -5 give 0.5, 0.25, 0.2, 0.15 and 0.1, with a second value
       // of 0.8 for -1 and 0.7 for the rest.
       ImmutableMap<Integer, SpriteCodes.ScalePair> scales = ImmutableMap.<Integer, SpriteCodes.ScalePair>builder()
               .put(0,  new ScalePair(1.0f,  1.0f)).put(-1, new ScalePair(0.5f,  0.8f))
               .put(-2, new ScalePair(0.25f, 0.7f)).put(-3, new ScalePair(0.2f,  0.7f))
               .put(-4, new ScalePair(0.15f, 0.7f)).put(-5, new ScalePair(0.1f,  0.7f))
               .put(1, new ScalePair(2.0f,  1.0f)).put(2, new ScalePair(4.0f,  1.0f))
               .put(3, new ScalePair(8.0f,  1.0f)).put(4, new ScalePair(16.0f, 1.0f))
               .put(5, new ScalePair(32.0f, 1.0f))
               .build();
       ImmutableMap<DamageSummary.DamageType, ColorizationConfig> colors = ImmutableMap
               .copyOf(ImmutableMap.of(
                       DamageSummary.DamageType.NORMAL, ColorizationConfig.createConfig(0xC04),
                       DamageSummary.DamageType.ELEMENTAL, ColorizationConfig.createConfig(0xC05),
                       DamageSummary.DamageType.PIERCING, ColorizationConfig.createConfig(0xC01),
                       DamageSummary.DamageType.SHADOW, ColorizationConfig.createConfig(0xC06)));
       // Returning true lets this method serve as the initializer of the initialized field.
       return true;
   }
}
