// Short name for RandomUtil used by this project's callers (a = getWeightedIndex, g =
// getProbability, i = pickRandom, n = getInRange).
package com.samskivert.util;

import java.util.Collection;

public class af extends RandomUtil
{
    public static int a (float[] weights)
    {
        return getWeightedIndex(weights);
    }

    public static <T> T i (Collection<T> values)
    {
        return pickRandom(values);
    }
}
