// Stand-in for the maker's pair type, written from this project's callers.
package com.samskivert.util;

import java.io.Serializable;

/**
 * A pair with final left and right values whose equality and hash combine both values, either of
 * which may be null.
 */
public class Tuple<L, R> implements Serializable
{
    public final L left;
    public final R right;

    public static <L, R> Tuple<L, R> newTuple (L left, R right)
    {
        return new Tuple<L, R>(left, right);
    }

    public Tuple (L left, R right)
    {
        this.left = left;
        this.right = right;
    }

    @Override public int hashCode ()
    {
        return 31 * (left == null ? 0 : left.hashCode()) + (right == null ? 0 : right.hashCode());
    }

    @Override public boolean equals (Object other)
    {
        if (!(other instanceof Tuple<?, ?>)) {
            return false;
        }
        Tuple<?, ?> o = (Tuple<?, ?>)other;
        return ObjectUtil.equals(left, o.left) && ObjectUtil.equals(right, o.right);
    }

    @Override public String toString ()
    {
        return "[left=" + left + ", right=" + right + "]";
    }
}
