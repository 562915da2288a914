// Stand-in for the engine's short-named cache helper that the callers import from here, written
// from this project's callers.
package com.garrotia.opengl.geometry.config;

import com.google.common.collect.MapMaker;

import java.util.Map;

public class f
{
    /** A map whose values are softly held, so the collector may drop them; not bounded. */
    public static <K, V> Map<K, V> softValues (int maxSize)
    {
        return new MapMaker().softValues().makeMap();
    }
}
