// Stand-in for the maker's random helper, written from this project's callers: draws numbers and
// picks elements from one java.util.Random. Short names: gk = threadLocal, a = with / getInRange /
// pick, b = pluck, c = getProbability, h = getFloat, n = getInRange; a_2 weighs an object.
package com.samskivert.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Randoms
{
    /** Weighs an object for weighted picks. */
    public static abstract class a_2
    {
        public abstract double am (Object o);
    }

    /** A shared instance over a shared Random. */
    public static final Randoms RAND = with(new Random());

    public static Randoms threadLocal ()
    {
        return LOCAL.get();
    }

    public static Randoms with (Random rand)
    {
        return new Randoms(rand);
    }

    public static Randoms a (Random rand)
    {
        return with(rand);
    }

    protected Randoms (Random rand)
    {
        _r = rand;
    }

    /** Returns an int in [0, high). */
    public int getInt (int high)
    {
        return _r.nextInt(high);
    }

    /** Returns an int in [low, high). */
    public int getInRange (int low, int high)
    {
        return low + _r.nextInt(high - low);
    }

    public float getInRange (float low, float high)
    {
        return low + _r.nextFloat() * (high - low);
    }

    public double getInRange (double low, double high)
    {
        return low + _r.nextDouble() * (high - low);
    }

    /** Returns a float in [0, high). */
    public float getFloat (float high)
    {
        return _r.nextFloat() * high;
    }

    public boolean getBoolean ()
    {
        return _r.nextBoolean();
    }

    /** True one time in n. */
    public boolean getChance (int n)
    {
        return _r.nextInt(n) == 0;
    }

    /** True with the given probability. */
    public boolean getProbability (double probability)
    {
        return _r.nextDouble() < probability;
    }

    public float getNormal (float mean, float dev)
    {
        return (float)(_r.nextGaussian() * dev + mean);
    }

    public void shuffle (List<?> list)
    {
        Collections.shuffle(list, _r);
    }

    /** A random element of the iterable, or ifEmpty. */
    public <T> T pick (Iterable<? extends T> iterable, T ifEmpty)
    {
        T pick = ifEmpty;
        int seen = 0;
        for (T value : iterable) { // reservoir sampling: each element kept with chance 1/seen
            if (_r.nextInt(++seen) == 0) {
                pick = value;
            }
        }
        return pick;
    }

    /** A key picked with chances in proportion to its weight, or ifEmpty if none is positive. */
    public <T> T pick (Map<? extends T, ? extends Number> weightMap, T ifEmpty)
    {
        double total = 0;
        for (Number weight : weightMap.values()) {
            total += Math.max(weight.doubleValue(), 0);
        }
        double pick = _r.nextDouble() * total;
        T last = ifEmpty;
        for (Map.Entry<? extends T, ? extends Number> entry : weightMap.entrySet()) {
            double weight = entry.getValue().doubleValue();
            if (weight > 0) {
                last = entry.getKey();
                if ((pick -= weight) < 0) {
                    return last;
                }
            }
        }
        return last; // rounding: the last with a positive weight
    }

    /** Removes a random element of the collection and returns it, or ifEmpty. */
    public <T> T pluck (Collection<? extends T> values, T ifEmpty)
    {
        int size = values.size();
        if (size == 0) {
            return ifEmpty;
        }
        if (values instanceof List<?>) {
            return ((List<? extends T>)values).remove(_r.nextInt(size));
        }
        Iterator<? extends T> it = values.iterator();
        for (int ii = _r.nextInt(size); ii > 0; ii--) {
            it.next();
        }
        T value = it.next();
        it.remove();
        return value;
    }

    public int n (int low, int high)
    {
        return getInRange(low, high);
    }

    public float a (float low, float high)
    {
        return getInRange(low, high);
    }

    public double a (double low, double high)
    {
        return getInRange(low, high);
    }

    public <T> T a (Iterable<? extends T> iterable, T ifEmpty)
    {
        return pick(iterable, ifEmpty);
    }

    public <T> T b (Collection<? extends T> values, T ifEmpty)
    {
        return pluck(values, ifEmpty);
    }

    protected final Random _r;

    protected static final ThreadLocal<Randoms> LOCAL = new ThreadLocal<Randoms>() {
        @Override protected Randoms initialValue () {
            return with(new Random());
        }
    };
}
