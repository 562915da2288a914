// Stand-in for the maker's byte-coded enum type, written from this project's callers.
package com.samskivert.util;

public interface ByteEnum
{
    byte toByte ();
}
