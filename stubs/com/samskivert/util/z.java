// Short name for HashIntMap used by this project's callers.
package com.samskivert.util;

public class z<V> extends HashIntMap<V>
{
}
