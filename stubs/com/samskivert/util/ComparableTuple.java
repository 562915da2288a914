// Stand-in for the maker's ordered pair, written from this project's callers: ordered by left,
// then right.
package com.samskivert.util;

public class ComparableTuple<L extends Comparable<? super L>, R extends Comparable<? super R>>
    extends Tuple<L, R>
    implements Comparable<ComparableTuple<L, R>>
{
    public ComparableTuple (L left, R right)
    {
        super(left, right);
    }

    public int compareTo (ComparableTuple<L, R> other)
    {
        int cmp = left.compareTo(other.left);
        return cmp != 0 ? cmp : right.compareTo(other.right);
    }
}
