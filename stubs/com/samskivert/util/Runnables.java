// Stand-in for the maker's runnable helpers, written from this project's callers.
package com.samskivert.util;

public class Runnables
{
    /** Does nothing. */
    public static final Runnable NOOP = new Runnable() {
        public void run () {
        }
    };
}
