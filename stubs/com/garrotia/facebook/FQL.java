// Plain stand-in for the social network's query fields, written from this project's callers.
package com.garrotia.facebook;

public class FQL
{
    /** A field of a query result. */
    public static class Field
    {
        public final String name;

        public Field (String name)
        {
            this.name = name;
        }

        @Override public String toString ()
        {
            return name;
        }
    }
}
