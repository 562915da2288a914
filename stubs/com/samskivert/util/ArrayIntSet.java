// Stand-in for the maker's sorted int set, written from this project's callers.
package com.samskivert.util;

import java.util.TreeSet;

public class ArrayIntSet extends TreeSet<Integer>
{
    public int[] toIntArray ()
    {
        return IntListUtil.unbox(this);
    }
}
