// Stand-in for the maker's comparison helpers, written from this project's callers.
package com.samskivert.util;

public class Comparators
{
    public static int compare (int a, int b)
    {
        return (a < b) ? -1 : ((a == b) ? 0 : 1);
    }
}
