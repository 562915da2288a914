// Stand-in for the maker's hashed int set, written from this project's callers.
package com.samskivert.util;

import java.util.HashSet;
import java.util.Iterator;

public class HashIntSet extends HashSet<Integer>
{
    public Interator interator ()
    {
        final Iterator<Integer> it = iterator();
        return new Interator() {
            public boolean hasNext () {
                return it.hasNext();
            }
            public Integer next () {
                return it.next();
            }
            public int nextInt () {
                return it.next();
            }
            public void remove () {
                it.remove();
            }
        };
    }
}
