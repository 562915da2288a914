// Stand-in for the maker's static random helper, written from this project's callers; draws
// from one shared java.util.Random.
package com.samskivert.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

public class RandomUtil
{
    public static final Random rand = new Random();

    /** An int in [0, high). */
    public static int getInt (int high)
    {
        return rand.nextInt(high);
    }

    /** An int in [low, high). */
    public static int getInRange (int low, int high)
    {
        return low + rand.nextInt(high - low);
    }

    /** A float in [0, high). */
    public static float getFloat (float high)
    {
        return rand.nextFloat() * high;
    }

    /** True one time in n. */
    public static boolean getChance (int n)
    {
        return rand.nextInt(n) == 0;
    }

    public static boolean getProbability (float probability)
    {
        return rand.nextFloat() < probability;
    }

    /** An index picked with chances in proportion to the weights; -1 if none is positive. */
    public static int getWeightedIndex (int[] weights)
    {
        float[] fweights = new float[weights.length];
        for (int ii = 0; ii < weights.length; ii++) {
            fweights[ii] = weights[ii];
        }
        return getWeightedIndex(fweights);
    }

    public static int getWeightedIndex (float[] weights)
    {
        float total = 0f;
        for (float weight : weights) {
            total += Math.max(weight, 0f);
        }
        if (total <= 0f) {
            return -1;
        }
        float pick = rand.nextFloat() * total;
        for (int ii = 0; ii < weights.length; ii++) {
            if (weights[ii] > 0f && (pick -= weights[ii]) < 0f) {
                return ii;
            }
        }
        for (int ii = weights.length - 1; ii >= 0; ii--) { // rounding: the last positive one
            if (weights[ii] > 0f) {
                return ii;
            }
        }
        return -1;
    }

    public static <T> T pickRandom (T[] values)
    {
        return values.length == 0 ? null : values[rand.nextInt(values.length)];
    }

    public static <T> T pickRandom (Collection<T> values)
    {
        if (values.isEmpty()) {
            return null;
        }
        Iterator<T> it = values.iterator();
        for (int ii = rand.nextInt(values.size()); ii > 0; ii--) {
            it.next();
        }
        return it.next();
    }
}
