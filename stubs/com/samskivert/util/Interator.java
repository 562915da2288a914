// Stand-in for the maker's int iterator, written from this project's callers.
package com.samskivert.util;

import java.util.Iterator;

public interface Interator extends Iterator<Integer>
{
    int nextInt ();
}
